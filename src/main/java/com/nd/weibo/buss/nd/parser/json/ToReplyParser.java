/*
 * Converts a replied-to comment between JSON and ToReply in both directions, and hands the nested
 * reply object to ReplyInfoParser. The "exists" value decides whether the reply travels at all, so
 * a round trip keeps the reply only while exists is 1.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.ToReply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被回复的评论解析
 *
 */
public class ToReplyParser extends AbstractObjParser<ToReply> {

    @Override
    public ToReply parse(JSONObject jo) throws JSONException {
        ToReply tr = new ToReply();
        if (jo != null) {
            tr.exists = jo.optInt("exists");
            // The reply is read only when it still exists, as for RootTopic.
            if (tr.exists == 1) {
                tr.reply = new ReplyInfoParser().parse(jo.optJSONObject("reply"));
            }
        }
        return tr;
    }

    @Override
    public JSONObject toJSONObject(ToReply tr) throws JSONException {
        JSONObject jo = new JSONObject();
        if (tr != null) {
            jo.put("exists", tr.exists);
            // Both conditions must hold, so a ToReply with exists 1 but no reply object is written
            // with the flag alone.
            if (tr.exists == 1 && tr.reply != null) {
                jo.put("reply", new ReplyInfoParser().toJSONObject(tr.reply));
            }
        }
        return jo;
    }
}
