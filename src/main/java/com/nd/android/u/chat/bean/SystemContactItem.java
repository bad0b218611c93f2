/*
 * Represents the single system-message row in the recent-contacts list. Its identity is only the
 * id string, written to the extra_id column. Its preview text is the content of the latest system
 * message read from the system message DAO. Both click paths start an activity through an Intent.
 */
package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;

import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.SystemMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.message_system.SystemMsgListActivity;

/**
 * 系统消息
 */
public class SystemContactItem extends RecentContactItem {

	@Override
	public MessageType getMessageType() {
		return MessageType.SYSTEM;
	}

	@Override
	protected void cursor2Identity(String lIdentity) {
		super.mId = lIdentity;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SystemContactItem)) {
			return false;
		}

		SystemContactItem ohter = (SystemContactItem) obj;

		// Equality depends on mId alone, and hashCode comes from the shared helper, so two system
		// items with the same id count as one entry in sets and lists.
		return mId.equals(ohter.mId);
	}

	@Override
	public int hashCode() {
		return this.getHashCodeHelper();
	}

	@Override
	public void addIdentity(ContentValues lCV) {
		lCV.put("extra_id", mId);
	}

	@Override
	public String getIdentity() {
		return mId;
	}

	@Override
	public SpannableString getContentText() {
		SystemMessage sysMsg = new SystemMessage();
		// An empty preview is returned when the DAO finds no last message, so callers never get a
		// null text.
		String content = "";
		if (ChatDaoFactory.getInstance().getSystemMessageDao().getLastMessage(sysMsg)) {
			content = sysMsg.getSystemMsgContent();
		}
		return new SpannableString(content);
	}

	@Override
	public void onClickHeadPortrait(Context ctx) {
		// A tap on the avatar always opens the system message list, while onClickItem opens
		// whatever class the caller passes in.
		onClickHelper(ctx, SystemMsgListActivity.class);
	}

	@Override
	public void onClickItem(Context ctx, Class<?> toCls) {
		onClickHelper(ctx, toCls);
	}

	private void onClickHelper(Context ctx, Class<?> toCls) {
		Intent intent = new Intent(ctx, toCls);
		ctx.startActivity(intent);
	}

	@Override
	public String getMsgTitle(Context ctx) {
		return ctx.getString(R.string.system_msg);
	}

	@Override
	public void displayHeadPortrait(ImageView head) {
		head.setImageResource(R.drawable.system_msg);
	}

	@Override
	public void onForwarding(Activity activity, ForwardingParam forwardingParam) {
	}

	@Override
	public boolean isPrimaryKeyValid() { // 除了ID没用到其他字段
		// Only the id is checked, because mId is the only field this class reads or writes.
		return isIdValid();
	}

	@Override
	public void ackMsg() {
		// Acknowledges system messages as a whole; no id is passed.
		MessageAckHandler.getInstance().ackSystemMsg();
	}
}
