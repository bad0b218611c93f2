/*
 * Fills a photo-album comment from a JSON object. The two parsers differ in how they read
 * "dateline": one reformats a digit string, and the other converts epoch seconds. The second also
 * fills a missing nickname from the locally stored user or the numeric uid.
 */
package com.nd.album.bean;

import android.text.TextUtils;

import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.cloud.bean.OapUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 相册评论结构
 */
public class Comment {
    public long cid;
    public String content;
    public String dateline;

    public long uid;
    public long uapid;

    public String userName;

    public long pid;

    public void parseJson(JSONObject jsonObject) {
        cid = jsonObject.optLong("cid");
        // Both uapid and uid are read from the same "uid" key.
        uapid = jsonObject.optLong("uid");
        pid = jsonObject.optLong("pid");

        content = jsonObject.optString("content");
        String d = jsonObject.optString("dateline");
        // Only strings of at least 12 characters are reformatted. A digit string yyyyMMddHHmm
        // becomes "yyyy-MM-dd HH:mm", and anything after the twelfth character is dropped. Shorter
        // values leave dateline unchanged.
        if (d.length() > 11) {
            dateline = new StringBuilder(d.substring(0, 4)).append("-").append(d.substring(4, 6)).append("-")
                    .append(d.substring(6, 8)).append(" ").append(d.substring(8, 10)).append(":")
                    .append(d.substring(10, 12)).toString();
        }

        uid = jsonObject.optLong("uid");
        userName = jsonObject.optString("nickname");
    }

    public void parseJsonDateline(JSONObject jsonObject) {
        cid = jsonObject.optLong("cid");
        uapid = jsonObject.optLong("uid");
        pid = jsonObject.optLong("pid");

        content = jsonObject.optString("content");
        // The value is epoch seconds, times 1000 for milliseconds, formatted in the device's
        // default time zone. A missing key gives 0, which formats as the epoch.
        dateline = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(jsonObject.optLong("dateline") * 1000));

        uid = jsonObject.optLong("uid");
        userName = jsonObject.optString("nickname");

        // Name fallback order: JSON nickname, then the locally cached user's name, then the uid as
        // text.
        if (TextUtils.isEmpty(userName)) {
            OapUser oapuser = AlbumCallOtherModel.getOapUserLocal(uid);
            if (oapuser != null) {
                userName = oapuser.getUserName();
            }
            if (TextUtils.isEmpty(userName))
                userName = String.valueOf(uid);
        }

    }
}
