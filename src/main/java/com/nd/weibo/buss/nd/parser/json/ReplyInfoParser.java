/*
 * Maps a reply between JSON and ReplyInfo, including its author, the topic it targets and the
 * reply it answers. Parsing hands the nested objects to UserInfoParser, RootTopicParser and
 * ToReplyParser, and builds the target topic and the answered reply only when present. Serialising
 * writes the scalar fields, the user and the answered reply, but not the target topic or the
 * to_tid and to_rid ids.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论信息解析
 *
 */
public class ReplyInfoParser extends AbstractObjParser<ReplyInfo>{

    @Override
    public ReplyInfo parse(JSONObject jo) throws JSONException {
        ReplyInfo ri = new ReplyInfo();
        // For null input the user is still set to a new UserInfo, so callers can read ri.user
        // without a null check.
        if (jo == null) {
            ri.user = new UserInfo();
        } else {

            ri.rid = jo.optLong("rid");
            ri.content = jo.optString("content");
            ri.post_time = jo.optLong("post_time");
            ri.from_string = jo.optString("from_string");
            ri.uid = jo.optLong("uid");

            UserInfoParser iParser = new UserInfoParser();
            ri.user = iParser.parse(jo.optJSONObject("user"));
            ri.to_tid = jo.optLong("to_tid");

            // toTopic and to_reply stay unset unless their objects are present, so either can be
            // null after parsing.
            JSONObject  j = jo.optJSONObject("to_topic");
            if(j != null){
                RootTopicParser rtParser = new RootTopicParser();
                ri.toTopic = rtParser.parse(j);
            }
            ri.to_rid = jo.optLong("to_rid");
            j = jo.optJSONObject("to_reply");
            if (j != null ) {
                ToReplyParser trParser = new ToReplyParser();
                ri.to_reply = trParser.parse(j);
            }
        }
        return ri;
    }

    @Override
    public JSONObject toJSONObject(ReplyInfo ri) throws JSONException {
          JSONObject jo = new JSONObject();
          if(ri != null){
              jo.put("rid", ri.rid);
              jo.put("content", ri.content);
              jo.put("post_time", ri.post_time);
              jo.put("from_string", ri.from_string);
              jo.put("uid", ri.uid);
              // user is written only when set, so a null user leaves the key absent.
              if(ri.user != null){
                  UserInfoParser iParser = new UserInfoParser();
                  JSONObject j = iParser.toJSONObject(ri.user);
                  jo.put("user", j);
              }
              jo.put("rid", ri.rid);
              if (ri.to_reply != null) {
                  ToReplyParser trParser = new ToReplyParser();
                  JSONObject j = trParser.toJSONObject(ri.to_reply);
                  jo.put("to_reply", j);
              }

          }
          return jo;
    }
}
