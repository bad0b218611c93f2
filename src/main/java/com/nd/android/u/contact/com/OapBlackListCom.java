/*
 * Wraps the inherited blacklist requests in simple results. getBlackList appends parsed entries to
 * the caller's list and returns the server's total, or -1 when there is no reply or no "users"
 * array. Adding and deleting report success as a non-null reply. checkInBlack turns the reply into
 * -1, 0 or 1.
 */
package com.nd.android.u.contact.com;

import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.contact.com.base.OapBlackListSupportCom;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OapBlackListCom extends OapBlackListSupportCom {
	
	/**
	 * 获取用户私有黑名单列表
	 */
	public final int getBlackList(long myUid,int pos,int size,ArrayList<BlackListPerson> resultList){
		// Stays -1 when there is no reply. Otherwise it takes the server's "total", which may
		// exceed the entries added for this page.
		int total=-1;
		JSONObject jsonRet=getBlackListFromNet(pos, size);
		if (jsonRet!=null) {
			total=JSONObjecthelper.getInt(jsonRet, "total");
			JSONArray array=JSONObjecthelper.getJSONArray(jsonRet, "users");
			// A response without a "users" array counts as a failed request.
			if (array==null) {
				return -1;
			}
			int len=array.length();
			for(int i=0;i<len;++i){
				BlackListPerson blPerson=new BlackListPerson();
				// resultList belongs to the caller and is appended to, never cleared. Each entry
				// is tagged with myUid as its owner.
				blPerson.LoadFromJson(JSONObjecthelper.getJSONObject(array, i));
				blPerson.myoapid = myUid;
				resultList.add(blPerson);
			}
		}
		return total;
	}
	
	/**
	 * 添加用户到私有黑名单
	 */
	public final boolean addToBlackList(long uid){
		JSONObject jsonRet = addToBlack(uid);
		return jsonRet!=null;
	}
	
	/**
	 * 从私有黑名单删除用户名
	 */
	public final boolean delFromBlackList(long uid){
		JSONObject jsonRet=deleteFromBlackList(uid);
		return jsonRet!=null;
	}
	
	/**
	 * 检查用户是否在私有黑名单内
	 * @return  -1:请求出错 0:不在黑名单 1：在黑名单
	 */
	public final int checkInBlack(long uid){
		// Stays -1 when there is no reply or when the reply carries "msg". Otherwise it takes the
		// "inblacklist" value.
		int iRet=-1;
		JSONObject jsonRet = checkBlack(uid);
		if(null != jsonRet)
		{
			if (jsonRet!=null) {
				if (jsonRet.has("msg")) {
					iRet=-1;
				}
				else{
					iRet=JSONObjecthelper.getInt(jsonRet, "inblacklist");
				}			
			}
		}
		return iRet;
	}
}
