/*
 * Runs the send-flower flow in three steps: a background fetch of the user's remaining flowers, a
 * dialog asking how many to send, and a background send followed by a fetch of the receiver's new
 * total. Every exit that sends nothing ends in the listener's onCancel, whether it comes from
 * cancel, invalid input or a failure. Success ends in onSuccessNum with the total and the returned
 * backpack items. The public fields are read when the dialog is built and when it sends, so they
 * must be set before showDialog.
 */
package com.nd.weibo.ui.wbflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.common.commonInterface.ISendFlowerDialogListener;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.buss.nd.sdk.NdHttpToolkit;
import com.nd.weibo.buss.type.wbflow.SendFlowerReturnInfo;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 送花对话框：显示自己剩余的鲜花，输入数量后送给 uid，结果交给 ISendFlowerDialogListener。
 */
public class SendFlowerDialog
{
    /** 默认送出的数量，0 或以下按 1 朵 */
    public int mFlowerNum;
    /** 送出的背包物品 id，0 为普通鲜花 */
    public long mItemId;
    /** 从背包进入时数量已选定，不能再改 */
    public boolean mFromBackSys;

    private final Context mContext;
    private final ISendFlowerDialogListener mListener;

    public SendFlowerDialog(Context context, ISendFlowerDialogListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    /**
     * Returns at once; the dialog appears only after the count of remaining flowers comes back.
     */
    public void showDialog(final long uid)
    {
        new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(Void... params)
            {
                return NdWeiboManager.getInstance(mContext).getFlowerLeft();
            }

            @Override
            protected void onPostExecute(Integer left)
            {
                // A negative count is shown as 0.
                build(uid, Math.max(0, left));
            }
        }.execute();
    }

    private void build(final long uid, int left)
    {
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pre-fills mFlowerNum, or 1 when it is 0 or below, and locks the field for backpack
        // sends.
        input.setText(String.valueOf(mFlowerNum > 0 ? mFlowerNum : 1));
        input.setEnabled(!mFromBackSys);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.sendflower)
                .setMessage(mContext.getString(R.string.my_flower_number) + left)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int num;
                        try
                        {
                            // Blank, non-numeric or out-of-range text fails to parse and counts as
                            // 0, which is then handled as a cancel.
                            num = Integer.parseInt(input.getText().toString().trim());
                        }
                        catch (NumberFormatException e)
                        {
                            num = 0;
                        }
                        if (num <= 0)
                        {
                            notifyCancel();
                            return;
                        }
                        send(uid, num);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        notifyCancel();
                    }
                })
                .show();
    }

    /**
     * Cancel is reported only when a listener was given.
     */
    private void notifyCancel()
    {
        if (mListener != null)
        {
            mListener.onCancel(mContext);
        }
    }

    private void send(final long uid, final int num)
    {
        new AsyncTask<Void, Void, SendFlowerReturnInfo>()
        {
            /** 服务器拒绝时应答里的 msg，如鲜花不足 */
            private String mRefusal;
            /** 送出后 uid 收到的鲜花总数 */
            private int mTotal;

            @Override
            protected SendFlowerReturnInfo doInBackground(Void... params)
            {
                try
                {
                    // The receiver's total is fetched only after a successful send, so mTotal
                    // stays 0 if sendBatchFlower throws.
                    SendFlowerReturnInfo info = NdFlowerSdk.sendBatchFlower(mContext, uid, num, mItemId, 0);
                    mTotal = NdWeiboManager.getInstance(mContext).getUserReceiveFlower(uid);
                    return info;
                }
                catch (WeiBoException e)
                {
                    try
                    {
                        // Only an exception thrown by parseWeiboErrMsg is kept: its message
                        // becomes the refusal text shown to the user. A JSONException leaves
                        // mRefusal null, so the generic system error is shown instead.
                        NdHttpToolkit.parseWeiboErrMsg(mContext, e.getCode(), e.getMessage());
                    }
                    catch (WeiBoException refusal)
                    {
                        mRefusal = refusal.getMessage();
                    }
                    catch (JSONException notJson)
                    {
                        notJson.printStackTrace();
                    }
                    return null;
                }
                catch (Exception e)
                {
                    // Any other failure also yields null and so leads to the generic error toast.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SendFlowerReturnInfo info)
            {
                if (info == null)
                {
                    Toast.makeText(mContext, mRefusal != null ? mRefusal : mContext.getString(R.string.system_error),
                            Toast.LENGTH_SHORT).show();
                    notifyCancel();
                    return;
                }
                if (mListener != null)
                {
                    // A missing backpack list is passed on as an empty one, so the listener never
                    // receives null.
                    mListener.onSuccessNum(mContext, mTotal,
                            info.backPackList == null ? new ArrayList<BackPackItem>() : info.backPackList);
                }
            }
        }.execute();
    }
}
