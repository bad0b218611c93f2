/*
 * Caches OapUser objects by fid in a static map and resolves lookups in order: the logged-in user
 * built from BindUser, the memory cache, the database, then the server. get is asynchronous on a
 * miss: it records a callback per fid, queues the fid and ensures the GetUserTask worker thread
 * runs. The worker calls safeGet for each queued fid and posts a Params event on EventBus, which
 * onEventMainThread hands to the waiting callback. synGetUser instead calls safeGet on the calling
 * thread.
 */
package com.nd.android.u.contact.cache;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.RegexUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserCacheManager {
	
	private static final String TAG = "UserCacheManager";
	private static Map<Long, OapUser>	mCache;
	private static UserCacheManager instance;

	public static final String	EXTRA_USER_FID = "extra_user_fid";
	public static final String	EXTRA_USER = "extra_user";

	static {
		mCache = new HashMap<Long, OapUser>();
		instance = new UserCacheManager();
	}
	
	/**
	 * Pending server fetches, capacity 50; putFId blocks when full.
	 */
	private BlockingQueue<Long> mUserList = new ArrayBlockingQueue<Long>(50);
	
	/**
	 * One callback per fid; a present key means a fetch is pending, so later requests for that fid
	 * neither requeue it nor register their own callbacks. A null callback still counts as
	 * pending.
	 */
	private HashMap<Long, ProfileUserCacheCallback> mCallbackMap = new HashMap<Long, ProfileUserCacheCallback>();
	
	private GetUserTask mTask = new GetUserTask();
	
	private UserCacheManager() {
		// Registers for Params only, so onEventMainThread receives the worker's results.
		EventBus.getDefault().register(this, Params.class);
	}
	
	public static UserCacheManager getInstance() {
		return instance;
	}
	
	public OapUser getUser(long fid) {
		return get(fid, null);
	}

    public String getUserComment(long uid) {
        OapUser user = getUser(uid);
        // Falls back to the id as text when no user is returned.
        return (user != null) ? user.getComment() : uid + "";
    }
	
	public boolean containUser(long fid) {
        boolean result = false;

        // The logged-in user always counts as present; other ids check memory then the database,
        // never the server, and a database hit is cached.
        if (fid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
            result = true;
        } else {
            if (mCache.containsKey(fid)) {
                OapUser user = mCache.get(fid);
                if (user != null && user.getFid() == fid) {
                    result = true;
                }
            }

            if (result == false) {
                OapUser user = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(fid);
                if ((user != null) && (user.getFid() == fid)) {
                    this.putCache(fid, user);
                    result = true;
                }
            }
        }

        return result;
	}
	
	public void getUserFormServer(long fid, ProfileUserCacheCallback callback) {
		// Ignored entirely while an earlier fetch for fid is still pending, so the first callback
		// wins.
		if (!mCallbackMap.containsKey(fid)) {
			mCallbackMap.put(fid, callback);			
			doGetUser(fid);
		}
	}
	
	public OapUser get(long fid, ProfileUserCacheCallback callback) {
		OapUser user;

        if (fid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
        	user = getCurrentUser();
        } else {
            if (mCache.containsKey(fid)) { // 如果缓存存在 直接取缓存
                user = mCache.get(fid);
                // A stored entry whose fid differs from the key is treated as a miss.
                if (user != null && user.getFid() == fid) {
                    return user;
                }
            }

            // 如果缓存不存在, 去取数据库
            user = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(fid);

            // 如果数据库存在, 直接返回正确数据
            if ((user != null) && (user.getFid() == fid)) {
                putCache(fid, user);
            }
            // 如果数据不存在, 开启异步线程 去取服务端数据
            else {
                if (!mCallbackMap.containsKey(fid)) {
                    mCallbackMap.put(fid, callback);
                    doGetUser(fid);
                }
                // Returns a placeholder that is not cached: for fid 1234 the username is "1234",
                // uid is the logged-in user's and isactive is 1. A database row with a mismatched
                // fid but nonzero ids is returned unchanged instead.
                if (user == null || user.getUid() == 0L || user.getFid() == 0L) {
                    user = new OapUser();
                    user.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                    user.setFid(fid);
                    user.setIsactive(1);
                    user.setUsername(fid + "");
                }
            }

        	
		}
		return user;
	}

    public OapUser synGetUser(long fid) {
        OapUser user;

        if (fid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
            user = getCurrentUser();
        } else {
            if (mCache.containsKey(fid)) { // 如果缓存存在 直接取缓存
                user = mCache.get(fid);
                if (user != null && user.getFid() == fid) {
                    return user;
                }
            }

            // 如果缓存不存在, 去取数据库
            user = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(fid);

            // 如果数据库存在, 直接返回正确数据
            if ((user != null) && (user.getFid() == fid)) {
                putCache(fid, user);
            }
            // 如果数据不存在, 去服务端获取
            else {
                // Performs both server requests on the calling thread; see safeGet for what comes
                // back on failure.
                user = safeGet(fid);
            }
        }
        return user;
    }

	private OapUser getCurrentUser() {
		long uid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
		BindUser binduser = ApplicationVariable.INSTANCE.getCurrentUser();
		OapUser oapUser;
		
		if (binduser == null) {
			oapUser = new OapUser();
			oapUser.setUid(uid);
			oapUser.setUsername(uid + "");			
		}
		else {
			// Reuses the cached object when present, then overwrites its profile fields from
			// BindUser on every call, so the cache tracks the current binding.
			if (mCache.containsKey(uid)) {
				oapUser = mCache.get(uid);
			}
			else {
				oapUser = new OapUser();
				oapUser.setUid(binduser.getUid());
				oapUser.setUnitid(binduser.getUnitid());
				oapUser.setUnitName(binduser.getUsername());
				oapUser.setUsername(binduser.getUsername());
				oapUser.setWorkid(binduser.getWorkid());
				oapUser.setType(binduser.getType());
				oapUser.setFid(binduser.getUid());
			}
			oapUser.setAddress(binduser.getAddr());
			oapUser.setBirthday(binduser.getBirthday());
			oapUser.setBlood(binduser.getBlood());
			oapUser.setDescription(binduser.getDescription());
			oapUser.setDuty(binduser.getDuty());
			oapUser.setEmail(binduser.getEmail());
			oapUser.setFax(binduser.getFax());
			try {
				if (binduser.getGender() != null) {
                    // Gender is parsed only when it is a numeric string, e.g. "1" becomes 1;
                    // anything else leaves gender unset.
                    if (!"".equals(binduser.getGender()) && RegexUtils.isNumeric(binduser.getGender())) {
                        oapUser.setGender(Integer.valueOf(binduser.getGender()));
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			oapUser.setJoindate(binduser.getJoindate());
			oapUser.setMobilehone(binduser.getMobilephone());
			oapUser.setNickname(binduser.getNickname());
			oapUser.setPostcode(binduser.getPostcode());
			oapUser.setSignature(binduser.getSignature());
			oapUser.setSite(binduser.getSite());
			oapUser.setSysavatar(binduser.getSysavatar());
			oapUser.setTelephone(binduser.getTelephone());
			oapUser.setUap_uid(binduser.getUap_uid());
			putCache(uid, oapUser);
		}
		return oapUser;
	}

	private void putFId(long fid) throws InterruptedException {
		// Skips fids already queued so one fid is fetched once per pending round.
		if ((mUserList != null) && (!mUserList.contains(fid))) {
			mUserList.put(fid);
		}
	}
	
	private void doGetUser(long fid) {
		// An fid of -1 is not queued but the worker is still started if idle.
		if (fid != -1) {
			try {
				putFId(fid);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Thread.State state = mTask.getState();
		try {
			// A Thread can be started only once, so a finished worker is replaced with a new
			// instance; a running one will pick up the new fid itself.
			if (Thread.State.NEW == state) {
				mTask.start();
			}
			else if (Thread.State.TERMINATED == state) {
				mTask = new GetUserTask();
				mTask.start();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	private class GetUserTask extends Thread {
		
		private volatile boolean mTaskTerminated = false;
		long fid;
		OapUser user = null;
		/**
		 * Milliseconds, used as the poll wait.
		 */
		private static final int TIMEOUT = 5;
		
		@Override
		public void run() {
			while (!mTaskTerminated) {
				try {
					fid = mUserList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					user = safeGet(fid);
					
					Params p = new Params();
					p.mFid = fid;
					p.mUser = user;
					// Posts a result for every processed fid, even when both server calls failed.
					EventBus.getDefault().post(p);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch (RuntimeException e) {
					e.printStackTrace();
				}
				finally{
					//如果没有新的用户信息，则终止掉线程
					if (mUserList.size() <= 0)
						mTaskTerminated = true;
				}
			}
		}
	};
	
	public OapUser safeGet(long fid) {
		OapUser user = new OapUser();
		boolean getBaseError = false;
		boolean getExtError = false;
		// Base and extended info are fetched independently; a failure in one still lets the other
		// fill the user.
		try {
			JSONObject json = ContactOapComFactory.getInstance()
					.getOapUserCom().getSupportUserInfo(fid);
			// The uid is set only after the base request succeeds, so a failed base request leaves
			// it unset.
			user.setUid(ApplicationVariable.INSTANCE
					.getCurrentUser().getUid());
			user.initBaseInfo(json);
		} catch (HttpException e) {
			e.printStackTrace();
			getBaseError = true;
		}
        
		try {
			JSONArray jsonarray = ContactOapComFactory.getInstance()
					.getOapUserCom().getSupportUserInfoExt(fid);

			if (jsonarray != null && jsonarray.length() > 0) {
                JSONObject json = jsonarray.getJSONObject(0);
                if (user != null) {
                    user.initExtInfo(json);
                }
            }
		} catch (HttpException e) {
			e.printStackTrace();
			getExtError = true;
		} catch (JSONException e) {
			e.printStackTrace();
			getExtError = true;
		}
        // When both requests fail, the returned user carries only defaults and is neither cached
        // nor written to the database.
        if (getBaseError && getExtError) {
        } else {
            putCache(fid, user);
            ContactDaoFactory.getImpl(OapUserDao.class).insertUser(user);

            // Runs after caching but on the same object, so the cached entry also gets the
            // requested fid and the fid as its username.
            if (user != null && user.getFid() != fid) {
                user.setFid(fid);
                user.setUsername(fid + "");
            }

        }
        return user;
	}
	
	public void putCache(long fid, OapUser user) {
		// Writes lock on the map; the lookups elsewhere read it without this lock.
		synchronized (mCache) {
			mCache.put(fid, user);
		}
	}
	
	public void putCache(List<OapUser> l){
		if(l != null){
			for(OapUser user : l){
				// Keyed by each user's own fid; a null list is ignored.
				putCache(user.getFid(), user);
			}
		}
	}
	
	public void putCacheByOapUnitRelation(List<OapUnitRelation> l){
		if(l != null){
			for(OapUnitRelation user : l){
				// Does not insert directly: getUser loads from the database or queues a server
				// fetch with no callback.
				getUser(user.getFid());
			}
		}
	}
	public void putCacheByOapJMClassRelation(List<OapJMClassRelation> l){
	    if(l != null){
            for(OapJMClassRelation user : l){
                getUser(user.getFid());
            }
        }
    }
	
	public void clear() {
		mCache.clear();
	}
	
	/**
	 * Returns -1 when no user is found; for other users it goes through getUser, which may queue a
	 * background fetch and return a placeholder.
	 */
	public static int getSysAvatarId(long uid){
        int sysAvatarId = -1;

        if(uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
            BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
            if(user != null){
                sysAvatarId = user.getSysavatar();
            }
        }else{
            OapUser oapUser = UserCacheManager.getInstance().getUser(uid);
            if(oapUser != null){
            	sysAvatarId = oapUser.getSysavatar();
            }
        }
        return sysAvatarId;
    }

	/**
	 * EventBus payload carrying a fid and the user fetched for it from the worker thread to the
	 * main thread.
	 */
	private static class Params {

		private long mFid;
		private OapUser mUser;
	}


	/**
	 * The EventBus naming convention delivers this on the main thread. Results without a user are
	 * dropped, leaving the callback pending.
	 */
	public void onEventMainThread(Params param) {
		
		if((param == null) || (param.mUser == null))
			return ;

		Long fid = Long.valueOf(param.mFid);
		ProfileUserCacheCallback callback = mCallbackMap.get(fid);
		// Removing the entry lets a later get for this fid start a new fetch.
		mCallbackMap.remove(fid);

		if (callback != null) {
			callback.refresh(param.mUser);
		}
	}

}
