/*
 * Base for friend lists whose rows offer a follow action and an avatar that opens a profile.
 * Clicks read the uid from the view's tag. A follow first checks the network, then
 * startFollowAction turns down uids already in progress, the current user and users already
 * followed, and otherwise starts a FollowingTask. The task runs follow in the background, which
 * adds a weibo follow and then a contact follow, and on completion removes the uid from
 * mListAction and shows a toast. Subclasses supply the row data and the uid-to-name lookup used in
 * messages.
 */
package com.nd.android.u.cloud.ui.adapter.friendRcmmnd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.util.WeiboActivityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FriendBaseAdapter extends BaseAdapter implements
		View.OnClickListener {
	protected Context mContext;
	/**
	 * Holds the uids that have a follow task under way, so a second task is never started for the
	 * same user.
	 */
	protected List<Long> mListAction; // 后台处理的关注动作

	/**
	 * Every started task is kept, finished ones included, so stopTask can reach those still
	 * running.
	 */
	private List<NdTinyHttpAsyncTask> mListTask;

	public FriendBaseAdapter(Context context, ListView listView) {
		mContext = context;

		mListAction = new ArrayList<Long>();
		mListTask = new ArrayList<NdTinyHttpAsyncTask>();

	}

	public static class FrHolder {
		public TextView tvName; // 用户名
		public TextView tvRelation; // 与当前登录用户关系
		public ImageView ivAvatar; // 头像
		public ImageView ivAddFollow; // 添加关注
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Inflates the shared row layout, wires both clickable views to this adapter and stores an
	 * FrHolder as the tag; subclasses call it when no recycled view is given.
	 */
	public View createView() {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.friend_recommend_item, null);

		FrHolder holder = new FrHolder();
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvRelation = (TextView) convertView.findViewById(R.id.tvRela);
		holder.ivAddFollow = (ImageView) convertView
				.findViewById(R.id.ivAddFollow);

		holder.ivAddFollow.setOnClickListener(this);
		holder.ivAvatar.setOnClickListener(this);

		convertView.setTag(holder);

		return convertView;
	}

	@Override
	public void onClick(View view) {
		Long uid;
		// Both the follow button of FindFriendsFriendAdapter's rows and the add-follow image of
		// the shared row lead here.
		if (view.getId() == R.id.ivAddFollow || view.getId() == R.id.btnAddFollow) {
			if (!CommUtil.JudgeNetWorkStatus(mContext)) {
				ToastUtils.display(R.string.net_warn_no_network);
				return;
			}

			// The tag must be a Long set during binding; it is unboxed to long for
			// startFollowAction.
			uid = (Long) view.getTag();
			startFollowAction(uid);
		}else if(view.getId() == R.id.ivAvatar){
			uid = (Long)view.getTag();
			WeiboActivityUtils.toTweetProfileActivity(mContext,uid);
		}
	}

	protected void startFollowAction(long uid) {

		// The long is boxed, so contains compares by value against the stored Long uids.
		if (mListAction.contains(uid)) { // 正在后台进行关注
			ToastUtils.display(R.string.fr_please_wait);
		} else if (ApplicationVariable.INSTANCE.getOapUid() == uid) {
			ToastUtils.display(R.string.canot_add_self);
		} else if (NdWeiboManager.getInstance(mContext).checkUidIsMyFolling(uid)) { // 已经关注过
			StringBuffer strb = new StringBuffer();
			strb.append("\"").append(getUserName(uid)).append("\"")
					.append(mContext.getResources().getString(R.string.already_be_friend));
			ToastUtils.display(strb.toString());
		} else { // 正常关注操作
			// The uid is marked before execute, so a second tap before the task ends gets the
			// please-wait toast.
			mListAction.add(uid);

			FollowingTask task = new FollowingTask(uid);
			mListTask.add(task);
			task.execute();
		}

	}

	public boolean follow(long uid, StringBuilder retString) {
		boolean success = true;

		// 首先，进行微博关注操作
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		// A non-zero return counts as failure; on weibo failure param.obj2 is appended to
		// retString and false is returned without making the contact call.
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.WEIBO_MODELID,
				CIConst.WEIBO_REL_ADD_FOLLOW_31001, param);
		if (iret != 0) {
			retString.append(param.obj2);
			Log.e("FriendBaseAdapter", "WEIBO FOLLOW FAIL UID:" + uid);
			return false;
		} else { // 微博成功的情况下，再进行通讯录关注
			iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					CIConst.CONTACT_MODELID,
					CIConst.CONTACT_ADD_FOLLOW_11002, param);
			// A contact failure appends param.sPara and logs, but success stays true, so the
			// caller still shows the success toast.
			if (iret != 0) { // 通讯录关注失败
				retString.append(param.sPara);
				Log.e("FriendBaseAdapter", "OAP FOLLOW FAIL UID:" + uid);
			}
		}

		return success;
	}

	/**
	 * Only tasks in RUNNING state are cancelled; the list itself is not cleared.
	 */
	public void stopTask() {
		for (NdTinyHttpAsyncTask task : mListTask) {
			if (task.getStatus() == NdTinyHttpAsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}
	}

	private class FollowingTask extends NdTinyHttpAsyncTask<Void, Void, Boolean> {
		private StringBuilder retString = new StringBuilder();
		private Long mUid;

		public FollowingTask(long uid) {
			mUid = uid;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Any message from an earlier run is cleared before this run starts.
			retString.delete(0, retString.length());

			return follow(mUid, retString);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// mUid is a Long, so this calls remove(Object) and drops the uid value rather than
			// treating it as an index.
			mListAction.remove(mUid);

			if (result) {
				ToastUtils
						.display(String.format(
								mContext.getString(R.string.fr_follow_success),
								getUserName(mUid)));
			} else {
				// On failure the collected message is shown if there is one; otherwise the generic
				// failure string is shown with the user name filled in.
				if (TextUtils.isEmpty(retString.toString())) {
					ToastUtils.display(String.format(
							mContext.getString(R.string.fr_follow_fail),
							getUserName(mUid)));
				} else {
					ToastUtils.display(retString.toString());
				}
			}

			super.onPostExecute(result);
		}
	}

	public abstract String getUserName(long uid);

	public abstract int getUserIndex(long uid);

}
