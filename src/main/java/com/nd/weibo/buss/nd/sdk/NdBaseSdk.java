/*
 * Shared helpers for the weibo SDK classes. They build request URLs from slash-separated key/value
 * path segments, append user and session ids as query parameters, and turn an HTTP status plus
 * JSON body into topic or reply objects. Subclasses build a URL with the add*Param methods and
 * perform the request. They then pass the status code and body to a parse*FromResponse method,
 * which uses a type-specific parser on HTTP 200 and otherwise hands the JSON to
 * NdHttpToolkit.parseWeiboErrMsg.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.android.u.Configuration;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.AtReplyInfoListParser;
import com.nd.weibo.buss.nd.parser.json.AtTopicInfoListParser;
import com.nd.weibo.buss.nd.parser.json.ReplyInfoListParser;
import com.nd.weibo.buss.nd.parser.json.ReplyInfoParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoListParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdBaseSdk {
    public static final int PAGE_SIZE = 20 ;
    /**
     * Exclusive upper bound for ids accepted as paging parameters. It is Integer.MAX_VALUE in
     * debug builds, so a debug build drops an id such as 3000000000; other builds use
     * Long.MAX_VALUE.
     */
    public static final long ID_MAX = Configuration.DEBUG ? Integer.MAX_VALUE : Long.MAX_VALUE;
    
    /**
     * Zero and negative ids count as absent, and an id equal to ID_MAX is rejected as well.
     */
    public boolean checkIsValidParam(long id){
        return (id > 0 && id < ID_MAX);
    }
    /**
     * Appends "/id_max/<id>" only for a valid id. For example, 57 adds "/id_max/57" while 0 adds
     * nothing, so passing 0 sends the request with no upper bound; the id_min helper below follows
     * the same rule.
     */
    public void addIdMaxParam(StringBuilder requreUrl, long id_max) {
        if (requreUrl != null) {
            if (checkIsValidParam(id_max)) {
                requreUrl.append("/").append("id_max").append("/").append(id_max);
            }
        }
    }
    public void addIdMinParam(StringBuilder requreUrl, long id_min) {
        if (requreUrl != null) {
            if (checkIsValidParam(id_min)) {
                requreUrl.append("/").append("id_min").append("/").append(id_min);
            }
        }
    }
    /**
     * Unlike the id helpers, this appends the value without any check; a null value becomes the
     * text "null" through StringBuilder.append(Object).
     */
    public void addRequestParam(StringBuilder requreUrl, String key, Object value){
        if (requreUrl != null) {
            requreUrl.append("/").append(key).append("/").append(value);
        }
    }
    
    protected TopicInfo parseTopicInfoFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        TopicInfo result = null;
        // The body is parsed before the status check, so a body that is not JSON throws
        // JSONException even for an error status.
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            TopicInfoParser parser = new TopicInfoParser();
            result = parser.parse(jObj);
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        // Stays null on a non-200 status unless parseWeiboErrMsg throws.
        return result;
    }
    
    protected TopicInfoList parseTopicInfoListFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        TopicInfoList result = null;
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            JSONArray resultArray = jObj.optJSONArray("topics");
            // A missing or empty "topics" array yields an empty list instead of null.
            if (resultArray != null && resultArray.length() != 0) {
                TopicInfoListParser parser = new TopicInfoListParser();
                result = parser.parse(resultArray);
            } else {
                result = new TopicInfoList();
            }
            // The total is read from the top-level object and defaults to 0. It is set on both the
            // parsed list and the empty one.
            result.mTotal = jObj.optInt("total");
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        return result;
    }
    protected TopicInfoList parseAtTopicInfoListFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        TopicInfoList result = null;
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            JSONArray resultArray = jObj.optJSONArray("topics");
            if (resultArray != null && resultArray.length() != 0) {
                AtTopicInfoListParser parser = new AtTopicInfoListParser();
                result = parser.parse(resultArray);
                // Unlike parseTopicInfoListFromResponse, the total is copied only when the array
                // has items, so an empty result keeps the list's default total.
                result.mTotal = jObj.optInt("total");
            } else {
                result = new TopicInfoList();
            }
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        return result;
    }
    
    protected ReplyInfo parseReplyInfoFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        ReplyInfo result = null;
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            ReplyInfoParser parser = new ReplyInfoParser();
            result = parser.parse(jObj);
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        return result;
    }
    
    protected ReplyInfoList parseReplyInfoListFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        ReplyInfoList result = null;
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            // Replies are read from "replylist". A missing or empty array gives an empty
            // ReplyInfoList whose total is still set below.
            final String reply_key = "replylist";
            JSONArray resultArray = jObj.optJSONArray(reply_key);
            if (resultArray != null && resultArray.length() != 0) {
                ReplyInfoListParser parser = new ReplyInfoListParser();
                result = parser.parse(resultArray);
            } else {
                result = new ReplyInfoList();
            }
            result.mTotal = jObj.optInt("total");
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        return result;
    }
    protected ReplyInfoList parseAtReplyInfoListFromResponse(Context context, int httpCode, String jsonContent) throws JSONException, WeiBoException {
        ReplyInfoList result = null;
        JSONObject jObj = new JSONObject(jsonContent);
        if (httpCode == HttpStatus.SC_OK) {
            final String reply_key = "replylist";
            JSONArray resultArray = jObj.optJSONArray(reply_key);
            if (resultArray != null && resultArray.length() != 0) {
                AtReplyInfoListParser parser = new AtReplyInfoListParser();
                result = parser.parse(resultArray);
                // As in the at-topic variant, the total is set only for a non-empty array.
                result.mTotal = jObj.optInt("total");
            } else {
                result = new ReplyInfoList();
            }
        } else {
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
        return result;
    }
    
    public static String addSidAndUid(Context mContext, String requestUrl) {
        // Wraps the string in a new builder, so the caller's string is left unchanged.
        return addSidAndUid(mContext, new StringBuilder(requestUrl));
    }
    /**
     * Appends to the given builder and returns its text. cuid starts the query with "?" unless the
     * URL already contains one, in which case it is joined with "&". For example, "topic/list"
     * becomes "topic/list?cuid=7&sid=<sid>", and "topic/list?a=1" becomes
     * "topic/list?a=1&cuid=7&sid=<sid>".
     */
    public static String addSidAndUid(Context mContext, StringBuilder requestUrl) {
        String uidparam = null;
        if (requestUrl.indexOf("?") != -1) {
            uidparam = "&cuid=";
        } else {
            uidparam = "?cuid=";
        }
        requestUrl.append(uidparam).append(String.valueOf(GlobalSetting.getUid()));
        // The sid is appended only when it is non-empty; otherwise the URL carries cuid alone and
        // the gap is logged.
        if (!TextUtils.isEmpty(GlobalSetting.getSid(mContext))) {
            requestUrl.append("&sid=" + GlobalSetting.getSid(mContext));
        } else {
            Log.e("addSidAndUid", "sid is null");
        }
        return requestUrl.toString();
    }
    
}
