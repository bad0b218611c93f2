/*
 * Builds GET requests to the department endpoints of the OAP service and returns each response
 * parsed as a JSONObject. Each method appends a fixed relative path to the base URL from
 * Configuration, adds query parameters, and sends the request through the oapApi client inherited
 * from OapSupportCom. Several int parameters treat -1 as "leave this parameter out" or "use the
 * other key instead". The methods share no state beyond the path constants, so they can be called
 * in any order.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONObject;

public class OapDepartSupportCom extends OapSupportCom {

	/**
	 * 获取部门信息
	 */
	private static final String DEPTINFOURL = "unit/deptinfo";
	
	/**
	 * 获取部门信息
	 */
	private static final String DEPTSINFOURL = "unit/deptsinfo";
	
	/**
	 * 获取部门路径信息
	 */
	private static final String DEPTPATHURL = "unit/deptpath";
	
	/**
	 * 获取部门
	 */
	private static final String DEPTSURL = "unit/depts";
	
	/**
	 * 成员列表跟新
	 */
    private static final String DEPTLISTUPDATEURL = "unit/deptlistupdate";
    
    /**
     * 部门更新
     */
    private static final String DEPTUPDATE = "unit/deptupdate";
    
    /**
     * 部门删除
     */
    private static final String DEPTDEL = "unit/deptdel";
    
    /**
	 * 批量部门信息 用于 通讯录部分信息拉取
	 * @return 部门信息
	 * @throws HttpException
	 */
	public final JSONObject getSupportDeptsInfo(String deptids) throws HttpException {
		// deptids is appended as given, with no encoding, so a caller passing several ids must
		// already format them for the query string.
		String url = Configuration.getOAPServiceUrl() + DEPTSINFOURL + "?deptid=" + deptids;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 单个部门信息
	 * @return 部门信息
	 * @throws HttpException
	 */
	public final JSONObject getSupportDeptInfo(int deptid) throws HttpException {
		String url = Configuration.getOAPServiceUrl() + DEPTINFOURL + "?deptid=" + deptid;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 部门路径信息
	 * @return 部门路径信息
	 * @throws HttpException
	 */
	public final JSONObject getSupportDeptPath(int deptid) throws HttpException {
		String url = Configuration.getOAPServiceUrl() + DEPTPATHURL + "?deptid=" + deptid;
		return oapApi.get(url).asJSONObject();
	}
	
	/**
	 * 获取部门接口
	 * @return 部门列表
	 * @throws HttpException
	 */
	public final JSONObject getSupportDepts(int unitid, int deptid, int issub) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + DEPTSURL);
		// unitid takes precedence and -1 switches to deptid, so exactly one of the two keys is
		// sent; e.g. unitid=-1, deptid=7, issub=1 gives ".../unit/depts?deptid=7&issub=1".
		if (unitid != -1) {
			strbuf.append("?unitid=" + unitid);
		} else {
			strbuf.append("?deptid=" + deptid);
		} 
		// issub is sent only when it equals 1; any other value leaves it out.
		if (issub == 1) {
			strbuf.append("&issub=" + issub);
		}
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 在部门内取得部门成员列表(每页固定取50条)
	 * @throws HttpException
	 */
	public final JSONObject getDeptListupdate(long updatetime, int start, int size, int unitid,  int deptid) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + DEPTLISTUPDATEURL);
		// updatetime always comes first and carries the '?', so every later parameter can start
		// with '&'.
		strbuf.append("?updatetime=" + updatetime);
		if (unitid != -1) {
			strbuf.append("&unitid=" + unitid);
		} else {
			strbuf.append("&deptid=" + deptid);
		} 
		
		// A start of -1 leaves out the paging offset.
		if (start != -1) {
			strbuf.append("&start=" + start);
		}
		// The page size in the request is fixed at 50.
		strbuf.append("&size=50");
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 部门更新信息
	 * @return 部门更新信息
	 * @throws HttpException
	 */
	public final JSONObject getSupportDeptUpdate(long updatetime, int subid, int pos, int size) throws HttpException {
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + DEPTUPDATE);
		strbuf.append("?updatetime=" + updatetime);
		
		// subid and pos are left out when -1, while size is always sent; e.g. updatetime=0,
		// subid=-1, pos=20, size=10 gives "?updatetime=0&pos=20&size=10".
		if (subid != -1) {
			strbuf.append("&subid=" + subid);
		}
		if (pos != -1) {
			strbuf.append("&pos=" + pos);
		}
		strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 部门删除信息
	 * @return 部门删除信息
	 * @throws HttpException
	 */
	public final JSONObject getSupportDeptDel(long updatetime, int subid, int pos, int size) throws HttpException {
		// Builds the same query as getSupportDeptUpdate; only the path differs.
		StringBuffer strbuf = new StringBuffer(Configuration.getOAPServiceUrl() + DEPTDEL);
		strbuf.append("?updatetime=" + updatetime);
		
		if (subid != -1) {
			strbuf.append("&subid=" + subid);
		}
		if (pos != -1) {
			strbuf.append("&pos=" + pos);
		}
		strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
