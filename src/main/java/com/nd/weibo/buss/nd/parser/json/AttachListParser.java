/*
 * Converts between a JSON array of attachment objects and an AttachList by handing each element to
 * AttachParser, in either direction.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Attach;
import com.nd.weibo.buss.type.AttachList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttachListParser extends AbstractArrayParser<Attach> {

    @Override
    public AttachList parse(JSONArray ja) throws JSONException {
        AttachList attachList = new AttachList();
        AttachParser parser = new AttachParser();
        // ja must be non-null, and an element that is not an object makes getJSONObject throw and
        // ends the parse.
        for (int i = 0; i < ja.length(); i ++) {
            Attach attach = parser.parse(ja.getJSONObject(i));
            attachList.add(attach);
        }
        return attachList;
    }

    @Override
    public JSONArray toJSONArray(List<Attach> t) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        AttachParser attachParser = new AttachParser();
        // Output keeps the list order; t must be non-null.
        for (Attach item : t) {
            jsonArray.put(attachParser.toJSONObject(item));
        }
        return jsonArray;
    }

}
