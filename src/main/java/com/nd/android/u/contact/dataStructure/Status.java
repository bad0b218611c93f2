/*
 * Pairs an online-status id with an image id and a description text. All three are set in the
 * constructor and can be changed later through setters.
 */
package com.nd.android.u.contact.dataStructure;

/**
 * 在线状态
 * 
 * 
 */
public class Status {

    private int mstatusId;
    /**
     * Stored as given and returned by getImgId; nothing here checks or resolves it.
     */
    private int mimgId;
    private String mdesc;

    public Status(int statusId, int imgId, String desc) {
        super();
        this.mstatusId = statusId;
        this.mimgId = imgId;
        this.mdesc = desc;
    }

    public final int getImgId() {
        return mimgId;
    }

    public final void setImgId(int imgId) {
        this.mimgId = imgId;
    }

    public final int getStatusId() {
        return mstatusId;
    }

    public final void setStatusId(int statusId) {
        this.mstatusId = statusId;
    }

    public final String getDesc() {
        return mdesc;
    }

    public final void setDesc(String desc) {
        this.mdesc = desc;
    }

}
