/*
 * Holds one department record, either read from a JSON object or filled through setters, and is
 * Serializable so it can be passed or stored as a whole. The JSON constructor fills each scalar
 * field from the key of the same name. Departments form a tree: a parent keeps its child records
 * in subDepartList, which is created on the first addSubDepart call. nodeUsercount and
 * subDepartList are never read from JSON and are only filled by the caller.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class  OapDepart implements Serializable {
    private final static String TAG = "OapDepart";
    private long uid;
    /**
     * 部门id
     */
    private int deptid;
    /**
     * 父部门id
     */
    private int parentid;
    /**
     * 部门名称
     */
    private String deptname;
    /**
     * 负责人uid
     */
    private int manager_uid;
    /**
     * 负责人用户名
     */
    private String manager_username;

    /**
     * 简称
     */
    private String shortname;

    /**
     * 单位id
     */
    private int unitid;

    /**
     * 序号
     */
    private int seq;
    /**
     * 用户人数
     */
    private int usercount;
    /**
     * 更新时间
     */
    private String updatetime;

    /**
     * Read from the "gid" key as a long; the JSON constructor is the only code here that fills it,
     * apart from setGid.
     */
    private long gid;

    /**
     * 下级组织
     */
    private List<OapDepart> subDepartList;

    /**
     * Kept apart from usercount: the JSON constructor never sets it, so it stays 0 until
     * setNodeUsercount is called, and only toString reads it here.
     */
    private int nodeUsercount;
    public int getNodeUsercount() {
        return nodeUsercount;
    }

    public void setNodeUsercount(int nodeUsercount) {
        this.nodeUsercount = nodeUsercount;
    }

    //是否允许加入群组
    private int allow_group;

    public OapDepart(){

    }

    /**
     * subDepartList stays null and nodeUsercount stays 0 after this constructor.
     */
    public OapDepart(JSONObject myjson){
        unitid=JSONObjecthelper.getInt(myjson, "unitid");
        uid=JSONObjecthelper.getLong(myjson, "uid");
        deptid=JSONObjecthelper.getInt(myjson, "deptid");
        parentid=JSONObjecthelper.getInt(myjson, "parentid");
        //父部门id也可能以"parent_id"字段返回
        if(parentid==0) {
            parentid=JSONObjecthelper.getInt(myjson, "parent_id");
        }
        manager_uid=JSONObjecthelper.getInt(myjson, "manager_uid");
        updatetime=JSONObjecthelper.getString(myjson, "updatetime");
        deptname=JSONObjecthelper.getString(myjson, "deptname");
        shortname=JSONObjecthelper.getString(myjson, "shortname");
        manager_username=JSONObjecthelper.getString(myjson, "manager_username");
        seq=JSONObjecthelper.getInt(myjson, "seq");
        usercount=JSONObjecthelper.getInt(myjson, "usercount");
        allow_group=JSONObjecthelper.getInt(myjson, "allow_group");
        gid = JSONObjecthelper.getLong(myjson, "gid");
    }


    public long getGid() {
        return gid;
    }

    public void setGid(long groupid) {
        this.gid = groupid;
    }


    public int getUnitid(){
        return unitid;
    }

    public void setUnitid(int unit_id){
        unitid = unit_id;
    }

    public long getUid(){
        return uid;
    }
    public void setUid(long userid){
        uid=userid;
    }
    public int getDeptid(){
        return deptid;
    }
    public void setDeptid(int dpid){
        deptid=dpid;
    }
    public int getParentid(){
        return parentid;
    }
    public void setParentid(int pid){
        parentid=pid;
    }

    public String getDeptname(){
        return deptname;
    }
    public void setDeptname(String dpName){
        deptname=dpName;
    }

    public String getShortname() {
        return shortname;
    }
    public void setShortname(String shortname) {
        this.shortname = shortname;
    }


    public int getManager_uid(){
        return manager_uid;
    }
    public void setManager_uid(int mUid){
        manager_uid=mUid;
    }

    public void setSubDepartList(List<OapDepart> subDepartList){
        this.subDepartList = subDepartList;
    }

    /**
     * The list is created on first use, so getSubDepartList returns null until a child is added or
     * a list is set. Children are appended with no check for duplicates.
     */
    public void addSubDepart(OapDepart subDepart){

        if(subDepartList == null){
            subDepartList = new ArrayList<OapDepart>();
        }
        subDepartList.add(subDepart);
    }

    /**
     * Can return null; it also returns the live list, so changes by the caller change this
     * department's children.
     */
    public List<OapDepart> getSubDepartList(){
        return subDepartList;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getManager_username() {
        return manager_username;
    }

    /**
     * Holds the "usercount" value from JSON until setUserCount replaces it.
     */
    public int getUserCount() {
        return usercount;
    }

    /**
     * 保存部门下人数
     *
     * @param countUser
     */
    public void setUserCount(int countUser) {
        this.usercount = countUser;
    }

    public void setManager_username(String managerUsername) {
        manager_username = managerUsername;
    }

    /**
     * seq, allow_group, gid and the child list are left out of this text, and manager_uid is
     * printed under the label "manager_id".
     */
    @Override
    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("[oapDepart]");
        strbuf.append(",uid=");
        strbuf.append(uid);
        strbuf.append(",deptid=");
        strbuf.append(deptid);
        strbuf.append(",parentid=");
        strbuf.append(parentid);
        strbuf.append(",deptname=");
        strbuf.append(deptname);
        strbuf.append(",unitid=");
        strbuf.append(unitid);
        strbuf.append(",updatetime=");
        strbuf.append(updatetime);
        strbuf.append(",shortname=");
        strbuf.append(shortname);
        strbuf.append(",manager_id=");
        strbuf.append(manager_uid);
        strbuf.append(",manager_username=");
        strbuf.append(manager_username);
        strbuf.append(",usercount=");
        strbuf.append(usercount);
        strbuf.append(",nodeUsercount=");
        strbuf.append(nodeUsercount);
        return strbuf.toString();
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getAllow_group() {
        return allow_group;
    }

    public void setAllow_group(int allowGroup) {
        allow_group = allowGroup;
    }
}
