/*
 * Confirms and performs a follow or unfollow of a public account id. An operation checks network
 * and IMS login, then sends the subscribe or unsubscribe command and adds a key to the shared
 * feedback list. It also shows a non-cancelable progress dialog and schedules an 18000 ms timeout.
 * The result is settled by whichever comes first: onReceveEvent with a success flag, or the
 * timeout. On timeout, a key still in the list counts as failure and a missing key as success.
 * Each outcome calls the callback and shows a toast.
 */
package com.nd.android.u.chat.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.common.CommonUtils;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;

/**
 * 关注/取消关注公众号Dialog
 */

@SuppressLint("NewApi")
public class GroupOpDailog extends AlertDialog.Builder {

	// 等待群的响应请求的时间(毫秒)
	public static final int FEEDBACK_WAITTIME = 18000;
	/**
	 * The what value of the delayed timeout message, removed again in onReceveEvent.
	 */
	private static final int MESSAGE_WHAT = 1;
	
    public static final int OPTTYPEUNFOLLOW = 0;
    public static final int OPTTYPEFOLLOW = 1;
    
    // 处于那么状态,如果为0表示取消关注,如果为1表示关注
    private int mOptType = OPTTYPEUNFOLLOW;
    
    public interface OnSuccessCallBack {
        public void onOptionCallBack(int type, boolean value);
    }

	public static class Params {
     public int type;
     public int iRet;
    }
    
    private OnSuccessCallBack mcallback;
    
    private Context mContext;
    private String mPspId;

    /**
     * Key of the operation in progress; the timeout handler looks for it in the shared feedback
     * list.
     */
    public String mGenKey="";
    
    /**
     * Its showing state decides whether a result is still pending. Both result paths report only
     * while it is showing.
     */
    public ProgressDialog mGroupOpdialog;
    
    public GroupOpDailog(Context context, String id, String name,int type, OnSuccessCallBack callback) {
		super(context);
		mContext = context;
		mPspId = id;
		mOptType = type;
		mcallback = callback;
		
		String mGroupOpmessage = "";
		// Only the unfollow type gets a title, a confirm message and buttons. For follow, the
		// builder has no content, the progress message stays empty and followOption is the way to
		// run it.
		if (type == OPTTYPEUNFOLLOW) {
			setTitle(R.string.unfollow);
			mGroupOpmessage = mContext.getResources().getString(R.string.waiting_for_follow_group);
			setMessage(mContext.getResources().getString(R.string.confirm_unfollow, name));
			initEvent();
		} 
		
		/* 操作等待进度框 */
		mGroupOpdialog = new ProgressDialog(mContext);
		mGroupOpdialog.setMessage(mGroupOpmessage);
		mGroupOpdialog.setIndeterminate(true);
		// Not cancelable, so it closes only through dismissDialog, onReceveEvent or the timeout
		// handler.
		mGroupOpdialog.setCancelable(false);
	}

    /**
     * 关注相关操作
     */
    public void followOption() {
    	// Runs the operation directly, without the confirm button.
    	dobussiness();
    }
    
    private void startGroupOp(){
    	// Showing and timing are skipped if the progress dialog is already up, so a repeated call
    	// does not queue a second timeout.
    	if(mGroupOpdialog != null && !mGroupOpdialog.isShowing()){
    		mGroupOpdialog.show();
    		mhandler.sendEmptyMessageDelayed(MESSAGE_WHAT, FEEDBACK_WAITTIME);
    	}
    }
    
    public void dismissDialog(){
    	if(mGroupOpdialog != null && mGroupOpdialog.isShowing()){
    		mGroupOpdialog.dismiss();
    	}
    }
    
