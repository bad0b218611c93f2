/*
 * Maps one post between its JSON form and TopicInfo field by field. It recurses into the user,
 * images, attachments and reposted root topic through their own parsers. Keys missing on read fall
 * back to the optX defaults (0, empty string, false), except scope. Each key name appears in both
 * parse and toJSONObject, so adding or renaming a field means changing both with the same key.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.TopicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博信息解析。toJSONObject 写出的 JSON 由 parse 原样读回：它放在 intent、广播和数据库里传递。
 *
 */
public class TopicInfoParser extends AbstractObjParser<TopicInfo> {

    @Override
    public TopicInfo parse(JSONObject jo) throws JSONException {
        // A null object gives a TopicInfo with an empty user, like ReplyInfoParser.
        TopicInfo ti = new TopicInfo();
        if (jo == null) {
            ti.user = new UserInfoParser().parse(null);
            return ti;
        }
        ti.tid = jo.optLong("tid");
        ti.weibo_tid = jo.optLong("weibo_tid");
        ti.group_id = jo.optLong("group_id");
        ti.unit_id = jo.optLong("unit_id");
        ti.root_tid = jo.optLong("root_tid");
        ti.request_id = jo.optLong("request_id");
        ti.content = jo.optString("content");
        ti.article = jo.optString("article");
        ti.from_string = jo.optString("from_string");
        ti.post_time = jo.optLong("post_time");
        ti.type = jo.optString("type");
        ti.category = jo.optString("category");
        // When the key is absent, scope reads as JUST_FRIEND rather than 0.
        ti.scope = jo.optInt("scope", TopicInfo.ScopeType.JUST_FRIEND);
        ti.extra_id = jo.optString("extra_id");
        ti.forwards = jo.optInt("forwards");
        ti.replys = jo.optInt("replys");
        ti.praises = jo.optInt("praises");
        ti.setPraised(jo.optInt("praised"));
        ti.glances = jo.optInt("glances");
        ti.flower_count = jo.optInt("flower_count");
        // picked travels as an int flag: only exactly 1 reads as true, and toJSONObject writes it
        // back as 1 or 0.
        ti.picked = jo.optInt("picked") == 1;
        ti.isOnlySina = jo.optBoolean("is_only_sina");
        ti.localCreateAt = jo.optLong("local_create_at");
        // A missing "user" key still yields a UserInfo, because UserInfoParser turns null into an
        // empty user.
        ti.user = new UserInfoParser().parse(jo.optJSONObject("user"));
        // image, attach and root_topic are assigned only when their keys are present. Otherwise
        // those fields keep TopicInfo's initial values, and toJSONObject mirrors this by leaving
        // null ones out.
        JSONArray ja = jo.optJSONArray("image");
        if (ja != null) {
            ti.image = new ImageListparser().parse(ja);
        }
        ja = jo.optJSONArray("attach");
        if (ja != null) {
            ti.attach = new AttachListParser().parse(ja);
        }
        JSONObject root = jo.optJSONObject("root_topic");
        if (root != null) {
            // Parsing is recursive here: the root topic carries its own nested post data.
            ti.root_topic = new RootTopicParser().parse(root);
        }
        return ti;
    }

    @Override
    public JSONObject toJSONObject(TopicInfo ti) throws JSONException {
        JSONObject jo = new JSONObject();
        // A null TopicInfo gives {}, which parse reads back as a post with zeroed fields and an
        // empty user.
        if (ti == null) {
            return jo;
        }
        jo.put("tid", ti.tid);
        jo.put("weibo_tid", ti.weibo_tid);
        jo.put("group_id", ti.group_id);
        jo.put("unit_id", ti.unit_id);
        jo.put("root_tid", ti.root_tid);
        jo.put("request_id", ti.request_id);
        // In org.json, putting a null String removes the key. A null content is therefore written
        // as no key and read back by parse as an empty string, not null.
        jo.put("content", ti.content);
        jo.put("article", ti.article);
        jo.put("from_string", ti.from_string);
        jo.put("post_time", ti.post_time);
        jo.put("type", ti.type);
        jo.put("category", ti.category);
        jo.put("scope", ti.scope);
        jo.put("extra_id", ti.extra_id);
        jo.put("forwards", ti.forwards);
        jo.put("replys", ti.replys);
        jo.put("praises", ti.praises);
        jo.put("praised", ti.isPraised());
        jo.put("glances", ti.glances);
        jo.put("flower_count", ti.flower_count);
        jo.put("picked", ti.picked ? 1 : 0);
        jo.put("is_only_sina", ti.isOnlySina);
        jo.put("local_create_at", ti.localCreateAt);
        // user is always written: a null user becomes {} through UserInfoParser.
        jo.put("user", new UserInfoParser().toJSONObject(ti.user));
        if (ti.image != null) {
            jo.put("image", new ImageListparser().toJSONArray(ti.image));
        }
        if (ti.attach != null) {
            jo.put("attach", new AttachListParser().toJSONArray(ti.attach));
        }
        if (ti.root_topic != null) {
            jo.put("root_topic", new RootTopicParser().toJSONObject(ti.root_topic));
        }
        return jo;
    }
}
