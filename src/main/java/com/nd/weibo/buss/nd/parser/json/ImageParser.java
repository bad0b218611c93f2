/*
 * Maps one image JSON object to an Image and back, covering the id, three URL fields, the
 * dimensions, the byte size and the extension.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单位图片解析
 *
 */
public class ImageParser  extends AbstractObjParser<Image>{

    @Override
    public Image parse(JSONObject jo) throws JSONException {
        // A null input returns an Image with every field at its default.
        Image image = new Image();
        if (jo != null) {
            // The id is read as a string here, unlike the numeric ids in the other parsers.
            image.id = jo.optString("id");
            image.image_original = jo.optString("image_original");
            image.image_middle = jo.optString("image_middle");
            image.image_thumb = jo.optString("image_thumb");
            // Missing dimensions or size come back as 0 through optInt and optLong.
            image.image_height = jo.optInt("image_height");
            image.image_width = jo.optInt("image_width");
            image.image_size = jo.optLong("image_size");
            image.image_ext = jo.optString("image_ext");
        }
        return image;
    }

    @Override
    public JSONObject toJSONObject(Image t) throws JSONException {
        // Always returns an object; a null image gives an empty one.
        JSONObject jo = new JSONObject();
        if (t != null) {
            jo.put("id", t.id);
            jo.put("image_original", t.image_original);
            jo.put("image_middle", t.image_middle);
            jo.put("image_thumb",  t.image_thumb);
            jo.put("image_height", t.image_height);
            jo.put("image_width", t.image_width);
            jo.put("image_size", t.image_size);
            jo.put("image_ext", t.image_ext);
        }
        return jo;
    }
}
