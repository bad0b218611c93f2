/*
 * Runs background work behind a progress indicator, then turns the Integer result into a callback.
 * A result of 0 calls doSuccess. Any other value goes to doFail, which toasts mErrorMsg if it has
 * text and otherwise treats the value as a string resource id. The indicator is the non-cancelable
 * ProgressDialog unless progressDialogIteration is set, in which case its onShow and onDismiss are
 * called instead. Pressing back dismisses the indicator and cancels the task, and a cancelled task
 * gets neither callback.
 */
package com.nd.rj.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

public abstract class ProgressTask extends AsyncTask<Void, Integer, Integer> {
	//网络任务
	protected Context mContext;
	protected ProgressDialog mPd;
	
	/**
	 * Filled by subclasses during the work; when it is non-empty its text replaces the resource
	 * message in doFail.
	 */
	protected StringBuilder mErrorMsg;
	
	//自定义的进度显示，设置后替代默认进度对话框
	public interface IProgressDialogIteration{
		public void onShow();
		public void onDismiss();
	}
	/**
	 * Must be assigned before execute, since onPreExecute and dismiss read it to choose between it
	 * and mPd.
	 */
	protected IProgressDialogIteration progressDialogIteration;
	
	//dialog的不可取消与按键屏蔽
	public ProgressTask(Context context, int msg) {
		mContext = context;
		//普通进度条
		mPd = new ProgressDialog(mContext);

		//进度不可取消
		mPd.setCancelable(false);

		//屏蔽的按键事件
		mPd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				switch (event.getKeyCode()) {
				// Back cancels the task and then falls through, so both back and search are
				// consumed while other keys pass on.
				case KeyEvent.KEYCODE_BACK:
					//允许取消
					cancelTask();
				case KeyEvent.KEYCODE_SEARCH:
					consumed = true;
					break;
				}
				return consumed;
			}
		});
		mPd.setMessage(mContext.getResources().getString(msg));
		mErrorMsg = new StringBuilder();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if( this.progressDialogIteration != null ){
			progressDialogIteration.onShow();
		}else{
			mPd.show();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
			super.onPostExecute(result);
			if (!isCancelled()) {
				dismiss();
				// Unboxes the result, so doInBackground must not return null.
				if (result == 0) {
					doSuccess();
				} else {
					doFail(result);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doFail(int result) {
		if (mErrorMsg.length() <= 0) {
			showToast(mContext, result);
		} else {
			showToast(mContext, mErrorMsg.toString());
		}
	}

	protected abstract void doSuccess();


	
	//取消任务
	private void cancelTask() {
		dismiss();
		cancel(true);
	}
	
	private void dismiss() {
		if( this.progressDialogIteration != null ){
			progressDialogIteration.onDismiss();
		}else{
			if( mPd != null && mPd.isShowing() ){
				mPd.dismiss();
			}
		}
	}
	/**
	 * 通过指定的资源显示消息
	 * 
	 * @param context
	 *            调用Activity
	 * @param resid
	 *            res文件夹下的资源ID
	 */
	public void showToast(Context context, int resid) {
		try {
			Toast.makeText(context, context.getResources().getString(resid), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示字符串消息
	 * @param context
	 *
	 */
	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
