package com.nd.android.u.chat.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.Entity.ForwardingParam;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.BaseMessageDao;
import com.nd.android.u.utils.CommUtil;

import java.util.Locale;

/**
 * Items are sorted newest first, and Comparable is the only ordering defined here.
 */
public abstract class RecentContactItem implements Comparable<RecentContactItem> {

	protected volatile String mId;

	private volatile long mLastContactTime;

	private volatile MessageState mLastMsgState;

	protected volatile int mUnreadCount;

	protected String mLastMsgContent;

	protected volatile String mLastMsgId;

	protected long mLastMsgServerId;

	protected int mLastMsgContentType;

	protected long mMultipleId;
	
	protected int mduration = -1;

	public static enum MessageType {

		PERSON(0),

		GROUP(1),

		SYSTEM(2),

		APP(3),

		PUBLIC_NUMBER(5);

		private final int mValue;

		private MessageType(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		/**
		 * Returns null for unknown values, so callers passing the result to getSpecificItem must
		 * check for null first.
		 */
		public static MessageType value2Type(int value) {
			for (MessageType type : values()) {
				if (type.mValue == value) {
					return type;
				}
			}
			return null;
		}
	}

	public static enum MessageState {

		SEND_SUCCESS(0),

		SENDING(1),

		UPLOADING(3),

		SEND_FAIL(2),

		UPLOAD_FAIL(4);

		private final int mValue;

		private MessageState(int value) {
			mValue = value;
		}

		/**
		 * Unknown stored states fall back to SEND_SUCCESS rather than null.
		 */
		public static MessageState value2State(int value) {
			for (MessageState state : values()) {
				if (state.mValue == value) {
					return state;
				}
			}
			return SEND_SUCCESS;
		}

		public static boolean isSuccess(MessageState msgState) {
			return msgState.equals(SEND_SUCCESS);
		}

		public static boolean isFailed(MessageState msgState) {
			return (msgState.equals(SEND_FAIL) || msgState.equals(UPLOAD_FAIL));
		}
	}

	/**
	 * Returns null for a type with no matching case; a null type throws in the switch.
	 */
	public static RecentContactItem getSpecificItem(MessageType type) {
		RecentContactItem retItem = null;
		switch (type) {
		case PERSON:
			retItem = new PersonContactItem();
			break;
		case GROUP:
			retItem = new GroupContactItem();
			break;
		case SYSTEM:
			retItem = new SystemContactItem();
			break;
		case APP:
			retItem = new AppContactItem();
			break;
		case PUBLIC_NUMBER:
			retItem = new PublicNumberContactItem();
			break;
		default:
			break;
		}
		return retItem;
	}

	public abstract void addIdentity(ContentValues values);

	public abstract boolean isPrimaryKeyValid();

	public abstract String getIdentity();

	public abstract SpannableString getContentText();

	public abstract void onClickItem(Context context, Class<?> cls);

	public abstract void onClickHeadPortrait(Context context);

	public abstract void displayHeadPortrait(ImageView imageView);

	protected abstract void cursor2Identity(String id);
	
	public abstract MessageType getMessageType();
	
	public abstract String getMsgTitle(Context context);
	
	public abstract void onForwarding(Activity context, ForwardingParam entity);
	
	public abstract void ackMsg();
	
	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return this.mId;
	}

	public void setUnreadCount(int unreadCount) {
		this.mUnreadCount = unreadCount;
	}

	public void plusUnreadCount(int unreadCount) {
		this.mUnreadCount += unreadCount;
	}

	public int getUnreadCount() {
		return this.mUnreadCount;
	}

	public void setLastContactTime(long lastContactTime) {
		this.mLastContactTime = lastContactTime;
	}

	public long getLastContactTime() {
		return this.mLastContactTime;
	}

	public void setMultipleId(long mid) {
		this.mMultipleId = mid;
	}

	public void setLastMsgState(MessageState msgState) {
		this.mLastMsgState = msgState;
	}

	public void setLastMsgState(int state) {
		this.mLastMsgState = MessageState.value2State(state);
	}

	public MessageState getLastMsgState() {
		return this.mLastMsgState;
	}

	public void setLastMsgContent(String msgContent) {
		this.mLastMsgContent = msgContent;
	}

	public String getLastMsgContent() {
		return this.mLastMsgContent;
	}

	public void setLastMsgId(String msgId) {
		this.mLastMsgId = msgId;
	}

	public String getLastMsgId() {
		return this.mLastMsgId;
	}

	public void setLastMsgServerId(long msgServerId) {
		this.mLastMsgServerId = msgServerId;
	}

	public void setLastMsgContentType(int msgContentType) {
		this.mLastMsgContentType = msgContentType;		
	}
	
	public int getduration() {
		return mduration;
	}

	public void setduration(int duration) {
		this.mduration = duration;
	}

