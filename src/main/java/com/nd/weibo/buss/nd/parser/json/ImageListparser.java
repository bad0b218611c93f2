/*
 * Converts between a JSON array of images and an ImageList, handing each element to ImageParser in
 * both directions.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片列表解析
 *
 */
public class ImageListparser extends AbstractArrayParser<Image>{

    @Override
    public ImageList parse(JSONArray ja) throws JSONException {
        ImageList imageList = new ImageList();
        ImageParser imageParser = new ImageParser();
        // ja must be non-null; its length is read once before the loop.
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            imageList.add(imageParser.parse(ja.getJSONObject(i)));
        }
        return imageList;
    }

    @Override
    public JSONArray toJSONArray(List<Image> t) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        ImageParser imageParser = new ImageParser();
        // Element order is kept, and a null element becomes an empty JSON object.
        for (Image item : t) {
            jsonArray.put(imageParser.toJSONObject(item));
        }
        return jsonArray;
    }
}
