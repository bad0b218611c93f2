/*
 * Turns a JSON array of recommendation objects into a RecommendInfoList. It runs one
 * RecommendInfoParser over each element in array order. toJSONArray returns null.
 */
package com.nd.weibo.buss.nd.parser.json.recommend;

import com.nd.weibo.buss.nd.parser.json.AbstractArrayParser;
import com.nd.weibo.buss.type.recommend.RecommendInfo;
import com.nd.weibo.buss.type.recommend.RecommendInfoList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendListParser extends AbstractArrayParser<RecommendInfo>{

    @Override
    public RecommendInfoList parse(JSONArray ja) throws JSONException {
        RecommendInfoList recommendInfoList = new RecommendInfoList();
        // A null array yields an empty list rather than null, so callers can iterate the result
        // directly.
        if(ja!=null) {
            RecommendInfoParser riParser = new RecommendInfoParser();
            int len = ja.length();
            for(int i=0;i<len;i++) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole list.
                RecommendInfo ri = riParser.parse(ja.getJSONObject(i));
                recommendInfoList.add(ri);
            }
        }
        return recommendInfoList;
    }

    @Override
    public JSONArray toJSONArray(List<RecommendInfo> group) throws JSONException {
        return null;
    }

}
