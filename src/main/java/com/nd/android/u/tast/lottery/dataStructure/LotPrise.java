/*
 * Holds one prize and its category as read from JSON. parseJsonString parses raw text, while
 * parseJson takes an object that is already parsed. Both copy only the keys that are present,
 * keeping earlier values or the constructor defaults for the rest. Both return false on a
 * JSONException.
 */
package com.nd.android.u.tast.lottery.dataStructure;

import org.json.JSONException;
import org.json.JSONObject;

public class LotPrise {
	/**
	 * rank, type and category keep Java's default of zero here, and the strings start empty, so
	 * getters return non-null text before any parse.
	 */
	public LotPrise() {
		cate_id = 0;
		prize_id = 0;
		cate_name = "";
		prize_name = "";
		short_name = "";
		status = 0;
	}
		
	private long cate_id;	//分类ID
	private long prize_id; //奖品ID
	private int rank; //排名
	private String cate_name;	//分类名称
	private String prize_name; //奖品名称
	/**
	 * Neither parser reads this field; it changes only through setType.
	 */
	private int type; // 奖品类型
	private int category;
	private String short_name; //奖品类型短名称
	private int status;
	
	/**
	 * 解析奖品分类信息
	 * @param jsonString
	 */
	public boolean parseJsonString(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("cate_id")) {
				cate_id = jsonObject.getLong("cate_id");
			}
		
			if (jsonObject.has("prize_id")) {
				prize_id = jsonObject.getLong("prize_id");
			}
			
			if (jsonObject.has("rank")) {
				rank = jsonObject.getInt("rank");
			}
			
			if (jsonObject.has("prize_name")) {
				prize_name = jsonObject.getString("prize_name");
			}
			
			if (jsonObject.has("cate_name")) {
				cate_name = jsonObject.getString("cate_name");
			}
			
			if (jsonObject.has("short_name")) {
				short_name = jsonObject.getString("short_name");
			}
			
			if (jsonObject.has("status")) {
				status = jsonObject.getInt("status");
			}
			if (jsonObject.has("category")) {
				category = jsonObject.getInt("category");
			}
			
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same key handling as parseJsonString but on a parsed object; a null argument returns false
	 * and changes no field.
	 */
	public boolean parseJson(JSONObject jsonObject) {
		if (null == jsonObject) return false;
		try {
			if (jsonObject.has("cate_id")) {
				cate_id = jsonObject.getLong("cate_id");
			}
		
			if (jsonObject.has("prize_id")) {
				prize_id = jsonObject.getLong("prize_id");
			}
			
			if (jsonObject.has("rank")) {
				rank = jsonObject.getInt("rank");
			}
			
			if (jsonObject.has("cate_name")) {
				cate_name = jsonObject.getString("cate_name");
			}
			
			if (jsonObject.has("prize_name")) {
				prize_name = jsonObject.getString("prize_name");
			}
			
			if (jsonObject.has("short_name")) {
				short_name = jsonObject.getString("short_name");
			}
			
			if (jsonObject.has("status")) {
				status = jsonObject.getInt("status");
			}
			if (jsonObject.has("category")) {
				category = jsonObject.getInt("category");
			}
			
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	public long getCate_id() {
		return cate_id;
	}
	public void setCate_id(long cate_id) {
		this.cate_id = cate_id;
	}
	public long getPrize_id() {
		return prize_id;
	}
	public void setPrize_id(long prize_id) {
		this.prize_id = prize_id;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getPrize_name() {
		return prize_name;
	}
	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
