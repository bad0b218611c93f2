/*
 * Builds GET requests for the organisation-unit endpoints of the OAP service. Each method joins
 * the configured service URL, an endpoint path and query parameters, sends the result through the
 * inherited oapApi and parses the reply as a JSONObject. Most methods use -1 (and some also 0) to
 * mean that a parameter is left out. HttpException is not caught here and passes to the caller.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**OAP单位接口实现
 * 
 */
public class OapUnitSupportCom extends OapSupportCom {

	private static final String LISTURL = "user/unitlist";
	private static final String LISTUPDATEURL = "user/unitlistupdate";
	private static final String SEARCHURL = "unit/search";
	private static final String INFOURL = "unit/info";
	private static final String PATHURL = "unit/path";
	private static final String DEPTUSERSURL = "unit/deptusers";
	private static final String DEPTUSERUPDATEURL = "unit/deptuserupdate";
	private static final String DEPTUSERDELURL = "unit/deptuserdel";
	private static final String UNITNEWSNOTIFY = "news/notifylist";

	/**
	 * 获取用户所属单位
	 */
	public final JSONObject getSupportUnitLists(int issub, long unitid) throws HttpException {
		String url = Configuration.getOAPServiceUrl()+ LISTURL;
		url += "?issub=" + issub;
		// -1 means no unit filter; for example issub=1 with unitid=-1 gives user/unitlist?issub=1.
		if (unitid != -1) {
			url += "&unitid=" + unitid;
		}
		return oapApi.get(url).asJSONObject();
	}
	/**
	 * 刷新用户所属单位
	 */
	public final JSONObject getUnitLists(int updatetime, int start, int size) throws HttpException {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(Configuration.getOAPServiceUrl()+ LISTUPDATEURL + "?updatetime=" + updatetime);
		// A start of -1 omits the offset, while updatetime is always sent.
		if (start != -1) {
			strbuf.append("&start=" + start);
		}
		size=50;

		strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	
	/**
	 * 单位搜索
	 * @param keyword 关键字
	 * @param unitid 单位id
	 */
	public final JSONObject searchSupport(String keyword, int unitid, int start, int size)
			throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl()+ SEARCHURL);
		// sep holds the separator for the next parameter: ? before the first one appended and &
		// after it, so any subset of parameters yields a well-formed query.
		String sep = "?";
		// The literal string "-1" counts as no keyword, as null does, and other values are
		// URL-encoded; for example keyword null, unitid 7, start 0 and size 20 give
		// unit/search?unitid=7&size=20.
		if (keyword != null && !"-1".equals(keyword)) {
			strbuf.append(sep + "keyword=" + encodeParam(keyword));
			sep = "&";
		}
		if(unitid!=0&&unitid!=-1){
			strbuf.append(sep + "unitid=" + unitid);
			sep = "&";
		}
		if (start != 0 && start != -1) {
			strbuf.append(sep + "start=" + start);
			sep = "&";
		}
		if (size != 0 && size != -1) {
			strbuf.append(sep + "size=" + size);
		}
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is not
	 * expected; it is rethrown unchecked so callers need not handle it.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 *OAP支持单位获取
	 */
	public final JSONObject getSupportUnitInfo(String unitids)
			throws HttpException {
		String url = Configuration.getOAPServiceUrl()+ INFOURL + "?unitid=" + unitids;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 *OAP支持单位路径
	 */
    public final JSONObject getSupportUnitPath(int unitid) throws HttpException {
		String url = Configuration.getOAPServiceUrl()
				+ PATHURL + "?unitid=" + unitid ;
		return oapApi.get(url).asJSONObject();
	}
    
    /**
     * 单位员工
     */
	public final JSONObject getSupportDeptUsers(int unitid, int deptid, int pos,
			int isgender, int istel, int ismob, int isemail)
			throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl()
				+ DEPTUSERSURL);
		// unitid takes precedence: deptid is sent only when unitid is -1, and exactly one of the
		// two opens the query with ?.
		if (unitid != -1) {
			strbuf.append("?unitid=" + unitid);
		} else {
			strbuf.append("?deptid=" + deptid);
		}
		// A pos of 0 or -1 leaves out the offset, so the first page needs no pos.
		if (pos != -1 && pos != 0) {
			strbuf.append("&pos=" + pos);
		}
		strbuf.append("&size=" + 100);
		strbuf.append("&isgender=" + 1);
		strbuf.append("&istel=" + 1);
		strbuf.append("&ismob=" + 1);
		strbuf.append("&isemail=" + isemail);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
    
	public final JSONObject getSupportUserUpdate(long updatetime, int subid,int pos,
			int size) throws HttpException {

		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl()
				+ DEPTUSERUPDATEURL);
		strbuf.append("?updatetime=" + updatetime);
		// Unlike the department user list, a pos of 0 is sent here; only -1 omits subid or pos,
		// and size is always appended.
		if (subid != -1) {
			strbuf.append("&subid=" + subid);
		}
		if(pos !=-1){
			strbuf.append("&pos="+pos);
		}
		strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	public final JSONObject getSupportUserDel(long updatetime, int subid,int pos,
			int size) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl()
				+ DEPTUSERDELURL);
		strbuf.append("?updatetime=" + updatetime);
		// Follows the same parameter rules as getSupportUserUpdate: -1 drops subid or pos.
		if (subid != -1) {
			strbuf.append("&subid=" + subid);
		}
		if(pos !=-1){
			strbuf.append("&pos="+pos);
		}
		strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();	
	}

	
	public final JSONObject getCurrUnitNotifys(int issub, long unitid) throws HttpException{
		String url = Configuration.getOAPServiceUrl()+ UNITNEWSNOTIFY;
		return oapApi.get(url).asJSONObject();
	}
}