	/**
	 * Column names here must match those written by toContentValues; "extra_id" is handled by the
	 * subclass through cursor2Identity.
	 */
	public void cursor2Item(Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex("extra_id"));
		cursor2Identity(id);
		this.mUnreadCount = cursor.getInt(cursor.getColumnIndex("count"));
		this.mLastContactTime = cursor.getLong(cursor.getColumnIndex("time"));
		this.mMultipleId = cursor.getLong(cursor.getColumnIndex("multiple_id"));
		this.mLastMsgContent = cursor.getString(cursor.getColumnIndex("last_msg"));
		this.mLastMsgState = MessageState.value2State(cursor.getInt(cursor.getColumnIndex("last_state")));
		this.mLastMsgId = cursor.getString(cursor.getColumnIndex("last_msg_id"));
		this.mLastMsgServerId = cursor.getLong(cursor.getColumnIndex("last_msg_server_id"));
		this.mLastMsgContentType = cursor.getInt(cursor.getColumnIndex("last_msg_type"));
		this.mduration = cursor.getInt(cursor.getColumnIndex("duration"));
	}

	protected boolean isIdValid() {
		return !TextUtils.isEmpty(mId);
	}

	protected long convertId() {
		long id = -1;
		try {
			// A non-numeric or null id yields -1.
			id = Long.valueOf(mId);
		} catch (NumberFormatException nfe) {
		}
		return id;
	}

	protected int getHashCodeHelper() {
		final int prime = 31;
		int result = 17;
		// Throws if mId is null.
		result = prime * result + mId.hashCode();
		return result;
	}

	@Override
	public int compareTo(RecentContactItem arg0) {
		// Recent contacts sort first. On a time tie, the lower ordinal sorts after, and it never
		// returns 0, so equal items are not reported equal.
		if (this.mLastContactTime == arg0.mLastContactTime) {
			return (this.getMessageType().ordinal() <= arg0.getMessageType()
					.ordinal()) ? 1 : -1;
		} else
			return (this.mLastContactTime <= arg0.mLastContactTime) ? 1 : -1;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("type", this.getMessageType().getValue());
		values.put("count", this.mUnreadCount);
		values.put("time", this.mLastContactTime);
		values.put("multiple_id", mMultipleId);
		values.put("last_msg", this.mLastMsgContent);
		// Throws if mLastMsgState was never set.
		values.put("last_state", this.mLastMsgState.mValue);
		values.put("last_msg_id", this.mLastMsgId);
		values.put("last_msg_server_id", this.mLastMsgServerId);
		values.put("last_msg_type", this.mLastMsgContentType);
		values.put("duration", this.mduration);
		addIdentity(values);
		return values;
	}

	/**
	 * Only count is in the map, so an update with it leaves the other columns unchanged.
	 */
	public ContentValues getClearUnreadCountValue() {
		ContentValues values = new ContentValues();
		values.put("count", 0);
		return values;
	}

	public boolean isMatch(Context context, String keyword) {
		boolean result = false;
		if (TextUtils.isEmpty(keyword)) {
			return result;
		}

		String msgTitle = getMsgTitle(context);
		// Match is substring and case-sensitive; getMsgTitle must not return null.
		if (msgTitle.contains(keyword)) {
			result = true;
		}
		return result;
	}

	public boolean isObjectValid() {
		return (isPrimaryKeyValid() && mUnreadCount >= 0
				&& mLastMsgContent != null && this.mLastMsgState != null && !TextUtils
				.isEmpty(mLastMsgId));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		MessageType msgType = getMessageType();
		sb.append("MessageType：").append(msgType.toString()).append('，');
		sb.append("mId：").append(this.mId).append('，');
		sb.append("mUnreadCount：").append(this.mUnreadCount).append('，');
		sb.append("mLastMsgContent：");
		if (this.mLastMsgContent == null) {
			sb.append("null");
		} else {
			sb.append(this.mLastMsgContent.toString());
		}
		sb.append('，');
		sb.append("mLastMsgState：");
		if (this.mLastMsgState == null) {
			sb.append("null");
		} else {
			sb.append(this.mLastMsgState.toString());
		}
		sb.append('，');
		sb.append("mLastMsgId：");
		if (this.mLastMsgId == null) {
			sb.append("null");
		} else {
			sb.append(this.mLastMsgId);
		}
		sb.append('，');

		return sb.toString();
	}
	
	public void showDlg(final Activity context, final Intent intent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.forwarding_msg).setMessage(String.format(
				Locale.getDefault(),
				context.getString(R.string.forwarding_msg_tip),
				getMsgTitle(context)));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The forwarding target starts before this activity finishes, so the user lands in
				// the target.
				context.startActivity(intent);
				context.finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	protected SpannableString getSmileySpannableString(String contentText, int type, String genenrateId){
		String audioLabel = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_audio);
		SpannableString contentSpannableString = Smileyhelper.getInstance()
				.getSmileySpannableString(contentText, type, 16);
		
		// The last message is treated as audio only when its text equals the localized audio
		// label.
		if(contentText.equals(audioLabel)){ // audio
			// Category 0 is a user chat and 1 is a group chat; other categories are only looked up
			// for public number items.
			int category = CommUtil.getCategoryFromGenerateId(genenrateId);
			BaseMessageDao dao = null;
			if(category == 0){
				dao = ChatDaoFactory.getInstance().getUserMessageDao();
			} else if(category == 1){
				dao = ChatDaoFactory.getInstance().getGroupMessageDao();;
			} else if (this instanceof PublicNumberContactItem){
				dao = ChatDaoFactory.getInstance().getPublicNumberMessageDao();
			}
				
			if (dao != null) {
				boolean isUnReadAudioMessage = dao.isNotReadAudioMessage(genenrateId);
				// Unplayed audio colors the whole preview red.
				if (isUnReadAudioMessage) {		
					//red 
					contentSpannableString.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
							contentSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}

		return contentSpannableString;
	}	
}
