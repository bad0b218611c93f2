/*
 * Holds one friend entry for a selection list: uid, name, a relationship value and a selection
 * flag, each read and written through a plain getter and setter pair.
 */
package com.nd.android.u.cloud.activity.welcome;

/** 选择好友信息类 */
public class FriendInfo {

    /**
     * Starts unselected until setIsSelect changes it.
     */
    private boolean mIsSelect = false;
    private String mName;
    private int mRelationship;
    private long mUid;

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.mIsSelect = isSelect;
    }

    public long getUid() {
        return mUid;
    }

    public void setUid(long uid) {
        this.mUid = uid;
    }

    public int getRelationship() {
        return mRelationship;
    }

    public void setRelationship(int relationship) {
        this.mRelationship = relationship;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
