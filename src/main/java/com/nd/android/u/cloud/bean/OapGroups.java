/*
 * Holds one named section of groups for a grouped list, with a section type code and a list of
 * OapGroup. A type of -1 marks a section with no usable list: its size is 0 and the list getters
 * return null. The init methods store the given list by reference and set the section type; all of
 * them except initDepartGroup also overwrite each group's groupType. equals and hashCode use only
 * the type, so two sections of the same type are equal whatever their names or contents.
 */
package com.nd.android.u.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class OapGroups {

    /**
     * 一般群组类型为0
     * 部门群组类型为1
     * 讨论组群组类型为2
     * 俱乐部群组类型为3
     */
    public final static int NORMALGROUPINDEX = 0;
    public final static int DEPARTGROUPINDEX = 1;
    public final static int DISCUSSIONINDEX = 2;
    public final static int CLUBINDEX = 3;
    

    private int type;

    private String groupsName;

    private List<OapGroup> oapGroupList;

    /**
     * The list stays null until getOapGroupList, addOapGroups, setOapGroupList or an init method
     * supplies one.
     */
    public OapGroups(int type, String groupsName){
        this.type = type;
        this.groupsName = groupsName;
    }
    
    public String getGroupsName() {
        return groupsName;
    }
    
    public int getGroupListSize(){
        return (type == -1 || oapGroupList == null) ? 0 : oapGroupList.size();
    }

    /**
     * Returns null when type is -1; otherwise it creates the list if needed, so the result is
     * never null.
     */
    public List<OapGroup> getOapGroupList() {
        if(type == -1){
            return null;
        }
        if(oapGroupList == null){
            oapGroupList = new ArrayList<OapGroup>();
        }
        return oapGroupList;
    }

    public OapGroup getChildOapGroup(int index){
        if(type == -1 || oapGroupList == null){
            return null;
        }
        // An index out of range throws from List.get; getGroup returns null for too large an index
        // instead.
        return oapGroupList.get(index);
    }

    /**
     * Replaces the current contents rather than adding to them, copying the items into this
     * section's own list. A null argument leaves the list unchanged.
     */
    public void addOapGroups(List<OapGroup> addOapGroupList){
        if(addOapGroupList != null){
            if(oapGroupList == null){
                oapGroupList = new ArrayList<OapGroup>();
            }else{
                oapGroupList.clear();
            }
            for (OapGroup oapGroups : addOapGroupList) {
                oapGroupList.add(oapGroups);
            }
        }
    }

    public void setGroupsName(String name) {
        this.groupsName = name;
    }
    public void setOapGroupList(List<OapGroup> oapGroupslist) {
        this.oapGroupList = oapGroupslist;
    }
    public OapGroup getGroup(int position) {
        // Only positions at or past the end return null; a negative position still reaches get and
        // throws.
        if(type == -1 || oapGroupList == null || oapGroupList.size() <= position){
            return null;
        }
        return oapGroupList.get(position);
    }

    //初始化一般群聊
    public void initNormalGroup(List<OapGroup> oapGroupslist) {
        // The list must not be null; every group in it is tagged as a normal group and the section
        // type becomes 0.
        for (OapGroup group : oapGroupslist) {
            group.setGroupType(OapGroup.NORMALGROUP);
        }
        this.oapGroupList = oapGroupslist;
        type = 0;
    }
    //初始化讨论组群聊
    public void initDiscussionGroup(List<OapGroup> oapGroupslist) {
        for (OapGroup group : oapGroupslist) {
            group.setGroupType(OapGroup.DISCUSSIONGROUP);
        }
        this.oapGroupList = oapGroupslist;
        // The section type becomes 3, the value of OapGroup.DISCUSSIONGROUP.
        type = OapGroup.DISCUSSIONGROUP;
    }
    //初始化部门群聊
    public void initDepartGroup(List<OapGroup> oapGroupslist) {
        // The groups keep their existing groupType; only the section type is set, to 1.
        this.oapGroupList = oapGroupslist;
        type= DEPARTGROUPINDEX;
    }

    //初始化俱乐部
    public void initClubGroup(List<OapGroup> oapGroupslist) {
        for (OapGroup group : oapGroupslist) {
            group.setGroupType(OapGroup.CLUBGROUP);
        }
        this.oapGroupList = oapGroupslist;
        // The section type becomes 4, the value of OapGroup.CLUBGROUP.
        type= OapGroup.CLUBGROUP;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof OapGroups ){
            OapGroups groups = (OapGroups) o;
            if(groups.type == type ){
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return type;
    }
}
