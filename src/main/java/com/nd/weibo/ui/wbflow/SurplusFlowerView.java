/*
 * Shows the user's remaining flower count along with two FlowerMsgSetView panels, one for a type 1
 * FlowerMessageInfo and one for a type 2 FlowerMessageInfo. init inflates the layout and starts a
 * LoadTask. The task fetches both message records in the background and writes them into this
 * view's fields. Unless told not to, it also fetches the remaining count. When the task finishes,
 * myTaskListener reads those fields and uses the stored copy or a blank record for any message
 * that is missing. setMyInfo then shows the count and reports it to the parent handler. onPause
 * and onDestroy pass lifecycle calls on to the child panels and the task.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

/**
 * 最顶级的view 包含 可发花篮数、没有回复的请求、和没有回复的感谢
 */
public class SurplusFlowerView extends LinearLayout {

	private Context mContext;
	private LinearLayout llProgress;
	private ProgressBar pbProgress;
	private TextView tvTip;
	private LinearLayout llContent;
	private FlowerMsgSetView mRequestMsgView, mThankMsgView;
	/**
	 * LoadTask writes these in the background and myTaskListener reads them once it finishes. A
	 * null after the fetch means the listener substitutes the stored record or a blank one.
	 */
	private FlowerMessageInfo mRequestMsgInfo, mThankMsgInfo;
	protected LoadTask mLoadTask;
	private Handler mhandler;
	private TextView tvMyInfo;
	/**
	 * setMyInfo shows this value and passes it to the parent handler as arg1. A load run with
	 * bOnlyGetMoney true skips the fetch, so the value stays at its last setting.
	 */
	private int mMyFlower = 0;
	/**
	 * Becomes true after the first successful load and is not reset here, so callers can tell
	 * whether the panels were ever filled.
	 */
	private boolean bIsGetData = false;

	public SurplusFlowerView(Context context) {
		super(context);
		mContext = context;
	}

	public int getMyFlower() {
		return mMyFlower;
	}

	public boolean getIsGetData() {
		return bIsGetData;
	}

	/**
	 * Set this before a load completes, or the count message has nowhere to go. With a null
	 * handler, setMyInfo sends no message.
	 */
	public void setParentHandler(Handler nHandler) {
		mhandler = nHandler;
	}

	/**
	 * Must run before LoadData or the listener, because both use the views found here. It ends by
	 * starting a full load.
	 */
	public void init() {
		LayoutInflater.from(mContext).inflate(R.layout.purchase_flower, this,
				true);
		llProgress = (LinearLayout) findViewById(R.id.llprogress);
		pbProgress = (ProgressBar) findViewById(R.id.pbprogress);
		tvTip = (TextView) findViewById(R.id.tvtip);
		llContent = (LinearLayout) findViewById(R.id.llcontent);
		tvMyInfo = (TextView) findViewById(R.id.tvmyinfo);
		mRequestMsgView = (FlowerMsgSetView) findViewById(R.id.requestMsgView);
		mThankMsgView = (FlowerMsgSetView) findViewById(R.id.thankMsgView);

		LoadData(false);
	}

	/**
	 * Starts a new task only when none is running, so a call made during a load is dropped along
	 * with its flag. Passing true keeps the content visible and skips refetching the count.
	 */
	public void LoadData(boolean bOnlyGetMoney) {
		if (null == mLoadTask
				|| mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLoadTask = new LoadTask(bOnlyGetMoney);
			mLoadTask.setListener(myTaskListener);
			TaskParams params = new TaskParams();
			mLoadTask.execute(new TaskParams[] { params });
		}
	}

	/**
	 * Example: with a count of 5, the label shows the my_flower_number text followed by 5, and the
	 * parent receives what 100 with arg1 5.
	 */
	public void setMyInfo() {
		tvMyInfo.setText(String.format("%s%d",
				mContext.getString(R.string.my_flower_number), mMyFlower));
		if (null != mhandler) {
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = mMyFlower;
			mhandler.sendMessage(msg);
		}
	}