    /**
     * 执行关注或者取消关注操作
     */
    private void dobussiness() {
    	 // With no network, or with the network up but IMS offline, a toast is shown and nothing
    	 // is sent. The offline case also asks for one reconnect.
    	 if( !IMSStateManager.getInstance().isNetworkAvailable() ) {
             ToastUtils.display(R.string.network_error_to_set_network);
             return ;
         } else if( !IMSStateManager.getInstance().isOnline() ) {
             ToastUtils.display(R.string.option_fail);
             // 手动重连一次
             ImsSendCommand.getInstance().sendDoReconnectLogin();
             return ;
         }
    	 
    	 /* 取消关注 */
    	 String groupOpCommandKey = "";
    	 if (mOptType == OPTTYPEUNFOLLOW) {
    		 long clubId = CommUtil.parseLong(mPspId);
    		 // A parsed id of 0 ends the operation silently.
    		 if(clubId==0)return;
    		 PublicNumberInfo publicNumberInfo = new PublicNumberInfo(clubId);
    		 // When the lookup returns false, nothing is sent and no progress is shown. The status
    		 // read below comes from the same object after the lookup.
    		 if(!ChatDaoFactory.getInstance().getPublicNumberInfoDao().getByPrimary(publicNumberInfo)){
    			 return;
    		 }
    		 // When status equals 4, the local record is deleted and a success toast is shown
    		 // immediately. The unsubscribe command is still sent afterwards.
    		 if (publicNumberInfo.status == 4) {
    			 PublicNumberController.deletePublicNumber(clubId);
    			 ToastUtils.display(R.string.unfollow_success);
    		 }
    		 startGroupOp();
    		 groupOpCommandKey = CommonUtils.getGroupOperationKey(mPspId, "UNFOLLOW");
    		 // The key goes into the shared list before the command is sent, so whatever handles
    		 // the server reply can find it. The timeout treats a key still present as no reply.
    		 IMSGlobalVariable.getInstance().getFackBackList()
    		 .add(groupOpCommandKey);
    		 ImsSendGroupCommand.getInstance().pspUnsubscribe(mPspId, GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
    	 }else{ /* 添加关注 */
    		 startGroupOp();
    		 groupOpCommandKey = CommonUtils.getGroupOperationKey(mPspId, "FOLLOW");
    		 IMSGlobalVariable.getInstance().getFackBackList()
    		 .add(groupOpCommandKey);
    		 ImsSendGroupCommand.getInstance().pspSubscribe(mPspId, GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
    	 }
		 // A null key closes the progress dialog at once; otherwise the key is stored for the
		 // timeout check.
		 if(groupOpCommandKey!=null){
  			setGenKey(groupOpCommandKey);
  		 }else{
  			dismissDialog();
  		 }
    }

    public final void initEvent() {
        setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dobussiness();
            }
        });
        setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /** 群组操作返回 */
    public void onReceveEvent(boolean isSuccess){
		// Cancels the pending timeout so the result is not reported twice. A reply arriving after
		// the timeout finds the dialog already hidden and reports nothing.
		mhandler.removeMessages(MESSAGE_WHAT);
		if(mGroupOpdialog != null && mGroupOpdialog.isShowing()){
			mGroupOpdialog.dismiss();
			if (isSuccess) {
				groupOpMsgSuccess();
			}else {
				groupOpMsgFail();
			}
		}
    }
    
    /** 群操作失败 */
    private final void groupOpMsgFail() {
    	// The callback runs before the toast, with the operation type and false.
    	int strId;
    	if(mOptType == OPTTYPEUNFOLLOW)
 			strId = R.string.unfollow_error;
 		else
 			strId = R.string.follow_error;
    	if(mcallback != null)
    		mcallback.onOptionCallBack(mOptType, false);
    	ToastUtils.display(mContext,strId);
     }
    /** 群操作成功  */
    private final void groupOpMsgSuccess() {
     	int strId;
     	if(mOptType == OPTTYPEUNFOLLOW)
  			strId = R.string.unfollow_success;
  		else
  			strId = R.string.follow_success;
     	if(mcallback != null)
     		mcallback.onOptionCallBack(mOptType, true);
    	ToastUtils.display(strId);
    }
    /** 等待群的响应请求 */
    private Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(mGroupOpdialog != null && mGroupOpdialog.isShowing()){
				mGroupOpdialog.dismiss();
				// After 18000 ms, a key still in the list is removed and reported as failure. If
				// it is gone, the operation is taken to have succeeded.
				if(IMSGlobalVariable.getInstance().getFackBackList().contains(mGenKey))
				{
					IMSGlobalVariable.getInstance().getFackBackList().remove(mGenKey);
					groupOpMsgFail();
				}
				else
				{
					groupOpMsgSuccess();
				}
			}
		}
	};
	
	private final void setGenKey(String key){
		mGenKey = key;
	}
}
