/*
 * Runs a group operation behind a non-cancelable progress dialog and waits up to 15 seconds for
 * its outcome. startGroupOp shows the dialog and schedules a timeout message. A Params event
 * posted on EventBus then dismisses the dialog and calls groupOpMsgSuccess when iRet is 0 and
 * groupOpMsgFail otherwise. If the timeout fires first, the dialog is cancelled, the feedback key
 * is dropped, and groupOpMsgFail runs. Both paths act only while the dialog is showing, so each
 * operation gets at most one outcome.
 */
package com.nd.android.u.contact.activity.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;

import de.greenrobot.event.EventBus;

public abstract class GroupOpActivity extends HeaderActivity
{

    /**
     * Timeout in milliseconds before an unanswered operation is treated as failed.
     */
    public static final int FEEDBACK_WAITTIME = 15000;
    private static final int MESSAGE_WHAT = 1;

    public ProgressDialog mGroupOpdialog;
    public String mGroupOpmessage;

    /**
     * Key passed to removeFeedbackKey on timeout; subclasses supply it.
     */
    public String mGenKey = "";

    // 超时喽
    protected Handler mhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // A timeout that arrives after the event has already closed the dialog does nothing.
            if (mGroupOpdialog == null || !mGroupOpdialog.isShowing())
            {
                return;
            }
            
            mGroupOpdialog.cancel();
            ContactCallOtherModel.ChatEntry.removeFeedbackKey(mGenKey);
            
            groupOpMsgFail();
        };
    };

    protected abstract void groupOpMsgFail();

    protected abstract void groupOpMsgSuccess();

    protected abstract void setGroupOpMsg(String message);

    protected abstract void setGenKey(String key);

    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        if (super._onCreate(savedInstanceState))
        {
            mGroupOpdialog = new ProgressDialog(this);
            // The message is read from mGroupOpmessage once, here; later changes to the field do
            // not reach the dialog on their own.
            mGroupOpdialog.setMessage(mGroupOpmessage);
            mGroupOpdialog.setIndeterminate(true);
            mGroupOpdialog.setCancelable(false);

            // Registers for Params events only; onDestroy unregisters.
            EventBus.getDefault().register(this, Params.class);
            return true;
        }
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
    
    @Override
    protected void initComponent()
    {
        super.initComponent();
    }

    protected final void startGroupOp()
    {
        if (mGroupOpdialog != null)
        {
            // A call while the dialog is already up neither reshows it nor schedules a second
            // timeout.
            if(!mGroupOpdialog.isShowing())
            {
                mGroupOpdialog.show();
                mhandler.sendEmptyMessageDelayed(MESSAGE_WHAT, FEEDBACK_WAITTIME);
            }
        }
    }

    protected final void dismissDialog()
    {
        if (mGroupOpdialog != null)
        {
            if(mGroupOpdialog.isShowing())
            {
                mGroupOpdialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        dismissDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static class Params
    {
        public int iRet;
    }

    /**
     * Delivered on the main thread; the pending timeout is removed whether or not the dialog was
     * still showing.
     */
    final public void onEventMainThread(Params param)
    {
        if (param == null)
        {
            return;
        }

        if (mGroupOpdialog != null)
        {
            if(mGroupOpdialog.isShowing())
            {
                mGroupOpdialog.dismiss();
                if (param.iRet == 0)
                {
                    groupOpMsgSuccess();
                }
                else
                {
                    groupOpMsgFail();
                }
            }
        }

        mhandler.removeMessages(MESSAGE_WHAT);
        return;
    }
}
