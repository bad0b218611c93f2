/*
 * Holds one friend group: its id and name from the "tagid" and "tagname" JSON keys, the owning
 * uid, and a list of friend ids. The id list is created on demand by getFidList, addFid and
 * addFids, while getChildSize and clearChild leave a null list alone. Two groups are equal when
 * uid and fgid match; hashCode uses only fgid, so equal groups always share a hash.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友分组
 */
public class OapFriendGroup {
    /**
     * 好友分组ID
     */
    public static final int MYFRIENDGROUPID = 0;
    /**
     * Fixed negative group ids, apart from MYFRIENDGROUPID (0) and from the tag ids read from
     * JSON.
     */
    public static final int ONLINEGROUPGID = -1;
    public static final int RECENTGROUPGID = -2;
    private long uid;
    /**
     * 标签id
     */
    private int fgid;
    /**
     * 标签名称
     */
    private String name;

    /**
     * 自定义分组的fid
     */
    private List<Long> fidList;

    public OapFriendGroup(){}

    /**
     * uid is left at 0 here; use the two-argument JSON constructor or setUid to set it.
     */
    public OapFriendGroup(JSONObject myjson){
        fgid=JSONObjecthelper.getInt(myjson, "tagid");
        name=JSONObjecthelper.getString(myjson, "tagname");
    }

    public OapFriendGroup(long uid, int fgid, String name) {
        this.uid = uid;
        this.fgid = fgid;
        this.name = name;
    }

   public OapFriendGroup(long uid, JSONObject myjson) {
        this.uid = uid;
        fgid=JSONObjecthelper.getInt(myjson, "tagid");
        name=JSONObjecthelper.getString(myjson, "tagname");
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getFgid(){
        return fgid;
    }
    public void setFgid(int tagid){
        fgid = tagid;
    }

    public String getName(){
        return name;
    }

    /**
     * 获得好友Id列表
     */
    public List<Long> getFidList() {
        // Because the list is created here when missing, this never returns null, and callers may
        // add to the returned list directly.
        if(fidList == null){
            fidList = new ArrayList<Long>();
        }
        return fidList;
    }


    /**
     * Reports 0 without creating the list when none exists yet.
     */
    public int  getChildSize(){
        return fidList == null ? 0 : fidList.size();
    }

    /**
     * @param list
     */
    public void setFriendList(List<OapUser> list){
        // A null list is ignored. Each user's fid is appended to the ids already held, with no
        // duplicate check; call clearChild first to replace the contents.
        if(list == null){
            return;
        }
        for (OapUser oapUser : list) {
            addFid(oapUser.getFid());
        }
    }

    public void clearChild(){
        if(fidList != null){
            fidList.clear();
        }
    }

    /**
     * 添加好友Id
     * @param fid
     */
    public void addFid(long fid) {
        if(fidList == null){
            fidList = new ArrayList<Long>();
        }
        fidList.add(fid);
    }


    /**
     * fids must not be null, since addAll is called on it directly.
     */
    public void addFids(List<Long> fids){
        if(fidList == null){
            fidList = new ArrayList<Long>();
        }
        fidList.addAll(fids);
    }


    public void setName(String tagname){
        name = tagname;
    }


    @Override
    public boolean equals(Object o) {
    	// The name is not compared, so a renamed group with the same uid and fgid is still equal.
    	if(o instanceof OapFriendGroup ){
    		OapFriendGroup friend = (OapFriendGroup) o;
    		if(friend.getUid() == getUid() && friend.getFgid() == getFgid() ){
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    public int hashCode() {
    	return fgid;
    }
}
