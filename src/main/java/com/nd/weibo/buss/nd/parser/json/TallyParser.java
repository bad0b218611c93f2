/*
 * Maps a count record between JSON and Tally: the tid, an exists flag and five counters.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Tally;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计数解析
 *
 */
public class TallyParser extends AbstractObjParser<Tally> {

	@Override
	public Tally parse(JSONObject jo) throws JSONException {
		Tally tally = new Tally();
		if (jo != null) {
			tally.tid = jo.optLong("tid");
			tally.exists = jo.optInt("exists");
			// Counters are read only when exists is 1; otherwise they keep the Tally defaults.
			if(tally.exists == 1){
			tally.praised = jo.optInt("praised");
			tally.replys = jo.optInt("replys");
			tally.forwards = jo.optInt("forwards");
			tally.praises = jo.optInt("praises");
			tally.glances = jo.optInt("glances");
			}
		}
		return tally;
	}

	@Override
	public JSONObject toJSONObject(Tally t) throws JSONException {
		// Unlike parse, all counters are written whatever value exists holds.
		JSONObject jo = new JSONObject();
		if(t!= null){
			jo.put("tid", t.tid);
			jo.put("exists", t.exists);
			jo.put("praised", t.praised);
			jo.put("replys", t.replys);
			jo.put("forwards", t.forwards);
			jo.put("praises", t.praises);
			jo.put("glances", t.glances);
		}
	    return jo;
	}
}
