/*
 * Builds a FlowerMessageInfo from a JSON message, filling the voice URL, the text or both, and
 * setting the content type from which keys are present.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.common.commonInterface.weibo.FlowerMessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerMessageInfoParse extends com.nd.android.u.cloud.parser.AbstractObjParser<FlowerMessageInfo> {

    @Override
    public FlowerMessageInfo parse(JSONObject jo) throws JSONException {
        
        FlowerMessageInfo flowerMessageInfo = new FlowerMessageInfo();
        
        // content type: 1 = voice, 0 = text
        if (jo.has("voiceurl")) {
            flowerMessageInfo.setMsgVoice(jo.optString("voiceurl"));
            flowerMessageInfo.setContentType(1);
        }
        // This check runs after the voice check, so when both keys exist the text wins: the
        // content type ends as 0 while the voice URL stays set.
        if (jo.has("message")) {
            flowerMessageInfo.setMsgText(jo.optString("message"));
            flowerMessageInfo.setContentType(0);
        }
        return flowerMessageInfo;
    }

    @Override
    public JSONObject toJSONObject(FlowerMessageInfo t) throws JSONException {
        return null;
    }

}
