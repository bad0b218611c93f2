/*
 * Converts a comment JSON object to ReplyInfo and back. parse fills the comment's own fields and
 * replaces the source with a fixed from-Sina label unless the source contains one of two app
 * markers. It then recurses: the commented post goes through StatusParser, and a replied-to
 * comment goes back through this parser, with their ids copied into to_tid, uid and to_rid.
 * toJSONObject writes the same keys, so its output can be parsed again.
 */
package com.nd.weibo.buss.sina.parser.json;

import com.common.ApplicationVariable;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.AbstractObjParser;
import com.nd.weibo.buss.sina.Utils;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.RootTopic;
import com.nd.weibo.buss.type.ToReply;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaReplyInfoParser extends AbstractObjParser<ReplyInfo>{

	@Override
	public ReplyInfo parse(JSONObject json) throws JSONException {
		ReplyInfo ri = new ReplyInfo();
		// A null object returns a blank ReplyInfo, so callers passing optJSONObject results need
		// no check of their own.
		if (null == json) 
		return ri;
		// Same created_at rule as the post parsers: a value over 15 characters is parsed as a
		// formatted date, otherwise it is read as a number.
		if (json.optString("created_at").length() > 15)
		{
		ri.post_time = Utils.sinaDate2Long(json.getString("created_at"),
				"EEE MMM dd HH:mm:ss z yyyy");
		}
		else{
			ri.post_time =json.optLong("created_at");
		}
		ri.rid = json.optLong("id");
		ri.content = json.optString("text");
		String source = json.optString("source");
		// Both markers and the label are string resources read from the application context, so
		// ApplicationVariable must hold a context before any parsing.
		if (!source.contains(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.ixvatra)) && !source.contains(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.nd_91u))) {
			ri.from_string = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.from_sina);
		}
		else
		{
			ri.from_string=source;
		}
		ri.user = new SinaUserParser().parse(json.optJSONObject("user"));
		ri.isOnlySina = true;
		JSONObject toTopic = json.optJSONObject("status");
		if(toTopic != null){
			ri.toTopic = new RootTopic(); 
			ri.toTopic.exists=1;
			ri.toTopic.topic = new StatusParser().parse(toTopic);
			// uid is the commented post's author id. StatusParser fills its user through
			// SinaUserParser, which returns a UserInfo even when the user object is missing.
			ri.to_tid = ri.toTopic.topic.tid;
			ri.uid = ri.toTopic.topic.user.uid;
		}
		JSONObject toReply = json.optJSONObject("reply_comment");
		if(toReply!=null){
			ri.to_reply=new ToReply();
			ri.to_reply.exists=1;
			ri.to_reply.reply = new SinaReplyInfoParser().parse(toReply);
			 ri.to_rid=ri.to_reply.reply.rid;
		}
		return ri;
	}

	@Override
	public JSONObject toJSONObject(ReplyInfo ri) throws JSONException {
		JSONObject json = new JSONObject();
		if (ri != null) {
			json.put("id", ri.rid);
			json.put("text", ri.content);
			json.put("created_at", ri.post_time);
			json.put("source", ri.from_string);
			if (ri.user != null) {
				json.put("user", new SinaUserParser().toJSONObject(ri.user));
			}
			// Unlike parse, this does not check exists, so any non-null to_reply or toTopic is
			// written.
			if (ri.to_reply != null) {
				json.put("reply_comment", new SinaReplyInfoParser()
						.toJSONObject(ri.to_reply.reply));
			}
			if (ri.toTopic != null) {
				json.put("status", new StatusParser()
						.toJSONObject(ri.toTopic.topic));
			}
		}
		return json;
	}

}
