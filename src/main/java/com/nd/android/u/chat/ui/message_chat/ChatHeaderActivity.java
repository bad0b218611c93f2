/*
 * Chat screen base that fills the title bar and message list for a friend or group contact and
 * adds a birthday and flower prompt for friends. initComponent binds the header views and
 * initEvent wires the back and detail buttons. initHeader, run again from onNewIntent after
 * showMessages, picks the title, and for most friends starts a background fetch whose results
 * reach setUserData on the UI thread. setUserData shows the hint and starts a countdown that later
 * slides the flower panel away. Unread counts are cleared and announced on EventBus when messages
 * are loaded and again on finish.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.chat.ChatConst;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.GroupMessageList;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.UserMessageList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.chat_config.ChatConfigActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.ChatBlagFlowerAudioView;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.TextHelper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Collections;

public abstract class ChatHeaderActivity extends ChatBaseActivity {

	/**
	 * Must be true for startTimer to show the flower panel and run the countdown.
	 */
	protected boolean mIsShowSendFlower;
	/**
	 * Allows the first-entry flower hint in setUserData; reset to false once a countdown finishes.
	 */
	protected boolean mIsFirstEnter;
	protected Button btFlower;
	protected LinearLayout llHeaderCenter;
	protected final String TAG = "ChatHeaderActivity";
	/**
	 * Day offset of the friend's birthday plus 2, used straight as an index into the five birthday
	 * hints.
	 */
	protected int mBirthdayType = ChatConst.BIRTHDAY_TYPE.NO_info;
	protected RecentContactItem contactItem;
	protected ChatBlagFlowerAudioView rlBlagFlowerAudio;
	protected FlowerMessageInfo mFlowerMessageInfo;
	protected TextView tvSendFlowerHint;
	protected View rlSendFlower;
	protected CountDownTimer cdt;
	/**
	 * Milliseconds left on the flower panel countdown, so a cancelled timer resumes from where it
	 * stopped; reset to 10000 on pause and when the countdown ends.
	 */
	protected long delay = 10000;
	protected Button btnSendFlower;
	protected View rlSendFlowerHint;
	protected ImageView ivBirthday;
	protected String mName;
	protected ImageView rightImg;
	protected Button leftBtn;
	protected TextView nameText;

	@Override
	protected void initEvent() {
		super.initEvent();
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageListview.dismissPopNewMessage();
				// When set, the main screen of this package is opened after closing the chat.
				if (returnMainFrameFlag) {
					finish();
					PackUtils.jumpActivity(ChatHeaderActivity.this, getPackageName());
				} else {
					finish();
				}
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// Each contact type gets its own bundle key and target screen; types not listed
				// here do nothing.
				switch (mContact.getType()) {
					case Contact.FRIENDTYPE:
						bundle.putLong("fid", mContact.getFid());
						// Fills the friend's display name on demand when the header has not set it
						// yet.
						if (TextUtils.isEmpty(mName)) {
							mName = ChatCallOtherModel.OrganizationEntry.getUserComment(mContact.getFid());
						}
						bundle.putString("name", mName);
						intent.setClass(ChatHeaderActivity.this, ChatConfigActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case Contact.GROUPTYPE:
						bundle.putLong("gid", mContact.getGid());
						ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(ChatHeaderActivity.this, bundle);
						break;
					case Contact.DEPARTGROUPTYPE:
						bundle.putLong("deptid", mContact.getGid());
						ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(ChatHeaderActivity.this, bundle);
						break;
					case Contact.CLASSGROUPTYPE:
						bundle.putLong("classgid", mContact.getGid());
						ChatCallOtherModel.OrganizationEntry.gotoGroupManagerActivity(ChatHeaderActivity.this, bundle);
						break;
					case Contact.DISCUSSIONTYPE:
						bundle.putLong("gid", mContact.getGid());
						ChatCallOtherModel.OrganizationEntry.gotoDiscussionManagerActivity(ChatHeaderActivity.this, bundle);
						break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mMessageListview.dismissPopNewMessage();
				if (returnMainFrameFlag) {
					finish();
					PackUtils.jumpActivity(this, getPackageName());
				} else {
					finish();
				}
				break;
			default:
				break;
		}
		// The back key is still passed on to the superclass after the screen has been finished.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Messages are reloaded before the header, since the intent may point at a different
		// contact.
		showMessages();
		initHeader();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		nameText = (TextView) findViewById(R.id.header_text_title);
		leftBtn = (Button) findViewById(R.id.header_btn_left);
		rightImg = (ImageView) findViewById(R.id.header_btn_right);
		rightImg.setImageResource(R.drawable.bt_detail);
		llHeaderCenter = (LinearLayout) findViewById(R.id.llHeaderCenter);
		tvState = (TextView) findViewById(R.id.tvState);
		btFlower = (Button) findViewById(R.id.profile_action_button);
		ivBirthday = (ImageView) findViewById(R.id.iv_birthday);
	}

	public void initHeader() {
		// With no contact there is nothing to show, so the screen closes.
		if (mContact == null) {
			finish();

		} else {
			initHeaderValue();
			audioLayout.setVisibility(View.VISIBLE);
			// Switches the input area back to text mode if it was left in voice mode.
			if (contentEdit.getVisibility() == View.GONE) {
				contentEdit.setVisibility(View.VISIBLE);
				talkBtn.setVisibility(View.GONE);
				audioImg.setBackgroundResource(R.drawable.chat_bt_text_bg);
				sendbtn.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void initHeaderValue() {
		if (mContact != null) {
			// Flower button and state text start hidden; the detail button is hidden again for the
			// listed ids below.
			rightImg.setVisibility(View.VISIBLE);
			btFlower.setVisibility(View.GONE);
			tvState.setVisibility(View.GONE);
			if (mContact.getType() == Contact.FRIENDTYPE) {
				mName = ChatCallOtherModel.OrganizationEntry.getUserComment(mContact.getFid());
				final long fid = mContact.getFid();

				// For these specific ids no profile lookup is made and the detail button is
				// hidden.
				if (fid != 10003057l && fid != 666666666l && fid != 999999999L && fid != 777777777l) {
					getFlowerAndBirthdayInfo(fid);
				} else {
					rightImg.setVisibility(View.GONE);
				}
			} else {
				mName = ChatCallOtherModel.OrganizationEntry.getGroupName(mContact);
			}
			nameText.setText(mName);

		}
	}

	/**
	 * Runs the profile and flower lookups on a new thread and posts all view changes back with
	 * runOnUiThread. Nothing is shown if either lookup returns null.
	 */
	private void getFlowerAndBirthdayInfo(final long fid) {
		new Thread(new Runnable() {
			public void run() {
				final OapUser oapUser = ChatCallOtherModel.OrganizationEntry.getOapUserFromServer(fid);
				if (oapUser != null) {
					mFlowerMessageInfo = ChatCallOtherModel.WeiboEntry.getFlowerMessage(mContact.getFid());
					if (mFlowerMessageInfo != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								btnSendFlower.setText(String.valueOf(mFlowerMessageInfo.receiveFlowerNum));

							}
						});
						String birthdayStr = oapUser.getBirthday();
						String[] details = birthdayStr.split("-");
						// With fewer than two date parts the birthday is not parsed and
						// mBirthdayType keeps its current value.
						if (details.length < 2) {
							runOnUiThread(new Runnable() {
								public void run() {
									setUserData(oapUser.getGender());
								}
							});
						} else {
							mBirthdayType = ChatConst.BIRTHDAY_TYPE.NO_info;
							int birMonth;
							int birDay;
							// Accepts both "month-day" and "year-month-day"; for example
							// "1990-12-31" gives month 12 and day 31.
							if (details.length == 2) {
								birMonth = Integer.parseInt(details[0]);
								birDay = Integer.parseInt(details[1]);
							} else {
								birMonth = Integer.parseInt(details[1]);
								birDay = Integer.parseInt(details[2]);
							}
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							int realYear = year;
							int day = c.get(Calendar.DAY_OF_MONTH);
							int month = c.get(Calendar.MONTH) + 1;
							// birthdays near the turn of the year are compared against the neighbouring year
							if (birMonth == 12 && birDay > 29) {
								if (month == 1 && day < 3) {
									realYear -= 1;
								}
							} else if (birMonth == 1 && birDay < 3) {
								if (month == 12 && day > 29) {
									realYear += 1;
								}
							}
							// Both dates come from the same Calendar, which keeps the current time
							// of day, so their difference is a whole number of days. Example:
							// birthday 12-31, today 1 January: realYear is last year, l1 - l2 is
							// minus one day, betweenDays is -1 and mBirthdayType is 1, the
							// "yesterday" hint.
							c.set(realYear, birMonth - 1, birDay);
							long l1 = c.getTimeInMillis();
							c.set(year, month - 1, day);
							long l2 = c.getTimeInMillis();
							long dayInMills = 24 * 60 * 60 * 1000l;
							int betweenDays = (int) ((l1 - l2) / dayInMills);
							mBirthdayType = betweenDays + 2;

							runOnUiThread(new Runnable() {
								public void run() {
									setUserData(oapUser.getGender());
								}
							});
						}
					}

				}
			}
		}).start();
	}

	/**
	 * Picks the hint text for the flower panel and starts the countdown. In this file it runs only
	 * on the UI thread after mFlowerMessageInfo was found non-null.
	 */
	protected void setUserData(int userGender) {
		String msg = null;
		String[] genders = getResources().getStringArray(R.array.gender_opration);
		// An out-of-range gender such as -1, or one at or past the array length, falls back to
		// entry 0.
		String gender = genders[userGender >= genders.length || userGender < 0 ? 0 : userGender];
		// Only offsets -2 to +2 from today count as a birthday; for example today gives index 2,
		// the "today" hint.
		if (mBirthdayType >= ChatConst.BIRTHDAY_TYPE.BEFORE_YESTERDAY && mBirthdayType <= ChatConst.BIRTHDAY_TYPE.AFTER_TOMORROW
				&& mContact.getType() == Contact.FRIENDTYPE) {
			ivBirthday.setVisibility(View.VISIBLE);
			int[] birthdayHitId = { R.string.birthday_hint_before_yestd, R.string.birthday_hint_yestd,
					R.string.birthday_hint_today, R.string.birthday_hint_tomorrow, R.string.birthday_hint_after_tomorrow };
			msg = getString(birthdayHitId[mBirthdayType], gender, gender);
			tvSendFlowerHint.setVisibility(View.VISIBLE);
			rlSendFlowerHint.setVisibility(View.VISIBLE);

		} else {
			ivBirthday.setVisibility(View.GONE);
			// Without a nearby birthday the hint appears only on first entry, preferring a text
			// message, then a voice message, then a default send-flower prompt.
			if (mIsFirstEnter) {
				tvSendFlowerHint.setVisibility(View.VISIBLE);
				rlSendFlowerHint.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(mFlowerMessageInfo.msg_text)) {
					msg = mFlowerMessageInfo.msg_text;
				} else if (!TextUtils.isEmpty(mFlowerMessageInfo.msg_voice)) {
					rlBlagFlowerAudio.setData(mFlowerMessageInfo.msg_voice, mFlowerMessageInfo.msg_voice_local);
					rlBlagFlowerAudio.setmBlagFlowerAudioListener(new ChatBlagFlowerAudioView.IBlagFlowerAudioListener() {
						public void playOver() {
							// The countdown restarts after the voice finishes and stops while it
							// is being clicked, so the panel stays up during playback.
							startTimer();
						}

						public void click() {
							cancleTimer();
						}
					});
					tvSendFlowerHint.setVisibility(View.GONE);
					rlBlagFlowerAudio.setVisibility(View.VISIBLE);

				} else {
					if (mFlowerMessageInfo.isSend == 1) {
						msg = getString(R.string.common_again) + getString(R.string.send_flower_hint, gender);
					} else {
						msg = getString(R.string.send_flower_hint, gender);
					}
				}

			}
		}
		// Text is set only while the hint view is visible; in the voice case it was hidden, so the
		// text is not used.
		if (!TextUtils.isEmpty(msg) && tvSendFlowerHint.getVisibility() == View.VISIBLE) {
			tvSendFlowerHint.setText(msg);
		}
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The next countdown starts again from the full 10 seconds.
		delay = 10000;
		cancleTimer();
		ChatGlobalVariable.getInstance().isChatting = false;
		mMessageListview.changeGifPlayState(true);
		if (mPopQuickReply != null && mPopQuickReply.isShowing()) {
			mPopQuickReply.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Group chats except department groups are checked again on each resume, and the screen
		// closes if the contact is no longer valid.
		if (mContact.isGroupType() && mContact.getType() != Contact.DEPARTGROUPTYPE) {
			if (!ChatCallOtherModel.OrganizationEntry.validateContactInfo(mContact))
				finish();
		}

		mMessageListview.changeGifPlayState(false);
	}

	/**
	 * Does nothing if a countdown is already running or the flower panel is disabled. Example: a
	 * timer cancelled with 4000 ms left restarts here with 4000 ms.
	 */
	protected void startTimer() {
		if (cdt == null && mIsShowSendFlower) {

			rlSendFlower.setVisibility(View.VISIBLE);

			cdt = new CountDownTimer(delay, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					delay = millisUntilFinished;
				}

				@Override
				public void onFinish() {
					// At the end the panel slides from its position to just above the list's top
					// edge, is hidden, and the first-entry hint will not return.
					delay = 10000;
					if (rlSendFlower != null) {
						float fx = rlSendFlower.getLeft();
						float fy = rlSendFlower.getTop();
						TranslateAnimation ta = new TranslateAnimation(fx, fx, fy, listView.getTop()
								- rlSendFlower.getHeight());
						ta.setDuration(1000);
						ta.setFillAfter(false);
						rlSendFlower.startAnimation(ta);
						rlSendFlower.setVisibility(View.GONE);
					}
					cdt = null;
					mIsFirstEnter = false;
				}

			};
			cdt.start();
		}

	}

	/**
	 * Stops the countdown without touching delay, so the remaining time is kept for the next
	 * startTimer.
	 */
	protected void cancleTimer() {
		if (cdt != null) {
			cdt.cancel();
			cdt = null;
		}
		rlSendFlower.clearAnimation();
	}

	/**
	 * Reloads the conversation from the DAO, sized so that all unread messages fit. Example: 25
	 * unread gives key = the count the DAO returns for them, and at least 10 messages are loaded;
	 * the list then scrolls to messageList.size() - key.
	 */
	protected void showMessages() {
		if (mContact == null) return;

		int unreadCount = 0;
		int key = 0;

		// The list is rebuilt from scratch on each call, including from onNewIntent.
		messageList.clear();
		if (mContact.getType() == Contact.FRIENDTYPE) {
			contactItem = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.PERSON);
			contactItem.setId(String.valueOf(mContact.getFid()));
			contactItem = RecentContactRecords.INSTANCE.getItem(contactItem);

			// At least 10 messages are loaded even when there is nothing unread.
			int messageCount = 10;
			if (contactItem != null) {
				unreadCount = contactItem.getUnreadCount();
				if (unreadCount > 0) {
					key = ChatDaoFactory.getInstance().getUserMessageDao().getMessageCountByUnReadMessageCount(unreadCount, mContact.getFid());
					messageCount = Math.max(10, key);
				}
			}

			UserMessageList messages = ChatDaoFactory.getInstance().getUserMessageDao().getEarlierMessagesByMsgid(-1, mContact.getFid(), messageCount);
			// The loaded batch is reversed before its time strings are set and it is appended.
			Collections.reverse(messages);
			messages.setTimeString();
			messageList.addAll(messages);

			mTotalMessage = ChatDaoFactory.getInstance().getUserMessageDao().getMessageCountByFid(mContact.getFid());
			MessageAckHandler.getInstance().ackFriendMsgByFid(mContact.getFid());
		} else {
			contactItem = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
			contactItem.setId(mContact.getGroupKey());
			((GroupContactItem) contactItem).setSubtype(mContact.getChatGroupType());
			contactItem = RecentContactRecords.INSTANCE.getItem(contactItem);

			int messageCount = 10;
			if (contactItem != null) {
				unreadCount = contactItem.getUnreadCount();
				if (unreadCount > 0) {
					key = ChatDaoFactory.getInstance().getGroupMessageDao().getMessageCountByUnreadMessageCount(unreadCount, mContact.getGroupKey());
					messageCount = Math.max(10, key);
				}
			}

			GroupMessageList messages = ChatDaoFactory.getInstance().getGroupMessageDao().getEarlierGroupMessagesByMsgid(mContact.getGroupKey(), -1,
					messageCount);
			Collections.reverse(messages);
			messages.setTimeString();
			messageList.addAll(messages);

			mTotalMessage = ChatDaoFactory.getInstance().getGroupMessageDao().getMessageCountByGid(mContact.getGroupKey());
			MessageAckHandler.getInstance().ackGroupMsgByGid(mContact.getGroupKey());
		}
		int size = messageList.size();
		// Each message gets the contact, and only the last one is passed true for checkExtraflag.
		for (int i = 0; i < size; i++) {
			ImsMessage msg = messageList.get(i);
			msg.checkExtraflag(i == size - 1);
			msg.setContact(mContact);
		}

		// Unread counts are cleared and announced only when there were any; finish does the same
		// unconditionally.
		if (unreadCount > 0) {
			RecentContactRecords.INSTANCE.clearUnreadCount(contactItem);
			EventBus.getDefault().post("unread_count_changed");
		}

		chatAdapter.setList(messageList);
		if (mMessageListview != null) {
			mMessageListview.setParam(mContact, messageList);
			sendRepostMessage();
		}
		chatAdapter.notifyDataSetChanged();
		NotificationMsg.getInstance().callbackSetNotiType();
		// With no unread messages key is 0, so the selection is the end of the list.
		listView.setSelection(messageList.size() - key);
		mMessageListview.dismissPopNewMessage();
		// The list is hidden here and shown again by the delayed runnable after a second adapter
		// refresh.
		listView.setVisibility(View.GONE);
		tvState.requestFocus();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				chatAdapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
			}
		}, 1);

	}

	/**
	 * Resends a pending forwarded message only if it is addressed to the current contact, then
	 * shows it and counts it.
	 */
	private void sendRepostMessage() {
		showContentEdit();
		if (repostMessage != null) {
			if (repostMessage.toUid == mContact.getFid()) {
				repostMessage.analyMessage();
				String url = repostMessage.getUrl();
				long fUid = 0;
				// fUid stays 0 when the message has no URL, which makes needTransmit true unless
				// the own uid is also 0.
				if (!TextUtils.isEmpty(url)) {
					fUid = TextHelper.getUidFromUrl(url);
				}
				// True when the URL belongs to a user other than the current one.
				boolean needTransmit = fUid != ApplicationVariable.INSTANCE.getOapUid();
				int type = repostMessage.getType();
				switch (type) {
					case 0:
						SendMessageManager.resendMessage(repostMessage);
						break;
					case 20480:
					case 20481:
						if (needTransmit) {
							// If the repost fails, the message is neither shown nor counted.
							if (!SendMessageManager.changeKeyAndRepostMessage(repostMessage, url, type)) return;
						} else {
							SendMessageManager.resendMessage(repostMessage);
						}
						break;
					default:
						Log.d("debug", "unknow type:" + type);
						// Unknown types are logged and left out of the list.
						return;
				}
				mMessageListview.showMessage(repostMessage);
				mTotalMessage++;
			}
		}
	}

	protected void showContentEdit() {
		contentEdit.setVisibility(View.VISIBLE);
		sendbtn.setVisibility(View.VISIBLE);
		talkBtn.setVisibility(View.GONE);
		showSoftInput(contentEdit);
		audioImg.setImageResource(R.drawable.chat_audio_btn);
	}

	@Override
	public void finish() {
		super.finish();
		// contactItem is null until showMessages has run, so nothing is cleared before that.
		if (contactItem != null) {
			RecentContactRecords.INSTANCE.clearUnreadCount(contactItem);
			EventBus.getDefault().post("unread_count_changed");
		}
	}
}
