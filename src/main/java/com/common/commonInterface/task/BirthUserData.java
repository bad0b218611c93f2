/*
 * Reads a user's birthday, bless count and blessed flag from a JSON object through
 * JSONObjecthelper; with a null object the fields stay at the empty string and zeros.
 */
package com.common.commonInterface.task;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class BirthUserData
{
	// birthday
	public String strBirthday;
	
	// blesscount
	public int iBlessCount;
	
	// isblessed
	public int iBlessed;
	
	public BirthUserData( JSONObject _json )
	{
		strBirthday = "";
		iBlessCount = 0;
		iBlessed = 0;
		
		if ( null != _json )
		{
			strBirthday = JSONObjecthelper.getString(_json, "birthday");
			iBlessCount = JSONObjecthelper.getInt(_json, "blesscount");
			iBlessed = JSONObjecthelper.getInt(_json, "isblessed");
		}
	}

}
