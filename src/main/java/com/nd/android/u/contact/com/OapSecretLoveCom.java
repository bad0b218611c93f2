/*
 * Wraps the secret-love endpoints. Every reply carries a "code" that is compared with HTTP 200
 * (SC_OK). Methods report failure in different ways. Some throw an HttpException built from "msg"
 * and the code. addMyHiddenLove appends the message to a caller's buffer. The rank methods return
 * null. Parsed entries go into lists supplied by the caller through HiddenLoveParser or
 * RankInfoParser.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.parser.RankInfoParser;
import com.nd.android.u.contact.com.base.OapSecretLoveSupportCom;
import com.nd.android.u.contact.dataStructure.HiddenLoveInfo;
import com.nd.android.u.contact.util.HiddenLoveParser;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapSecretLoveCom extends OapSecretLoveSupportCom {
	public OapSecretLoveCom() {	
	}
	
	/**
	 * 获取爱我的数量
	 * 
	 * @return 返回总数
	 */
	public final int getHiddenLoveMeCount(ArrayList<HiddenLoveInfo> resultList) throws HttpException
	{
		JSONObject jsonRet = getLoveMeInfo();
		
		int iRet = JSONObjecthelper.getInt(jsonRet, "code");
		if(HttpStatus.SC_OK != iRet)
		{
			String msg = JSONObjecthelper.getString(jsonRet, "msg");
			throw new HttpException(msg, iRet);
		}
		
		JSONObject jsonInfo = JSONObjecthelper.getJSONObject(jsonRet, "result");
		if(null != resultList)
		{
			/* mutual : [] */
			JSONArray mutualArray = JSONObjecthelper.getJSONArray(jsonInfo, "mutual");
			HiddenLoveParser parser = new HiddenLoveParser();
			try {
				int len = mutualArray.length();
				for( int i = 0 ; i < len ; ++i )
				{ 
					resultList.add(parser.parse(JSONObjecthelper.getJSONObject(mutualArray, i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return JSONObjecthelper.getInt(jsonInfo, "total");
	}
	
	
	/**
	 * 获取我爱的别人的好友列表
	 * 
	 * @return 返回结果对象
	 */
	public final JSONObject getMyHiddenLoveInfo(ArrayList<HiddenLoveInfo> resultList) throws HttpException
	{	
		JSONObject jsonRet = getMyLoveInfo();
		
		int iRet = JSONObjecthelper.getInt(jsonRet, "code");
		if(HttpStatus.SC_OK != iRet)
		{
			String msg = JSONObjecthelper.getString(jsonRet, "msg");
			throw new HttpException(msg, iRet);
		}
	
		JSONObject resultJson = JSONObjecthelper.getJSONObject(jsonRet, "result");
		if(null != resultJson)
		{
			JSONObjecthelper.getInt(resultJson, "total");
			JSONArray infoArray = JSONObjecthelper.getJSONArray(resultJson, "info");
			if(null != resultList && null != infoArray)
			{
				HiddenLoveParser parser = new HiddenLoveParser();
				try {
					int len = infoArray.length();
					for( int i = 0 ; i < len ; ++i )
					{
						 resultList.add(parser.parse(JSONObjecthelper.getJSONObject(infoArray, i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return resultJson;
	}
	
	/**
	 * 添加我的爱
	 * 
	 * @return 是否添加成功
	 */
	public final boolean addMyHiddenLove(long uid, StringBuilder error_msg)
	{
		JSONObject jsonRet = addMyLove(uid);
	
		int code = JSONObjecthelper.getInt(jsonRet, "code");
		if(code != HttpStatus.SC_OK)
		{
			String msg = JSONObjecthelper.getString(jsonRet, "msg");
			error_msg.append(msg);
		}
		
		return HttpStatus.SC_OK == code;
	}
	
	/**
	 * 删除我的爱
	 * 
	 * @return 是否删除成功
	 */
	public final boolean delMyHiddenLove(long uid) throws HttpException
	{
		JSONObject jsonRet = delMyLove(uid);
	
		int code = JSONObjecthelper.getInt(jsonRet, "code");
		if(code != HttpStatus.SC_OK)
		{
			String msg = JSONObjecthelper.getString(jsonRet, "msg");
			throw new HttpException(msg, code);
		}
		
		return true;
	}
	
	/**
	 * 获取暗恋排行列表
	 * @return 排行列表,失败时返回null
	 */
	public final ArrayList<RankInfo> getHiddenLoveRank(int history, long deptid, int gender, int count, int rank_min)
	{
		try {
			JSONObject jsonRet = getLoveRank(history, deptid, gender, count, rank_min, 0);
			int code = JSONObjecthelper.getInt(jsonRet, "code");
			if(HttpStatus.SC_OK != code)
			{
				return null;
			}
			
			ArrayList<RankInfo> resultList = new ArrayList<RankInfo>();
			JSONObject result = JSONObjecthelper.getJSONObject(jsonRet, "result");
			JSONArray data = JSONObjecthelper.getJSONArray(result, "data");
			
			RankInfoParser parser = new RankInfoParser();
			int len = data.length();
			for (int i = 0; i < len; ++i) {
				RankInfo info = parser.parse(data.getJSONObject(i));
				resultList.add(info);
			}
			return resultList;
			
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 获取广告位排名列表
	 * 
	 */
	public final List<List<Long>> getHiddenLoveRandAd()
	{
		// Reads "data" from the top of the reply, not from "result". All of its values go into one
		// inner list, so the outer list has a single element. The result is null when "data" is
		// missing or on any failure.
		try {
			JSONObject jsonRet = getLoveRankAd();
			int code = JSONObjecthelper.getInt(jsonRet, "code");
			if(HttpStatus.SC_OK != code)
			{
				return null;
			}
			
			JSONArray array = JSONObjecthelper.getJSONArray(jsonRet, "data");
			
			List<List<Long>> dataList = null;
			if( null != array )
			{
				dataList = new ArrayList<List<Long>>();
				List<Long> longArray = new ArrayList<Long>();
				for( int i = 0 ; i < array.length() ; ++i )
				{
					longArray.add(array.getLong(i));
				}
				dataList.add(longArray);
			}
			
			return dataList;
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}


}
