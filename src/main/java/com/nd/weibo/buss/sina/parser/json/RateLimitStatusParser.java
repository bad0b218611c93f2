/*
 * Turns a rate-limit status response into a RateLimitStatus. ApiRateLimitParser parses each entry
 * of api_rate_limits, the shared reset values are stamped onto it, and its api path picks the slot
 * it is stored in. Two more hourly limits, for IP and user hits, are then built from top-level
 * counters. Entries whose path matches none of the four checked paths are dropped.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.type.ApiRateLimit;
import com.nd.weibo.buss.type.RateLimitStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateLimitStatusParser extends
		AbstractObjParser<RateLimitStatus> {

	@Override
	public RateLimitStatus parse(JSONObject json) throws JSONException {
		RateLimitStatus rateLimitStatus = new RateLimitStatus();
		// The reset values appear once at top level and are copied into every limit, so each
		// ApiRateLimit carries its own countdown and reset time.
		long remainSecond = json.getLong("reset_time_in_seconds");
		String resetTime = json.getString("reset_time");
		JSONArray apiLimitArray = json.getJSONArray("api_rate_limits");
		ApiRateLimitParser parser = new ApiRateLimitParser();
		ApiRateLimit apiRateLimit;
		int len = apiLimitArray.length();
		for (int i = 0; i < len; i++) {
			apiRateLimit = parser.parse(apiLimitArray.getJSONObject(i));
			apiRateLimit.setRemainSecond(remainSecond);
			apiRateLimit.setExceedTime(resetTime);
			// If two entries share a path, the later one overwrites the earlier one in its slot.
			if (apiRateLimit.mName.equals("/statuses/update")) {
				rateLimitStatus.setUpdate(apiRateLimit);
			} else if (apiRateLimit.mName.equals("/comments/create")) {
				rateLimitStatus.setComment(apiRateLimit);
			} else if (apiRateLimit.mName.equals("/direct_messages/new")) {
				rateLimitStatus.setDirectMessage(apiRateLimit);
			} else if (apiRateLimit.mName.equals("/friendships/create")) {
				// The friendship-creation API has per-day and per-hour entries; any unit other
				// than exactly DAYS goes to the hourly slot.
				if (apiRateLimit.mLimitTimeUnit.equals("DAYS")) {
					rateLimitStatus.setFriendDay(apiRateLimit);
				} else {
					rateLimitStatus.setFriendHour(apiRateLimit);
				}
			}
		}
		// IP and user limits are not in the array, so they are assembled by hand with fixed names
		// and an HOURS unit.
		ApiRateLimit ipHit = new ApiRateLimit();
		ipHit.setName("ipHit");
		ipHit.setLimit(json.getInt("ip_limit"));
		ipHit.setLimitTimeUnit("HOURS");
		ipHit.setRemainSecond(remainSecond);
		ipHit.setRemain(json.getInt("remaining_ip_hits"));
		ipHit.setExceedTime(resetTime);
		ApiRateLimit userHit = new ApiRateLimit();
		userHit.setName("userHit");
		userHit.setLimit(json.getInt("user_limit"));
		userHit.setLimitTimeUnit("HOURS");
		userHit.setRemainSecond(remainSecond);
		userHit.setRemain(json.getInt("remaining_user_hits"));
		userHit.setExceedTime(resetTime);
		rateLimitStatus.setIpHit(ipHit);
		rateLimitStatus.setUserHit(userHit);
		return rateLimitStatus;
	}

	@Override
	public JSONObject toJSONObject(RateLimitStatus t)
			throws JSONException {
		return null;
	}
	
}
