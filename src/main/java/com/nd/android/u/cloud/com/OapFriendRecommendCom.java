/*
 * Builds GET requests to the OA service that search classmates by filters, fetch recommended
 * friends page by page, and read one student's profile, then parses each JSON reply into beans.
 * Every call creates its own HttpComExt and gives it a session id, by default the global one from
 * ApplicationVariable. The calls share no state beyond the static path constants. Caught errors
 * are printed and null is returned, so callers must handle null separately from an empty list.
 */
package com.nd.android.u.cloud.com;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendRecommend;
import com.nd.android.u.cloud.bean.friendRcmmnd.FriendSearchResult;
import com.nd.android.u.cloud.helper.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapFriendRecommendCom {
	private final static String STUDENT_SEARCH = "/v2/api/student/search";
	private final static String STUDENT_RECOMMEND = "/v2/api/student/recommended";
	private final static String STUDENT_INFO = "/v2/api/class/studentinfo";
	
	/**
	 * 根据条件搜索同学
	 * @param gender 性别
	 * @param homeTownCode 家乡编码
	 * @param grade 入学年份
	 * @param collegeCode 大学编码
	 * @param seniorSchCode 高中编码
	 * @param size 每页大小
	 * @param page 页号
	 * @return 返回搜索结果
	 */
	public List<FriendSearchResult> searchStudent(int gender,String homeTownCode,String grade,String collegeCode,String seniorSchCode,int size,int page)
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getOAServiceUrl()).append(STUDENT_SEARCH);
		// Gender is always sent, even when 0, while each string filter is added only when
		// non-empty; for example, gender 1, an empty homeTownCode and grade "2010" give
		// "?gender=1&grade=2010&size=..&page=..".
		url.append("?gender=").append(gender);
		if(!TextUtils.isEmpty(homeTownCode))
			url.append("&nativecode=").append(homeTownCode);
		if(!TextUtils.isEmpty(grade))
			url.append("&grade=").append(grade);
		if(!TextUtils.isEmpty(collegeCode))
			url.append("&college=").append(collegeCode);
		if(!TextUtils.isEmpty(seniorSchCode))
			url.append("&highschool=").append(seniorSchCode);
		url.append("&size=").append(size);
		url.append("&page=").append(page);
		JSONObject retJson;
		HttpComExt oapApi = new HttpComExt();
		oapApi.setSid(ApplicationVariable.INSTANCE.getSid());
		// Stays null when the request throws or the reply is null, which lets callers tell a
		// failed request from an empty result.
		List<FriendSearchResult> listResult = null;
		try {
			retJson = oapApi.get(url.toString()).asJSONObject();
			if(retJson!=null)
			{
				listResult = new ArrayList<FriendSearchResult>();
				// The list already exists when getJSONArray runs, so a reply with no "data" key
				// returns an empty list rather than null, and a bad element partway through
				// returns the items parsed before it.
				JSONArray array = retJson.getJSONArray("data");
				int l = array.length();
				for(int i = 0; i < l; ++i)
				{
					FriendSearchResult result = new FriendSearchResult();
					result.LoadFromJson(array.getJSONObject(i));
					listResult.add(result);
				}
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listResult;
	}
	
	/**
	 * 获取好友推荐信息
	 * @param size 每页大小
	 * @param page 页号
	 * @return 返回结果数组
	 */
	public List<FriendRecommend> getRecommend(int size,int page)
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getOAServiceUrl()).append(STUDENT_RECOMMEND);
		url.append("?size=").append(size);
		url.append("&page=").append(page);
		JSONObject retJson;
		HttpComExt oapApi = new HttpComExt();
		oapApi.setSid(ApplicationVariable.INSTANCE.getSid());
		// Follows the same rules as searchStudent: null on a failed request, and an empty or
		// partial list when "data" is missing or breaks partway through.
		List<FriendRecommend> listRecommend = null;
		try {
			retJson = oapApi.get(url.toString()).asJSONObject();
			if(retJson!=null)
			{
				listRecommend = new ArrayList<FriendRecommend>();
				JSONArray array = retJson.getJSONArray("data");
				int l = array.length();
				for(int i = 0; i < l; ++i)
				{
					FriendRecommend result = new FriendRecommend();
					result.LoadFromJson(array.getJSONObject(i));
					listRecommend.add(result);
				}
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listRecommend;
	}
	
	/**
	 * 获取某人信息
	 * @param uid
	 * @return
	 */
	public OapUser getStudentInfo(long uid)
	{
		// Uses the session id currently held in ApplicationVariable.
		return getStudentInfo(uid,ApplicationVariable.INSTANCE.getSid());
	}
	
	/**
	 * This overload takes the session id from the caller instead of the global one. No
	 * JSONException handler is needed because every field is read with opt methods, which return
	 * defaults for missing keys.
	 */
	public OapUser getStudentInfo(long uid,String sid)
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getOAServiceUrl()).append(STUDENT_INFO);
		url.append("?uid=").append(uid);
		JSONObject retJson;
		HttpComExt oapApi = new HttpComExt();
		oapApi.setSid(sid);
		OapUser user = null;
		try {
			retJson = oapApi.get(url.toString()).asJSONObject();
			if(retJson!=null)
			{
				user = new OapUser();
				// The uid comes from the argument, not the reply, so the returned user always
				// carries the uid that was requested.
				user.setFid(uid);
				user.setClassid(retJson.optInt("class_id"));
				user.setUsername(retJson.optString("username"));
				user.setSpell1(retJson.optString("spell1"));
				user.setSpell2(retJson.optString("spell2"));
				user.setNickname(retJson.optString("nickname"));

				user.setWorkid(retJson.optString("workid"));
				user.setSignature(retJson.optString("signature"));
				// The reply holds only codes for hometown and high school, and Utils turns them
				// into display names before they are stored.
				user.setProvince(Utils.getHometownByCode(retJson.optString("nativecode")));
				user.setSeniorSchool(Utils.getSchoolNameByCode(retJson.optString("highschoolcode")));
	
				user.setGender(retJson.optInt("gender"));
				user.setMobilehone(retJson.optString("mobilephone"));
				user.setEmail(retJson.optString("email"));
				user.setSysavatar(retJson.optInt("sysavatar"));
				user.setIsactive(retJson.optInt("isactive"));
				user.setBirthday(retJson.optString("birthday"));
				user.setUpdatetime(retJson.optString("updatetime"));
				user.setUserver(retJson.optInt("userver"));
				// True only when "wizard" is exactly 1; a missing key reads as 0 and gives false.
				user.setGuideFlag(retJson.optInt("wizard")==1);

				// Every user built here gets type 2.
				user.setType(2);
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return user;
	}
}
