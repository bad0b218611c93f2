/*
 * Tracks sent commands awaiting server acknowledgement in a map from wseq to a string value, and
 * turns acknowledgements or timeouts into message state changes. Ordinary messages store their
 * generateId. wseq 0, 1 and 2 are reserved for the heartbeat, the cwork-time request and group
 * login, and their values are read through CommUtil.getcurrentTimeMillis instead. AckMessage and
 * AckPspMessage settle one entry from a server reply, checkmsgsuccess is polled to act on overdue
 * entries, and checkMessagesWhenLogout fails everything outstanding. addToAckList creates the map,
 * and both ack handlers read it without a null check.
 */
package com.nd.android.u.chat.manager;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.PublicNumberMessageDao;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.message.MessageConst.MessageState;
import com.nd.android.u.message.entity.AppMessage_Trans;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class MessageACKManager {
	private static MessageACKManager sInstance = new MessageACKManager();
	/**
	 * The TreeMap keeps entries in ascending wseq order, so the reserved keys 0 to 2 come first
	 * when iterating. The synchronized wrapper covers single calls, and iteration is done inside
	 * synchronized(mWsqMap).
	 */
	private Map<Integer, String> mWsqMap;

	public static MessageACKManager getInstance() {
		return sInstance;
	}
	
	/**
	 * Creates the map on first use. A repeated wseq overwrites the earlier value.
	 */
	public void addToAckList(int wseq, String generateId) {
		if(mWsqMap == null) {
			mWsqMap = Collections.synchronizedMap(new TreeMap<Integer, String>());
		}
		mWsqMap.put(wseq, generateId);
	}
	
	/**
	 * 处理消息发送的应答
	 * @param wseq  wseq的值
	 * @param isSuccess 是否成功
	 * @param msgid 消息id
	 */
	public void AckMessage(int wseq, boolean isSuccess, long msgid, int msgtype) {
		String value;
		// On success with no recorded value, the state change is keyed by wseq, msgid and msgtype.
		// Otherwise it is keyed by the generateId with state 0.
		if(isSuccess) {
			value = mWsqMap.get(wseq);
			if(value == null) {
				MessageDispatcher.getInstance().notifyMessageStateChanged(wseq, msgid, msgtype);
			} else {
				MessageDispatcher.getInstance().notifyMessageStateChanged(value, 0, msgid);
				//对服务器应答消息的处理
				//1.先取得消息ID
				if(value.indexOf("<>")>-1){
					// A value with exactly four "<>"-separated parts carries the original message
					// id, app id and app code in parts 1 to 3. For example, "g<>m1<>7<>c" marks m1
					// of app 7 as read. Any other part count is ignored.
					String[] ids=value.split("<>");
					if(ids.length==4){
						String oriMessageId = ids[1];
						int appId = CommUtil.parseInt(ids[2]);
						String appCode = ids[3];
						AppMessage_Trans trans=new AppMessage_Trans();
						trans.appId=appId;
						trans.appCode=appCode;
						trans.generateId=oriMessageId;
						trans.isRead=1;
						ChatDaoFactory.getInstance().getAppMessageDaoNew().setMessageRead(oriMessageId);	
						MessageDispatcherNew.getInstance().notifyMessageStateChanged(trans, 0);
					}
				}
			}
			Log.d("sendmessage trace", "act:" + value);
		} else {
			Log.e("IM", "Receive messages that return status 404");
			// A failed reply fails the recorded message through dealNoAckMsg.
			value = mWsqMap.get(wseq);
			dealNoAckMsg(value);
		}
		Log.v("IM", "uid=" + ApplicationVariable.INSTANCE.getOapUid() + ",AckMessage:" + value + ",wseq=" + wseq + ",msgid=" + msgid);
		// The entry is removed on both the success and failure paths.
		removeByWseq(wseq);
	}

	public void AckPspMessage(int wseq, boolean isSuccess, long msgid) {
		// With no recorded value, the ack is matched to the last public-number message stored for
		// that wseq. With a value, the message is loaded by generateId. If neither lookup finds a
		// message, the entry is simply dropped.
		String value = mWsqMap.get(wseq);
		PublicNumberMessageDao dao = ChatDaoFactory.getInstance()
				.getPublicNumberMessageDao();
		PublicNumberMessage message = new PublicNumberMessage();
		if (value == null) {// 收取弹出消息的ACK
			message = dao.getLastPspMessageBywseq(wseq);
			if (message == null) {
				removeByWseq(wseq);
				return;
			}
		} else {// 主动发出消息的ACK
			message.generateId = value;	
			if (!dao.getByPrimary(message))// 未找到
			{
				removeByWseq(wseq);
				return;
			}
		}
		// A msgid of 0 keeps the message id already stored.
		if (msgid != 0)
			message.msgId = msgid;
		String result = "success";
		if (isSuccess)
			message.extraflag = MessageState.SEND_SUCCESS;
		else {
			result = "fail";
			message.extraflag = MessageState.SEND_FAIL;
		}
		Log.d("public", "AckPspMessage " + result + ":" + message.oriMessage);
		message.saveToDb();
		MessageDispatcherNew.getInstance().notifyMessageStateChanged(message,
				message.extraflag);
		removeByWseq(wseq);
	}
	
	/**
	 * 根据wseq获取generateId
	 * @param wseq
	 */
	public String getGenerateIdByWseq(int wseq) {
		// Returns null both when the map was never created and when the wseq is not pending.
		return mWsqMap == null ? null : mWsqMap.get(wseq);
	}
	
	public void removeByWseq(int wseq) {
		if(mWsqMap != null) {
			mWsqMap.remove(wseq);
		}
	}
	
	/**
	 * Returns true when the map is absent or empty, or when nothing is left pending afterwards.
	 * Offline, reserved entries are dropped and every other entry is failed. Online, only the
	 * lowest wseq is examined; when a reserved head is not yet due, checkSecendmsgSuccess inspects
	 * the next entry instead.
	 */
	public boolean checkmsgsuccess() {

		boolean isFinish = true;;
		if(mWsqMap != null && mWsqMap.size() > 0) {
			Set<Entry<Integer, String>> set = mWsqMap.entrySet();
			
			synchronized(mWsqMap) {
				Iterator<Entry<Integer, String>> it = set.iterator();
				if (!IMSStateManager.getInstance().isOnline()) {
					while (it.hasNext()) {
						Entry<Integer, String> entry = it.next();
						String value = entry.getValue();
						int key = entry.getKey();
						switch (key) {
						case 0:
						case 1:
						case 2:
							it.remove();
							break;
						default:
							Log.e("IM", "offline value　send fail　wseq: " + key + " value:" + value);
							dealNoAckMsg(value);
							it.remove();		
						}
					}
				} else {
					if (it.hasNext()) {
						Entry<Integer, String> entry = it.next();
						int key = entry.getKey();
						String value = entry.getValue();
						switch (key) {
						case 0:
							// If the heartbeat timeout flag is set and getSecondTween returns true
							// for limit 20, the connection is forcibly reset and the flag cleared.
							// If the flag is not set, the heartbeat counts as answered and is
							// removed.
							if (IMSGlobalVariable.getInstance().isheatbeatTimeoutFlag()) {
								if (CommUtil.getSecondTween(
										CommUtil.getcurrentTimeMillis(value), 20)) {
									IMSUtils.forcelogoutInitAndLogin();
									it.remove();
									IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
									Log.e("IM", "cheak heatbeat 17 timeout");
								} else {
									return checkSecendmsgSuccess();
								}
							} else {
								it.remove();
								Log.v("IM", "receive heatbeat 17");
							}	
							// The recursive call re-examines the new head under the same,
							// reentrant lock, but its result is discarded and false is returned.
							checkmsgsuccess();
							return false;
						case 1:
							// After more than five cwork-time errors the request is abandoned:
							// cwork time and error count are reset to 0 before the next entry is
							// checked.
							if (IMSGlobalVariable.getInstance().getGetCwrokTimeErrorCount() > 5) {
								Log.e("IM", "get cworkTime fail");
								IMSGlobalVariable.getInstance().setCwrokTime(0);
								IMSGlobalVariable.getInstance().setGetCwrokTimeErrorCount(0);
								it.remove();
								
								return checkSecendmsgSuccess();
							}						
							if (CommUtil.getSecondTween(
									CommUtil.getcurrentTimeMillis(value), 20)) {
								ImsSendCommand.getInstance().wy_getCworkTime();
								Log.e("IM", "checkmsg send getCworkTime cmd");
								it.remove();
								checkmsgsuccess();
								return false;
							} else {
								return checkSecendmsgSuccess();
							}
						case 2:
							if (CommUtil.getSecondTween(
									CommUtil.getcurrentTimeMillis(value), 20)) {
								// A group login with no reply within the limit moves on to the
								// next queued group.
								GroupLoginManager.getInstance().loginNextGroup();
								it.remove();
								checkmsgsuccess();
								return false;
							} else {
								return checkSecendmsgSuccess();
							}
						default:
							// Ordinary messages use limit 61 and are failed via dealNoAckMsg when
							// due. If not yet due, nothing happens and no later entry is checked
							// on this call.
							if (CommUtil.getSecondTween(
									CommUtil.getcurrentTimeMillis(value), 61)) {
								Log.e("IM", "value　send failkey: " + key + " value:" + value);
								dealNoAckMsg(value);
								it.remove();
							}
						}
					}
				}
			}		
			/* 所有待确认的消息都处理完时返回true */
			isFinish = mWsqMap.size() > 0 ? false : true;
		}

		return isFinish;
	}
	
	/*
	 * 检测第二条待确认消息，wseq为0、1、2的需要特殊处理
	 */
	private boolean checkSecendmsgSuccess() {
		// Skips the head and applies the reserved-key rules to the second entry, without the cwork
		// error-count check and without recursion. Reserved keys always return false here.
		Set<Entry<Integer, String>> set = mWsqMap.entrySet();
		synchronized(mWsqMap) {
			Iterator<Entry<Integer, String>> it = set.iterator();
			if (it.hasNext()) {
				Entry<Integer, String> entry = it.next();
			}
			if (it.hasNext()) {
				Entry<Integer, String> entry = it.next();
				
				int key = entry.getKey();
				String value = entry.getValue();
				switch (key) {
				case 0:
					if (IMSGlobalVariable.getInstance().isheatbeatTimeoutFlag()) {
						if (CommUtil.getSecondTween(
								CommUtil.getcurrentTimeMillis(value), 20)) {
							IMSUtils.forcelogoutInitAndLogin();
							it.remove();
							IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
							Log.e("IM", "cheak heatbeat 17 timeout");
						}
					} else {
						it.remove();
						Log.v("IM", "receive heatbeat 17");
					}
					return false;
				case 1:
					if (CommUtil.getSecondTween(CommUtil.getcurrentTimeMillis(value), 20)){
						ImsSendCommand.getInstance().wy_getCworkTime();
						it.remove();
					} 
					return false;
				case 2:
					if (CommUtil.getSecondTween(
							CommUtil.getcurrentTimeMillis(value), 20)) {
						GroupLoginManager.getInstance().loginNextGroup();
						it.remove();
					} 
					return false;
				default:
					if (CommUtil.getSecondTween(
							CommUtil.getcurrentTimeMillis(value), 61)) {
						Log.e("IM", "value　send fail　wseq: " + key + " value:" + value);
						dealNoAckMsg(value);
						it.remove();
					}
				}			
			}
		}
		return mWsqMap.size() > 0 ? false : true;
	}
	
	private void dealNoAckMsg(String value) {
		// Category 5 values are also marked failed in the public-number store. Every value then
		// gets a state-2 notification through MessageDispatcher.
		if (CommUtil.getCategoryFromGenerateId(value) == 5) {
			dealNoAckPspMsg(value);
		}
		MessageDispatcher.getInstance().notifyMessageStateChanged(value,
				2);
	}

	private void dealNoAckPspMsg(String value) {
		if (value != null) {
			PublicNumberMessageDao dao = ChatDaoFactory.getInstance()
					.getPublicNumberMessageDao();
			PublicNumberMessage message = new PublicNumberMessage();
			message.generateId = value;
			// Only a message found by generateId is updated; a null or unknown value changes
			// nothing here.
			if (dao.getByPrimary(message)) {
				message.extraflag = MessageState.SEND_FAIL;
				Log.d("public", "dealNoAckPspMsg:" + message.oriMessage);
				message.saveToDb();
				MessageDispatcherNew.getInstance().notifyMessageStateChanged(
						message, message.extraflag);
			}
		}

	}

	/**
	 * Performs the same sweep as the offline branch of checkmsgsuccess: reserved wseq 0 to 2 are
	 * discarded and every other pending message is failed, leaving the map empty.
	 */
	public void checkMessagesWhenLogout() {
		if (mWsqMap != null) {
			Set<Entry<Integer, String>> set = mWsqMap.entrySet();
			synchronized(mWsqMap) {
				Iterator<Entry<Integer, String>> iter = set.iterator();
				while (iter.hasNext()) {
					Entry<Integer, String> entry = iter.next();
					String value = entry.getValue();
					int key = entry.getKey();
					switch (key) {
					case 0:
					case 1:
					case 2:
						iter.remove();
						break;
					default:
						Log.e("IM", "offline value　send fail　wseq: " + key + " value:" + value);
						dealNoAckMsg(value);
						iter.remove();
					}
				}
			}
		}
	}

	public void removeHeartBeatWseq() {
		removeByWseq(0);
	}
	
	public void removeCWorkTimeWseq() {
		removeByWseq(1);
	}
	
	public void removeGroupLoginWseq() {
		removeByWseq(2);
	}
	
	/**
	 * Searches the stored values, which are generateIds for ordinary messages, not the wseq keys,
	 * by scanning them.
	 */
	public boolean contains(String key) {
		if(mWsqMap == null) {
			return false;
		} else {
			return mWsqMap.containsValue(key);
		}
	}
}
