/*
 * Confirmation dialog for deleting a tweet: the positive button checks the network, then starts a
 * background task that calls Manager.delTweet with a ServerCallback. On success the callback shows
 * a toast, broadcasts the deleted tweet id so open lists can drop or reload it, and finishes the
 * hosting activity. On failure it shows an error toast. The context must be an Activity, since
 * each callback casts it to one.
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;

public class DeleteTweetDialog extends AlertDialog.Builder {
    private Context context;
    long tweetId=0;
    long sinaId=0;
    boolean isOnlySina=false;
    /**
     * When true, a successful delete also sends a broadcast on "wb_wsg_delete_tweet".
     */
    boolean isFromMsgPraiselsit = false;
    /**
     * The message, buttons and title are all set here, so a caller only needs to show the builder.
     */
    public DeleteTweetDialog(Context context, long tid,long sinaId,boolean isOnlySina,boolean isFormMsg) {
		super(context);
		this.context = context;
		this.tweetId = tid;
		this.sinaId=sinaId;
		this.isOnlySina=isOnlySina;
		this.isFromMsgPraiselsit = isFormMsg;
		
		setDisplay();
		setListener();
		this.setTitle(R.string.delete_local_tweet);
	}

	public void setDisplay() {
		this.setMessage(R.string.sure_delete_tweet);
	}
	
    public void setListener() {
		this.setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		this.setPositiveButton(context.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a network nothing is sent; the user sees a toast and the dialog
						// closes.
						if (!CommUtil.JudgeNetWorkStatus(context)) {
							ToastUtils.display(R.string.net_warn_no_network);
							dialog.dismiss();
						} else {
							new deleteMyTweetTask().execute();
							dialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * Reacts only to BUSINESSID_DEL_TEET, and other business ids produce no toast or broadcast.
	 * The toasts go through runOnUiThread, so these callbacks can be invoked off the main thread.
	 */
	private class ServerCallback implements NdWeiboListener{
	    @Override
		public void onComplete(final int BusinessID, Object Content, String message) {
			((Activity)context).runOnUiThread( new Runnable() {
				@Override
				public void run() {
					if (BusinessID == Manager.BUSINESSID_DEL_TEET) {
						ToastUtils.display(R.string.delete_succes);
					}
				}
			});
			if(BusinessID == Manager.BUSINESSID_DEL_TEET){
		      //发送广播通知正在点赞或评论的微博清除这条微博
		        Intent intp= new Intent("like-event");
		        // HashtagsListActivity listens on "like-event" and reloads its whole list when
		        // afterDelete2Refresh is true.
		        intp.putExtra("afterDelete2Refresh", true);
		        intp.putExtra("deleteTweetId", tweetId);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intp);	
				
				// 从 我收藏的赞过的列表中删除这条微博
				if(isFromMsgPraiselsit) {
					Intent wsgIntent = new Intent("wb_wsg_delete_tweet");
					wsgIntent.putExtra("deleteTweetId", tweetId);
					LocalBroadcastManager.getInstance(context).sendBroadcast(wsgIntent);
				}
				
			   ((Activity)context).finish();
			}
		}
			

		@Override
		public void onError(final int BusinessID, NdWeiboException e) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (BusinessID == Manager.BUSINESSID_DEL_TEET) {
						ToastUtils.display(R.string.delete_fail);
					}
				}
			});
		}
	}

	/**
	 * 删除微博
	 *
	 */
	private class deleteMyTweetTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			ServerCallback serverCallback = new ServerCallback();
			Manager weiboManage = Manager.getInstance(context);			
			try { 
				// A failure can arrive two ways: as a thrown WeiBoException handled below, or
				// through onError on the callback.
				weiboManage.delTweet(tweetId,sinaId,isOnlySina,serverCallback);				
			} catch (WeiBoException e) {
				final String msg = e.getMessage();
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						// The exception's message is shown when it has one, otherwise the generic
						// delete_fail text.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtils.display(msg);
						} else {
							ToastUtils.display(R.string.delete_fail);
						}
					}
				});
				e.printStackTrace();
			}
			return null;
		}	
	}
}
