/*
 * Converts between a JSON array of praisers and a PraisorList, handing each element to
 * PraisorParser in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞该微博的人们列表解析
 *
 */
public class PraisorListParser extends AbstractArrayParser<Praisor> {


    @Override
    public PraisorList parse(JSONArray ja) throws JSONException {
        PraisorList list = new PraisorList();
        PraisorParser parser = new PraisorParser();
        // ja must be non-null, and an element that is not an object makes getJSONObject throw.
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            Praisor user = parser.parse(ja.getJSONObject(i));
            list.add(user);
        }
        return list;
    }

    @Override
    public JSONArray toJSONArray(List<Praisor> t) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        PraisorParser parser = new PraisorParser();
        // t must be non-null; order is kept and a null element becomes an empty object.
        for (Praisor item : t) {
            JSONObject json = parser.toJSONObject(item);
            jsonArray.put(json);
        }
        return jsonArray;
    }

}
