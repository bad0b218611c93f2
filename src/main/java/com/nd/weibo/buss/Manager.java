/*
 * Routes microblog operations (timelines, posts, reposts, comments, praise and repost lists,
 * follows and group edits) either to the server-side NdWeiboManager or to the Sina Weibo
 * StatusManager. Outcomes reach listener callbacks keyed by the BUSINESSID constants. The single
 * instance from getInstance caches the last seen OAuth token and a lazily created StatusManager.
 * isSinaWeiBoNotBind and getBindState refresh that cache from GlobalSetting, and a Sina call must
 * come after one of them has set sinaWeiboManager. Most server calls run as tasks on the
 * NdExecutors tiny HTTP pool, while most Sina-only requests are handed to StatusManager from the
 * caller's thread. Per-kind busy flags drop overlapping refreshes, one shared flag allows a single
 * older-page load at a time, and user timelines from both sides are merged by mergeTweetList and
 * cut to PAGE_SIZE.
 */
package com.nd.weibo.buss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.sina.NdPostOrReTweetListener;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.sina.NdWeiboListener;
import com.nd.weibo.buss.sina.manager.StatusManager;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PraisorList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager
{
	/**
	 * Values stored in each BindState field. NORMAL is set once a refresh of that timeline has
	 * begun, CHANGED when getBindState sees a token appear or differ, and UNBIND when a token seen
	 * before has disappeared.
	 */
	public static final int STATE_NORMAL=0;
	public static final int STATE_CHANGED=1;
	public static final int STATE_UNBIND=2;
	/**
	 * Lazily created singleton; volatile so that the double-checked lock in getInstance publishes
	 * a fully built instance.
	 */
	private static volatile Manager _instance;
	/**
	 * Replaced by every getInstance call, so resource lookups and managers use the most recent
	 * caller's context.
	 */
	private Context mContext;
	/**
	 * Sina client. It stays null until a token is found by the constructor, getBindState,
	 * isSinaWeiBoNotBind or setSinaUid, and is reset to null when setSinaUid unbinds.
	 */
	private StatusManager sinaWeiboManager=null;
	/**
	 * Set true each time sinaWeiboManager is created from a token. Cleared by getBindState when no
	 * token is stored, and by setSinaUid with uid 0.
	 */
	private boolean mbIsBind=false;
	/**
	 * Busy flags for the three refresh kinds. A task that finds its flag set returns without
	 * calling its listener, and each return path of the running task clears it.
	 */
	private boolean mbIsRefreshingFriends=false;
	private boolean mbIsRefreshingUser=false;
	private boolean mbIsRefreshingPublic=false;
	/**
	 * Shared by every older-page load (public, friends, user, comments, praise, reposts), so only
	 * one of them runs at a time regardless of kind.
	 */
	private boolean mbIsGettingMore=false;
	/**
	 * Token seen by the constructor or the last getBindState; compared with the stored token to
	 * detect bind changes.
	 */
	private Oauth2AccessTokenEx mLastToken;
	/**
	 * Per-timeline states read by getBindState and reset to STATE_NORMAL when the matching refresh
	 * task starts.
	 */
	private BindState mBindState;
	/**
	 * Parses the Sina uid string from the cached token and returns 0 when no token has been seen.
	 * A uid string that is not a number makes parseLong throw NumberFormatException.
	 */
	public long getBindSinaUid()
	{
		if(mLastToken!=null)
			return Long.parseLong(mLastToken.getSinaUid());
		return 0;
	}
	public static Manager getInstance(Context context)
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two racing threads from both constructing it.
		if(_instance==null)
		{
			synchronized (Manager.class)
			{
				if(_instance == null)
					_instance = new Manager(context);
			}
		}
		_instance.mContext=context;
		return _instance;
	}
	/**
	 * Reads the persisted token once. With a token the manager starts bound and creates the Sina
	 * client; without one it stays unbound until a later check finds a token.
	 */
	private Manager(Context context)
	{
		mContext=context;
		mBindState=new BindState();
		Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
		
		mLastToken=token;
		if(token!=null)
		{
			mbIsBind=true;
			sinaWeiboManager=StatusManager.getInstance(context, token);
		}
	}
	public boolean isBindSinaWeiBo()
	{
		return mbIsBind;
	}
	/**
	 * Compares the stored token with mLastToken to update all three states at once. It then
	 * returns the friends state for BUSINESSID_GET_TEETLIST_FRIENDS, the public state for
	 * BUSINESSID_GET_TEETLIST_PUBLIC, and the user state for any other id. For example, with
	 * mLastToken null and a token just saved, all three become STATE_CHANGED and stay so until
	 * each refresh task resets its own field.
	 */
	public int getBindState(int businessId)
	{
		Oauth2AccessTokenEx token = GlobalSetting.getOauth2AccessToken(mContext);
		// No token before and none now: the states keep their previous values.
		if(token==null && mLastToken==null)
		{
			
		}
		else if(token==null && mLastToken!=null)
		{
			// A token seen before is gone, so every timeline is marked unbound.
			mBindState.bindStateFriends=STATE_UNBIND;
			mBindState.bindStateUser=STATE_UNBIND;
			mBindState.bindStatePublic=STATE_UNBIND;
		}
		else if(token!=null && mLastToken==null)
		{
			// A token appeared where none was seen before.
			mBindState.bindStateFriends=STATE_CHANGED;
			mBindState.bindStateUser=STATE_CHANGED;
			mBindState.bindStatePublic=STATE_CHANGED;
		}
		else
		{
			// Both tokens present: only a different token string counts as a change, and an equal
			// token leaves the states as they were.
			if(token == null || !token.getToken().equals(mLastToken.getToken()))
			{
				mBindState.bindStateFriends=STATE_CHANGED;
				mBindState.bindStateUser=STATE_CHANGED;
				mBindState.bindStatePublic=STATE_CHANGED;
			}
		}
		// Remembered so that the next call compares against this token.
		mLastToken=token;
		if(token==null)
			mbIsBind=false;
		// Rebuilds the Sina client whenever the friends state reads STATE_CHANGED, which includes
		// a change detected just above.
		if(token!=null && mBindState.bindStateFriends==STATE_CHANGED)
		{
			mbIsBind=true;
			sinaWeiboManager=StatusManager.getInstance(mContext, token);
		}
		debug("friends="+mBindState.bindStateFriends+",user="+mBindState.bindStateUser+",public="+mBindState.bindStatePublic);
		if(businessId==Manager.BUSINESSID_GET_TEETLIST_FRIENDS)
		{
			return mBindState.bindStateFriends;
		}
		else if(businessId==Manager.BUSINESSID_GET_TEETLIST_PUBLIC)
		{
			return mBindState.bindStatePublic;
		}
		else
			return mBindState.bindStateUser;
	}
	/**
	 * Mutable holder of one state per timeline. The fields start at 0, which equals STATE_NORMAL.
	 */
	public class BindState
	{
		public int bindStateUser=0;
		public int bindStateFriends=0;
		public int bindStatePublic=0;
	}
	/**
	 * Stores the Sina uid on the server first and changes local bind state only if that succeeds.
	 * A non-zero uid marks the manager bound and creates the Sina client from token only when none
	 * exists yet. A uid of 0 unbinds and drops the client; mLastToken is not touched here.
	 */
	public boolean setSinaUid(Oauth2AccessTokenEx token,long uid)
	{
		boolean bRet = NdWeiboManager.getInstance(mContext).setSinaUid(uid);
		if(bRet)
		{
			mbIsBind = (uid!=0);
			if(mbIsBind)
			{
				if(sinaWeiboManager==null)
					sinaWeiboManager=StatusManager.getInstance(mContext, token);
			}
			else
			{
				debug("setSinaWeiBoUnbind");
				if(sinaWeiboManager != null)
				{
					StatusManager.clearInstance();
					sinaWeiboManager=null;
				}
			}
		}
		return bRet;
	}
	/**
	 * Returns true only when the manager is not bound and no token is stored. When unbound but a
	 * token now exists, it binds on the spot by creating the Sina client, so a caller that gets
	 * false can use sinaWeiboManager right away. It can bind but never unbinds.
	 */
	private boolean isSinaWeiBoNotBind()
	{
		if(!mbIsBind)
		{
			
			Oauth2AccessTokenEx accessToken = GlobalSetting.getOauth2AccessToken(mContext);
			if(accessToken == null)
			{
				debug("======================SinaWeiBoNotBind");
				return true;
			}
			sinaWeiboManager=StatusManager.getInstance(mContext, accessToken);
			mbIsBind=true;
		}
		return false;
		
	}
	//空间自身需要的参数
	public static final int BUSINESSID_GET_TEETLIST_PUBLIC=1000;
	/**
	 * Ids passed back to listeners so one listener can tell requests apart: 1xxx tweets and
	 * timelines, 2xxx comments, 3xxx favorites, 4xxx users, 5xxx weather, 6xxx praise lists, 7xxx
	 * repost lists. getBindState also reads them.
	 */
	public static final int BUSINESSID_GET_TEETLIST_FRIENDS=1001;
	public static final int BUSINESSID_GET_TEETLIST_USER=1002;
	public static final int BUSINESSID_GET_TEETINFO=1003;
	public static final int BUSINESSID_POST_TEET=1004;
	public static final int BUSINESSID_DEL_TEET=1005;
	public static final int BUSINESSID_REPOST_TEET=1006;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_FRIENDS=1007;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_USER=1008;
	public static final int BUSINESSID_GET_OLDER_TEETLIST_PUBLIC=1009;
	
	public static final int BUSINESSID_GET_TEETLIST_FAVORITES=3001;
	public static final int BUSINESSID_POST_FAVORITES=3002;
	public static final int BUSINESSID_DEL_FAVORITES=3003;
	
	public static final int BUSINESSID_GET_COMMENTLIST=2001;
	public static final int BUSINESSID_POST_COMMENT=2002;
	public static final int BUSINESSID_DEL_COMMENT=2003;
	public static final int BUSINESSID_REPLY_COMMENT=2004;
	public static final int BUSINESSID_GET_OLDER_COMMENTLIST=2005;
	
	public static final int BUSINESSID_GET_USER=4001;
	
	public static final int BUSINESSID_GET_WEATHER=5001;
	
	public static final int BUSINESSID_GET_PRAISE_USER_LIST = 6001;
	public static final int BUSINESSID_GET_OLDER_PRAIE_USER_LIST = 6002;
	
	public static final int BUSINESSID_GET_RETWEETLIST = 7001;
	public static final int BUSINESSID_GET_OLDER_RETWEETLIST = 7002;

	/**
	 * Maximum length of a merged user timeline page; merged lists longer than this keep only their
	 * first 20 items.
	 */
	public static final int PAGE_SIZE=20;

	/**
	 * Loads the newest public timeline from the server only. With force false nothing is scheduled
	 * and the listener is never called. The elapsed time is measured from this call, so time spent
	 * queued on the pool counts too.
	 */
	public void refreshPublicTimeline(final boolean force,final NdWeiboListener listener)
	{
		
		debug("getPublicTimeline,force="+force);
		final long timeStart=System.currentTimeMillis();
		if(force) 
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					// Checked on the pool thread: a task that starts while another is still
					// running returns without calling its listener.
					if(mbIsRefreshingPublic)
					{
						debug("threading running");
						return;							
					}
					mbIsRefreshingPublic=true;
					if(mBindState==null)
						mBindState=new BindState();
					mBindState.bindStatePublic=STATE_NORMAL;
					// Thread.interrupted() also clears the interrupt flag. An interrupted task
					// reports an error and releases its busy flag.
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_PUBLIC, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsRefreshingPublic=false;
						return;
					}
					//服务器数据
					TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getNewPublicTopicInfoList();
					long timeMid=System.currentTimeMillis();
					// Whole seconds since the call. For example, 7400 ms gives 7, which exceeds 5
					// and fills msg, while 5900 ms gives 5 and leaves msg empty.
					int timeDis=(int)((timeMid-timeStart)/1000);
					String msg="";			
					if(timeDis>5)
						msg="刷新企业微博，是否强制更新:"+force+",耗时:"+timeDis+"s";
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_PUBLIC, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsRefreshingPublic=false;
						return;
					}
					// listener is dereferenced here without the null check used in the interrupt
					// branches, so callers must pass a listener.
					if(ndList!=null)
						listener.onComplete(BUSINESSID_GET_TEETLIST_PUBLIC, ndList,msg);
					else
						listener.onError(BUSINESSID_GET_TEETLIST_PUBLIC, new NdWeiboException(mContext.getString(R.string.get_nd_weibo_fail_msg)));
					mbIsRefreshingPublic=false;
				}
			});
		}
		
	}
	/**
	 * Loads the public page older than maxId from the server. The shared flag is tested and set on
	 * the caller's thread before scheduling, so a second older-page request made before this task
	 * ends is dropped without a callback.
	 */
	public void getOlderPublicTimeline(final long maxId,final  NdWeiboListener listener)
	{
		if(mbIsGettingMore)
		{
			debug("threading running");
			return;
		}
		mbIsGettingMore=true;
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				//服务器数据
				TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getOldPublicTopicInfoList(maxId);
				if(Thread.interrupted())
				{
					if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_TEETLIST_PUBLIC, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
					mbIsGettingMore=false;
					return;
				}
				if(ndList!=null)
					listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_PUBLIC, ndList,null);
				else
					listener.onError(BUSINESSID_GET_OLDER_TEETLIST_PUBLIC, new NdWeiboException(mContext.getString(R.string.get_nd_weibo_fail_msg)));
				mbIsGettingMore=false;
			}
		});
	}
	/**
	 * Loads the newest friends timeline from the server and passes force down to NdWeiboManager.
	 * Unlike the public refresh it always schedules a task, and the busy flag is checked inside
	 * that task.
	 */
	public void refreshFriendsTimeline( final boolean force,final NdWeiboListener listener)
	{
		debug("refreshFriendsTimeline,force="+force);
		final long timeStart=System.currentTimeMillis();
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				if(mbIsRefreshingFriends)
				{
					debug("threading running");
					return;							
				}
				// Second start time, taken inside the task so that the slow-refresh threshold
				// below ignores queueing time; timeStart, taken at the call, is only logged.
				long timeStartCopy=System.currentTimeMillis();
				mbIsRefreshingFriends=true;
				if(mBindState==null)
					mBindState=new BindState();
				mBindState.bindStateFriends=STATE_NORMAL;
				if(Thread.interrupted())
				{
					if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_FRIENDS, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
					mbIsRefreshingFriends=false;
					return;
				}
				//服务器数据
				TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getNewFriendsTopicInfoList(force);
				// A null list is a failure, while an empty list is still delivered as success.
				if(ndList==null)
				{
					listener.onError(BUSINESSID_GET_TEETLIST_FRIENDS, new NdWeiboException(mContext.getString(R.string.get_nd_weibo_fail_msg)));
					mbIsRefreshingFriends=false;
					return;
				}
				else
				{
					long timeCurr=System.currentTimeMillis();
					debug("nd used:"+(timeCurr-timeStart));
					String msg="";
					if(ndList.size()==0)
					{
						//无新数据时
						debug("==============no new nd weibo get");
						msg="刷新微博，是否强制更新:"+force+", 数据为空";
					}
					else
					{
						msg="刷新微博，是否强制更新:"+force+", 数据大小:"+ndList.size();
					}
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_FRIENDS, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsRefreshingFriends=false;
						return;
					}

					long timeMid=System.currentTimeMillis();
					int timeDis=(int)((timeMid-timeStartCopy)/1000);			
					
					// The message survives only when the task took more than 5 s. For example, 6.2
					// s gives timeDis 6 and appends the elapsed time, while 4.8 s gives 4 and msg
					// becomes empty.
					if(timeDis>5)
						msg+=",耗时:"+timeDis+"s, 未绑定新浪微博";
					else
						msg="";
					listener.onComplete(BUSINESSID_GET_TEETLIST_FRIENDS,ndList,msg);
					mbIsRefreshingFriends=false;
					
				}

			}
		});
	}
	/**
	 * Loads the friends page older than tid from the server; timestamp is only logged. The shared
	 * older-page flag is tested inside the task, whereas getOlderPublicTimeline tests it before
	 * scheduling.
	 */
	public void getOlderFriendsTimeline(final long timestamp,final long tid,final  NdWeiboListener listener)
	{
		debug("getOlderFriendsTimeline,timestamp="+timestamp);
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				if(mbIsGettingMore)
				{
					debug("threading running");
					return;							
				}
				mbIsGettingMore=true;
				//服务器数据
				TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getOldFriendsTopicInfoList(tid);
				if(ndList==null)
				{
					listener.onError(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, new NdWeiboException(mContext.getString(R.string.get_nd_weibo_fail_msg)));
					mbIsGettingMore=false;
					return;
				}
				else
				{
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsGettingMore=false;
						return;
					}
					listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_FRIENDS,ndList,null);
					mbIsGettingMore=false;
				}
			}
		});
	}


	
	
	/**
	 * Loads a user's newest server posts by nd_uid. When Sina is bound and sina_uid is non-zero,
	 * it merges in that user's Sina posts. With force false nothing happens and no callback is
	 * made. A Sina failure still delivers the server list as success.
	 */
	public void refreshUserTimeline(final long nd_uid,final long sina_uid,final boolean force,final NdWeiboListener listener)
	{

		if(force) 
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					if(mbIsRefreshingUser)
					{
						debug("threading running");
						return;							
					}
					mbIsRefreshingUser=true;
					if(mBindState==null)
						mBindState=new BindState();
					mBindState.bindStateUser=STATE_NORMAL;
					debug("refreshUserTimeline,nd_uid="+nd_uid+",sina_uid="+sina_uid);
					//服务器数据
					final TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getNewUserTopicInfoList(nd_uid);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_USER, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsRefreshingUser=false;
						return;
					}
					if(ndList==null)
					{
						listener.onError(BUSINESSID_GET_TEETLIST_USER, new NdWeiboException());
						mbIsRefreshingUser=false;
						return;
					}
					// Must run before sinaWeiboManager is used below, because it creates the
					// client when a token exists but the manager is not yet marked bound.
					if(isSinaWeiBoNotBind())
					{
						listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList, null);
						mbIsRefreshingUser=false;
						return;
					}
					// A sina_uid of 0 skips the Sina request and returns the server list alone.
					if(sina_uid==0)
					{
						debug("no sina uid input");
						listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList, null);
						mbIsRefreshingUser=false;
						return;
					}
					// mbIsRefreshingUser stays set until one of these callbacks runs.
					sinaWeiboManager.refreshStatusList_user(sina_uid, new NdWeiboListener()
					{
						
						@Override
						public void onError(int BusinessID, NdWeiboException e)
						{
							listener.onComplete(BUSINESSID_GET_TEETLIST_USER, ndList, null);
							mbIsRefreshingUser=false;
						}
						
						@Override
						public void onComplete(int BusinessID, Object Content, String message)
						{
							// mergeTweetList can grow ndList in place and filters sinaList, so
							// both captured lists are changed by this step.
							TopicInfoList sinaList=(TopicInfoList)Content;
							TopicInfoList newlist=mergeTweetList(ndList, sinaList);
							if(Thread.interrupted())
							{
								if(listener!=null)listener.onError(BUSINESSID_GET_TEETLIST_USER, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
								mbIsRefreshingUser=false;
								return;
							}
							// Caps the page: for example, a merged list of 27 items keeps its
							// first 20. A null merge result becomes an empty list.
							if(newlist==null)
								newlist=new TopicInfoList();
							else if(newlist.size()>PAGE_SIZE)
								newlist=newlist.subList(0, PAGE_SIZE);
							listener.onComplete(BUSINESSID_GET_TEETLIST_USER, newlist,message);
							mbIsRefreshingUser=false;
						}
					});
				}
			});
		}
		
	}
	/**
	 * Older-page counterpart of refreshUserTimeline. It fetches the server page by uid and tid and
	 * the Sina page by sina_uid and timestamp, then merges them and caps the result at PAGE_SIZE.
	 * Unlike the refresh, a Sina error reaches the listener as an error, and the server page
	 * already fetched is not delivered.
	 */
	public void getOlderUserTimeline(final long uid,final long sina_uid,final long tid,final long timestamp,  final NdWeiboListener listener)
	{
		
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				if(mbIsGettingMore)
				{
					debug("threading running");
					return;							
				}
				mbIsGettingMore=true;
				debug("getOlderUserTimeline,uid="+uid+",tid="+tid);
				//服务器数据
				final TopicInfoList ndList= NdWeiboManager.getInstance(mContext).getOldUserTopicInfoList(uid,tid);
				if(ndList==null)
				{
					listener.onError(BUSINESSID_GET_OLDER_TEETLIST_USER, new NdWeiboException(mContext.getString(R.string.get_nd_weibo_fail_msg)));
					mbIsGettingMore=false;
					return;
				}
				if(Thread.interrupted())
				{
					if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_TEETLIST_USER, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
					mbIsGettingMore=false;
					return;
				}
				
				if(isSinaWeiBoNotBind())
				{
					listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, ndList,null);
					mbIsGettingMore=false;
					return;
				}
				if(sina_uid==0)
				{
					debug("no sina uid input");
					listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, ndList,null);
					mbIsGettingMore=false;
					return;
				}
				
				sinaWeiboManager.getOlderStatusList_user(sina_uid, timestamp, new NdWeiboListener()
				{
					
					@Override
					public void onError(int BusinessID, NdWeiboException e)
					{
						listener.onError(BUSINESSID_GET_OLDER_TEETLIST_USER, e);
						mbIsGettingMore=false;
					}
					
					@Override
					public void onComplete(int BusinessID, Object Content, String message)
					{
						TopicInfoList sinaList=(TopicInfoList)Content;
						
						TopicInfoList newlist=mergeTweetList(ndList, sinaList);
						if(Thread.interrupted())
						{
							if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_TEETLIST_USER, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
							mbIsGettingMore=false;
							return;
						}
						if(newlist==null)
							newlist=new TopicInfoList();
						else if(newlist.size()>PAGE_SIZE)
							newlist=newlist.subList(0, PAGE_SIZE);
						listener.onComplete(BUSINESSID_GET_OLDER_TEETLIST_USER, newlist,message);
						mbIsGettingMore=false;
					}
				});
			}
		});
	}
	
	/**
	 * Reposts post id either only on Sina or only on the server, never both. The Sina path calls
	 * StatusManager.repostStatus from the caller's thread with content passed through
	 * WbAtView.getOnlyAtContent. The server path runs on the pool and passes the comment mode as
	 * its enum ordinal.
	 */
	public void repostTweet(final long id,final String content,final boolean isOnlySina,final WeiboAPI.COMMENTS_TYPE is_comment,final NdWeiboListener listener)
	{
		
		if(isOnlySina)
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_REPOST_TEET, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.repostStatus(id, WbAtView.getOnlyAtContent(content), is_comment, new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_REPOST_TEET, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					TopicInfo tweet=(TopicInfo)Content;
					listener.onComplete(BUSINESSID_REPOST_TEET, tweet,message);
				}
			});
		}
		else
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					TopicInfo ndTweet = null;
					// A WeiBoException is only printed. It leaves ndTweet null, which ends in an
					// NdWeiboException error with no message.
					try {
						ndTweet = NdWeiboManager.getInstance(mContext).retweet(id,content,is_comment.ordinal(),0);
					} catch (WeiBoException e) {
						e.printStackTrace();
					}
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_REPOST_TEET, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(ndTweet!=null)
						listener.onComplete(BUSINESSID_REPOST_TEET,ndTweet,null);
					else
						listener.onError(BUSINESSID_REPOST_TEET, new NdWeiboException());
				}
			});
		}
	}
	/**
	 * Publishes a post on the server, preceded by a Sina post when hasSina is set and a token
	 * exists. The Sina post's tid is then passed to the server post. If the Sina post fails, the
	 * server post is still made with 0 in that slot, and the Sina error text is carried in the
	 * result. localCreateAt goes to postStatus and comes back as the token argument of the
	 * callbacks.
	 */
	public void postTweet(final String category,final String content,final ArrayList<String> files,final String lat,final String lon,final boolean hasSina,final long localCreateAt,final NdPostOrReTweetListener listener)
	{
		
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				debug("postTweet,content="+content+",isSync="+hasSina);
				// Short-circuit: isSinaWeiBoNotBind, with its lazy binding, is evaluated only when
				// hasSina is true.
				if(!hasSina || isSinaWeiBoNotBind())
				{
					TopicInfo tweet = null;
					try {
						// Server-only post; the trailing 0 fills the slot that carries the Sina
						// tid in the synced path.
						tweet = NdWeiboManager.getInstance(mContext).postTopicInfo(category,content , 0, 0, files, 0);
					} catch (WeiBoException e) {
						e.printStackTrace();
					}
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(tweet!=null)
						listener.onComplete(BUSINESSID_POST_TEET, tweet,null,localCreateAt);
					else
						listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(),localCreateAt);
				}
				else
				{
					// Only the first file is sent to Sina as its picture; the server post below
					// still gets the whole list.
					String pic=null;
					if(files!=null && !files.isEmpty())
					{
						pic=files.get(0);
					}
					sinaWeiboManager.postStatus(WbAtView.getOnlyAtContent(content), pic,lat,lon,localCreateAt,new NdPostOrReTweetListener()
					{
						@Override
						public void onError(int BusinessID, NdWeiboException e,long token)
						{
							// Sina failed, but the post still goes to the server, with 0 instead
							// of a Sina tid, before the error text is built.
							TopicInfo tweet = null;
							try {
								tweet = NdWeiboManager.getInstance(mContext).postTopicInfo(category,content , 0, 0, files, 0);
							} catch (WeiBoException e1) {
								e1.printStackTrace();
							}
							if(Thread.interrupted())
							{
								if(listener!=null)listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
								return;
							}
							// Turns the Sina error into a user message. A JSON message contributes
							// its "error" field, so {"error":"x"} gives the fail text plus ":x".
							// Text that is not JSON fails parsing and is used as is. An empty
							// result, including JSON without that field, falls back to the fail
							// text plus "!".
							String strError=e.getMessage();
							NdWeiboException newError;
							if(TextUtils.isEmpty(strError))
							{
								newError=new NdWeiboException(mContext.getString(R.string.post_sina_weibo_fail_msg)+"!");
							}
							else
							{
								try {
									JSONObject errorJson=new JSONObject(strError);
									strError=errorJson.optString("error");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if(TextUtils.isEmpty(strError))
								{
									newError=new NdWeiboException(mContext.getString(R.string.post_sina_weibo_fail_msg)+"!");
								}
								else
								{
									newError=new NdWeiboException(mContext.getString(R.string.post_sina_weibo_fail_msg)+":"+strError);
								}
							}
							
							// Partial success: the server post worked, so the caller gets
							// onComplete with the Sina failure text followed by the success text.
							if(tweet!=null)
							{
								String message = newError.getMessage();
								message += mContext.getResources().getString(R.string.send_public_weibo_success);
								listener.onComplete(BUSINESSID_POST_TEET, tweet,message,token);
							}
							else {
								listener.onError(BUSINESSID_POST_TEET, newError,token);
							}
						}
						
						@Override
						public void onComplete(int BusinessID, Object Content,String aMessage,long token)
						{
							if(Thread.interrupted())
							{
								if(listener!=null)listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
								return;
							}
							// Sina succeeded, so the server post carries the Sina tweet's tid. The
							// interrupt branches here use the two-argument onError, so no token is
							// passed.
							TopicInfo tweet=(TopicInfo)Content;
							TopicInfo result = null;
							try {
								result = NdWeiboManager.getInstance(mContext).postTopicInfo(category,content , 0, 0, files, tweet.tid);
								if(result==null)
									listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(), token);
							} catch (WeiBoException e) {
								e.printStackTrace();
								listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(e.getMessage()), token);
							}
							if(Thread.interrupted())
							{
								if(listener!=null)listener.onError(BUSINESSID_POST_TEET, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
								return;
							}
							// A null result and a thrown WeiBoException have both already been
							// reported above.
							if(result!=null)
								listener.onComplete(BUSINESSID_POST_TEET, result,null,token);
						}
					});
				}
			}
		});
		
	}
	/**
	 * Praise lists come only from the server. With isOnlySina the listener gets an immediate error
	 * with no message, on the caller's thread. Otherwise the newest list for post id is fetched on
	 * the pool, and force is passed to NdWeiboManager.
	 */
	public void refreshpRraiseUserList(final long id,final boolean force,final boolean isOnlySina,final NdWeiboListener listener)
	{
		debug("refreshPraiseUserList,id="+id+",force="+force+",isOnlySina="+isOnlySina);
		
		if(isOnlySina)
		{
			NdWeiboException e = new NdWeiboException();
			listener.onError(BUSINESSID_GET_PRAISE_USER_LIST, e);
		}
		else
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					final PraisorList praisors = NdWeiboManager.getInstance(mContext).getNewPraiseUserList(id, force);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_PRAISE_USER_LIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(praisors!=null)
						listener.onComplete(BUSINESSID_GET_PRAISE_USER_LIST, praisors,null);
					else
						listener.onError(BUSINESSID_GET_PRAISE_USER_LIST, new NdWeiboException());
				}
			});
		}
	}
	/**
	 * Loads the newest comments of post id from one side only. Sina goes through StatusManager on
	 * the caller's thread after the lazy bind check; the server goes through a pool task.
	 */
	public void refreshCommentList(final long id,final boolean force,final boolean isOnlySina,final NdWeiboListener listener)
	{
		if(isOnlySina)
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_GET_COMMENTLIST, new NdWeiboException("sina weibo not bind"));
				return;
			}
			debug("refreshCommentList ony sina,id="+id);
			sinaWeiboManager.refreshCommentList(id,new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_COMMENTLIST, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					final ReplyInfoList sinaList=(ReplyInfoList)Content;
					listener.onComplete(BUSINESSID_GET_COMMENTLIST, sinaList,message);
				}
			});
		}
		else
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					final ReplyInfoList commentList = NdWeiboManager.getInstance(mContext).getNewCommentList(id);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_COMMENTLIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(commentList!=null)
						listener.onComplete(BUSINESSID_GET_COMMENTLIST, commentList,null);
					else
						listener.onError(BUSINESSID_GET_COMMENTLIST, new NdWeiboException());
				}
			});
		}
		
	}
	/**
	 * Server path: deletes on the caller's thread and reports bRet through onComplete whether it
	 * is true or false. When id_sina is positive and Sina is bound, it then deletes the Sina copy
	 * and ignores that outcome. Sina-only path: deletes id on Sina and reports that result.
	 */
	public void delTweet(final long id,final long id_sina,final boolean isOnlySina,final  NdWeiboListener listener) throws WeiBoException
	{
		if(!isOnlySina)
		{
			boolean bRet = NdWeiboManager.getInstance(mContext).deleteTopicInfo(id);
			listener.onComplete(BUSINESSID_DEL_TEET, bRet,null);
			// Runs after the listener has already received the server result, so the Sina deletion
			// never changes what the caller sees.
			if(id_sina > 0)
			{
				if(isSinaWeiBoNotBind())
					return;
				sinaWeiboManager.delStatus(id_sina, new NdWeiboListener()
				{
					
					@Override
					public void onError(int BusinessID, NdWeiboException e) {
						
					}
					
					@Override
					public void onComplete(int BusinessID, Object Content, String message) {
						
					}
				});
			}
		}
		else
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_DEL_TEET, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.delStatus(id, new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_DEL_TEET, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					TopicInfo tweet=(TopicInfo)Content;
					listener.onComplete(BUSINESSID_DEL_TEET, tweet,message);
				}
			});
		}
	}
	
	/**
	 * Merges Sina posts into the server list and returns it. result is the same object as ndList,
	 * so ndList itself grows, and the source filter shrinks sinaList. A null or empty side returns
	 * the other one unchanged; in that case the Sina list comes back unfiltered.
	 */
	private TopicInfoList mergeTweetList(TopicInfoList ndList,TopicInfoList sinaList)
	{
		if(sinaList == null || sinaList.size() == 0)
			return ndList;
		
		if(ndList == null || ndList.size() == 0)
			return sinaList;
		
        TopicInfoList result = ndList;
        
		// post_time of the server list's first item, used as the bound the Sina list is tested
		// against.
		long timestamp_max = result.get(0).post_time;
		
		/**
		 * 过滤新浪微博来源的微博
		 */
		filterSinaTopicBySource(sinaList);
		// Size is read after filtering, which can leave the Sina list empty even though it passed
		// the check above.
		int size_sina = sinaList.size();
		
		if(size_sina != 0)
		{      
            // If the Sina list's last item is no later than that bound, items are placed one by
            // one; otherwise the whole Sina list goes in front. For example, with the server's
            // first item at 1000 and the Sina list's last at 1200, 1200 > 1000, so every Sina item
            // is prepended.
            if(sinaList.get(size_sina - 1).post_time <= timestamp_max)
            {
            	//尝试合并新浪微博与必要便民微博
				for(int i = 0; i < size_sina; i++)
				{
					TopicInfo sinaTweet = sinaList.get(i);
					// Asked again for every item, since each insert shifts positions in result.
					int addPos = result.getAddPosOfItem(sinaTweet);
					// -5: append the rest, -9: skip, -1: insert at top
					if(addPos == -5)
					{
						// Appends this item and all remaining Sina items in one step, then stops
						// the loop.
						result.addAll(sinaList.subList(i, size_sina));
						break;
					}
					else
					{
						switch(addPos)
						{
							case -9:
								break;
							case -1:
								result.add(0, sinaTweet);
								break;
							default:
								result.add(addPos, sinaTweet);
								break;
						}
					}
				}
            }
            else
            {
            	result.addAll(0, sinaList);
            }
        }
		return result;
	}
	
	/**
	 * 过滤新浪微博来源的微博
	 * @param sinaWeiBo
	 */
	private void filterSinaTopicBySource(TopicInfoList sinaWeiBo)
	{
		// Removes in place every post whose from_string contains either of two string resources.
		// The iterator's remove keeps the loop valid while the list shrinks.
		for(Iterator<TopicInfo> ite = sinaWeiBo.iterator(); ite.hasNext();)
    	{
    		TopicInfo info = ite.next();
    		String source = info.from_string;
    		if(source.contains(mContext.getResources().getString(R.string.ixvatra))
    				|| source.contains(mContext.getResources().getString(R.string.nd_91u)))
    		{
    			ite.remove();
    		}
    		
    	}
	}
	/**
	 * Sets the shared busy flag before the branch. On the Sina path, the Sina callbacks clear it,
	 * or the missing bind does. rid pages both the server list and the Sina list.
	 */
	public void getOlderCommentList(final long id,final boolean isOnlySina,final long rid,final long timestamp,final NdWeiboListener listener)
	{
		if(mbIsGettingMore)
		{
			debug("thread running");
			return;
		}
		mbIsGettingMore=true;
		debug("getOlderCommentList,id="+id+",isOnlySina="+isOnlySina);
		// An unbound Sina-only request clears the flag before reporting; otherwise every later
		// older-page load would be dropped.
		if(isOnlySina)
		{
			if(isSinaWeiBoNotBind())
			{
				mbIsGettingMore=false;
				listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.getOlderCommentList(id,rid,new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, e);
					mbIsGettingMore=false;
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					ReplyInfoList sinaList=(ReplyInfoList)Content;
					listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, sinaList,message);
					mbIsGettingMore=false;
				}
			});
		}
		else
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				@Override
				public void run()
				{
					//服务器数据
					final ReplyInfoList list= NdWeiboManager.getInstance(mContext).getOldCommentList( id,rid);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsGettingMore=false;
						return;
					}
					if(list!=null)
						listener.onComplete(BUSINESSID_GET_OLDER_COMMENTLIST, list,null);
					else
						listener.onError(BUSINESSID_GET_OLDER_COMMENTLIST, new NdWeiboException());
					mbIsGettingMore=false;
				}
			});
		}
	}
	
	/**
	 * Loads praise users of post id older than id_max, always from the server. The shared
	 * older-page flag is set on the caller's thread and cleared by the task on each outcome.
	 */
	public void getOlderPraiseUserList(final long id,final boolean  isOnlySina,final long id_max, final NdWeiboListener listener)
	{
		if(mbIsGettingMore)
		{
			debug("thread running");
			return;
		}
		mbIsGettingMore=true;
		
		NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
		{
			@Override
			public void run()
			{
				//服务器数据
				final PraisorList list= NdWeiboManager.getInstance(mContext).getOldPraiseUserList( id,id_max);
				if(Thread.interrupted())
				{
					if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_PRAIE_USER_LIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
					mbIsGettingMore=false;
					return;
				}
				if(list!=null)
					listener.onComplete(BUSINESSID_GET_OLDER_PRAIE_USER_LIST, list,null);
				else
					listener.onError(BUSINESSID_GET_OLDER_PRAIE_USER_LIST, new NdWeiboException());
				mbIsGettingMore=false;
			}
		});
	}
	
	/**
	 * Blocking server comment post meant to run inside a pool task. Both outcomes return
	 * localCreateAt to the listener, while the interrupt branch uses the two-argument onError. A
	 * WeiBoException is printed and ends as an error with no message.
	 */
	private void postCommentInThread(final String content,final long id,final int relay,final int reflag,final long localCreateAt,final int businessId,final  NdPostOrReTweetListener listener)
	{
		ReplyInfo comment = null;
		try {
			comment = NdWeiboManager.getInstance(mContext).postComment(id,content , relay, reflag);
		} catch (WeiBoException e) {
			e.printStackTrace();
		}
		if(Thread.interrupted())
		{
			if(listener!=null)listener.onError(businessId, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
			return;
		}
		if(comment!=null)
			listener.onComplete(businessId, comment,null,localCreateAt);
		else
			listener.onError(businessId, new NdWeiboException(),localCreateAt);
		return;
	}

	/**
	 * Public entry point; reflag is always 0 from here.
	 */
	public void postComment(final String content,final long id,final boolean isOnlySina,final int relay,final long localCreateAt,final  NdPostOrReTweetListener listener)
	{
		postComment(content,id,isOnlySina,relay,0,localCreateAt,listener);
	}
	/**
	 * Posts the comment only to Sina, after the lazy bind check and with content passed through
	 * WbAtView.getOnlyAtContent, or only to the server on the pool. relay reaches the server call
	 * only. The Sina error callback uses the two-argument onError, so localCreateAt is not
	 * returned there.
	 */
	private void postComment(final String content,final long id,final boolean isOnlySina,final int relay,final int reflag,final long localCreateAt,final  NdPostOrReTweetListener listener)
	{
		debug("postComment,id="+id+",isOnlySina="+isOnlySina);
		if(isOnlySina)
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_POST_COMMENT, new NdWeiboException("sina weibo not bind"),localCreateAt);
				return;
			}
			sinaWeiboManager.postComment(WbAtView.getOnlyAtContent(content),id,reflag, new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_POST_COMMENT, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					listener.onComplete(BUSINESSID_POST_COMMENT, Content, message,localCreateAt);
				}
			});
		}
		else
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask()
			{
				public void run()
				{
					postCommentInThread(content,id,relay,reflag,localCreateAt,BUSINESSID_POST_COMMENT,listener);
				};
			});
		}
	}
	/**
	 * The server path deletes comment cid of post tid on the caller's thread and maps the boolean
	 * to onComplete(true) or an error with no message. The Sina path deletes by cid alone.
	 */
	public void delComment(final long tid,final long cid,final boolean isOnlySina,final NdWeiboListener listener)
	{
		if(!isOnlySina)
		{
			boolean bRet = NdWeiboManager.getInstance(mContext).deleteComment(tid,cid);
			if(bRet)
				listener.onComplete(BUSINESSID_DEL_COMMENT, true,null);
			else
				listener.onError(BUSINESSID_DEL_COMMENT, new NdWeiboException());
		}
		else
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_DEL_COMMENT, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.delComment(cid, new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_DEL_COMMENT, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					ReplyInfo comment=(ReplyInfo)Content;
					listener.onComplete(BUSINESSID_DEL_COMMENT, comment,message);
				}
			});
		}
	}
	/**
	 * Public entry point that fixes reflag at 0 and without_mention at 1.
	 */
	public void replyComment(long cid,final long tid,final boolean isOnlySina,final String comment,final int relay,final long localCreateAt,final NdPostOrReTweetListener listener)
	{
		replyComment(cid,tid,isOnlySina,comment,relay,0,1,localCreateAt,listener);
	}
	/**
	 * Replies to comment cid on post tid on exactly one side. The server takes (tid, cid, text,
	 * relay, reflag, without_mention). Sina takes (cid, tid, text, without_mention, reflag), with
	 * no relay. The Sina callbacks use the overloads without localCreateAt.
	 */
	private void replyComment(final long cid,final long tid,final boolean isOnlySina,final String comment,final int relay,final int reflag,final int without_mention,final long localCreateAt,final NdPostOrReTweetListener listener)
	{
		debug("replyComment,cid="+cid+",tid="+tid+",isOnlySina="+isOnlySina);
		if(!isOnlySina)
		{
			NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask(){
				@Override
				public void run()
				{
					ReplyInfo result = null;
					try {
						result = NdWeiboManager.getInstance(mContext).replyComment(tid,cid,comment,relay,reflag,without_mention);
					} catch (WeiBoException e) {
						e.printStackTrace();
					}
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_REPLY_COMMENT, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(result!=null)
						listener.onComplete(BUSINESSID_REPLY_COMMENT, result,null,localCreateAt);
					else
						listener.onError(BUSINESSID_REPLY_COMMENT, new NdWeiboException(),localCreateAt);
				}
				
			});
		}
		else
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_REPLY_COMMENT, new NdWeiboException("sina weibo not bind"),localCreateAt);
				return;
			}
			sinaWeiboManager.replyComment(cid,tid,WbAtView.getOnlyAtContent(comment),without_mention,reflag,new NdWeiboListener()
			{
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_REPLY_COMMENT, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					ReplyInfo comment=(ReplyInfo)Content;
					listener.onComplete(BUSINESSID_REPLY_COMMENT, comment,message);
				}
			});
		}
	}
	
	
	/**
	 * Wraps one id in a list and follows it with addToGroup set.
	 */
	public boolean follow(final long id) throws WeiBoException
	{
		ArrayList<Long> ids=new ArrayList<Long>();
		ids.add(Long.valueOf(id));
		return follow(ids,true);
	}
	
	/**
	 * Follows the ids on the server on the caller's thread, then starts a Sina follow for each
	 * returned Idol with a non-zero sinaUid; those follows only log their outcome. Returns true
	 * when the server returned a list, even if a Sina follow later fails, and false when it
	 * returned null.
	 */
	public boolean follow(ArrayList<Long> ids,boolean addToGroup) throws WeiBoException
	{
		ArrayList<Idol> list = NdWeiboManager.getInstance(mContext).followNd(ids);
		if(list != null)
		{
			for(Idol attentionUserInfo : list)
			{
				long sinaId=attentionUserInfo.sinaUid;
				if(sinaId != 0)
					followSina(sinaId,addToGroup);
			}
			return true;
		}
		return false;
	}
	/**
	 * Does nothing when no token exists. After a successful follow with addToGroup set,
	 * StatusManager.addToGroup adds the user to a group; both steps only log their results.
	 */
	public void followSina(final long sinaId,final boolean addToGroup)
	{
		if(isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addSinaFollow(sinaId, "", new NdWeiboListener()
		{
			
			@Override
			public void onError(int BusinessID, NdWeiboException e)
			{
				debug("followSina:uid="+sinaId+",error:"+e.getMessage());
			}
			
			@Override
			public void onComplete(int BusinessID, Object Content, String message)
			{
				debug("followSina:uid="+sinaId+",success:"+Content);
				if(addToGroup)
				{
					sinaWeiboManager.addToGroup(sinaId, new NdWeiboListener()
					{
						
						@Override
						public void onError(int BusinessID, NdWeiboException e)
						{
							debug("addToGroup:uid="+sinaId+",error:"+e.getMessage());
						}
						
						@Override
						public void onComplete(int BusinessID, Object Content, String message)
						{
							debug("addToGroup:uid="+sinaId+",success:"+Content);
						}
					});
				}
			}
		});
	}

	public boolean unFollow(final long id) throws WeiBoException
	{

		ArrayList<Long> ids=new ArrayList<Long>();
		ids.add(Long.valueOf(id));
		return unFollow(ids);
	}
	/**
	 * Mirror of the list follow without the group step. Sina unfollows run only for non-zero
	 * sinaUid values, and the result depends on the server call alone.
	 */
	public boolean unFollow(ArrayList<Long> ids) throws WeiBoException
	{
		
		ArrayList<Idol> list = NdWeiboManager.getInstance(mContext).unFollowNd(ids);
		if(list != null)
		{
			for(Idol attentionUserInfo : list)
			{
				long sinaId=attentionUserInfo.sinaUid;
				if(sinaId != 0)
					unFollowSina(sinaId);
			}
			return true;
		}
		return false;
	}
	/**
	 * Does nothing when no token exists; the Sina result is only logged.
	 */
	public void unFollowSina(final long sinaId)
	{
		if(isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.sinaUnFollow(sinaId, "", new NdWeiboListener()
		{
			
			@Override
			public void onError(int BusinessID, NdWeiboException e)
			{
				debug("unfollowSina:uid="+sinaId+",error:"+e.getMessage());
			}
			
			@Override
			public void onComplete(int BusinessID, Object Content, String message)
			{
				debug("unfollowSina:uid="+sinaId+",success:"+Content);
			}
		});
	}
	
	/**
	 * Adds uidToAdd to group list_id on Sina when a token exists. Both callbacks are empty, so the
	 * caller gets no confirmation.
	 */
	public void addToGroup(long list_id,long uidToAdd)
	{
		if(isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addToGroup(list_id,uidToAdd, new NdWeiboListener()
		{
			
			@Override
			public void onError(int BusinessID, NdWeiboException e)
			{
				
			}
			
			@Override
			public void onComplete(int BusinessID, Object Content, String message)
			{
				
			}
		});
	}
	/**
	 * Batch form of addToGroup with the same silent handling of results.
	 */
	public void addToGroupBatch(long list_id,long[] uidsToAdd)
	{
		if(isSinaWeiBoNotBind())
			return;
		sinaWeiboManager.addToGroupBatch(list_id,uidsToAdd, new NdWeiboListener()
		{
			@Override
			public void onError(int BusinessID, NdWeiboException e)
			{
				
			}
			
			@Override
			public void onComplete(int BusinessID, Object Content, String message)
			{
				
			}
		});
	}
	/**
	 * Runs StatusManager.refreshGroup on the caller's thread when bound; an NdWeiboException is
	 * only printed.
	 */
	public void refreshGroup()
	{
		if(isSinaWeiBoNotBind())
			return;
		try {
			sinaWeiboManager.refreshGroup();
		} catch (NdWeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * All logging goes to Logcat at debug level under the tag "debug".
	 */
	private void debug(String msg)
	{
		Log.d("debug", msg);
	}
	/**
	 * The server path pages by request_max_id on the pool; the Sina-only path pages by timestamp
	 * from the caller's thread. Both set the shared flag first and clear it on each outcome,
	 * including the unbound error.
	 */
	public void getOlderRetweetList(final long id,final boolean isOnlySina,final long request_max_id,final long timestamp,final NdWeiboListener listener)
	{
		if(mbIsGettingMore)
		{
			debug("thread running");
			return;
		}
		mbIsGettingMore=true;
		debug("getOlderRetweetList,id="+id+",isOnlySina="+isOnlySina);
		if(!isOnlySina)
		{
		    NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask(){

				@Override
				public void run() {
					TopicInfoList list = NdWeiboManager.getInstance(mContext).getOldRetweetList(id, request_max_id);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_OLDER_RETWEETLIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						mbIsGettingMore=false;
						return;
					}
					if(list!=null)
						listener.onComplete(BUSINESSID_GET_OLDER_RETWEETLIST, list,null);
					else
						listener.onError(BUSINESSID_GET_OLDER_RETWEETLIST, new NdWeiboException());
					mbIsGettingMore=false;
				}
		    	
		    });
		}
		else
		{
			if(isSinaWeiBoNotBind())
			{
				mbIsGettingMore=false;
				listener.onError(BUSINESSID_GET_OLDER_RETWEETLIST, new NdWeiboException("sina weibo not bind"));
				return;
			}
			sinaWeiboManager.getOlderRetweetList(id, timestamp,new NdWeiboListener(){

				@Override
				public void onError(int BusinessID, NdWeiboException e) {
					// 7002 equals BUSINESSID_GET_OLDER_RETWEETLIST, so this id matches the other
					// callbacks.
					listener.onError(7002, e);
					mbIsGettingMore=false;
				}

				@Override
				public void onComplete(int BusinessID, Object Content, String message) {
					TopicInfoList sinaList=(TopicInfoList)Content;
					listener.onComplete(BUSINESSID_GET_OLDER_RETWEETLIST, sinaList,message);
					mbIsGettingMore=false;
				}
				
			});
		}
	}

	/**
	 * Loads the newest reposts of post id from the server on the pool, or from Sina only after the
	 * lazy bind check. No busy flag guards either path, so overlapping calls all run.
	 */
	public void refreshRetweetList(final long id,final boolean force,final boolean isOnlySina,final NdWeiboListener listener)
	{
		debug("refreshRetweettList,id="+id+",force="+force+",isOnlySina="+isOnlySina);
		if(!isOnlySina)
		{
		    NdExecutors.getTinyHttpThreadPool().execute(new NdAbstractTask(){
				@Override
				public void run() {
					final TopicInfoList retweetList = NdWeiboManager.getInstance(mContext).getNewRetweetList(id);
					if(Thread.interrupted())
					{
						if(listener!=null)listener.onError(BUSINESSID_GET_RETWEETLIST, new NdWeiboException(mContext.getString(R.string.thread_interrupted_toast)));
						return;
					}
					if(retweetList!=null)
						listener.onComplete(BUSINESSID_GET_RETWEETLIST, retweetList,null);
					else
						listener.onError(BUSINESSID_GET_RETWEETLIST, new NdWeiboException());
				}
		    	
		    });
		}
		else
		{
			if(isSinaWeiBoNotBind())
			{
				listener.onError(BUSINESSID_GET_RETWEETLIST, new NdWeiboException("sina weibo not bind"));
				return;
			}
			debug("refreshRetweetList ony sina,id="+id);
			sinaWeiboManager.refreshRetweetList(id, new NdWeiboListener()
			{
				
				@Override
				public void onError(int BusinessID, NdWeiboException e)
				{
					listener.onError(BUSINESSID_GET_RETWEETLIST, e);
				}
				
				@Override
				public void onComplete(int BusinessID, Object Content, String message)
				{
					final TopicInfoList sinaList=(TopicInfoList)Content;
					listener.onComplete(BUSINESSID_GET_RETWEETLIST, sinaList,message);
				}
			});
		}
	}
}
