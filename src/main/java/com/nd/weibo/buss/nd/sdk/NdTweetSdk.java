/*
 * Wraps the server's post calls: reading public, followed, per-user, mention and repost lists,
 * posting and reposting, deleting, raising view counts and batch-reading tallies. List reads build
 * a URL from a RequireUrl constant with the paging helpers inherited from NdBaseSdk. They GET it
 * with a new NdHttpToolkit and pass the status and body to inherited response parsers. Posting
 * first uploads any local images through NdUploadSdk, then sends the returned ids together with
 * the text. Most error paths here pass the body to NdHttpToolkit.parseWeiboErrMsg instead of
 * throwing WeiBoException directly.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.net.Uri;

import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.TallyListParser;
import com.nd.weibo.buss.nd.parser.json.TopicIncludeNamesListParser;
import com.nd.weibo.buss.type.Tally;
import com.nd.weibo.buss.type.TallyList;
import com.nd.weibo.buss.type.TopicIncludeNamesList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdTweetSdk extends NdBaseSdk
{
	/**
	 * get public topic info list
	 * @param context
	 * @param id
	 * @return
	 * @throws WeiBoException
	 * @throws JSONException
	 */
	public TopicInfoList getPublicTopicInfoList(Context context, long id)
		throws WeiBoException, JSONException
	{
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(RequireUrl.GET_PUBLIC_TWEET_LIST);
		// The single id argument is sent as id_max, the only paging bound that this list and the
		// friend, user and mention lists pass.
		addIdMaxParam(sbUrl, id);

		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
		String response  = toolkit.getResponse();
		return parseTopicInfoListFromResponse(context, retCode, response);
	}

	/**
	 * get friend topic info list
	 * @param context
	 * @param id
	 * @return
	 * @throws WeiBoException
	 * @throws JSONException 
	 */
	public TopicInfoList getFriendTopicInfoList(Context context, long id)
		throws WeiBoException, JSONException
	{
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(RequireUrl.GET_TWEET_LIST);
		addIdMaxParam(sbUrl, id);

		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
		String response  = toolkit.getResponse();
		return parseTopicInfoListFromResponse(context, retCode, response);
	}

	/**
	 * get user topic info list
	 * @param context
	 * @param uid
	 * @param id
	 * @return
	 * @throws JSONException 
	 * @throws WeiBoException 
	 */
	public TopicInfoList getUserTopicInfoList(Context context, long uid, long id)
			throws JSONException, WeiBoException
	{
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(RequireUrl.GET_USER_TWEET_LIST);
		// uid goes in as a query parameter here, whereas NdRelationSdk appends user ids to the
		// path.
		addRequestParam(sbUrl, "uid", uid);
		addIdMaxParam(sbUrl, id);

		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
        String response = toolkit.getResponse();

        return parseTopicInfoListFromResponse(context, retCode, response);

	}
	
	/**
	 * get user topic list including names
	 * @param context
	 * @param uid
	 * @param id_min
	 * @param id_max
	 * @param page
	 * @param page_size
	 * @return
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public TopicIncludeNamesList getUserTopicIncludeNames(Context context, long uid,
			long id_min, long id_max, int page, int page_size) throws JSONException,
			WeiBoException
	{
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(RequireUrl.GET_USER_TWEET_LIST_INCLUDE_NAME);
		addRequestParam(sbUrl, "uid", uid);
		// The arguments arrive as id_min then id_max but are added max first, like the other list
		// calls; page and page_size are sent only when positive.
		addIdMaxParam(sbUrl, id_max);
		addIdMinParam(sbUrl, id_min);
		if (page > 0)
			addRequestParam(sbUrl, "page", page);
		if (page_size > 0)
			addRequestParam(sbUrl, "page_size", page_size);

		NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
		int retCode = toolkit.DoGet();
        String response = toolkit.getResponse();

        TopicIncludeNamesList tinList = null;
        // The body is parsed before the status check, so every response, error or not, must be a
        // JSON object.
        JSONObject obj = new JSONObject(response);
        if (retCode == HttpURLConnection.HTTP_OK)
        {
        	JSONArray jArray = obj.optJSONArray("topics");
    		// A missing or empty topics array gives an empty list with mTotal left unset, while a
    		// non-empty one also copies total from the body. On a non-200 status tinList stays
    		// null after the body is passed to parseWeiboErrMsg.
    		if (jArray == null || jArray.length() == 0)
    		{
    			tinList = new TopicIncludeNamesList();
    		}
    		else
    		{
    			TopicIncludeNamesListParser parser = new TopicIncludeNamesListParser();
    			tinList= parser.parse(jArray);
    			tinList.mTotal = obj.optInt("total");
    		}
        }
        else
		{
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, obj);
		}

		return tinList;
	}

	
	/**
	 * post topic info
	 * @param context
	 * @param category
	 * @param content
	 * @param extraLocList
	 * @param weibo_tid
	 * @return
	 * @throws IOException
	 * @throws WeiBoException
	 * @throws JSONException
	 */
	public TopicInfo postTopicInfo(Context context, String category, String content, ArrayList<String> extraLocList, long weibo_tid, long groupid)
		throws IOException, WeiBoException, JSONException
	{
		TopicInfo postInfo = null;

		// upload
		ArrayList<String> extraRetList = null;
		// Images are uploaded before the post is built. NdUploadSdk drops upload ids that come
		// back empty, so extra_id can list fewer ids than there are local paths.
		if (extraLocList != null && extraLocList.size() > 0)
		{
			NdUploadSdk uploadSdk = new NdUploadSdk();
			extraRetList = uploadSdk.uploadImageList(context, extraLocList);
		}

		// post topic
		NdHttpToolkit toolkit = new NdHttpToolkit(context,
				RequireUrl.POST_TOPIC);

		JSONObject jObj = new JSONObject();
		jObj.put("category", category);
		String strEnUrl = Uri.encode(content);
		// The content is URL-encoded before it goes into the JSON body, so the server receives
		// percent-escaped text; a space, for example, becomes %20.
		jObj.put("content", strEnUrl);
		// weibo_tid and group_id are sent only when positive.
		if (weibo_tid > 0)
			jObj.put("weibo_tid", weibo_tid);
        if(groupid > 0)
        {
            jObj.put("group_id", groupid);
        }
		if (extraRetList != null && extraRetList.size() > 0)
		{
			// The first id is written before the loop so commas fall only between ids; ids a1 and
			// b2 become "a1,b2".
			StringBuilder builder = new StringBuilder();
			builder.append(extraRetList.get(0));
			for (int i = 1; i < extraRetList.size(); i++)
			{
				builder.append(",");
				builder.append(extraRetList.get(i));
			}

			jObj.put("extra_id", builder.toString());
		}

		int retCode = toolkit.DoPost(jObj);
		String response = toolkit.getResponse();
		
		postInfo = parseTopicInfoFromResponse(context, retCode, response);
		
		return postInfo;
	}
    /**
     * Passes 0L for groupid, so the post carries no group_id.
     */
    public TopicInfo postTopicInfo(Context context, String category, String content, ArrayList<String> extraLocList, long weibo_tid)
            throws IOException, WeiBoException, JSONException
    {
        return postTopicInfo(context, category, content, extraLocList, weibo_tid, 0L);
    }

	/**
	 * re post topic info
	 * @param context
	 * @param content
	 * @param re_tid
	 * @param weibo_tid
	 * @return
	 * @throws IllegalStateException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws WeiBoException
	 * @throws JSONException
	 */
	public TopicInfo repostTopicInfo(Context context, String content, long re_tid, long weibo_tid, int reply_flag, long groupid)
		throws IllegalStateException, UnsupportedEncodingException,
		IOException, WeiBoException, JSONException
	{
		TopicInfo postInfo = null;
		
		NdHttpToolkit toolkit = new NdHttpToolkit(context, RequireUrl.REPOST_TOPIC);
		
		JSONObject jObj = new JSONObject();
		// UTF-8 encode
		jObj.put( "content", Uri.encode(content) );
		if (weibo_tid > 0)
			jObj.put("weibo_tid", weibo_tid);
        if(groupid > 0)
        {
            jObj.put("group_id", groupid);
        }
		// root_tid and reply_flag are always sent, unlike the optional weibo_tid and group_id.
		jObj.put("root_tid", re_tid);
		jObj.put("reply_flag", reply_flag);
		
		int retCode = toolkit.DoPost(jObj);
		String response = toolkit.getResponse();
		
		postInfo = parseTopicInfoFromResponse(context, retCode, response);
		
		return postInfo;
	}
    public TopicInfo repostTopicInfo(Context context, String content, long re_tid, long weibo_tid, int reply_flag)
            throws IllegalStateException, UnsupportedEncodingException,
            IOException, WeiBoException, JSONException
    {
        // Passes 0L for groupid, so the repost carries no group_id.
        return repostTopicInfo(context, content, re_tid, weibo_tid, reply_flag, 0L);
    }

    /**
     * 根据微博id删除微博
     * @param context
     * @param tid
     * @return
     * @throws WeiBoException
     * @throws JSONException
     */
    public int deleteTopicInfo(Context context, long tid) throws WeiBoException, JSONException
    {
    	int retCode;
    	StringBuilder sbUrl = new StringBuilder();
    	sbUrl.append(RequireUrl.DELETE_TWEET);
    	addRequestParam(sbUrl, "tid", tid);
    	
    	NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
    	retCode = toolkit.DoDelete();
    	
    	String response = toolkit.getResponse();
    	// A 404 counts as success alongside 200, so deleting a post that is already gone returns
    	// 0. Any other code is returned unchanged once the error body is passed to
    	// parseWeiboErrMsg.
    	if (retCode == HttpURLConnection.HTTP_OK
    			|| retCode == HttpURLConnection.HTTP_NOT_FOUND)
    	{
    		retCode = 0;
    	}
    	else
    	{
    		JSONObject jObj = new JSONObject(response);
    		NdHttpToolkit.parseWeiboErrMsg(context, retCode, jObj);
    	}
    	
    	return retCode;
    }
    
    /**
     * get topics who mention me
     * @param context
     * @param maxId
     * @return
     * @throws JSONException
     * @throws WeiBoException
     */
    public TopicInfoList getAtTopicInfoList(Context context, long maxId)
    	throws JSONException, WeiBoException
    {
    	StringBuilder sbUrl = new StringBuilder();
    	sbUrl.append(RequireUrl.GET_AT_ME_TWEET_LIST);
    	addIdMaxParam(sbUrl, maxId);
    	
    	NdHttpToolkit toolkit = new NdHttpToolkit( context, sbUrl.toString() );
    	int retCode = toolkit.DoGet();
    	
    	String response = toolkit.getResponse();
    	return parseAtTopicInfoListFromResponse(context, retCode, response);
    }
    
    /**
     * 增加点击数
     * @param context
     * @param tids
     * @return
     * @throws WeiBoException
     * @throws JSONException
     */
    public boolean addGlanceCount(Context context, Set<Long> tids)
    	throws WeiBoException, JSONException
    {
    	boolean bret = false;
    	
		JSONArray tidsArr = new JSONArray();
		// Each id in the set becomes one element of the tids array. An empty set still sends a
		// request with an empty array.
		for (long tid : tids) 
		{
			tidsArr.put(tid);
		}
		
		NdHttpToolkit toolkit = new NdHttpToolkit( context, RequireUrl.ADD_GLANCE_COUNT );
		
		JSONObject jObj = new JSONObject();
		jObj.put( "tids", tidsArr );
		
		int retCode = toolkit.DoPost(jObj);
		String response = toolkit.getResponse();
		// The result is true only on 200; otherwise it stays false after the error body is passed
		// to parseWeiboErrMsg.
		if (retCode == HttpURLConnection.HTTP_OK)
		{
			bret = true;
		}
		else
		{
			jObj = new JSONObject( response );
			NdHttpToolkit.parseWeiboErrMsg(context, retCode, jObj);
		}
		
		return bret;
    	
    }
    
    /**
     * Get repost list
     * @param context
     * @param tid tid of topic
     * @param maxId don't forget pass 0L
     * @return
     * @throws JSONException
     * @throws WeiBoException
     */
    public TopicInfoList getRepostList(Context context, long tid, long maxId)
    	throws JSONException, WeiBoException
    {
      StringBuilder sbUrl = new StringBuilder();
      sbUrl.append(RequireUrl.GET_RETWEET_LIST);
      addRequestParam(sbUrl, "tid", tid);
      addIdMaxParam(sbUrl, maxId);

      NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
      int retCode = toolkit.DoGet();
      String response = toolkit.getResponse();

      // Repost lists go through the same mention-list parser as getAtTopicInfoList, not
      // parseTopicInfoListFromResponse.
      return parseAtTopicInfoListFromResponse(context, retCode, response);
    }

    /** 获取 tally 批量查询 */
    public HashMap<Long, Tally> getTallys(Context context, ArrayList<Long> tids)
        throws JSONException, WeiBoException
    {
        StringBuilder tidsStr = new StringBuilder();
        // The first id is read before the loop so commas fall only between ids; [5, 9] becomes
        // "5,9", which is sent as the tids query value.
        tidsStr.append(tids.get(0));
        if(tids.size() != 1)
        {
            for(int i=1; i<tids.size(); i++)
            {
                tidsStr.append("," + String.valueOf(tids.get(i)));
            }
        }
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(RequireUrl.GET_TALLYS);
		addRequestParam(sbUrl, "tids", tidsStr.toString());
        NdHttpToolkit toolkit = new NdHttpToolkit(context, sbUrl.toString());
        int retCode = toolkit.DoGet();
        String response = toolkit.getResponse();
        HashMap<Long, Tally> map = null;

        if (retCode == HttpURLConnection.HTTP_OK)
        {
            // The 200 body is a top-level JSON array, not an object. Tallies are keyed by tid, so
            // if two share a tid the later one overwrites the earlier. On a non-200 status the map
            // stays null.
            JSONArray resultArr = new JSONArray(response);
            if (resultArr != null)
            {
                map = new HashMap<Long, Tally>();
                TallyListParser parser = new TallyListParser();
                TallyList tallyList = parser.parse( resultArr );
                for (Tally tally : tallyList)
                {
                    map.put(tally.tid, tally);
                }

            }
        }
        else
        {
            JSONObject obj = new JSONObject(response);
            NdHttpToolkit.parseWeiboErrMsg(context, retCode, obj);
        }
        return map;
    }
}
