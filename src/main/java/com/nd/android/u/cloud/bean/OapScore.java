/*
 * Holds a score record parsed from a JSON response. setScoreData copies the top-level code and
 * msg, then reads the counters from the nested "score" object and the level bounds from
 * "levelinfo" inside it. clearScoreData puts every one of those fields back to 0, with msg set to
 * "". unitid is touched by neither method and changes only through setUnitid.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class OapScore implements Serializable {

	private static final String TAG = "OapScore";
	private int code;
	private String msg;
	
	private int uid;
	private int totalexp;
	private int lotterychance;
	private int totalmoney;
	private int updatetime;
	private int signstatus;
	
	private int level;
	private int minscore;
	private int maxscore;
	private int unitid;
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public int getUnitid() {
		return unitid;
	}
	
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	
	public int getUid() {
		return uid;
	}
	
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public int getSignstatus() {
		return signstatus;
	}
	
	public void setSignstatus(int signstatus) {
		this.signstatus = signstatus;
	}
	
	public int getTotalexp() {
		return totalexp;
	}
	
	public void setTotalexp(int totalexp) {
		this.totalexp = totalexp;
	}
	
	public int getUpdatetime() {
		return updatetime;
	}
	
	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}
	
	public static String getTag() {
		return TAG;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getMinscore() {
		return minscore;
	}
	
	public void setMinscore(int minscore) {
		this.minscore = minscore;
	}
	
	public int getMaxscore() {
		return maxscore;
	}
	
	public void setMaxscore(int maxscore) {
		this.maxscore = maxscore;
	}
	
	public int getLotterychance() {
		return lotterychance;
	}
	
	public void setLotterychance(int lotterychance) {
		this.lotterychance = lotterychance;
	}
	
	public int getTotalmoney() {
		return totalmoney;
	}
	
	public void setTotalmoney(int totalmoney) {
		this.totalmoney = totalmoney;
	}

	/**
	 * Reads three levels in order: code and msg from json itself, six counters from json.score,
	 * and level, minscore and maxscore from json.score.levelinfo. Each nested object is looked up
	 * inside the one above it, so a levelinfo placed at the top level of json is never seen.
	 */
	public void setScoreData(JSONObject json) {
		
		code = JSONObjecthelper.getInt(json, "code");
		msg = JSONObjecthelper.getString(json, "msg");
		
		JSONObject score = JSONObjecthelper.getJSONObject(json, "score");
		uid = JSONObjecthelper.getInt(score, "uid");
		totalexp = JSONObjecthelper.getInt(score, "totalexp");
		lotterychance = JSONObjecthelper.getInt(score, "lotterychance");
		totalmoney = JSONObjecthelper.getInt(score, "totalmoney");
		updatetime = JSONObjecthelper.getInt(score, "updatetime");
		signstatus = JSONObjecthelper.getInt(score, "signstatus");
		
		JSONObject content = JSONObjecthelper.getJSONObject(score, "levelinfo");
		level = JSONObjecthelper.getInt(content, "level");
		minscore = JSONObjecthelper.getInt(content, "minscore");
		maxscore = JSONObjecthelper.getInt(content, "maxscore");
	}
	
	
	/**
	 * Resets exactly the fields that setScoreData fills and leaves unitid as it was; msg becomes
	 * an empty string rather than null.
	 */
	public void clearScoreData() {
    	code = 0;
    	msg = "";
		uid = 0;
		totalexp = 0;
		lotterychance = 0;
		totalmoney = 0;
		updatetime = 0;
		signstatus = 0;
		
		level = 0;
		minscore = 0;
		maxscore = 0;
	}
	
}
