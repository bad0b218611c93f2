/*
 * Wraps the OAP friend, friend-group and follow endpoints. Write operations build a JSON body and
 * POST it through the inherited oapApi client, while the two list reads send a GET and return the
 * response as a JSONObject. Most boolean results carry no server data: they are true whenever the
 * call returns without an exception. JSONException handling differs by method. Some methods catch
 * it and print the trace, while others declare it and pass it to the caller.
 */
package com.nd.android.u.contact.com.base;

import android.util.Log;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapFriendGroupSupportCom extends OapSupportCom {
	
	/**
	 * Log tag used by delFriendGroup and friendmodi for debug output.
	 */
	private static final String TAG = "OapFriendGroupSupportCom";
	
	/**
	 * 获取好友列表
	 */
	private static final String LISTURL = "friend/list";

	/**
	 * 修改好友分组(好友列表更新)
	 */
	private static final String MODIFYURL = "friend/modi";

	/**
	 * 添加好友分组
	 */
	private static final String ADDURL = "friend/add";

	/**
	 * 删除好友分组
	 */
	private static final String DELURL = "friend/del";
	/**
	 * 向某人发送加好友申请(对方回同意时会将双方添加成好友)
	 */
	private static final String FRIENDAPPLYURL = "friend/friendapply";
	/**
	 * 同意某人的好友申请
	 */
	private static final String FRIENDAGREEURL = "friend/friendagree";
	/**
	 * 删除好友
	 */
	private static final String FRIENDDELURL = "friend/frienddel";
	/**
	 * 获取分组成员列表
	 */
	private static final String LISTMEMBERURL = "friend/listmember";

	/**
	 * 添加关注
	 */
	private static final String FOLLOWADDURL = "friend/followadd";
	/**
	 * 取消关注
	 */
	private static final String FOLLOWDELURL = "friend/followdel";
	
	/**
	 * 修改好友属性
	 */
	private static final String FRIENDMODIURL = "friend/friendmodi";

	/**
	 * 添加关注
	 */
	public final void addFollw(long fid, String note, int tagid)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl() + FOLLOWADDURL;
		JSONObject json = new JSONObject();
		try {
			json.put("fid", fid);
			// note is left out when null or only whitespace, but when sent it keeps its untrimmed
			// text; "  " is dropped, while " hi " is sent as " hi ".
			if (note != null && !"".equals(note.trim())) {
				json.put("note", note);
			}
			// A tagid of -1 leaves the tag out of the body.
			if (tagid != -1) {
				json.put("tagid", tagid);
			}
		} catch (JSONException e) {
			// The exception is only printed, and the request below is still posted with whatever
			// fields were already added.
			e.printStackTrace();
		}
		oapApi.post(url, json);
	}
	
	/**
	 * 取消关注
	 */
	public final void dellFollw(long fid) throws HttpException {
		String url = Configuration.getOAPServiceUrl() + FOLLOWDELURL;
		JSONObject json = new JSONObject();
		try {
			json.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
	}
	
	/**
	 * 添加好友分组
	 */
	public final boolean addFriendGroup(String tagtitle) throws JSONException,
			HttpException {
		String url = Configuration.getOAPServiceUrl() + ADDURL;
		JSONObject json = new JSONObject();
		json.put("tagtitle", tagtitle);
		// The response is discarded; addFriendGroupreturn sends the same body and returns the
		// response instead.
		oapApi.post(url, json);
		return true;
	}
	
	public final JSONObject addFriendGroupreturn(String tagtitle) throws JSONException,
			HttpException {
		String url = Configuration.getOAPServiceUrl() + ADDURL;
		JSONObject json = new JSONObject();
		json.put("tagtitle", tagtitle);
		return oapApi.post(url, json).asJSONObject();
	}
	
	/**
	 * 修改分组名
	 */
	public final boolean modifyFriendGroup(int tagid, String tagname) throws JSONException,
			HttpException {
		String url = Configuration.getOAPServiceUrl() + MODIFYURL;
		JSONObject json = new JSONObject();
		json.put("tagid", tagid);
		// Unlike addFollw, there is no trim here: only null or "" leaves the name out, and a
		// whitespace-only name is sent.
		if (tagname != null && !"".equals(tagname)) {
			json.put("tagname", tagname);
		}
		oapApi.post(url, json);
		return true;
	}
	
	/**
	 * 删除好友分组
	 */
	public final boolean delFriendGroup(int tagid) throws JSONException,
			HttpException {
		String url = Configuration.getOAPServiceUrl() + DELURL;
		JSONObject json = new JSONObject();
		json.put("tagid", tagid);
		Log.d(TAG, String.format("[删除分组]tagid=%s", tagid));
		oapApi.post(url, json);
		return true;
	}

	/**
	 * 向某人发送加好友申请(对方回同意时会将双方添加成好友)
	 * 
	 * @param fid
	 * @param note
	 * @return
	 * @throws HttpException
	 */
	public final boolean friendApply(long fid, String note)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl() + FRIENDAPPLYURL;
		JSONObject json = new JSONObject();
		try {
			json.put("fid", fid);
			// note is put with no check, and flag is always the literal "auto".
			json.put("note", note);
			json.put("flag", "auto");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
		return true;
	}
	
	/**
	 * 向多个好友发送加好友申请(对方回同意时会将双方添加成好友)
	 * 
	 * @param listFid
	 * @param note
	 * @return
	 * @throws HttpException
	 */
	public final boolean friendApply(ArrayList<Long> listFid, String note)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl() + FRIENDAPPLYURL;
		JSONObject json;
		try {
			json = new JSONObject();
			JSONArray fidArr = new JSONArray();
			// Each id is added in list order, so "fid" becomes a JSON array rather than a number
			// on the same endpoint. An empty list sends an empty array, and a null list throws
			// NullPointerException, which this catch does not handle.
			for (Long fid : listFid) {
				fidArr.put(fid);
			}
			json.put("fid", fidArr);
			json.put("note", note);
			json.put("flag", "auto");
			// The post sits inside the try, so a JSONException skips the request entirely, yet the
			// method still returns true.
			oapApi.post(url, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 同意某人的好友申请
	 */
	public final boolean friendAgree(long fid, int tagid)
			throws JSONException, HttpException {
		String url = Configuration.getOAPServiceUrl() + FRIENDAGREEURL;
		JSONObject json = new JSONObject();
		json.put("fid", fid);
		// tagid is sent as given, including -1, unlike friendmodi, which leaves -1 out.
		json.put("tagid", tagid);
		oapApi.post(url, json);
		return true;
	}
	/**
	 * 修改好友分组,备注
	 */
	public final boolean friendmodi(long fid, int tagid, String tagname)
			throws JSONException, HttpException {
		String url = Configuration.getOAPServiceUrl() + FRIENDMODIURL;
		JSONObject json = new JSONObject();
		json.put("fid", fid);
		if (tagid != -1) {
			json.put("tagid", tagid);
		}
		// tagname is sent under the key "comment". Null leaves it out, but "" is sent; e.g. fid=5,
		// tagid=-1, tagname="x" posts {"fid":5,"comment":"x"}.
		if (tagname != null) {
			json.put("comment", tagname);
		}
		Log.d(TAG, "[修改好友分组及备注]json=" + json.toString());
		
		oapApi.post(url, json);
		return true;
	}
	
	/**
	 * 删除好友
	 */
	public final boolean friendDel(long fid)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl() + FRIENDDELURL;
		JSONObject json = new JSONObject();
		try {
			json.put("fid", fid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		oapApi.post(url, json);
		return true;
	}

	/**
	 * 获取好友列表
	 * 
	 */
	public final JSONObject getSupportFriendList()
			throws HttpException {
		// Sends a GET with no query parameters.
		String url = Configuration.getOAPServiceUrl() + LISTURL;
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取分组成员列表
	 */
	public final JSONObject getSupportFriendListMember(int tagid, int pos, int size, int updatetime)
			throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration
				.getOAPServiceUrl() + LISTMEMBERURL);
		// count records whether a '?' has been written, so the first included parameter gets '?'
		// and later ones get '&'; e.g. tagid=-1, pos=0, size=20, updatetime=-1 gives
		// "?pos=0&size=20&getfollow=1".
		int count = 0;
		if (tagid != -1) {
			if (count == 0) {
				count++;
				strbuf.append("?tagid=" + tagid);
			} else {
				strbuf.append("&tagid=" + tagid);
			}
		}
		if (pos != -1) {
			if (count == 0) {
				count++;
				strbuf.append("?pos=" + pos);
			} else {
				strbuf.append("&pos=" + pos);
			}
		}
		if (size != -1) {
			if (count == 0) {
				count++;
				strbuf.append("?size=" + size);
			} else {
				strbuf.append("&size=" + size);
			}
		}
		if (updatetime != -1) {
			if (count == 0) {
				count++;
				strbuf.append("?updatetime=" + updatetime);
			} else {
				strbuf.append("&updatetime=" + updatetime);
			}
		}

		// getfollow=1 is always added last; with all four arguments set to -1, the query is just
		// "?getfollow=1".
		if (count == 0) {
			strbuf.append("?getfollow=1");
			count++;
		} else {
			strbuf.append("&getfollow=1");
		}
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
