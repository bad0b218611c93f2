/*
 * Describes a grade: its id, name, term, starting school year and status, read from JSON or set
 * through setters. It also carries a list of its classes and a checked flag, and neither is filled
 * from JSON.
 */
package com.nd.android.u.contact.dataStructure;

import android.util.Log;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class OapGrade implements Serializable{
	
 	private int mgradeid;
 	/*
 	 * 年级名称
 	 */
 	private String mgradename;
 	private int mterm;
 	
 	/*
 	 * 开始学年
 	 */
 	private int begin_year;
 	
 	private int mstatus;
 	
 	/**
 	 * Public and left null by both constructors. initJSONValue never fills it, so callers attach
 	 * the classes through setOapclass.
 	 */
 	public ArrayList<OapClass> moapclass;
 	
 	private static final String TAG = "OapGrade";
 	private boolean misChecked;
 	
 	public OapGrade() {}
 	
 	public OapGrade(JSONObject json) {
 		initJSONValue(json);
 	}

 	/**
 	 * Writes the whole incoming object to the debug log before parsing. A null object is skipped
 	 * and leaves the fields unchanged. The key "begin_year" keeps its underscore, unlike the other
 	 * keys.
 	 */
 	public final void initJSONValue(JSONObject json) {
 		if(json != null){
 			Log.d(TAG, String.format("[json]=%s", json));
 			mgradeid = JSONObjecthelper.getInt(json, "gradeid");  
 			mgradename = JSONObjecthelper.getString(json, "gradename");
 			mterm = JSONObjecthelper.getInt(json, "term");
 			begin_year = JSONObjecthelper.getInt(json, "begin_year");
 			mstatus = JSONObjecthelper.getInt(json, "status");
 		}
 	}
 	
	public final int getGradeid() {
		return mgradeid;
	}

	public final void setGradeid(int gradeid) {
		this.mgradeid = gradeid;
	}

	public final String getGradename() {
		return mgradename;
	}

	public final void setGradename(String gradename) {
		this.mgradename = gradename;
	}

	public final int getTerm() {
		return mterm;
	}

	public final void setTerm(int term) {
		this.mterm = term;
	}

	public final int getBegin_year() {
		return begin_year;
	}

	public final void setBegin_year(int beginYear) {
		this.begin_year = beginYear;
	}

	public final int getStatus() {
		return mstatus;
	}

	public final void setStatus(int status) {
		this.mstatus = status;
	}

	public final ArrayList<OapClass> getOapclass() {
		return moapclass;
	}

	public final void setOapclass(ArrayList<OapClass> oapclass) {
		this.moapclass = oapclass;
	}

	public final boolean isChecked() {
		return misChecked;
	}

	public final void setChecked(boolean isChecked) {
		this.misChecked = isChecked;
	}
}
