/*
 * Describes a unit and the parts beneath it: child units, departments and users. It can be filled
 * from three JSON layouts that use different key names, each parser setting a different subset of
 * fields. The child lists stay null until they are set, or in the case of child units until the
 * first addSubUnit.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OapUnit implements Serializable{
	private static final String TAG = "OapUnit";
	private long muid;
	/*
	 * 单位id
	 */
	private int munitid;
	/*
	 * 单位编号
	 */
	private String munitcode;
	/*
	 * 单位名称
	 */
	private String mname;
	/*
	 * 别名
	 */
	private String mshortname;
	
	/*
	 * 单位类型
	 */
	private int munittype;
	private String mupdatetime;
	
	/*
	 * 单位等级
	 */
	private int mlevel;
	
	/*
	 * 单位排序
	 */
	private int mseq;
	/*
	 * 父单位Id
	 */
	private int mparentId;
	
	/*
	 * 单位名称
	 */
	private String munitname;
	

	public OapUnit() {}
	
	public OapUnit(JSONObject json) {
		initJsonValue(json);
	}
	
	/**
	 * Reads the underscore key layout, such as "unit_id" and "unit_name". It is the only parser
	 * that sets the unit master. It leaves mname alone, so getName can stay null while getUnitname
	 * has a value.
	 */
	public final void	setOapUnit(JSONObject json)
	{
		munitid = JSONObjecthelper.getInt(json, "unit_id");
		munitname = JSONObjecthelper.getString(json, "unit_name");		
		mshortname = JSONObjecthelper.getString(json, "unit_shortname");

		munitmaster = JSONObjecthelper.getString(json, "unit_master");
		munitcode =  JSONObjecthelper.getString(json, "unit_code");
		munittype = JSONObjecthelper.getInt(json, "unit_type");
	}
	
	/**
	 * Reads the plain key layout. The keys "unitname" and "name" go to two separate fields,
	 * "usercount" goes to mcountUser and "parentId" goes to mparentId. mlevel and mclassid are not
	 * read. Unlike OapClass, there is no null check before the helper calls.
	 */
	public final void initJsonValue(JSONObject json) {
		
		munitname =	 JSONObjecthelper.getString(json, "unitname");
		
		munitid = JSONObjecthelper.getInt(json, "unitid");
		munitcode = JSONObjecthelper.getString(json, "unitcode");
		
		mname = JSONObjecthelper.getString(json, "name");
		mshortname = JSONObjecthelper.getString(json, "shortname");
		munittype = JSONObjecthelper.getInt(json, "unittype");
		mupdatetime = JSONObjecthelper.getString(json, "updatetime");
		mseq = JSONObjecthelper.getInt(json, "seq");
		mcountUser = JSONObjecthelper.getInt(json, "usercount");
		mparentId = JSONObjecthelper.getInt(json, "parentId");
	}

	/**
	 * Reads a third layout where the unit code comes from "code". After the unit name is read it
	 * is copied into mname, so getName and getUnitname return the same value.
	 */
	public final void SetJsonValue(JSONObject json) {
		munitname =	 JSONObjecthelper.getString(json, "unitname");
		munitid = JSONObjecthelper.getInt(json, "unitid");
		munitcode = JSONObjecthelper.getString(json, "code");
		mshortname = JSONObjecthelper.getString(json, "shortname");
		munittype = JSONObjecthelper.getInt(json, "unittype");
		mupdatetime = JSONObjecthelper.getString(json, "updatetime");
		mname =  munitname;
	}
	
    public final long getUid() {
		return muid;
	}

	public final void setUid(long uid) {
		this.muid = uid;
	}

	
	public final int getUnitid() {
		return munitid;
	}

	public final void setUnitid(int unitId) {
		this.munitid = unitId;
	}
	
	public final String getUnitcode() {
		return munitcode;
	}

	public final void setUnitcode(String unitcode) {
		this.munitcode = unitcode;
	}

	public final String getName() {
		return mname;
	}

	public final void setName(String name) {
		this.mname = name;
	}

	/**
	 * Null until setSubUserList is called; no parser fills it.
	 */
	private List<OapUser> msubUserList;//下级
	public final List<OapUser> getSubUserList() {
		return msubUserList;
	}

	public final void setSubUserList(List<OapUser> subUserList) {
		this.msubUserList = subUserList;
	}


	public final String getShortname() {
		return mshortname;
	}

	
	private int misleaf;

	
	private String munitmaster;

	
	/**
	 * Creates the list on the first call. If a list was given through setSubUnitList, the new unit
	 * is appended to that same list object.
	 */
	public final void addSubUnit(OapUnit subUnit) {
		if(msubUnitList == null) {
			msubUnitList = new ArrayList<OapUnit>();
		}
		msubUnitList.add(subUnit);
	}

	/**
	 * Starts at -1 rather than 0. No parser sets it, only setClassid.
	 */
	private int mclassid = -1;
	public final int getIsleaf() {
		return misleaf;
	}

	public final void setIsleaf(int isleaf) {
		this.misleaf = isleaf;
	}
	public final void setShortname(String shortname) {
		this.mshortname = shortname;
	}

	public final int getUnittype() {
		return munittype;
	}

	
	/**
	 * Stays 0 unless initJsonValue reads "usercount" or setUserCount is called.
	 */
	private int mcountUser = 0;

	public final int getLevel() {
		return mlevel;
	}
	
	public final void setLevel(int level) {
		this.mlevel = level;
	}
	
	public final int getParentId() {
		return	mparentId;
	}
	
	public final void setParentId(int parentId) {
		this.mparentId =parentId;
	}
	
	public final void setUnittype(int unittype) {
		this.munittype = unittype;
	}

	/**
	 * Null until setSubDepartList is called; no parser fills it.
	 */
	private List<OapDepart> msubDepartList;//下级
	
	public final List<OapDepart> getSubDepartList() {
		return msubDepartList;
	}
	
	public final int getUserCount() {
		return mcountUser;
	}

	public final void setUserCount(int countUser) {
		this.mcountUser = countUser;
	}
	
	public final void setSubDepartList(List<OapDepart> subDepartList) {
		this.msubDepartList = subDepartList;
	}

	/**
	 * Maps both a null field and the literal text "null" to "", so callers never see either. For
	 * example, "null" becomes "" while "Li" is returned unchanged.
	 */
	public final String getUnitmaster() {
		if(munitmaster == null || munitmaster.equals("null")) {
			return "";
		}else {
			return munitmaster;
		}
	}

	public final void setUnitmaster(String unitmaster) {
		this.munitmaster = unitmaster;
	}

	

	public final String getUpdatetime() {
		return mupdatetime;
	}

	public final void setUpdatetime(String updatetime) {
		this.mupdatetime = updatetime;
	}
	/**
	 * Null until setSubUnitList or the first addSubUnit call.
	 */
	private List<OapUnit> msubUnitList;//下级
	

	public final void setSubUnitList(List<OapUnit> subUnitList) {
		this.msubUnitList = subUnitList;
	}
	public final List<OapUnit> getSubUnitList() {
		return this.msubUnitList;
	}

	public final int getSeq() {
		return mseq;
	}

	public final void setSeq(int seq) {
		this.mseq = seq;
	}
	/**
	 * Prints ids, names, update time and unit type. It leaves out seq, parentId, the user count,
	 * the master and the child lists.
	 */
	@Override
	public final String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("[oapUnit]");
		strbuf.append("unitid="+munitid);
		strbuf.append(",unitcode="+munitcode);
		strbuf.append(",uid="+muid);
		strbuf.append(",levle"+mlevel);
		strbuf.append(",name="+mname);
		strbuf.append(",shortname="+mshortname);
		strbuf.append(",updatetime="+mupdatetime);
		strbuf.append(",unittype="+munittype);
		strbuf.append(",shortname="+mshortname);
		return strbuf.toString();
	}

	public final int getClassid() {
		return mclassid;
	}

	public final void setClassid(int classid) {
		this.mclassid = classid;
	}

	public final String getUnitname() {
		return munitname;
	}

	public final void setUnitname(String unitname) {
		this.munitname = unitname;
	}
}
