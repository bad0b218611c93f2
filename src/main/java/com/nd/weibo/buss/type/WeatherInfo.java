/*
 * Holds one city's weather display data and converts its four text fields to and from a JSON
 * string. The two drawable ids are never written to or read from JSON, so a round trip leaves them
 * unchanged.
 */
package com.nd.weibo.buss.type;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

	public String cityCode = ""; // 城市代号
	public String cityName = ""; // 城市名
	public String weather = ""; // 天气
	public String tempertature = ""; // 温度
	public int morningDrawableId; // 白天图片ID
	public int eveningDrawableId; // 夜晚图片ID

	public WeatherInfo() {
		
	}
	
	public void setCityCode(String str) {
		cityCode = str;
	}
	
	public void setCityName(String str) {
		cityName = str;
	}

	public void setWeather(String w) {
		weather = w;
	}

	public void setTempertature(String temp) {
		tempertature = temp;
	}

	public void setMorningDrawableId(int d) {
		morningDrawableId = d;
	}

	public void setEveningDrawableId(int d) {
		eveningDrawableId = d;
	}

	/**
	 * Returns null instead of throwing if building the JSON fails.
	 */
	public String toJsonString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("cityCode", cityCode);
			jo.put("cityName",cityName);
			jo.put("weather", weather);
			jo.put("tempertature", tempertature);
			return jo.toString();
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Keys, including the spelling tempertature, must match toJsonString. Fields update in order:
	 * if the JSON lacks weather, cityCode and cityName already hold new values, weather and
	 * tempertature keep their old ones, and false is returned.
	 */
	public boolean parseJsonString(String str){
		try{
			JSONObject jo = new JSONObject(str);
			cityCode = jo.getString("cityCode");
			cityName = jo.getString("cityName");
			weather = jo.getString("weather");
			tempertature = jo.getString("tempertature");
			return true;
		}catch (JSONException e) {
			return false;
		}
	}
}
