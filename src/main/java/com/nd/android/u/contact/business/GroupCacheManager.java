/*
 * Fetches group and discussion details off the main thread and hands each result to the callback
 * registered for it. loadGroup and loadDiscussion record the callback in mCallbackMap and queue a
 * GroupItem. A single GetGroupTask thread drains the queue, fetches each item over the network and
 * stores it through the DAOs. It then posts the result to a main-thread handler, which removes the
 * map entry and calls the callback. The worker exits once the queue is empty, and the next request
 * starts a fresh thread, so at most one worker is meant to drain the queue at a time.
 */
package com.nd.android.u.contact.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.cache.ProfileGroupCallback;
import com.nd.android.u.contact.com.OapDiscussionCom;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupCacheManager {
    private static final String TAG = "GroupCacheManager";

    /**
     * Bundle keys for the message from the worker to the handler; the group-type key stays private
     * because only this class writes and reads it.
     */
    public static final String EXTRA_USER_GID = "extra_user_fid";
    public static final String EXTRA_GROUP = "extra_user";
    private static final String EXTRA_GROUPTYPE = "extra_grouptype";

    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static GroupCacheManager instance = new GroupCacheManager();

    public static GroupCacheManager getInstance() {
        return instance;
    }

    private GroupCacheManager(){
    }

    /**
     * Bounded to 50 pending items; once full, put blocks the calling thread until the worker takes
     * an item.
     */
    private BlockingQueue<GroupItem> mGroupList = new ArrayBlockingQueue<GroupItem>(50);
    /**
     * Keyed by gid and type; an entry also marks a request as pending, and the handler removes it
     * when the result is posted.
     */
    private HashMap<GroupItem, ProfileGroupCallback> mCallbackMap = new HashMap<GroupItem,ProfileGroupCallback>();

    /**
     * Replaced by a new instance once it has terminated, since a finished Thread cannot be started
     * again.
     */
    private GetGroupTask mTask = new GetGroupTask();

    /**
     * Requests a normal group (type 0); while a request for the same gid and type is pending, the
     * call is ignored and the first callback stays registered.
     */
    public void loadGroup(long gid, ProfileGroupCallback cb) {
        GroupItem item = new GroupItem(gid, 0);
        if(!mCallbackMap.containsKey(item)) {
            mCallbackMap.put(item, cb);

            doGetGroup(item);
        }
    }
    /**
     * Same as loadGroup but with type 3, which sends the worker down its discussion branch.
     */
    public void loadDiscussion(long gid, ProfileGroupCallback cb) {
        GroupItem item = new GroupItem(gid, 3);
        if(!mCallbackMap.containsKey(item)) {
            mCallbackMap.put(item, cb);
            doGetGroup(item);
        }
    }


    /**
     * The contains check uses GroupItem.equals, so an item with the same gid and type is never
     * queued twice.
     */
    private void putGroup(GroupItem gi) throws InterruptedException{
        if (mGroupList != null && !mGroupList.contains(gi)) {
            mGroupList.put(gi);
        }
    }

    /**
     * Queues the item and then makes sure a worker is running: a NEW thread is started, a
     * TERMINATED one is replaced and started, and a running one will pick the item up from the
     * queue.
     */
    private void doGetGroup (GroupItem gi) {
        if(gi != null) {
            try {
                putGroup(gi);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Thread.State state = mTask.getState();
        // start throws IllegalThreadStateException, a RuntimeException, if the thread has already
        // been started; the catch only logs it.
        try {
            if (Thread.State.NEW == state) {
                mTask.start();
            } else if (Thread.State.TERMINATED == state) {
                mTask = new GetGroupTask() ;
                mTask.start();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Worker thread that polls the shared queue, fetches each item, stores it and posts the
     * outcome to the handler.
     */
    private class GetGroupTask extends Thread {
        /**
         * Poll wait in milliseconds, so an idle worker notices an empty queue almost at once.
         */
        private static final int TIMEOUT = 5;
        /**
         * Per-thread stop flag, set only in the finally block below; volatile so the loop reads
         * the latest value.
         */
        private volatile boolean mTaskTerminated = false;
        /**
         * Reused across loop passes; group is reset for each item so a failed fetch posts null and
         * not the previous group.
         */
        OapGroup group = null;
        GroupItem groupItem;
        long gid;

        @Override
        public void run() {
            while (!mTaskTerminated) {
                try {
                    // Returns null if nothing arrives within TIMEOUT, in which case nothing is
                    // posted and the finally block decides whether to stop.
                    groupItem = mGroupList.poll(TIMEOUT, TimeUnit.MILLISECONDS) ;
                    if(groupItem != null) {
                        gid = groupItem.gid;
                        group = null;
                        // Type 0 is a normal group; every other type, such as 3 from
                        // loadDiscussion, takes the discussion branch.
                        if(groupItem.type == 0 ){
                            try {
                                JSONObject json = ContactOapComFactory.getInstance().getOapGroupCom().getSupportGroupInfo(gid);
                                group = new OapGroup(json);
                                // With no logged-in uid (0), continue skips storing and posting;
                                // the finally block still runs.
                                if (ApplicationVariable.INSTANCE.getCurrentUser().getUid() == 0 ) {
                                    continue;
                                }
                                group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                                //获取到群并且存入DB
                                ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(group);
                            } catch (HttpAuthException e) {
                                //获取不到，可能不是你所在的群，则需要去使用search去查找，然后存入DB
                                try {
                                    // Fallback when direct lookup is refused: searches by the gid
                                    // as text and uses the first entry of the "groups" array in
                                    // the reply.
                                    JSONObject searchJson = ContactOapComFactory.getInstance().getOapGroupCom().search(gid + "", 0, null, 0, 1);
                                    if (searchJson != null) {
                                        JSONArray jsonarray = JSONObjecthelper.getJSONArray(searchJson, "groups");
                                        if (jsonarray != null && jsonarray.length() > 0) {
                                            JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonarray, 0);
                                            group = new OapGroup(jsonTemp);
                                            if (ApplicationVariable.INSTANCE.getCurrentUser().getUid() == 0 ) {
                                                continue;
                                            }
                                            group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                                            ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(group);
                                        }
                                    }
                                } catch (HttpException e1) {
                                    e1.printStackTrace();
                                }

                            } catch (HttpException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Discussion branch: loads the discussion itself and its member list,
                            // and stores each member relation in the DB.
                            try {

                                OapDiscussionCom oapDiscussionCom = new OapDiscussionCom();
                                group = oapDiscussionCom.getDiscussionInfo(gid);
                                // The members are attached to the group object before it is
                                // posted, so the callback receives them with it.
                                ArrayList<OapGroupRelation> list = oapDiscussionCom.getDiscussionMemberList(gid);
                                group.setGMemberList(list);
                                if (list != null) {
                                    for (OapGroupRelation ogr : list) {
                                        ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
                                    }
                                }
                            } catch (HttpException e) {
                                e.printStackTrace();
                            }
                        }

                        // Posted even when a fetch failed; group is then null, and the handler
                        // clears the entry without running the callback.
                        Message msg = handler.obtainMessage();
                        // The Bundle carries gid, type and group so the handler can rebuild the
                        // same GroupItem key on the main thread.
                        Bundle bundle = msg.getData();
                        bundle.putLong(EXTRA_USER_GID, gid);
                        bundle.putInt(EXTRA_GROUPTYPE, groupItem.type);
                        bundle.putSerializable(EXTRA_GROUP, group);
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // The loop ends once the queue is empty after a pass; for example, with one
                    // queued item, poll takes it, size becomes 0, the result is posted and the
                    // thread exits, so the next doGetGroup finds it TERMINATED and starts a new
                    // one.
                    if(mGroupList.size() <= 0) {

                        mTaskTerminated = true;
                    }
                }
            }
        }
    };

    /**
     * Bound to the main thread, so callbacks run there and the callback map is changed from that
     * thread, whichever thread (the message server's receive thread, say) first loads this class.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        // Rebuilds the key from gid and type, so the entry is found through GroupItem.equals and
        // hashCode.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            long gid = bundle.getLong(EXTRA_USER_GID);
            int grouptype = bundle.getInt(EXTRA_GROUPTYPE);
            OapGroup group = (OapGroup) bundle.getSerializable(EXTRA_GROUP);
            GroupItem groupItem = new GroupItem(gid, grouptype);
            ProfileGroupCallback callback = mCallbackMap.get(groupItem);
            // Removed even when the group is null, so a later load for the same gid queues a fresh
            // request.
            mCallbackMap.remove(groupItem);
            if(group != null) {
                if (null != callback)
                    callback.refresh(group);
            }
        }
    };

    /**
     * Queue and map key identifying a request by gid together with its type (0 group, 3
     * discussion).
     */
    class GroupItem {
        long gid;
        int type;
        public GroupItem(long _gid, int _type) {
            gid = _gid;
            type = _type;
        }
        /**
         * Equal only when both gid and type match; for any other object it falls back to identity
         * comparison.
         */
        @Override
        public boolean equals(Object o) {
            boolean res = false;
            if( o instanceof GroupItem ){
                GroupItem gn = (GroupItem) o;
                res = (gn.gid == gid && gn.type == type);
            }else{
                res = super.equals(o);
            }
            return res;
        }

        /**
         * Hashes by type alone, which stays consistent with equals because equal items always
         * share a type.
         */
        @Override
        public int hashCode() {
            return type;
        }
    }
}
