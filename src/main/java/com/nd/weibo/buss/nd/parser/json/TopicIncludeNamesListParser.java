/*
 * Reads a JSON array of user posts into a TopicIncludeNamesList, where each element also carries
 * its replies and praisers. Every element's topic goes through one shared TopicInfoParser. The
 * reply and praiser lists use fresh list parsers, and the server's total for each is then stored
 * in that list's mTotal.
 */
package com.nd.weibo.buss.nd.parser.json;

import com.nd.weibo.buss.type.TopicIncludeNames;
import com.nd.weibo.buss.type.TopicIncludeNamesList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含评论人、赞的人的用户微博列表解析：每项 {id, topic, replys:{replylist, total}, praises:{praisors, total}}
 *
 */
public class TopicIncludeNamesListParser extends AbstractArrayParser<TopicIncludeNames> {

    @Override
    public TopicIncludeNamesList parse(JSONArray ja) throws JSONException {
        TopicIncludeNamesList list = new TopicIncludeNamesList();
        if (ja != null) {
            TopicInfoParser topicParser = new TopicInfoParser();
            for (int i = 0; i < ja.length(); i++) {
                // getJSONObject throws when an element is not an object, so one bad entry aborts
                // the whole list instead of being skipped.
                JSONObject jo = ja.getJSONObject(i);
                TopicIncludeNames tin = new TopicIncludeNames();
                tin.id = jo.optLong("id");
                tin.topic = topicParser.parse(jo.optJSONObject("topic"));
                JSONObject replys = jo.optJSONObject("replys");
                // Without a replys object the replys field is not set here, and no total is
                // recorded, because mTotal lives on the list.
                if (replys != null) {
                    tin.replys = new ReplyInfoListParser().parse(replys.optJSONArray("replylist"));
                    // The total is read from the wrapper object, separate from the number of
                    // entries in replylist.
                    tin.replys.mTotal = replys.optInt("total");
                }
                JSONObject praises = jo.optJSONObject("praises");
                if (praises != null) {
                    JSONArray pa = praises.optJSONArray("praisors");
                    // A missing praisors array is replaced by an empty one, so the praiser list
                    // exists and can still hold the total when no names came back.
                    tin.praises = new PraisorListParser().parse(pa == null ? new JSONArray() : pa);
                    tin.praises.mTotal = praises.optInt("total");
                }
                list.add(tin);
            }
        }
        return list;
    }

    @Override
    public JSONArray toJSONArray(List<TopicIncludeNames> t) throws JSONException {
        return null;
    }
}
