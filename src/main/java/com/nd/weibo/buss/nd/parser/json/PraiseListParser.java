/*
 * Parses a JSON array of praise entries into a PraiseList, dropping entries that have no topic
 * object.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Praise;
import com.nd.weibo.buss.type.PraiseList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我赞过的列表解析
 *
 */
public class PraiseListParser extends AbstractArrayParser<Praise>{

    @Override
    public PraiseList parse(JSONArray ja) throws JSONException {
        PraiseList list = new PraiseList();
        PraiseParser parser = new PraiseParser();
        for (int i = 0; i < ja.length(); i++) {
            // Entries whose topic is missing or not an object are skipped; ja must be non-null and
            // every element an object, or getJSONObject throws.
            if(ja.getJSONObject(i).optJSONObject("topic") != null){
                Praise p = parser.parse(ja.optJSONObject(i));
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public JSONArray toJSONArray(List<Praise> t) throws JSONException {
        return null;
    }

}
