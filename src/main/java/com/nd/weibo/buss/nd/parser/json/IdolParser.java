/*
 * Maps an idol entry between JSON and Idol, including its nested user through UserInfoParser.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.Idol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的idol
 *
 */
public class IdolParser extends AbstractObjParser<Idol>{

	@Override
	public Idol parse(JSONObject jo) throws JSONException {
		// A null input still returns a new Idol with default fields.
		Idol idol = new Idol();
		if (jo != null) {
			idol.setIsFollowing(jo.optInt("is_following"));
			idol.id = jo.optInt("id");
			idol.idols = jo.optInt("idols");
			idol.fans = jo.optInt("fans");
			UserInfoParser iParser = new UserInfoParser();
			idol.user=iParser.parse(jo.optJSONObject("user"));
			idol.sinaUid = jo.optLong("weibo_uid");
			// A missing change_type defaults to 1, not 0.
			idol.change_type = jo.optInt("change_type", 1);
			idol.ts = jo.optLong("ts");
		}
		return idol;
	}
	@Override
	public JSONObject toJSONObject(Idol i) throws JSONException {
		JSONObject jo= new JSONObject();
		if(i != null){
			jo.put("is_following", i.getIsFollowing());
			jo.put("id", i.id);
			jo.put("fans", i.fans);
			jo.put("idols", i.idols);
			UserInfoParser iParser = new UserInfoParser();
			jo.put("user", iParser.toJSONObject(i.user));
			// change_type and ts are not written, so parsing this output back gives change_type 1
			// and ts 0.
			jo.put("weibo_uid", i.sinaUid);
		}
	    return jo;
	}

}
