/*
 * Turns raw JSON returned by the OapOrganizationSpportCom request methods into beans: a bind
 * result, a list of organizations, or a single organization. HTTP and JSON exceptions go straight
 * to the caller.
 */
package com.nd.android.u.cloud.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Organization;
import com.nd.android.u.cloud.com.base.OapOrganizationSpportCom;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapOrganizationCom  extends OapOrganizationSpportCom
{
	public Object doUserBind(String authcode,int query) throws JSONException,HttpException
	{
        JSONObject json = doSupportUserBind(authcode,query);
        Object bindResult;
        // The return type depends on query: 1 gives an OapUnit and any other value gives a
        // BindUser, so callers must cast to match the query they passed.
        if(query==1) {
            bindResult = new OapUnit();
            ((OapUnit)bindResult).setOapUnit(json);
        }else{
            bindResult = new BindUser(json);
        }
		return bindResult;
	}
		
	public List<Organization> getOrgList() throws HttpException, JSONException
	{
        JSONObject json = getSupportOrgList();
        // Returns null when the reply or its "orgs" array is missing, and an empty list when the
        // array is empty.
        List<Organization> orgList = null;
		if(json!=null)
		{
	        JSONArray jsonarray = JSONObjecthelper.getJSONArray(json,"orgs");
	        if(jsonarray != null) {
	        	orgList = new ArrayList<Organization>();
				for(int index = 0; index < jsonarray.length(); index ++) {
					JSONObject orgJson = jsonarray.getJSONObject(index);
					Organization organization = new Organization(orgJson);
					orgList.add(organization);
				}
	        }
		}
		return orgList;
	}
	
	public Organization getOrgInfo(int orgid)throws HttpException
	{
        JSONObject json = getSupportOrgInfo(orgid);
        return new Organization(json);
	}
}
