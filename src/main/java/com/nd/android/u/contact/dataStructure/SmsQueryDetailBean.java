/*
 * Holds the delivery detail for one recipient of a queried SMS, parsed from JSON through
 * JSONObjecthelper. initValueByJson fills phone, uid, username, status, time2 and errorcode, and
 * marks the record as read. msmsid and mselfuid are not in the JSON; they are set only through
 * their setters. toString joins smsid, selfuid, username, phone, uid and status into one
 * space-separated line for logs. time2, errorcode and isRead are not included in it.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class SmsQueryDetailBean {

    private String mphone;
    private long muid;
    private String musername;
    private int mstatus;
    private String mtime2;
    /**
     * Set to 1 on every parse. setIsRead can change it afterwards.
     */
    private int misRead;
    private int merrorcode;
    /**
     * Filled only by setSmsid; the parser leaves it untouched, so it prints as null until set.
     */
    private String msmsid;
    /**
     * Filled only by setSelfuid; defaults to 0.
     */
    private long mselfuid;

    @Override
    public final String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(" smsid=" + msmsid);
        strbuf.append(" selfuid=" + mselfuid);
        strbuf.append(" username=" + musername);
        strbuf.append(" phone=" + mphone);
        strbuf.append(" uid=" + muid);
        strbuf.append(" status=" + mstatus);
        return strbuf.toString();

    }

    public final void initValueByJson(JSONObject json) {
        // Any isRead value set before the parse is overwritten with 1.
        misRead = 1;
        mphone = JSONObjecthelper.getString(json, "phone");
        // uid is read as a long; the other numeric fields are read as ints.
        muid = JSONObjecthelper.getLong(json, "uid");
        musername = JSONObjecthelper.getString(json, "username");
        mstatus = JSONObjecthelper.getInt(json, "status");
        mtime2 = JSONObjecthelper.getString(json, "time2");
        merrorcode = JSONObjecthelper.getInt(json, "errorcode");
    }

    public final String getPhone() {
        return mphone;
    }

    public final void setPhone(String phone) {
        this.mphone = phone;
    }

    public final long getUid() {
        return muid;
    }

    public final void setUid(long uid) {
        this.muid = uid;
    }

    public final String getUsername() {
        return musername;
    }

    public final void setUsername(String username) {
        this.musername = username;
    }

    public final int getStatus() {
        return mstatus;
    }

    public final void setStatus(int status) {
        this.mstatus = status;
    }

    public final int getErrorcode() {
        return merrorcode;
    }

    public final void setErrorcode(int errorcode) {
        this.merrorcode = errorcode;
    }

    public final String getTime2() {
        return mtime2;
    }

    public final void setTime2(String time2) {
        this.mtime2 = time2;
    }

    public final long getSelfuid() {
        return mselfuid;
    }

    public final void setSelfuid(long selfuid) {
        this.mselfuid = selfuid;
    }

    public final String getSmsid() {
        return msmsid;
    }

    public final void setSmsid(String smsid) {
        this.msmsid = smsid;
    }

    public final int getIsRead() {
        return misRead;
    }

    public final void setIsRead(int isRead) {
        this.misRead = isRead;
    }

}
