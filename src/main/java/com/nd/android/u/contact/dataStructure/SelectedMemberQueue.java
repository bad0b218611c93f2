/*
 * Keeps one shared selection of user ids for adding people to a discussion group, next to the list
 * of people who are already members. Callers supply the current members with setUsers, call
 * setMode to set the selection limit, and then change the selection through toggle or addUid and
 * removeUid. Ids that are already members are refused with a toast. toggle also refuses new ids
 * once the limit is reached. Each change made by toggle is reported to an optional Handler:
 * message 50 for an added id and message 51 for a removed id, with the uid in obj. Because the
 * instance lives for the whole process, init must clear it before each new selection.
 */
package com.nd.android.u.contact.dataStructure;

import android.os.Handler;
import android.os.Message;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：选中用户的队列
 * 
 */
public final class SelectedMemberQueue {

    /**
     * Created lazily by getInstance and shared by every caller, so a selection left from an
     * earlier screen stays until init is called.
     */
    private static SelectedMemberQueue instance = null;

    /**
     * 普通模式下最大成员数
     */
    public static final int DEFAULT_MAX = 20;

    /**
     * 设置最大成员数，群创建模式下是19（20减去自己）， 讨论组邀请成员时是 20 - 讨论组已有成员数量
     */
    private int max_num = DEFAULT_MAX - 1;

    /**
     * Selected uids. addUid and toggle check contains before adding, so an id appears at most
     * once.
     */
    private ArrayList<Long> list = new ArrayList<Long>();

    /**
     * Uids already in the group, matched through getFid. setMode(false) reads its size, so call
     * setUsers before setMode.
     */
    private List<OapGroupRelation> users = new ArrayList<OapGroupRelation>();

    private SelectedMemberQueue() {

    }

    public int getMax_num() {
        return max_num;
    }

    public static SelectedMemberQueue getInstance() {
        if (instance == null) {
            instance = new SelectedMemberQueue();
        }
        return instance;
    }

    /**
     * 设置模式,true为创建讨论组模式，false为讨论组已存在，再邀请成员模式
     * 
     * @param isCreate
     */
    public void setMode(boolean isCreate) {
        if (isCreate) {
            max_num = 19;// 在成员最大数量里，把当前创建组的人排除（讨论组最大数为20）
        } else {
            // The limit is 20 minus the existing members; for example, 5 members leave room for 15
            // selections. users must be non-null here.
            max_num = 20 - users.size();
        }
    }

    /**
     * 初始化成员队列
     */
    public void init() {
        // These null checks matter only for users, which setUsers can replace with null.
        if (list != null) {
            list.clear();
        }
        if (users != null) {
            users.clear();
        }
    }

    public boolean isContians(long uid) {
        return list.contains(uid);
    }

    /**
     * 添加用户到队列 加入成功，返回true; 用户已存在，或发生其他错误，返回false;
     * @param uid
     * @return
     */
    public boolean addUid(long uid) {
        // addUid checks membership only and does not compare against max_num; toggle is the method
        // that enforces the limit.
        if (hasMember(uid)) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext,
                    R.string.member_exit_already);
            return false;
        }
        if (!list.contains(uid)) {
            list.add(uid);
        }
        return true;
    }

    public void removeUid(long uid) {
        if (list.contains(uid)) {
            // A long argument cannot narrow to int, so this call resolves to remove(Object) with a
            // boxed Long and removes by value, not by index.
            list.remove(uid);
        }
    }

    public ArrayList<Long> getList() {
        return list;
    }

    /**
     * 对选中人数发生变化的消息处理
     * 
     * @param uid
     * @return 如果返回false则可以正常添加人员
     */
    public boolean toggle(long uid, Handler pHandler) {
        // An id that is already selected is always removed, before the membership and limit
        // checks, so deselecting works even when the list is full.
        if (list.contains(uid)) {
            list.remove(uid);
            if (pHandler != null) {
                // Message 51 means the id was removed; obj carries the boxed uid.
                Message msg = pHandler.obtainMessage(51);
                msg.obj = uid;
                pHandler.sendMessage(msg);
            }
            return false;
        }

        if (hasMember(uid)) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext,
                    R.string.member_exit_already);
            // Returning true tells the caller the id was refused. Returning false means it was
            // removed or added.
            return true;
        }

        // getInstance().getList() is this same list, so memberCount is simply list.size().
        int memberCount = getInstance().getList().size();
        // With max_num 19 and 19 ids selected, the 20th id is refused. The toast always shows
        // DEFAULT_MAX, whatever max_num is.
        if (memberCount >= max_num) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext,
                    ApplicationVariable.INSTANCE.applicationContext.getString(
                            R.string.discussion_member_limit, DEFAULT_MAX));
            return true;
        }

        list.add(uid);
        if (pHandler != null) {
            // Message 50 means the id was added.
            Message msg = pHandler.obtainMessage(50);
            msg.obj = uid;
            pHandler.sendMessage(msg);
        }
        return false;
    }

    public List<OapGroupRelation> getUsers() {
        return users;
    }

    public void setUsers(List<OapGroupRelation> _users) {
        // Stores the caller's list as it is, so later changes to that list show up in hasMember
        // and setMode.
        this.users = _users;
    }

    /**
     * 判断用户是否已经是该分组中的成员
     * 
     * @param uid
     * @return
     */
    public boolean hasMember(long uid) {
        // Null users, which setUsers can set, means no one counts as an existing member.
        if (users == null) {
            return false;
        }
        for (OapGroupRelation ogr : users) {
            if (ogr.getFid() == uid) {
                // 该人员已存在组内
                return true;
            }
        }
        return false;
    }

}
