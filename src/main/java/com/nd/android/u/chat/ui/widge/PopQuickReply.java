/*
 * Fills a caller-supplied ListView with quick-reply texts and shows or hides it by visibility; no
 * separate window is created. The list is built lazily on the first show. Acknowledge type uses a
 * string array with XXX replaced by a user name. Otherwise caller-supplied texts are used when
 * set, falling back to stored replies from the DAO. Those stored replies are seeded from defaults
 * on first use and end with a settings entry. refresh only clears the built flag after the edit
 * activity was opened here, so the next show reloads the list.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.PubFunction;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.ui.chat_relative_quickreply.QuickReplyAcitivty;
import com.nd.android.u.chat.ui.chat_relative_quickreply.QuickReplyAdapter;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.utils.DisplayUtil;

/**
 * 快捷回复弹窗
 */

public class PopQuickReply {

	private Context mContext;
	/**
	 * In chat type the last row is treated as the settings entry: it goes to the edit listener if
	 * one is set, or else starts the edit activity and marks that a rebuild is needed. Any other
	 * row passes its text to the select listener, and the list is hidden in every case.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (mReplyType == REPLY_TYPE_CHAT
					&& arg2 == mReplyList.size() - 1) {//设置快捷回复
				if (mSwitchToEditListener != null) {
					mSwitchToEditListener.onSwicthToEdit();
				} else {
					Intent intent = new Intent(mContext,
							QuickReplyAcitivty.class);
					((Activity) mContext).startActivity(intent);
					mbIsToEdit = true;
				}
				
			} else {
				if (mItemSelectListener != null) {
					mItemSelectListener.onItemSelect(mReplyList.get(arg2)
							.getText());
				}
			}
			dismiss();
		}
	};
	private ListView lvQuickReply;
	private int mItemHeight;
	private QuickReplyList mReplyList;
	private QuickReplyAdapter mQuickReplyAdapter;
	private boolean mbIsToEdit = false;
	private QuickReplyDao mQuickReplyDao;
	private boolean mIsInit = false;
	private String[] mPostQuickReplies;
	private int mReplyType;
	private boolean mIsPopup = false;
	private long mFid;
	private onItemSelectListener mItemSelectListener;
	private onSwitchToEditListener mSwitchToEditListener;

	public static final int REPLY_TYPE_CHAT = 0;
	public static final int REPLY_TYPE_ACKNOWLEDGE = 1;
	public static final int REPLY_TYPE_PRESENT = 2;
	
	public PopQuickReply(Context context,int replyType,long fid,boolean isPopup) {
		mContext = context;
		mReplyType = replyType;
		mFid = fid;
		mIsPopup = isPopup;
	}

	public void setListView(ListView lv) {
		lvQuickReply = lv;
	}
	
	public void setOnSwitchToEditListener(onSwitchToEditListener listener){
		mSwitchToEditListener = listener;
	}
	
	public void setOnItemSelectListener(onItemSelectListener listener){
		mItemSelectListener = listener;
	}
	
	/**
	 * Sizes the list to 40dp per row, capped by the given view's height in popup mode or by five
	 * rows otherwise, with a width of 95% of the view. For example, 8 rows at 80px each give
	 * 640px, capped to 400px when not a popup, and a 1080px view gives a width of 1026. The
	 * ListView's params must be RelativeLayout.LayoutParams.
	 */
	private void buildWindow(View view) {

		mIsInit = true;

		getReplyTexts();
		mQuickReplyAdapter = new QuickReplyAdapter(mContext, mReplyList);
		lvQuickReply.setAdapter(mQuickReplyAdapter);
		lvQuickReply.setOnItemClickListener(itemClickListener);
		mItemHeight = DisplayUtil.dip2px(mContext, 40);
		int size = mReplyList.size();
		int h = mItemHeight * size;
		int maxHeight = view.getHeight();
		if(!mIsPopup){
			maxHeight = mItemHeight*5;
		} 
		
		h = Math.min(h, maxHeight);

		int w = view.getWidth() * 19 / 20;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvQuickReply
				.getLayoutParams();
		lp.width = w;
		lp.height = h;

		lvQuickReply.setLayoutParams(lp);
	}
	
	public void setQuickReply(String[] replies){
		mPostQuickReplies = replies;
	}

