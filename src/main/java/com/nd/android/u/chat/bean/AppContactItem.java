/*
 * A recent-contact entry for an app message thread, identified by an app id together with an app
 * code, stored in the database as one string, appId then a backtick then appCode. Clicking it, its
 * title, its icon and its acknowledgement each take the id from convertId and stop when that is
 * negative. The click path tries, in order, the task app's present code, the registered custom
 * app's intent, fixed activities for some ids, the friend recommendation screen, and finally the
 * activity class passed in.
 */
package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.Entity.ForwardingParam;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.message_app.AppMessageFramentActivity;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;

/**
 * 聊天首页，点开应用消息列表中的每条内容
 *
 */
public class AppContactItem extends RecentContactItem
{

	//code
	private volatile String mCode;

	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public String getCode()
	{
		return mCode;
	}

	@Override
	public MessageType getMessageType()
	{
		return MessageType.APP;
	}

	@Override
	protected void cursor2Identity(String identity)
	{
		AppIdentity bi = new AppIdentity();
		bi.parseDBStr(identity);
		// When the stored string does not split into exactly two parts, both fields come back
		// null.
		mId = bi.mAppId;
		mCode = bi.mAppCode;
	}

	public static class AppIdentity
	{
		private static final char DELIMITER = '`';
		private String mAppId;
		private String mAppCode;
		public AppIdentity(){};
		public AppIdentity(String appId, String appCode){
			mAppId = appId;
			mAppCode = appCode;
		}
		public String toDBStr(){
			StringBuilder sb = new StringBuilder();
			sb.append(mAppId).append(DELIMITER).append(mAppCode);
			return sb.toString();
		}
		private void parseDBStr(String str){
			String[] splits = TextUtils.split(str, String.valueOf(DELIMITER));
			// For example 35`abc gives 35 and abc; a code holding a backtick gives three parts and
			// is ignored.
			if(splits.length == 2){
				mAppId = splits[0];
				mAppCode = splits[1];
			}
		}
	}
	@Override
	public boolean equals(Object o)
	{
		if(o == this) return true;
		if (o instanceof AppContactItem){
			AppContactItem sub = (AppContactItem)o;
			// Two items are equal only when both the id and the code match, so one app's different
			// codes are separate rows.
			return mId.equals(sub.mId) && mCode.equals(sub.mCode);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		int result = getHashCodeHelper();
		// Folds mCode in the same way equals compares it, keeping equal items in the same hash
		// bucket.
		result = 31 * result + mCode.hashCode();
		return result;
	}

	@Override
	public void addIdentity(ContentValues values)
	{
		values.put("extra_id", getIdentity());
	}

	@Override
	public String getIdentity()
	{
		AppIdentity ai = new AppIdentity();
		ai.mAppId = mId;
		ai.mAppCode = mCode;
		return ai.toDBStr();
	}

	@Override
	public SpannableString getContentText()
	{
		// Builds a throwaway message only to reuse its describe text for the last message's type
		// and content.
		ImsMessage ims = new ImsMessage();
		ims.setType(mLastMsgContentType);
		ims.setCategory(getMessageType().getValue());
		ims.setContent(mLastMsgContent);
		String lastMsg = ims.getDescribeText();
		return Smileyhelper.getInstance().getSmileySpannableString(lastMsg, 0, 16);
	}

	@Override
	public void onForwarding(Activity activity, ForwardingParam forwardingParam)
	{
		//这里不能转发的
	}

	@Override
	public void onClickHeadPortrait(Context ctx)
	{
		onClickHelper(ctx, AppMessageListActivity.class);
	}

	@Override
	public void onClickItem(Context ctx, Class<?> cls)
	{
		onClickHelper(ctx, cls);
	}

	private void onClickHelper(Context ctx, Class<?> cls)
	{

		long appid = convertId();
		if (appid < 0)
		{
			return ;
		}
		Intent intent = new Intent();

		// Checked first, so the task app's present code never reaches the custom app manager.
		if (appid == Configuration.TASKAPPID && mCode.equals(Configuration.PRESEND_CODE))
		{
			ChatCallOtherModel.BackpackEntry.gotoPresentActivity(ctx);

		}
		else if (CustomAppManager.getInstance().setIntent(ctx, intent, (int) appid, mCode)  )
		{
			ctx.startActivity(intent);
		}
		else if(appid == 9072||appid == 35){
			intent.setClass(ctx, AppMessageFramentActivity.class);
			intent.putExtra("APPID", (int) appid);
			intent.putExtra("APPCODE", mCode);
			ctx.startActivity(intent);
		}
		else if(appid == 11 && mCode != null && mCode.equals("1112"))
		{
			//新朋友推荐
			clickRecommand(ctx);
		}
		else
		{
			intent.setClass(ctx, cls);
			intent.putExtra("APPID", (int) appid);
			intent.putExtra("APPCODE", mCode);
			ctx.startActivity(intent);
		}

	}

	@Override
	public String getMsgTitle(Context ctx)
	{
		long appid = convertId();
		if (appid < 0)
		{
			return "";
		}
		
		if(appid == 9072) 
		{//特殊处理快传
			return ctx.getString(R.string.trans_title);
		}
		else if(appid == 11 && mCode != null && mCode.equals("1112"))
		{
			return ctx.getString(R.string.chat_new_friend_recommand);
		}

		// Other ids take their title from the organization module by id and code.
		return ChatCallOtherModel.OrganizationEntry.getAppName((int)appid,mCode);
	}

	@Override
	public void displayHeadPortrait(ImageView iv)
	{
		long appid = convertId();
		if (appid < 0)
		{
			return;
		}
		if(appid == 9072) 
		{//特殊处理快传
			iv.setImageResource(R.drawable.icon_app_trans);
		}
		else if(appid == 11 && mCode != null && mCode.equals("1112"))
		{
			iv.setImageResource(R.drawable.chat_icon_recommand);
		}
		else
		{
			SimpleChatHeadImageLoader.displayByApp(iv, (int)appid,mCode);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(super.toString());
		// Appends a full-width comma after the code, matching the rest of the string.
		sb.append("mCode："); 	if (mCode == null)  sb.append("null");
									else                sb.append(mCode);
		sb.append('，');

		return sb.toString();
	}

	@Override
	public boolean isPrimaryKeyValid()
	{
		// An empty or null code makes the key invalid whatever the id is.
		return TextUtils.isEmpty(mCode) ? false : isIdValid();
	}
	
	@Override
	public void ackMsg() 
	{ 
		long appid = convertId();
		if (appid >= 0)
		{
			MessageAckHandler.getInstance().ackAppMsg((int) appid, mCode);
		}
	}
	/**
	 * Clears the unread count and acknowledges before opening the screen, so the badge is gone
	 * even when no intent comes back.
	 */
	private void clickRecommand(Context ctx)
	{
		//隐藏未读计数
		RecentContactRecords.INSTANCE.clearUnreadCount(this);

		ackMsg();

		Intent i = ChatCallOtherModel.MainEntry.getToRecommandActivityIntent(ctx, 0, "");
		if (i != null)
		{
			ctx.startActivity(i);
		}

		NotificationMsg.getInstance().callbackSetNotiType();
	}
}
