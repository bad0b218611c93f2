/*
 * Maps one attachment JSON object to an Attach and back, field by field.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Attach;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachParser extends AbstractObjParser<Attach>{

    @Override
    public Attach parse(JSONObject jo) throws JSONException {
        Attach attach = new Attach();
        // Missing numeric keys fall back to 0 through the opt getters; jo itself must be non-null.
        attach.id = jo.optLong("id");
        attach.attach_url = jo.optString("attach_url");
        attach.attach_name = jo.optString("attach_name");
        attach.attach_download = jo.optInt("attach_download", 0);
        return attach;
    }

    @Override
    public JSONObject toJSONObject(Attach t) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", t.id);
        jsonObject.put("attach_url", t.attach_url);
        jsonObject.put("attach_name", t.attach_name);
        // attach_size is written here but parse does not read it, so parsing this output back does
        // not restore it.
        jsonObject.put("attach_size", t.attach_size);
        jsonObject.put("attach_download", t.attach_download);
        return jsonObject;
    }

}
