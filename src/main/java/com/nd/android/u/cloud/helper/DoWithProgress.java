/*
 * Runs a subclass's doProcedure on a worker thread behind a progress dialog and reports the result
 * on the thread that called Execute. doProcedure returns 0 for success or a string resource id for
 * failure. The finish message dismisses the dialog and calls doSuccess, or doFail with that id.
 * Workers may also post MSG_SYNCH_PROGRESS with text in obj, the maximum in arg1 and the current
 * value in arg2.
 */
package com.nd.android.u.cloud.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class DoWithProgress {
	public static final int MSG_SYNCH_FINISH = 0x101;
	public static final int MSG_SYNCH_PROGRESS = 0x102;

	protected ProgressDialog progressDialog;
	protected Handler messageHandler;
	protected Thread thread;
	protected String mWaitMessage;
	protected boolean isCancel = false;
	protected Context mContext;
	protected StringBuffer mErrorMsg;
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	public DoWithProgress(Context context, int resId)
	{
		mContext = context;
		mWaitMessage= context.getString(resId);
		doInit();
		
	}
	public DoWithProgress(Context context, int resId,boolean cancel)
	{
		// isCancel is set before doInit because doInit reads it when building the dialog.
		isCancel =cancel;
		mContext = context;
		mWaitMessage= context.getString(resId);
		doInit();
		
	}
	
	public DoWithProgress(Context context,String waitmessage)
	{
		mWaitMessage= waitmessage;
		mContext = context;
		doInit();
		
	}
	public DoWithProgress(Context context,String waitmessage,boolean cancel)
	{
		isCancel =cancel;
		mWaitMessage= waitmessage;
		mContext = context;
		doInit();
		
	}
	public void doInit()
	{
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(isCancel);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the search key stops it from acting while the dialog is up; other keys
				// pass through.
				if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
	}
	public int doProcedure()
	{
		return 0;		
	}
	public void doSuccess()
	{
		
	}
	/**
	 * Default failure handling: connect_server_error opens network settings; otherwise a non-empty
	 * mErrorMsg is shown, otherwise the text of resource ireturn if that text is not empty.
	 */
	public void doFail(int ireturn)
	{
		if(ireturn == R.string.connect_server_error)
		{
			PubFunction.ShowSettingNetWork(mContext);
		}
		else
		{
			if(mErrorMsg != null && mErrorMsg.length()>0)
			{
				ToastUtils.display(mContext, mErrorMsg.toString());
			}
			else
			{
				if(!TextHelper.isEmpty(mContext.getString(ireturn)))
					ToastUtils.display(mContext,ireturn);
			}

		}
	}	
	
	public void Execute()
	{
		progressDialog.setMessage(mWaitMessage);
		progressDialog.show();
		// The Handler binds to the looper of the thread calling Execute, so Execute needs a thread
		// with a looper. It is created before the worker starts, so the worker always has it to
		// post to.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SYNCH_FINISH:
					if(progressDialog != null &&progressDialog.isShowing())
						progressDialog.dismiss();
					if(msg.arg1 ==0)
					{
						// Exceptions from the callbacks are printed and swallowed so the handler
						// keeps running.
						try{
							doSuccess();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try{
						  doFail(msg.arg1);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					break;

				case MSG_SYNCH_PROGRESS:
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.setMessage(msg.obj.toString());
						progressDialog.setMax(msg.arg1);
						progressDialog.setProgress(msg.arg2);
					}
						
					break;

				default:
					break;
				}

			}
		};

		thread = new Thread() {
			public void run() {
				int iReturn = doProcedure();
				Message m = new Message();
				m.what = MSG_SYNCH_FINISH;
				m.arg1 = iReturn;
				messageHandler.sendMessage(m);

			}
		};
		thread.start();
	}
}
