/*
 * Fetches the posts under one hashtag: the keyword is wrapped in # marks and URL-encoded, then
 * id_max and an optional group filter are added. The GET response is handed to the inherited
 * topic-list parser.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.net.Uri;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.type.TopicInfoList;

import org.json.JSONException;

public class NdTagSdk extends NdBaseSdk
{
	public TopicInfoList getTagTopicInfoList(Context context, long groupId,
			String keyword, long id) throws JSONException, WeiBoException
	{
		// construct request url
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append( RequireUrl.GET_HASHTAGS_LIST );
		// string encode
		String enKeyword = Uri.encode("#" + keyword + "#");
		// For keyword abc, "#abc#" encodes to "%23abc%23", so the marks are not read as a URL
		// fragment.
		addRequestParam(sbUrl, "keyword", enKeyword);
		addIdMaxParam(sbUrl, id);
        // group_id is sent only when positive; the shorter overload passes 0L so the parameter is
        // omitted.
        if(groupId > 0L)
            addRequestParam(sbUrl, "group_id", groupId);
		// construct toolkit
		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		// send get request
		int retCode = toolkit.DoGet();

		String response = toolkit.getResponse();
		return parseTopicInfoListFromResponse(context, retCode, response);
	}
	public TopicInfoList getTagTopicInfoList(Context context, String keyword,
			long id) throws JSONException, WeiBoException
	{
		return getTagTopicInfoList(context, 0L, keyword, id);
	}
}
