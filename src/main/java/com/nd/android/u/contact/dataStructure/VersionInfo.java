/*
 * Carries three version numbers, for colleagues, classes and inter-organization groups, plus a
 * list of Skeleton entries. It has plain getters and setters and a toString that prints every
 * field for logs.
 */
package com.nd.android.u.contact.dataStructure;

import java.util.List;

/**
 * 
 *  功能：版本信息实体
 *  
 */
public class VersionInfo {

    // 同事版本号
    private int userver;
    // 班级版本号
    private int classver;
    // 互通群版本号
    private int orgver;
    /**
     * null until setSkeletons is called. setSkeletons stores the list it is given, and toString
     * then prints it through the list's own toString.
     */
    private List<Skeleton> skeletons;

    public List<Skeleton> getSkeletons() {
        return skeletons;
    }

    public void setSkeletons(List<Skeleton> skeletons) {
        this.skeletons = skeletons;
    }

    public int getUserver() {
        return userver;
    }

    public void setUserver(int userver) {
        this.userver = userver;
    }

    public int getClassver() {
        return classver;
    }

    public void setClassver(int classver) {
        this.classver = classver;
    }

    public int getOrgver() {
        return orgver;
    }

    public void setOrgver(int orgver) {
        this.orgver = orgver;
    }

    @Override
    public String toString() {
        // A null skeletons list appears as "null" in this text.
        return "VersionInfo [userver=" + userver + ", classver=" + classver + ", orgver=" + orgver
                + ", skeletons=" + skeletons + "]";
    }

}
