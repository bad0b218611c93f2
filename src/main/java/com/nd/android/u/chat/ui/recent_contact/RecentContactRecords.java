/*
 * Holds the recent-conversation list in memory for the single INSTANCE and mirrors each change
 * into RecentContactRecordTable. The set is a TreeSet wrapped by
 * Collections.synchronizedSortedSet, so its order comes from RecentContactItem's comparison. Every
 * loop over it runs inside synchronized (mRecentContactSet), as that wrapper requires for
 * iteration. Lookups match message type first, then equals. An update removes the stored entry and
 * adds the new object so the TreeSet places it again by its current values. Database calls run
 * after the lock is released.
 */
package com.nd.android.u.chat.ui.recent_contact;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.db.table.RecentContactRecordTable;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public enum  RecentContactRecords {
    /**
     * The argument is the row limit loadFromDB uses when the enum is first initialized.
     */
    INSTANCE(50);

    /**
     * Items that compare as equal are kept only once. Single calls are atomic through the wrapper,
     * but iteration needs an explicit lock on this set.
     */
    private SortedSet<RecentContactItem> mRecentContactSet = Collections.synchronizedSortedSet(new TreeSet<RecentContactItem>());
    public final static String UNREAD_COUNT_CHANGED = "unread_count_changed";
    RecentContactRecords(int maxRecentContactCnt){
        loadFromDB(maxRecentContactCnt);
    }

    /**
     * When getOapUid() is 0 the set is emptied without querying the table. Otherwise up to
     * maxRecentContactCnt rows replace the current contents.
     */
    public void loadFromDB(int maxRecentContactCnt){
        List<RecentContactItem> list;
        if(ApplicationVariable.INSTANCE.getOapUid() == 0){
            list = new ArrayList<>(0);
        } else {
            list = RecentContactRecordTable.query(maxRecentContactCnt);
        }
        setList(list);
    }

    /**
     * The argument replaces the stored match and inherits its unread count, plus one when
     * bFromOther is set. If the argument's time is no later than the stored one and its identity
     * differs, it is dropped with no database write. A new item starts at 1 unread when bFromOther
     * is set, else at 0. Example: stored unread 3, from another party, gives 4.
     */
    public void updateList(RecentContactItem recentContactItem, boolean bFromOther, int maxRecentContactCnt){
        if(recentContactItem.isObjectValid()) {
            RecentContactItem itemNeedDB = null;
            RecentContactItem.MessageType messageType = recentContactItem.getMessageType();
            boolean find = false;
            synchronized (mRecentContactSet) {
                boolean needRemove2Head = false;
                Iterator<RecentContactItem> it = mRecentContactSet.iterator();
                while (it.hasNext()) {
                    RecentContactItem recentContact = it.next();
                    if (messageType == recentContact.getMessageType()) {
                        if (recentContactItem.equals(recentContact)){
                            if(recentContactItem.getLastContactTime() <= recentContact.getLastContactTime()
                            && !recentContactItem.getIdentity().equals(recentContact.getIdentity()))
                            {
                                return;
                            }
                            int unreadCount = recentContact.getUnreadCount();
                            if(bFromOther) {
                                unreadCount++;
                            }
                            recentContactItem.setUnreadCount(unreadCount);
                            // The old entry is removed before the add so the TreeSet positions the
                            // new object by its own values.
                            it.remove();
                            needRemove2Head = true;
                            find = true;
							itemNeedDB = recentContactItem;
                            break;
                        }
                    }
                }
                if(needRemove2Head) {
                    mRecentContactSet.add(recentContactItem);
                }
                if(!find) {
                    int unreadCount = bFromOther?1:0;
                    recentContactItem.setUnreadCount(unreadCount);
                    itemNeedDB = recentContactItem;
                    mRecentContactSet.add(recentContactItem);
                }

                if(!mRecentContactSet.isEmpty()) {
                    // Drops entries from the end of the sort order until the size is at most the
                    // cap. Example: 52 entries with a cap of 50 runs for i=52 and i=51 and removes
                    // two. Only memory is trimmed; the table keeps those rows.
                    for (int i = mRecentContactSet.size(); i > maxRecentContactCnt; --i) {
                        RecentContactItem _recentContactRecord = mRecentContactSet.last();
                        mRecentContactSet.remove(_recentContactRecord);
                    }
                }
            }

            if(itemNeedDB!=null) {
                RecentContactRecordTable.replace(itemNeedDB);
            }
        }else{
            Log.e("RecentContactRecords", "updateList："+recentContactItem.toString());
        }
    }

    public boolean isEmpty(){
        return mRecentContactSet.isEmpty();
    }

    /**
     * The loop runs under the lock so no update can change the set mid-loop.
     */
    public int getAllUnreadMsgCount(){
        synchronized (mRecentContactSet) {
            int ret = 0;
            for (RecentContactItem recentContactItem1 : mRecentContactSet) {
                ret += recentContactItem1.getUnreadCount();
            }
            return ret;
        }
    }

    /**
     * Zeroes the first stored entry equal to the argument, without comparing message type. The
     * argument, not the stored entry, is passed to the table. Nothing is written when no entry
     * matches.
     */
    public void clearUnreadCount(RecentContactItem recentContactItem){
        ArrayList<RecentContactItem> list = new ArrayList();
        synchronized (mRecentContactSet) {
            for (RecentContactItem item : mRecentContactSet) {
                if (recentContactItem.equals(item)) {
                    item.setUnreadCount(0);
                    list.add(recentContactItem);
                    break;
                }
            }
        }
        if(!list.isEmpty()) {
            RecentContactRecordTable.clearUnreadCount(list);
        }
    }

    /**
     * Updates the state of the first entry whose last message id equals msgSeq. The table is
     * updated whether or not any entry matched.
     */
    public void msgStateChanged(String msgSeq, int state){
        synchronized (mRecentContactSet) {
            for (RecentContactItem item : mRecentContactSet) {
                if(item.getLastMsgId().equals(msgSeq)) {
                    item.setLastMsgState(RecentContactItem.MessageState.value2State(state));
                    break;
                }
            }
        }
        RecentContactRecordTable.updateMsgState(msgSeq, state);
    }

    /**
     * Returns a copy in sort order, taken under the lock, so callers can iterate it without
     * holding the lock.
     */
    public List<RecentContactItem> getList(){
        List<RecentContactItem> list = new ArrayList<>();
        synchronized (mRecentContactSet) {
            list.addAll(mRecentContactSet);
        }
        return list;
    }

    /**
     * Unread counts are not carried over, so replaceItem keeps its own. The table row is replaced
     * even when nothing in memory matched, and in that case nothing is added to the set.
     */
    public void replaceItem(RecentContactItem replaceItem){
        if(replaceItem.isObjectValid()) {
            RecentContactItem.MessageType messageType = replaceItem.getMessageType();
            synchronized (mRecentContactSet) {
                boolean needAddBack = false;
                Iterator<RecentContactItem> it = mRecentContactSet.iterator();
                while (it.hasNext()) {
                    RecentContactItem recentContact = it.next();
                    if (messageType == recentContact.getMessageType()) {
                        if (replaceItem.equals(recentContact)) {
                            it.remove();
                            needAddBack = true;
                            break;
                        }
                    }
                }
                if (needAddBack) {
                    mRecentContactSet.add(replaceItem);
                }
            }
            RecentContactRecordTable.replace(replaceItem);
        }else{
            Log.e("RecentContactRecords", "replaceItem："+replaceItem.toString());
        }
    }

    /**
     * Every entry is zeroed and all of them go to the table in one call. An empty set passes an
     * empty list.
     */
    public void clearAllUnreadFlag() {
        ArrayList<RecentContactItem> list = new ArrayList();
        synchronized (mRecentContactSet) {
            for (RecentContactItem item : mRecentContactSet) {
                item.setUnreadCount(0);
                list.add(item);
            }
        }
        RecentContactRecordTable.clearUnreadCount(list);
    }

    /**
     * Only the first match is removed, and that stored instance is deleted from the table. With no
     * match the table is left alone.
     */
    public void deleteItem(RecentContactItem delRecentContactItem){
        RecentContactItem deleteItem = null;
        RecentContactItem.MessageType messageType = delRecentContactItem.getMessageType();
        synchronized (mRecentContactSet) {
            Iterator<RecentContactItem> iterator = mRecentContactSet.iterator();
            while (iterator.hasNext()) {
                RecentContactItem item = iterator.next();
                if (messageType == item.getMessageType()) {
                    if (delRecentContactItem.equals(item)) {
                        deleteItem = item;
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        if(deleteItem!=null){
            RecentContactRecordTable.delete(deleteItem);
        }
    }

    /**
     * clear() is atomic through the synchronized wrapper, so no explicit block is needed.
     */
    public void deleteAll(){
        mRecentContactSet.clear();
        RecentContactRecordTable.deleteAll();
    }

    public void deleteAllSpecificType(RecentContactItem.MessageType specificType){
        synchronized (mRecentContactSet) {
            Iterator<RecentContactItem> iterator = mRecentContactSet.iterator();
            while (iterator.hasNext()) {
                RecentContactItem recentContactItem = iterator.next();
                if (recentContactItem.getMessageType().equals(specificType)) {
                    iterator.remove();
                }
            }
        }
        RecentContactRecordTable.deleteAllSpecificType(specificType);
    }

    /**
     * Returns the stored instance itself, so changes made through it alter the shared set. Returns
     * null when the key is invalid or nothing matches.
     */
    public RecentContactItem getItem(RecentContactItem recentContactItem){
        if(recentContactItem.isPrimaryKeyValid()){
            RecentContactItem.MessageType messageType = recentContactItem.getMessageType();
            synchronized (mRecentContactSet) {
                for (RecentContactItem item : mRecentContactSet) {
                    if (messageType == item.getMessageType()) {
                        if (item.equals(recentContactItem)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clearing and adding inside one lock keeps readers from seeing a half-filled set.
     */
    public void setList(List<RecentContactItem> list){
        synchronized (mRecentContactSet) {
            mRecentContactSet.clear();
            mRecentContactSet.addAll(list);
        }
    }

}
