/*
 * Parses a birthday-blessing response from a JSON object into public fields and records in
 * mbParseResult whether parsing succeeded. The constructor zeroes every field, then loadData
 * requires both "code" and "uid" and reads the remaining values through JSONObjecthelper.
 */
package com.common.commonInterface.task;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthBlessResult
{
	public  int    iCode;
    public  String strMsg;
    public long     lUid;

    public  int       iBlessCount;
    // 总经验
    public  int       iExp;
    // 总金钱
    public  int       iMoney;
    // 服务器的更新时间戳
    public  long     lUpdateTime;

    // parse
    public boolean    mbParseResult;

    public BirthBlessResult( JSONObject _joData )
    {
    	iCode = 0;
    	strMsg = "";
    	lUid = 0;
    	iBlessCount = 0;
    	iExp = 0;
    	iMoney = 0;
    	lUpdateTime = 0;
    	
        // False when the object is null, lacks code or uid, or a read throws; fields read before
        // the failure keep their parsed values, e.g. {"code":1} gives iCode 1, lUid 0 and false.
        mbParseResult = loadData( _joData );
    }

    private  boolean  loadData( JSONObject _json )
    {
        if ( null != _json )
        {
        	try
        	{
	        	if ( _json.has("code") )
	        	{
	        		iCode = _json.getInt("code");
	        	}
	            else  {  return false;  }
	        	
	        	if ( _json.has("uid") )
	        	{
	        		// Read with getLong, so a uid beyond int range is kept whole.
	        		lUid = _json.getLong("uid");
	        	}
	            else  {  return false;  }
	        	
	        	strMsg = JSONObjecthelper.getString(_json, "msg");
	
	        	iBlessCount = JSONObjecthelper.getInt(_json, "blesscount");
	            // 总经验
	        	iExp = JSONObjecthelper.getInt(_json, "exp");
	            // 总金钱
	        	iMoney = JSONObjecthelper.getInt(_json, "money");
	            // 服务器的更新时间戳
	        	lUpdateTime = JSONObjecthelper.getLong(_json, "updatetime");
	
	            return true;
        	}
        	catch( JSONException ex )
        	{
        		
        	}
        }
        
        // Reached for a null object or after a JSONException from reading code or uid.
        return false;
    }
}
