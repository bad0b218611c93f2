/*
 * Builds one RankInfo from a JSON object's rank, total and uid fields.
 */
package com.nd.android.u.cloud.parser;

import com.nd.android.u.cloud.bean.RankInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RankInfoParser extends AbstractObjParser<RankInfo> {
	@Override
	public RankInfo parse(JSONObject jo) throws JSONException {
		RankInfo mRankInfo=new RankInfo();
		mRankInfo.setRanking(jo.optInt("rank"));
		mRankInfo.setTotal(jo.optInt("total"));
		mRankInfo.setUid(jo.optLong("uid"));
		return mRankInfo;
	}
	
	@Override
	public JSONObject toJSONObject(RankInfo t) throws JSONException {
		return null;
	}
}
