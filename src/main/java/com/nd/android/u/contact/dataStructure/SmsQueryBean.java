/*
 * Holds one SMS query record built from server JSON through JSONObjecthelper and read back through
 * getters. initValueByJson fills the receiver fields, body, status and the total, success, failed
 * and reply counts. initValueByReplyJson fills only the body and status and leaves every other
 * field as it was. mtime1 is never set by either parser, only by setTime1.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class SmsQueryBean {

    private int receiver_type;
    /**
     * Filled from the JSON key "name", read as an int.
     */
    private int receiver_admit;
    private String msmsbody;
    private String mtime1;
    private int mstatus;
    private int mtotal;
    private int msuccess;
    private int mfailed;
    private int mreply;

    public final void initValueByReplyJson(JSONObject json) {
        // Only smsbody and status are read. On an object already filled by initValueByJson, the
        // old counters and receiver fields remain.
        msmsbody = JSONObjecthelper.getString(json, "smsbody");
        mstatus = JSONObjecthelper.getInt(json, "status");
    }

    public final void initValueByJson(JSONObject json) {
        receiver_type = JSONObjecthelper.getInt(json, "receiver_type");
        msmsbody = JSONObjecthelper.getString(json, "smsbody");
        // The key is "name" even though the field is receiver_admit; the value is read as an int.
        receiver_admit = JSONObjecthelper.getInt(json, "name");
        mstatus = JSONObjecthelper.getInt(json, "status");
        // total, success, failed and reply are each read separately, and none of them is derived
        // from the others.
        mtotal = JSONObjecthelper.getInt(json, "total");
        msuccess = JSONObjecthelper.getInt(json, "success");
        mfailed = JSONObjecthelper.getInt(json, "failed");
        mreply = JSONObjecthelper.getInt(json, "reply");

    }

    public final int getReceiver_type() {
        return receiver_type;
    }

    public final void setReceiver_type(int receiver_type) {
        this.receiver_type = receiver_type;
    }

    public final int getReceiver_admit() {
        return receiver_admit;
    }

    public final void setReceiver_admit(int receiver_admit) {
        this.receiver_admit = receiver_admit;
    }

    public final String getSmsbody() {
        return msmsbody;
    }

    public final void setSmsbody(String smsbody) {
        this.msmsbody = smsbody;
    }

    /**
     * mtime1 is filled only through setTime1; neither JSON parser writes it.
     */
    public final String getTime1() {
        return mtime1;
    }

    public final void setTime1(String time1) {
        this.mtime1 = time1;
    }

    public final int getStatus() {
        return mstatus;
    }

    public final void setStatus(int status) {
        this.mstatus = status;
    }

    public final int getTotal() {
        return mtotal;
    }

    public final void setTotal(int total) {
        this.mtotal = total;
    }

    public final int getSuccess() {
        return msuccess;
    }

    public final void setSuccess(int success) {
        this.msuccess = success;
    }

    public final int getFailed() {
        return mfailed;
    }

    public final void setFailed(int failed) {
        this.mfailed = failed;
    }

    public final int getReply() {
        return mreply;
    }

    public final void setReply(int reply) {
        this.mreply = reply;
    }

}
