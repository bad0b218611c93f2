/*
 * Lazily created process-wide singleton that holds chat UI state. This covers a font size clamped
 * to TEXT_SIZE_MIN..TEXT_SIZE_MAX, chatting and forwarding flags, a resend Handler and a file name
 * map. It also holds the login user's common settings, which are loaded from ChatDaoFactory on
 * first use.
 */
package com.nd.android.u.chat;

import android.os.Handler;

import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.chat.db.ChatDaoFactory;

import java.util.HashMap;
import java.util.Map;

public class ChatGlobalVariable {
	public static String mShareFileServiceSid="";

	/**
	 * 聊天窗口字体
	 */
	public final static float TEXT_SIZE_MIN = 17;
	public final static float TEXT_SIZE_MAX = 30;
	public final static float TIME_SMALLER_SIZE = 2;


	private static ChatGlobalVariable instance = null;
	
	private float mChatTextSize = TEXT_SIZE_MIN;
	
	
	public long LOG_IM11_3 = 0;

	public boolean isOpenCamera = false;
	
	public boolean isChatting=false;//是否在聊天窗口
	
	public long chattingUid;//正在聊天的uid
	
	private boolean istransmit;//是否转发
	
	private CommonSettingConfig commonconfig;//存储登录用户的通用配置设置
	
	/**
	 * Creates the instance on the first call, without locking, and returns the same one
	 * afterwards.
	 */
	public static ChatGlobalVariable getInstance() {
		if (null == instance)
			instance = new ChatGlobalVariable();

		return instance;
	}
	
	private ChatGlobalVariable() {
		
	}
	
	public float getChatTextSize()
	{
		// Raises the size back to the minimum if it ever fell below it, so callers never see less
		// than 17.
		if (mChatTextSize < TEXT_SIZE_MIN) {
			mChatTextSize = TEXT_SIZE_MIN;
		}
		return mChatTextSize;
	}
	
	/**
	 * Time text is two units smaller than message text, so 17 gives 15 and 30 gives 28.
	 */
	public float getChatTimeTextSize()
	{
		return getChatTextSize() - TIME_SMALLER_SIZE;
	}
	
	/**
	 * Clamps the size to 17..30: 12 becomes 17, 40 becomes 30, and 20 is kept.
	 */
	public void setChatTextSize(float fSize)
	{
		if (fSize < TEXT_SIZE_MIN) {
			mChatTextSize = TEXT_SIZE_MIN;
		}else if (fSize > TEXT_SIZE_MAX) {
			mChatTextSize = TEXT_SIZE_MAX;
		}else{
			mChatTextSize = fSize;
		}
	}
	
	public boolean isIstransmit() {
		return istransmit;
	}

	public void setIstransmit(boolean istransmit) {
		this.istransmit = istransmit;
	}

	private Handler mResendHandler;
	
	public void setResendHandler(Handler resendHandler) {
		this.mResendHandler = resendHandler;
	}
	
	public Handler getResendHandler() {
		return mResendHandler;
	}
	
	/**
	 * 文件的原始名称fileId+filename
	 */
	private Map<String, String> fileNameMap;
	/**
	 * Created lazily, so callers always get a non-null map and all of them share the same
	 * instance.
	 */
	public Map<String, String> getFileNameMap() {
	    if(fileNameMap==null)fileNameMap = new HashMap<String, String>();
	    return fileNameMap;
	}
	/**
	 * Loaded from the DAO once and cached. If the DAO returns null, the lookup runs again on the
	 * next call.
	 */
	public CommonSettingConfig getCommonconfig() {
	 if(commonconfig==null)
	 commonconfig=ChatDaoFactory.getInstance().getCommonSettingConfigDao().findinitCommonSettingConfig();
	    return commonconfig;
	}
}
