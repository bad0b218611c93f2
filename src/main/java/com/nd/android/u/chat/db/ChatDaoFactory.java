/*
 * Holds one process-wide factory that creates each message and settings DAO on first request. It
 * hands back the same instance until clear() drops them all. Message classes reach their storage
 * through it, as SystemMessage and UserMessage do in getDao. getLastMessage asks four of the DAOs
 * for their latest unacknowledged message and picks one of the results.
 */
package com.nd.android.u.chat.db;

import com.nd.android.u.chat.business.message.AppMessage;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.SystemMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.db.dao.AppMessageDao;
import com.nd.android.u.chat.db.dao.AppMessageDao_New;
import com.nd.android.u.chat.db.dao.CommonSettingConfigDao;
import com.nd.android.u.chat.db.dao.GroupMessageDao;
import com.nd.android.u.chat.db.dao.PublicNumberInfoDao;
import com.nd.android.u.chat.db.dao.PublicNumberMenuDao;
import com.nd.android.u.chat.db.dao.PublicNumberMessageDao;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.db.dao.SystemMessageDao;
import com.nd.android.u.chat.db.dao.UserMessageDao;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.Collections;

public class ChatDaoFactory 
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ChatDaoFactory instance = new ChatDaoFactory();
	
	//用户离线消息
	private UserMessageDao mUserMessageDao;  
	//讨论组离线消息一条
	private GroupMessageDao mGroupMessageDao;
	//系统离线消息
	private SystemMessageDao mSystemMessageDao;
	//应用Dao
	private AppMessageDao mAppMessageDao;
	// 应用Dao 新
	private AppMessageDao_New mAppMessageDaoNew;
	//快捷提问Dao
	private QuickReplyDao mQuickReplyDao;
	//公共号信息
	private PublicNumberInfoDao mPublicNumberInfoDao;
	//公共号会话栏
	private PublicNumberMessageDao mPublicNumberMessageDao;
	//公共号菜单栏
	private PublicNumberMenuDao mPublicNumberMenuDao;
	//全局配置文件
	private CommonSettingConfigDao mCommonSettingConfigDao;
	
	private ChatDaoFactory()
	{
		
	}
	
	public static ChatDaoFactory getInstance()
	{
		return instance;
	}
	
	public CommonSettingConfigDao getCommonSettingConfigDao() 
	{
		// Every getter follows the same pattern. The field is null before the first call and again
		// after clear(), and in that case a new DAO is built; otherwise the cached one is
		// returned.
		if(mCommonSettingConfigDao == null)
		{
			mCommonSettingConfigDao = new CommonSettingConfigDao();
		}
		return mCommonSettingConfigDao;
	}

	public UserMessageDao getUserMessageDao()
	{
		if(mUserMessageDao == null)
		{
			mUserMessageDao = new UserMessageDao();
		}
		return mUserMessageDao;
	}
	
	public GroupMessageDao getGroupMessageDao()
	{
		if(mGroupMessageDao == null)
		{
			mGroupMessageDao = new GroupMessageDao();
		}
		return mGroupMessageDao;
	}
	

	public SystemMessageDao getSystemMessageDao()
	{
		if(mSystemMessageDao == null)
		{
			mSystemMessageDao = new SystemMessageDao();
		}
		return mSystemMessageDao;
	}
	
	public AppMessageDao getAppMessageDao()
	{
		if(mAppMessageDao == null)
		{
			mAppMessageDao = new AppMessageDao();
		}
		return mAppMessageDao;
	}
	// 新
	public AppMessageDao_New getAppMessageDaoNew()
	{
		if(mAppMessageDaoNew == null)
		{
			mAppMessageDaoNew = new AppMessageDao_New();
		}
		return mAppMessageDaoNew;
		
	}
	
	public QuickReplyDao getQuickReplyDao()
	{
		if(mQuickReplyDao == null)
		{
			mQuickReplyDao = new QuickReplyDao();
		}
		return mQuickReplyDao;
	}
	public PublicNumberMessageDao getPublicNumberMessageDao()
	{
		if(mPublicNumberMessageDao == null)
		{
			mPublicNumberMessageDao = new PublicNumberMessageDao();
		}
		return mPublicNumberMessageDao;
	}
	public PublicNumberInfoDao getPublicNumberInfoDao() 
	{
		if(mPublicNumberInfoDao == null)
		{
			mPublicNumberInfoDao = new PublicNumberInfoDao();
		}
		return mPublicNumberInfoDao;
	}
	
	public PublicNumberMenuDao getPublicNumberMenuDao()
	{
		if(mPublicNumberMenuDao == null)
		{
			mPublicNumberMenuDao = new PublicNumberMenuDao();
		}
		return mPublicNumberMenuDao;
	}
	
	/**
	 * 获取未回执最晚的离线消息
	 */
	public ImsMessage getLastMessage()
	{
		// User and group results are null-checked before use, while the app and system DAOs fill
		// the objects created here.
		UserMessage userMessage = ChatDaoFactory.getInstance().getUserMessageDao().getLastNoAckMessage();
		GroupMessage groupMessage = ChatDaoFactory.getInstance().getGroupMessageDao().getLastNoAckMessage("");
		AppMessage appMessage = new AppMessage();
		ChatDaoFactory.getInstance().getAppMessageDao().getLastNoAckMessage(appMessage);
		SystemMessage systemMessage = new SystemMessage();
		ChatDaoFactory.getInstance().getSystemMessageDao().getLastNoAckMessage(systemMessage);
		ArrayList<ImsMessage> imsMessageList = new ArrayList<ImsMessage>();
		if(userMessage != null)
			imsMessageList.add(userMessage);
		if(groupMessage != null)
			imsMessageList.add(groupMessage);
		// The app and system entries are added even when their DAOs found nothing, so the list
		// always has at least two items and the get below stays in range.
		imsMessageList.add(appMessage);
		imsMessageList.add(systemMessage);
		// Ordering comes from ImsMessage's compareTo. After this ascending sort, the last element
		// is the greatest under that ordering, and that element is returned.
		Collections.sort(imsMessageList);
		ImsMessage lastImsMessage = imsMessageList.get(imsMessageList.size()-1);
		// The result cannot be null, because null user and group results were filtered out and the
		// other two entries were created here.
		Log.d("debug", "last message is:"+lastImsMessage.getClass().getName()+",catagory ="+lastImsMessage.getCategory());
		
		return lastImsMessage;
	}
	
	public void clear()
	{
		// Only the cached references are dropped, and the next call to each getter creates a new
		// DAO. Callers that already hold an older DAO keep using it.
		mUserMessageDao = null;  
		mGroupMessageDao = null;
		mSystemMessageDao = null;
		mAppMessageDao = null;
		mAppMessageDaoNew = null;
		mQuickReplyDao = null;
		mCommonSettingConfigDao = null;
		mPublicNumberInfoDao = null;
		mPublicNumberMessageDao = null;
		mPublicNumberMenuDao = null;
	}
    
}
