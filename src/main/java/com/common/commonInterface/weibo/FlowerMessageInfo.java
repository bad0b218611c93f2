/*
 * Serializable flower message: a request or thank-you carrying either text or a recorded voice
 * clip, plus a received flower count and send flag. The nested classes hold the int constants used
 * for type, state and contentType. The local voice path is resolved lazily from the remote voice
 * address and cached in msg_voice_local.
 */
package com.common.commonInterface.weibo;

import android.text.TextUtils;

import com.nd.android.u.cloud.parser.BaseType;
import com.nd.android.u.utils.FileHelper;

import java.io.IOException;
import java.io.Serializable;

public class FlowerMessageInfo implements BaseType,Serializable{

	/**
	 * Fixed so serialized instances stay readable after field-compatible changes to the class.
	 */
	public static final long serialVersionUID = 2979717219746213786L;

	/**
	 * <pre>
	 * 鲜花消息类型
	 * </pre>
	 */
	public class FlowerMsgType
	{
		/**
		 * <pre>
		 * 请鲜花消息
		 * </pre>
		 */
		public static final int REQUEST_FLOWER = 1;
		/**
		 * <pre>
		 * 感谢赠送消息花
		 * </pre>
		 */
		public static final int THANKS_SEND = 2;
	}
	
	public class FlowerMsgRecordState
	{
		public static final int FINISH = 0;
		public static final int UPLOAD_ERR = 1;
	}
	/**
	 * <pre>
	 * 鲜花消息内容类型
	 * </pre>
	 */
	public class FlowerMsgContentType
	{
		/**
		 * <pre>
		 * 消息
		 * </pre>
		 */
		public static final int MSG_CONTENT = 0;
		/**
		 * <pre>
		 * 录音
		 * </pre>
		 */
		public static final int MSG_RECORD = 1;
	}
	public long uid;
	public int type;// 鲜花消息类型，FlowerMsgType
	public String msg_text;// 消息文字内容
	public String msg_voice;// 语音地址
	public String msg_voice_local;// 本地录音地址

	public int contentType;// 消息类型：0文本；1.录音
	public int state;// 录音状态，FlowerMsgRecordState

	/**
	 * <pre>
	 * 鲜花
	 * </pre>
	 */
	public int receiveFlowerNum;

	public int isSend;

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	public void setState(int iState)
	{
		state = iState;
	}

	/**
	 * <pre>
	 * 获取本地录音路径
	 * </pre>
	 */
	public String getMsgVoiceLocal() {
		// Derivation runs only while msg_voice_local is empty; once it succeeds, the cached path
		// is returned directly.
		if (!TextUtils.isEmpty(msg_voice_local)) {
			return msg_voice_local;
		} else if (!TextUtils.isEmpty(msg_voice)) {
			try {
				// Maps the remote voice address to a local audio file path through FileHelper and
				// caches it; an IOException skips the caching and falls through to the empty
				// result.
				msg_voice_local = FileHelper.getDefaultAudioFile(msg_voice).getAbsolutePath();
				return msg_voice_local;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		// Empty string, not null, when neither path is set or derivation failed.
		return "";
	}
	
	/**
	 * <pre>
	 * 保存本地录音路径
	 * </pre>
	 */
	public void setMsgVoiceLocal(String strVoiceLocal)
	{
		msg_voice_local = strVoiceLocal;
	}

	public void setUid(long iUid) {
		uid = iUid;
	}

	public void setMsgText(String strText) {
		msg_text = strText;
	}

	public void setMsgVoice(String strVoice) {
		msg_voice = strVoice;
	}

	public void setType(int iType) {
		type = iType;
	}
}
