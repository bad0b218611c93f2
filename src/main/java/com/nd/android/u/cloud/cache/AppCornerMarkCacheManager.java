package com.nd.android.u.cloud.cache;

import com.common.http.HttpException;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dao.OapAppDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.ims.IMSConfiguration;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 获取应用列表角标缓存
 */
public class AppCornerMarkCacheManager {
    public static final String EXTRA_CornerMark = "extra_appmenu";
    public static final String EXTRA_CORNERMARK_MSG = "extra_appmenu_msg";
    private static AppCornerMarkCacheManager instance = new AppCornerMarkCacheManager();
    /**
     * Shared static caches, read and written from callers and the event handler without locking.
     */
    private static HashMap<CornerMark, Integer> mCache = new HashMap<CornerMark, Integer>();
    private static HashMap<CornerMark, String> mUrlCache = new HashMap<CornerMark, String>();

    /**
     * Bounded to 50; put() blocks the caller when the queue is full.
     */
    private BlockingQueue<CornerMark> mCornerMarkList = new ArrayBlockingQueue<CornerMark>(50);
    private HashMap<CornerMark, ProfileAppMenuCacheCallback> mCallbackMap = new HashMap<CornerMark, ProfileAppMenuCacheCallback>();
    private GetUserTask mTask = new GetUserTask();
    private boolean isRefresh = false;
    /**
     * Registers for Params events, delivered to onEventMainThread on the main thread.
     */
    private AppCornerMarkCacheManager() {
        EventBus.getDefault().register(this, Params.class);
    }

    public static AppCornerMarkCacheManager getInstance() {
        return instance;
    }

    /**
     * While false, finished requests update the cache but do not call their callbacks.
     */
    public void setRefresh(boolean isrefresh) {
        isRefresh = isrefresh;
    }

    /**
     * Returns 0 for marks never fetched; it never triggers a request.
     */
    public int getCornerMarkByCache(int appid, String code) {
        CornerMark cm = new CornerMark(appid, code);
        int count = 0;
        if (mCache.containsKey(cm)) {
            count = mCache.get(cm);
        }
        return count;
    }

    /**
     * 只会去请求一次，后面需要手动去更新
     * @param appid
     * @param code
     * @param callback
     * @return
     */
    public int getCornerMarkByService(int appid, String code, ProfileAppMenuCacheCallback callback) {
        CornerMark cm = new CornerMark(appid, code);
        int count = 0;
        if (mCache.containsKey(cm)) {
            count = mCache.get(cm);
        } else if (!mCallbackMap.containsKey(cm)) {
            mCallbackMap.put(cm, callback);
            // With an empty queue the worker may have stopped, so this path also restarts it.
            if (mCornerMarkList.size() == 0) {
                doGetAppMenuMsg(cm);
            } else {
                try {
                    putAppMenu(cm);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }
    /**
     * 获取新应用框显示的角标内容
     * @param typecode
     * @param callback
     * @return
     */
    public int getAppTypeCornerMarkByService(String typecode,
            ProfileAppMenuCacheCallback callback) {
        int count = 0;
        Vector<OapApp> list = ContactDaoFactory.getImpl(OapAppDao.class).searchOapApps(typecode);
        // Callbacks are suppressed while the batch is queued and enabled again afterwards.
        setRefresh(false);
        if (list != null && list.size() > 0) {
            for(OapApp app:list){
                int total = getCornerMarkByService(app.appid,app.code, callback);
                count += total;
            }
        }
        setRefresh(true);
        return count;
    }

    /**
     * 每次都去请求
     * @param appid
     * @param code
     */
    public void updateCornerMarkByService(int appid, String code) {
        if (appid != 0 && code!=null) {
            CornerMark cm = new CornerMark(appid, code);
            if (!mCallbackMap.containsKey(cm)) {
                mCallbackMap.put(cm, null);
                if (mCornerMarkList.size() == 0) {
                    doGetAppMenuMsg(cm);
                } else {
                    try {
                        putAppMenu(cm);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void clear() {
        if (mCache != null) {
            mCache.clear();
        }
        if (mUrlCache != null) {
            mUrlCache.clear();
        }
    }

    /**
     * contains() keeps one queued entry per mark; put() may block.
     */
    private void putAppMenu(CornerMark cm) throws InterruptedException {
        if (mCornerMarkList != null && !mCornerMarkList.contains(cm))
            mCornerMarkList.put(cm);
    }

    private void doGetAppMenuMsg(CornerMark cm) {
        if (cm != null) {
            try {
                putAppMenu(cm);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A Thread cannot be restarted, so a terminated worker is replaced by a new one.
        Thread.State state = mTask.getState();
        try {
            if (Thread.State.NEW == state) {
                mTask.start();
            } else if (Thread.State.TERMINATED == state) {
                mTask = new GetUserTask();
                mTask.start();
            }
        } catch (RuntimeException e) {
            // 重复start一个线程会报此错误
            e.printStackTrace();
        }
    }

    private class GetUserTask extends Thread {
        private static final int TIMEOUT = 50;
        private volatile boolean mTaskTerminated = false;
        CornerMark cm = null;
        int count = 0;
        String url = "";

        public void run() {

            // Polls every 50 ms and stops once the queue is empty after a result.
            while (!mTaskTerminated) {
                count = 0;
                try {
                    cm = mCornerMarkList.poll(TIMEOUT,
                            TimeUnit.MILLISECONDS);
                    // continue still runs the finally block, so a Params with a null mark and
                    // count 0 is posted.
                    if (cm == null) continue;
                    // Only read here; nothing shown fills mUrlCache.
                    if(mUrlCache.containsKey(cm)){
                        url = mUrlCache.get(cm);
                    }
                    else{
                        // appid 15、code 1011 使用固定地址
                        if(cm.appid==15&&"1011".equals(cm.code))
                        {
                            url = "http://desk.oa.example/notice/unread_num?sid={SID}&uid={UID}";
                        }
                        else{
                            try {
                                url = ContactOapComFactory.getInstance().getOapAppCom().getAppMsgUrl(cm.appid, cm.code);
                            } catch (HttpException e) {
                                e.printStackTrace();
                            }
                        }                 
                    }
                    
                    // A null or empty URL gives count 0 without a network request.
                    if(url!=null&&!"".equals(url)){
                        count = ContactOapComFactory.getInstance().getOapAppCom().getAppMsgCount(url, cm.appid, cm.code);
                    }else{
                        count = 0;
                    }
                    
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    Params p = new Params();
                    p.mCornerMark = cm;
                    p.mCount = count;
                    EventBus.getDefault().post(p);
                    // The worker ends as soon as the queue drains; later requests start a new one.
                    if (mCornerMarkList.size() <= 0) mTaskTerminated = true;
                }
            } // while
        } // run
    }

    private static class Params {
        private CornerMark mCornerMark;
        private int mCount;
    }

    /**
     * A null mark key can reach the cache from an empty poll.
     */
    public void onEventMainThread(Params param) {
        if (param != null) {
            mCache.put(param.mCornerMark, param.mCount);
            ProfileAppMenuCacheCallback callback = mCallbackMap.get(param.mCornerMark);
            mCallbackMap.remove(param.mCornerMark);
            if (callback != null && isRefresh)
                callback.refresh();
            // Once the queue is empty, the app grid is told to refresh.
            if(mCornerMarkList.size()==0){
                //广播，刷新应用宫格界面
                SendBroadcastMsg.getInstance().sendNotifyProcessComplete(IMSConfiguration.CMD_x20002);
            }
        }
    }
}
