/*
 * Comment and reply operations against the weibo server, built on the NdBaseSdk helpers. Each
 * method starts from a RequireUrl base and appends path segments. It then sends the request
 * through a new NdHttpToolkit and passes the status code and response body to a NdBaseSdk parse
 * method, or for deletion to the error handler. Posting and replying send a JSON body whose
 * content is percent-encoded with Uri.encode.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.net.Uri;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class NdCommentSdk extends NdBaseSdk{
    /**
     * Fetches replies for topic tid. A max_id of 0 or less leaves out id_max; any other value
     * bounds the list by that id.
     */
    public ReplyInfoList getReplyInfoList(Context context , long tid, long max_id) throws JSONException, WeiBoException{
        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.GET_COMMENT_LIST);
        addRequestParam(requreUrl,"tid",tid);
        addIdMaxParam(requreUrl,max_id);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context , requreUrl.toString());
        int httpCode = httpToolkit.DoGet();
        String result = httpToolkit.getResponse();
        return parseReplyInfoListFromResponse(context, httpCode, result);
    }
    /**
     * Uses the at-reply parser, which fills in the total only when replies are returned.
     */
    public ReplyInfoList getAtReplyInfoList(Context context , long max_id) throws JSONException, WeiBoException{
        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.GET_AT_ME_REPLY_LIST);
        addIdMaxParam(requreUrl,max_id);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context , requreUrl.toString());
        int httpCode = httpToolkit.DoGet();
        String result = httpToolkit.getResponse();
        return parseAtReplyInfoListFromResponse(context, httpCode, result);
    }

    /**
     * The response body is read only on a non-200 status. A successful deletion returns nothing,
     * and its body is discarded.
     */
    public void deleteReply(Context context , long tid, long cid) throws JSONException, WeiBoException{
        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.DELETE_COMMENT);
        // The tid segment comes before rid, giving ".../tid/<tid>/rid/<cid>".
        addRequestParam(requreUrl,"tid", tid);
        addRequestParam(requreUrl,"rid", cid);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context , requreUrl.toString());
        int httpCode = httpToolkit.DoDelete();
        String result = httpToolkit.getResponse();
        if (httpCode != HttpStatus.SC_OK) {
            JSONObject jObj = new JSONObject(result);
            NdHttpToolkit.parseWeiboErrMsg(context, httpCode, jObj);
        }
    }
    
    public ReplyInfo postReplyInfo(Context context , String content , long tid , int isRel2AlsoReply,int isRetAlsoTo) throws IllegalStateException, UnsupportedEncodingException, IOException, WeiBoException, JSONException{
        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.COMMENT_TOPIC);
        addRequestParam(requreUrl,"tid", tid);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, requreUrl.toString());
        JSONObject json=new JSONObject();
        // The content is percent-encoded before it goes into the JSON body, so the server receives
        // the encoded string rather than the raw text.
        json.put("content", Uri.encode(content));
        json.put("reflag",isRetAlsoTo);//0:不转回原处，1、转回原处
        json.put("relay", isRel2AlsoReply);///0:不转发到微博，1:转发到微博的个人和评论
        
        
        
        int httpCode = httpToolkit.DoPost(json);
        String result = httpToolkit.getResponse();
        return parseReplyInfoFromResponse(context, httpCode, result);
    }
    
    /**
     * Same request shape as postReplyInfo, with the target reply id added as a rid path segment
     * and an extra without_mention flag in the body.
     */
    public ReplyInfo replyReplyInfo(Context context , String content,long tId, long rId, int isRel2AlsoReply,int isRetAlsoTo, int isWoMentionSoAndSo) throws IllegalStateException, UnsupportedEncodingException, IOException, JSONException, WeiBoException{

        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.REPLY_COMMENT);
        addRequestParam(requreUrl,"tid", tId);
        addRequestParam(requreUrl,"rid", rId);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, requreUrl.toString());
        JSONObject json=new JSONObject();
        json.put("content", Uri.encode(content));
        json.put("reflag",isRetAlsoTo);//0:不转回原处，1、转回原处
        json.put("relay", isRel2AlsoReply);///0:不转发到微博，1:转发到微博的个人和评论
        
        json.put("without_mention", isWoMentionSoAndSo);///0:作为回复，1：不作为回复（也就是与回复一起还要给该条评论的所有者发微博）
        
        
        int httpCode = httpToolkit.DoPost(json);
        String result = httpToolkit.getResponse();
        return parseReplyInfoFromResponse(context, httpCode, result);
    }
    /**
     * Lists replies addressed to the current user. They are parsed like the per-topic list, so the
     * total is set even when the list is empty.
     */
    public ReplyInfoList getReplyMeInfoList(Context context , long max_id) throws JSONException, WeiBoException{
        StringBuilder requreUrl = new StringBuilder();
        requreUrl.append(RequireUrl.GET_COMMENT_LIST_TO_ME);
        addIdMaxParam(requreUrl,max_id);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, requreUrl.toString());
        int httpCode = httpToolkit.DoGet();
        String result = httpToolkit.getResponse();
        return parseReplyInfoListFromResponse(context, httpCode, result);
    }
}
