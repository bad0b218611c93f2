/*
 * Builds one ApiRateLimit from one JSON entry of a rate-limit response. RateLimitStatusParser
 * calls it once per array element and then sets the reset fields itself.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.ApiRateLimit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRateLimitParser extends AbstractObjParser<ApiRateLimit> {

	@Override
	public ApiRateLimit parse(JSONObject json) throws JSONException {
		ApiRateLimit apiRateLimit = new ApiRateLimit();
		// getInt and getString throw JSONException when a key is missing, so an entry without
		// limit, limit_time_unit, api or remaining_hits ends the whole parse.
		apiRateLimit.setLimit(json.getInt("limit"));
		apiRateLimit.setLimitTimeUnit(json.getString("limit_time_unit"));
		apiRateLimit.setName(json.getString("api"));
		apiRateLimit.setRemain(json.getInt("remaining_hits"));
		return apiRateLimit;
	}

	@Override
	public JSONObject toJSONObject(ApiRateLimit apiRateLimit)
			throws JSONException {
		return null;
	}

}
