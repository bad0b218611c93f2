/*
 * Location record holding coordinates, city and province codes and names, address, pinyin and an
 * extra field, all as strings that start empty. toJsonString writes all nine fields into one JSON
 * object under their field names, and parseJsonString reads the same nine keys back, so text from
 * the first can be read by the second. The setters only assign fields.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoInfo implements BaseType {
	public String longitude="";
	public String latitude="";
	public String city="";
	public String province="";
	public String cityName="";
	public String provinceName="";
	public String address="";
	public String pinyin="";
	public String more="";
	
	/**
	 * 获取 longitude
	 */
	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	public void setMore(String more) {
		this.more = more;
	}
	
	public String toJsonString()
	{
		JSONObject json_params = new JSONObject();
		String josnstring = null;

		try {
			
			json_params.put("longitude", longitude);
			json_params.put("latitude", latitude);
			json_params.put("city", city);
			json_params.put("province", province);
			json_params.put("cityName", cityName);
			json_params.put("provinceName", provinceName);
			json_params.put("address", address);
			json_params.put("pinyin", pinyin);
			json_params.put("more", more);
			
			// Any exception while building is turned into a null return, so callers must
			// null-check the result.
			josnstring=json_params.toString();
		} catch (Exception e) 
		{
			josnstring=null;
		}

		return josnstring;

	}
	
	public boolean parseJsonString(String objstring)
	{
		JSONObject jobj;
		boolean rc=false;
		try
		{
			// getString throws JSONException when a key is missing, and fields read before that
			// key have already been overwritten, so a failed parse can leave the object half
			// updated while returning false.
			jobj=new JSONObject(objstring);
			longitude=jobj.getString("longitude");
			latitude=jobj.getString("latitude");
			city=jobj.getString("city");
			province=jobj.getString("province");
			cityName=jobj.getString("cityName");
		    provinceName=jobj.getString("provinceName");
		    address=jobj.getString("address");
		    pinyin=jobj.getString("pinyin");
		    more=jobj.getString("more");
			rc=true;
		}
		catch(JSONException e)
		{
			rc=false;
		}
		return rc;
	}
}
