/*
 * Fetches the ID-photo URL and its update time for one student from the OA service, sending the
 * wanted size and the update time the caller already knows. It builds a PassportPhoto from the
 * first element of the returned array. An empty reply or any caught error gives null.
 */
package com.nd.android.u.cloud.com;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.contact.dataStructure.PassportPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportPhotoCom {
	private final static String STUDENT_PASSPORTPHOTO = "/v2/api/student/papersurl";
	
	public  PassportPhoto getStudentPassportPhoto(long uid ,String size ,long updatetime)
	{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getOAServiceUrl()).append(STUDENT_PASSPORTPHOTO);
		// The parameter is named for a list, but only the single uid is sent, which is why only
		// one element is read.
		url.append("?uids=").append(uid);
		url.append("&size=").append(size);
		url.append("&updatetime=").append(updatetime);
		
		JSONArray retJson;
		HttpComExt oapApi = new HttpComExt();
		oapApi.setSid(ApplicationVariable.INSTANCE.getSid());
		
		try {
			retJson = oapApi.get(url.toString()).asJSONArray();
			// An empty array gives null, just like a failed request.
			if(retJson != null && retJson.length() > 0)
			{
				PassportPhoto itBean = new PassportPhoto();
				JSONObject item = retJson.getJSONObject(0);
				// The uid is set from the argument, not from the reply.
				itBean.uid  = uid;
				itBean.url = item.optString("url");
				itBean.updateTime = item.optLong("updatetime");
				return itBean;
				
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
