/*
 * Converts between a JSON array of posts and a TopicInfoList in element order, with a single
 * TopicInfoParser reused for every element in both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 微博列表解析
 *
 */
public class TopicInfoListParser extends AbstractArrayParser<TopicInfo> {

    @Override
    public TopicInfoList parse(JSONArray ja) throws JSONException {
        // A null array gives an empty list.
        TopicInfoList list = new TopicInfoList();
        if (ja != null) {
            TopicInfoParser parser = new TopicInfoParser();
            for (int i = 0; i < ja.length(); i++) {
                // An element that is not an object makes getJSONObject throw, so one bad entry
                // fails the whole parse.
                list.add(parser.parse(ja.getJSONObject(i)));
            }
        }
        return list;
    }

    @Override
    public JSONArray toJSONArray(List<TopicInfo> t) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        TopicInfoParser parser = new TopicInfoParser();
        // t must not be null: unlike parse, there is no null check here before iterating.
        for (TopicInfo item : t) {
            jsonArray.put(parser.toJSONObject(item));
        }
        return jsonArray;
    }
}