	/**
	 * 获取数据 解析生成 FlowerMessageInfo
	 */
	public class LoadTask extends GenericTask {

		public boolean monlyGetMoney = false;

		public LoadTask(boolean bOnlyGetMoney) {
			monlyGetMoney = bOnlyGetMoney;
		}

		@Override
		protected void onPreExecute() {
			// A full load hides the content behind the progress panel. A lighter reload keeps the
			// current content on screen.
			if (!monlyGetMoney) {
				llProgress.setVisibility(View.VISIBLE);
				llContent.setVisibility(View.GONE);
			} else {
				llProgress.setVisibility(View.GONE);
				llContent.setVisibility(View.VISIBLE);
			}

			super.onPreExecute();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// If either manager call throws, the result stays FAILED, but the count below is still
			// fetched.
			TaskResult result = TaskResult.FAILED;
			try {
				mRequestMsgInfo=NdWeiboManager.getInstance(mContext).getFlowerMessage(ApplicationVariable.INSTANCE.getOapUid(), 1);
				mThankMsgInfo=NdWeiboManager.getInstance(mContext).getFlowerMessage(ApplicationVariable.INSTANCE.getOapUid(), 2);
				result = TaskResult.OK;		
			} catch (WeiBoException e) {
				e.printStackTrace();
			}
			
			// A count of -1 from the manager fails the load. The count is kept at 0, so it never
			// goes negative.
			if (!monlyGetMoney) {
				mMyFlower=NdWeiboManager.getInstance(mContext).getFlowerLeft();
				if(-1==mMyFlower){
					mMyFlower=0;
					result = TaskResult.FAILED;
				}
			}
			return result;
		}
	}

	public TaskListener myTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				bIsGetData = true;
				llProgress.setVisibility(View.GONE);
				llContent.setVisibility(View.VISIBLE);
				mRequestMsgView.setVisibility(View.VISIBLE);
				mThankMsgView.setVisibility(View.VISIBLE);

				// A missing record falls back first to the database copy for the same uid and
				// type, then to an empty record with only uid and type set. This way setData never
				// receives null.
				if (null == mRequestMsgInfo) {
					mRequestMsgInfo = NdWeiboDatabase.getInstance(mContext)
							.getFlowerMessageInfo(ApplicationVariable.INSTANCE.getOapUid(), 1);
					if (null == mRequestMsgInfo) {
						mRequestMsgInfo = new FlowerMessageInfo();
						mRequestMsgInfo.setUid(ApplicationVariable.INSTANCE.getOapUid());
						mRequestMsgInfo.setType(1);
					}
				}
				mRequestMsgView.setData(mRequestMsgInfo);
				if (null == mThankMsgInfo) {
					mThankMsgInfo = NdWeiboDatabase.getInstance(mContext)
							.getFlowerMessageInfo(ApplicationVariable.INSTANCE.getOapUid(), 2);
					if (null == mThankMsgInfo) {
						mThankMsgInfo = new FlowerMessageInfo();
						mThankMsgInfo.setUid(ApplicationVariable.INSTANCE.getOapUid());
						mThankMsgInfo.setType(2);
					}
				}
				mThankMsgView.setData(mThankMsgInfo);
				setMyInfo();
			} else {
				// The progress panel doubles as the error panel: the spinner is hidden and the tip
				// shows the failure text.
				llProgress.setVisibility(View.VISIBLE);
				llContent.setVisibility(View.GONE);
				pbProgress.setVisibility(View.GONE);
				tvTip.setText(mContext.getString(R.string.get_fail));
			}
		}
	};

	/**
	 * Cancels only a task that is still running; a finished task has nothing to stop.
	 */
	public void onDestroy() {
		if (null != mLoadTask
				&& mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadTask.cancel(true);
		}
	}

	public void onPause() {
		// The null checks let this run even if init was never called.
		if (null != mRequestMsgView) {
			mRequestMsgView.onPause();
		}
		if (null != mThankMsgView) {
			mThankMsgView.onPause();
		}
	}

}
