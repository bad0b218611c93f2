/*
 * Maps one praiser between JSON and Praisor: the id, the praise time and the nested user through
 * UserInfoParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Praisor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞该微博的人们信息解析
 *
 */

public class PraisorParser extends AbstractObjParser<Praisor>{

    @Override
    public Praisor parse(JSONObject jo) throws JSONException {
        Praisor p = new Praisor();
        // A null input returns a Praisor with default fields.
        if (jo != null) {
            p.id = jo.optLong("id");
            p.praise_time = jo.optLong("praise_time");
            UserInfoParser uParser = new UserInfoParser();
            p.user = uParser.parse(jo.optJSONObject("user"));
        }
        return p;
    }

    @Override
    public JSONObject toJSONObject(Praisor p) throws JSONException {
        // Returns an empty object for a null Praisor, never null.
        JSONObject jo = new JSONObject();
        if (p != null) {
            jo.put("id", p.id);
            jo.put("praise_time", p.praise_time);
            UserInfoParser uParser = new UserInfoParser();
            jo.put("user", uParser.toJSONObject(p.user));
        }
        return jo;
    }
}
