/*
 * Wraps the contacts service. GET calls read the group list, one group's members, ungrouped
 * contacts, the full contact list and one contact's info. POST calls send JSON bodies that create,
 * edit or delete contacts and groups, or add, move and remove group members. Every URL is the OAP
 * service base plus a fixed path. No method catches anything, so a JSONException from building a
 * body and an HttpException from the request both reach the caller. Several calls take IDs as one
 * joined string, which goes into the body unchanged; nothing here splits or checks it.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONException;
import org.json.JSONObject;

public class OapContactsSupportCom extends OapSupportCom {

	/**
	 * 获取联系人列表URL
	 */
	private static final String LISTURL = "contacts/list";	
	/**
	 * 获取分组列表URL
	 */
	private static final String GROUPSURL = "contacts/groups";
	/**
	 * 获取联系人详细信息URL
	 */
	private static final String INFOURL = "contacts/info";
	/**
	 * 修改联系人信息URL
	 */
	private static final String MODIURL = "contacts/modi";
	/**
	 * 删除联系人信息URL
	 */
	private static final String DELURL = "contacts/del";
	/**
	 * 增加联系人信息URL
	 */
	private static final String ADDURL = "contacts/add";
	/**
	 * 增加联系人分组信息URL
	 */
	private static final String ADDGROUPURL = "contacts/addgroup";
	/**
	 * 修改联系人分组信息URL
	 */
	private static final String MODIGROUPURL = "contacts/modigroup";
	/**
	 * 删除联系人分组信息URL
	 */
	private static final String DELGROUPURL = "contacts/delgroup";
	/**
	 * 增加联系人到分组URL
	 */
	private static final String ADDGROUPUSERURL = "contacts/addgroupuser";
	/**
	 * 不同分组联系人之间的联系人的移动URL
	 */
	private static final String MOVEGROUPUSER = "contacts/movegroupuser";
	/**
	 * 删除分组中的联系人URL
	 */
	private static final String REMOVERGROUPUSERURL = "contacts/removegroupuser";
	/**
	 * 获取分组中的联系人URL
	 */
	private static final String GROUPLISTURL = "contacts/grouplist";
	/**
	 * 获取未分组中联系人URL
	 */
	private static final String UNGROUPLISTURL = "contacts/ungrouplist";

	/**
	 * 获取联系人分组列表信息
	 * @return
	 * @throws HttpException
	 */
	public final JSONObject getContactsGroups() throws HttpException {

		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(GROUPSURL);
		String url = strbuf.toString();

		// There is no query string, so the reply depends only on the client's session.
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 添加分组信息
	 * 
	 * @param gname
	 *            分组名
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject addContactsGroup(String gname, int seq)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(ADDGROUPURL);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		json.put("gname", gname);
		// seq -1 leaves seq out of the body; e.g. ("Work", 3) posts gname Work and seq 3, while
		// ("Work", -1) posts only gname.
		if (seq != -1) {
			json.put("seq", seq);
		}

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 修改分组信息
	 * 
	 * @param gid
	 *            分组ID
	 * @param gname
	 *            分组名
	 * @param seq
	 *            顺序
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject modiContactsGroup(int gid, String gname, int seq)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(MODIGROUPURL);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		// gid and gname are always sent, and seq only when it is not -1, so an unchanged order can
		// be left out.
		json.put("gname", gname);
		json.put("gid", gid);
		if (seq != -1) {
			json.put("seq", seq);
		}

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 删除分组
	 * @param gidstr
	 *            分组ID字符串
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject delContactsGroup(String gidstr)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(DELGROUPURL);
		String url = strbuf.toString();
		JSONObject json = new JSONObject();
		// gidstr goes in as a string under gid, unlike addGroupUser, which sends gid as a number.
		json.put("gid", gidstr);

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 增加某用户到分组中
	 * @param gid
	 *            分组ID
	 * @param cid
	 *            用户ID
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject addGroupUser(int gid, int cid)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(ADDGROUPUSERURL);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		// Both IDs are sent as numbers for one contact, while the move and remove calls take a
		// joined string of contact IDs.
		json.put("gid", gid);
		json.put("cid", cid);

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 移动组中的联系人
	 * @param gidsrc
	 *            在哪个分组中
	 * @param giddest
	 *            移动到哪个分组中去
	 * @param cidstr
	 *            用户ID的拼接字符串
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject moveGroupUser(int gidsrc, int giddest,
			String cidstr) throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(MOVEGROUPUSER);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		// gidsrc and giddest are numeric group IDs; cid carries the joined contact IDs as one
		// string.
		json.put("gidsrc", gidsrc);
		json.put("giddest", giddest);
		json.put("cid", cidstr);

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 移出组中的用户
	 * @param gid
	 * @param cidstr
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject removeGroupUser(int gid, String cidstr)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(REMOVERGROUPUSERURL);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		// The body has the same shape as in moveGroupUser, minus the destination group.
		json.put("gid", gid);
		json.put("cid", cidstr);

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 获取分组中的用户
	 * @param gid
	 *            分组ID
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject getGroupUser(int gid) throws JSONException,
			HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(GROUPLISTURL);
		// gid is the only query parameter, and it is always sent.
		strbuf.append("?gid=").append(gid);
		String url = strbuf.toString();

		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取未分组中的用户
	 * @param start
	 *            起始位置
	 * @param size
	 *            每次获取记录数
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject getUnGroupList(int start, int size)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(UNGROUPLISTURL);
		String url = strbuf.toString();
		// n records whether a query parameter is already on the URL, so the first one gets "?" and
		// later ones get "&"; e.g. start 0, size 20 gives "...?start=0&size=20", start -1, size 20
		// gives "...?size=20", and both -1 give the bare path.
		int n = 0;
		if (start != -1) {
			if (n == 0) {
				url += ("?start=" + start);
				n++;
			} else {
				url += ("&start=" + start);
			}
		}

		if (size != -1) {
			if (n == 0) {
				url += ("?size=" + size);
				n++;
			} else {
				url += ("&size=" + size);
			}
		}
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取所有用户
	 * @param start
	 *            起始位置
	 * @param size
	 *            每次获取记录数
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject getContactList(int start, int size)
			throws JSONException, HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(LISTURL);
		String url = strbuf.toString();

		// This uses the same "?" and "&" selection as getUnGroupList, applied to the full contact
		// list path.
		int n = 0;
		if (start != -1) {
			if (n == 0) {
				url += ("?start=" + start);
				n++;
			} else {
				url += ("&start=" + start);
			}
		}

		if (size != -1) {
			if (n == 0) {
				url += ("?size=" + size);
				n++;
			} else {
				url += ("&size=" + size);
			}
		}
		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 获取用户信息
	 * @param cid
	 *            用户ID
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject getContactList(int cid) throws JSONException,
			HttpException {
		// This overload takes a single cid and calls the info path, so its reply describes one
		// contact rather than a page of the list.
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(INFOURL);
		strbuf.append("?cid=").append(cid);
		String url = strbuf.toString();

		return oapApi.get(url).asJSONObject();
	}

	/**
	 * 修改用户信息
	 * @param json
	 *            用户信息
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject modiContact(JSONObject json) throws JSONException,
			HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(MODIURL);
		String url = strbuf.toString();

		// The caller's JSONObject is posted as the body exactly as given; no fields are added or
		// checked here.
		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 删除用户
	 * @param uidstr
	 *            用户ID的拼接字符串
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject delContact(String uidstr) throws JSONException,
			HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(DELURL);
		String url = strbuf.toString();

		JSONObject json = new JSONObject();
		// uidstr is sent under the key cid, not uid, as a single string.
		json.put("cid", uidstr);

		return oapApi.post(url, json).asJSONObject();
	}

	/**
	 * 添加用户
	 * @param json
	 *            用户信息
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public final JSONObject addContact(JSONObject json) throws JSONException,
			HttpException {
		StringBuilder strbuf = new StringBuilder(String.valueOf(Configuration.getOAPServiceUrl()));
		strbuf.append(ADDURL);
		String url = strbuf.toString();

		// Like modiContact, this posts the caller's object unchanged, but to the add path.
		return oapApi.post(url, json).asJSONObject();
	}
}
