/*
 * Wraps the user tag endpoints. Each reply's "code" is checked against HTTP 200, and any other
 * code is thrown as an HttpException carrying the reply's "msg". The rest of the reply is then
 * parsed into TagInfo objects or a list of user ids.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.contact.com.base.OapTagSupportCom;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapTagCom extends OapTagSupportCom {
	public OapTagCom(){
		
	}
	
	/**
	 * 获取用户当前选择的tag
	 * 
	 * @param uid 用户id
	 * @return 返回的列表,解析失败时返回null
	 */
	public final ArrayList<TagInfo> getUserTagsList(long uid) throws HttpException{
		// The HttpException thrown for a non-200 code is not caught here. Only a JSONException is
		// caught, which turns the whole result into null instead of a partial list.
		JSONObject jsonRet = getUserTags(uid);
		
		ArrayList<TagInfo> infoList = null;
		try {
			int code = JSONObjecthelper.getInt(jsonRet, "code");
			if(code != HttpStatus.SC_OK)
			{
		    	String msg = JSONObjecthelper.getString(jsonRet, "msg");
		    	throw new HttpException(msg, code);
			}
			
			JSONArray array = JSONObjecthelper.getJSONArray(jsonRet, "data");
			infoList = new ArrayList<TagInfo>();
			int len = array.length();
			
			for( int i = 0 ; i < len ; ++i )
			{
				TagInfo tagInfo = new TagInfo();
				tagInfo.setJsonObject(array.getJSONObject(i));
				infoList.add(tagInfo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			infoList = null;
		}

		return infoList;
	}
	
	
    /**
     * 更改自己当前Tag
     * 
     * @param tidString tag的id串
     * @return 是否更换成功
	 * @throws HttpException 
     */
	public final boolean userChangeTags(String tidString) throws HttpException{
    	// Either returns true or throws; false is never returned.
    	JSONObject jsonRet = changeTags(tidString);
    	
    	int code = JSONObjecthelper.getInt(jsonRet, "code");
    	if(code != HttpStatus.SC_OK)
		{
	    	String msg = JSONObjecthelper.getString(jsonRet, "msg");
	    	throw new HttpException(msg, code);
		}
    	
		return true;
    }
	
    /**
     * 获取某一个tag的用户列表
     * @param tid 
     * @param size 
     * @param pos  
     * @param uidList 用于存放用户id
     * @return 此tag在全部用户中的总个数
     * @throws HttpException 
     */
	public final int getTagUserList(int tid, int size, int pos, ArrayList<Long> uidList) throws HttpException{
		// Returns data.total, the number of users with this tag. When uidList is not null, the ids
		// under data.data are appended to it. optLong gives 0 for an item with no "tuid".
		JSONObject jsonRet = getTagUsers(tid, size, pos);
		
    	int code = JSONObjecthelper.getInt(jsonRet, "code");
    	if(code != HttpStatus.SC_OK)
		{
	    	String msg = JSONObjecthelper.getString(jsonRet, "msg");
	    	throw new HttpException(msg, code);
		}
        
		JSONObject data = JSONObjecthelper.getJSONObject(jsonRet, "data");
		int total = JSONObjecthelper.getInt(data, "total");	
		
        if (null != uidList) {
        	JSONArray array = JSONObjecthelper.getJSONArray(data, "data");
        	if(null != array)
        	{
        		int len = array.length();
        		for( int i = 0 ; i < len ; ++i )
        		{
        			JSONObject item = JSONObjecthelper.getJSONObject(array, i);
        			uidList.add(item.optLong("tuid"));
        		}
        	}
        }
        
        return total;
	}
}
