/*
 * Converts a Sina status JSON object to TopicInfo and back. parse decodes the timestamp, labels
 * the source, wraps the three picture URLs into a one-image ImageList when any is set, and parses
 * the author with SinaUserParser. It then recurses into retweeted_status to mark the post as
 * forward or first. toJSONObject writes the same keys so a stored status can be parsed again,
 * taking the image fields from the first image only.
 */
package com.nd.weibo.buss.sina.parser.json;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.RootTopic;
import com.nd.weibo.buss.type.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends AbstractObjParser<TopicInfo> {

	@Override
	public TopicInfo parse(JSONObject json) throws JSONException {
		TopicInfo status = new TopicInfo();
		// A string over 15 characters is a formatted date; a shorter value, such as the number
		// toJSONObject writes, is read with optLong.
		if (json.optString("created_at").length() > 15) {
			status.post_time = Utils.sinaDate2Long(json.getString("created_at"),
					"EEE MMM dd HH:mm:ss z yyyy");
		} else {
			status.post_time = json.optLong("created_at");
		}
		status.tid = json.optLong("id");
		status.content = json.optString("text");
		String source = json.optString("source");
		// A source containing either app marker is kept as it is; any other source, including an
		// empty one, becomes the from-Sina label.
		if (source.contains(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.ixvatra))||source.contains(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.nd_91u)))
		{
			status.from_string=source;
		}else{
			status.from_string = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.from_sina);
		}
		String thumb = json.optString("thumbnail_pic");
		String mid = json.optString("bmiddle_pic");
		String orgin = json.optString("original_pic");
		// One non-empty URL is enough. For example, with only thumbnail_pic set, one Image is
		// created with empty middle and original URLs, and category becomes image.
		if (!TextUtils.isEmpty(thumb) || !TextUtils.isEmpty(mid)
				|| !TextUtils.isEmpty(orgin)) {
			Image image = new Image();
			image.image_thumb = thumb;
			image.image_middle = mid;
			image.image_original = orgin;
			status.image = new ImageList();
			status.image.add(image);
			status.category = "image";
		}
		status.user = new SinaUserParser()
				.parse(json.optJSONObject("user"));
		// The nested post is parsed by a new StatusParser, so a retweet that itself holds
		// retweeted_status recurses again. type is forward only for a real nested object.
		if (!json.isNull("retweeted_status")) {
			status.type = "forward";
			status.root_topic = new RootTopic();
			status.root_topic.exists = 1;
			status.root_topic.topic = new StatusParser()
					.parse(json.optJSONObject("retweeted_status"));
		} else {
			status.type = "first";
		}
		// optInt gives 0 when a count is missing.
		status.forwards = json.optInt("reposts_count");
		status.replys = json.optInt("comments_count");
		status.praises = json.optInt("attitudes_count");
		status.isOnlySina = true;
		return status;
	}

	@Override
	public JSONObject toJSONObject(TopicInfo t) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("created_at", t.post_time);
		json.put("id", t.tid);
		json.put("text", t.content);
		json.put("source", t.from_string);
		// favorited is written from praised, but parse does not read it back, so it does not
		// survive a round trip.
		json.put("favorited", t.praised);

		// Only the first image is written, since parse never builds more than one.
		if (t.image != null && !t.image.isEmpty()) {
			Image i = t.image.get(0);
			json.put("thumbnail_pic", i.image_thumb);
			json.put("bmiddle_pic", i.image_middle);
			json.put("original_pic", i.image_original);
		}
		if (t.user != null) {
			json.put("user", new SinaUserParser().toJSONObject(t.user));
		}
		// exists must equal 1 for the nested status to be written, matching what parse sets for a
		// real retweet.
		if (t.root_topic != null && 1 == t.root_topic.exists) {
			json.put("retweeted_status", new StatusParser()
					.toJSONObject(t.root_topic.topic));
		}
		json.put("reposts_count", t.forwards);
		json.put("comments_count", t.replys);
		json.put("attitudes_count", t.praises);
		return json;
	}

}