	/**
	 * Builds mReplyList from one of three sources. The acknowledge type is checked first, then
	 * caller-supplied texts; otherwise the DAO is used.
	 */
	private void getReplyTexts() {
		if(mReplyType == REPLY_TYPE_ACKNOWLEDGE){ //致谢语
			String[] strAcknowledges = mContext.getResources().getStringArray(
					R.array.quick_acknowledge);
			mReplyList = new QuickReplyList();
			int len = strAcknowledges.length;
			for (int i = 0; i < len; i++) {
				QuickReply reply = new QuickReply();
				// The XXX placeholder is replaced with the name of the user whose id is mFid.
				if(strAcknowledges[i].contains("XXX")){
					reply.setText(strAcknowledges[i].replace("XXX",ChatCallOtherModel.OrganizationEntry.getUserName(mFid)));
				}else {
					reply.setText(strAcknowledges[i]);  
				}
				reply.setOrder(i);
				mReplyList.add(reply);

			}
			// When a thanks-flower message exists, an extra entry is inserted at index 0 without
			// an order value.
			FlowerMessageInfo msgInfo = ChatCallOtherModel.WeiboEntry.getThanksFlowerMessage();
			if(msgInfo!=null){
				QuickReply firstreply = new QuickReply();
				firstreply.setText(mContext.getString(R.string.quick_reply_acknowledge));
				mReplyList.add(0, firstreply);
			}
		
		}else if(mPostQuickReplies != null){
			int len = mPostQuickReplies.length;
			// An empty array is replaced in the field itself, so later rebuilds also use the
			// present defaults.
			if(len==0){
				mPostQuickReplies = mContext.getResources().getStringArray(R.array.quick_present);
			}
			mReplyList = new QuickReplyList();
			int i = 0;
			for (String str : mPostQuickReplies) {
				QuickReply reply = new QuickReply();
				reply.setText(str);
				reply.setOrder(i++);
				mReplyList.add(reply);
			}
			FlowerMessageInfo msgInfo = ChatCallOtherModel.WeiboEntry.getThanksFlowerMessage();
			if(msgInfo!=null){
				QuickReply firstreply = new QuickReply();
				firstreply.setText(mContext.getString(R.string.quick_reply_acknowledge));
				mReplyList.add(0, firstreply);
			}
			
		}else{
			mQuickReplyDao = ChatDaoFactory.getInstance()
					.getQuickReplyDao(); // 获得快捷回复数据
			mReplyList = mQuickReplyDao.getReply();

			String hasUpdateQuickReplyKey = "has_update_quick_reply"; 
			String[] strQuickReplys = mContext.getResources().getStringArray(  
					R.array.quick_reply);

			// On first use the defaults are saved to the DAO one by one. The update flag is set so
			// the migration branch below never runs for these entries.
			if (mReplyList == null || mReplyList.size() == 0) {
				// 新安装，没有个性
				mReplyList = new QuickReplyList();
				int len = strQuickReplys.length;
				for (int i = 0; i < len; i++) {
					QuickReply reply = new QuickReply();
					reply.setText(strQuickReplys[i]);
					reply.setOrder(i);
					mReplyList.add(reply);
					mQuickReplyDao.insertReply(reply);
				}
				
				SharedPreferenceHelper.getInstance().saveBooleanKey(
						hasUpdateQuickReplyKey, true);
			} else {// 之前有回复信息
				// Runs once, gated by the preference flag, and only when the app version code is
				// above 53. Each stored reply that equals an entry in quick_reply_old is rewritten
				// to the quick_reply entry at the same index and saved, so the two arrays must
				// stay index-aligned.
				int dbVerCode = 53;
				if (PubFunction.getAppVersionCode(mContext) > dbVerCode) { 
					boolean isUpdated = SharedPreferenceHelper.getInstance().loadBooleanKey(
							hasUpdateQuickReplyKey, false);
					if (!isUpdated) {		
						// 成功更新到新版本，过滤是否有旧回复
						String[] strOldQuickReplys = mContext
								.getResources().getStringArray(
										R.array.quick_reply_old);
						// 对比之前的个性化回复，找到对应的旧回复
						for (QuickReply reply : mReplyList) {
							int len = strOldQuickReplys.length;
							for (int i = 0; i < len; i++) {
								if (reply.getText().equals(
										strOldQuickReplys[i])) {
									reply.setText(strQuickReplys[i]);
									mQuickReplyDao.updateReply(reply);
									break;
								}
							}
						}

						SharedPreferenceHelper.getInstance().saveBooleanKey(
								hasUpdateQuickReplyKey, true);
					}

				}
			}
			// The settings entry is added only in this DAO branch and only in memory, after
			// saving, so it is never stored.
			QuickReply reply = new QuickReply();
			reply.setText(mContext.getString(R.string.quick_reply_set));
			mReplyList.add(reply);
		}
	}

	/**
	 * Only the path that opened the edit activity sets mbIsToEdit; the edit-listener path never
	 * triggers a rebuild here.
	 */
	public void refresh() {
		if (mbIsToEdit) {
			mbIsToEdit = false;
			mIsInit = false;
		}
	}

	/**
	 * setListView must have been called first; the view passed in is used only for sizing on the
	 * first build.
	 */
	public void show(View view) {
		if (!mIsInit) {
			buildWindow(view);
		}
		lvQuickReply.setVisibility(View.VISIBLE);
	}
	
	public void dismiss() {
		lvQuickReply.setVisibility(View.GONE);
	}
	
	public boolean isShowing(){
		return lvQuickReply.getVisibility() == View.VISIBLE;
	}
	
	public interface onItemSelectListener{
		public void onItemSelect(String selectText);
	}
	
	public interface onSwitchToEditListener{
		public void onSwicthToEdit();
	}

	public int getmReplyType() {
		return mReplyType;
	}

	/**
	 * Changing the type does not rebuild an already built list; that happens only after refresh
	 * clears mIsInit.
	 */
	public void setmReplyType(int mReplyType) {
		this.mReplyType = mReplyType;
	}
}
