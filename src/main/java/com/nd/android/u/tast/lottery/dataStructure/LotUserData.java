/*
 * One serializable winner record, filled from a JSON object by initLotUser. The department is not
 * taken from the JSON; it is looked up by the user's uid. The win time arrives as epoch seconds
 * and is stored as month-day text. headImg and errorcode are never read from JSON and change only
 * through their setters.
 */
package com.nd.android.u.tast.lottery.dataStructure;

import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LotUserData implements Serializable{

	private static final long serialVersionUID = 1L;
	private long id;	//抽奖记录ID
	private long uid;			//用户UID
	private String user_name;	//用户名
	private String headImg;		//头像
	private String depart;		//用户所在部门单位
	private int rank; 		//排名
	private String prize_name; //奖品名称
	private String create_dt; 	//中奖时间
	private String short_name;	//奖品类别短名称
	private long prize_id;	//奖品ID
	private long cate_id;	//分类ID
	private int flag;
	/**
	 * initLotUser does not fill this field; only setErrorcode sets it.
	 */
	private int errorcode;

	/**
	 * Only this constructor gives depart an empty default; user_name, prize_name and the other
	 * strings stay null until they are set.
	 */
	public LotUserData() {
		id = 0;
		uid = 0;
		prize_id = 0;
		cate_id = 0;
		depart = "";
	}
	
	/**
	 * No defaults are applied first, so each field initLotUser sets comes from the JSON or from
	 * the department lookup.
	 */
	public LotUserData(JSONObject jsonObject) {
		initLotUser(jsonObject);
	}
	
	public void initLotUser(JSONObject jsonObject) {
		id = JSONObjecthelper.getLong(jsonObject, "id");
		uid = JSONObjecthelper.getLong(jsonObject, "uid");
		// The lookup uses the uid read just above, so this line must stay after that assignment.
		depart = TaskCallOtherModel.getUserDepart(uid);
		user_name = JSONObjecthelper.getString(jsonObject,"user_name");
		rank = JSONObjecthelper.getInt(jsonObject,"rank");
		prize_name = JSONObjecthelper.getString(jsonObject,"prize_name");
		short_name = JSONObjecthelper.getString(jsonObject, "short_name");
		long lTime = JSONObjecthelper.getLong(jsonObject,"create_dt");
		
		// The value is in seconds and is scaled to milliseconds: 86400 becomes 86,400,000 ms and
		// formats as 01-02 when the default time zone is UTC. A value that is not above zero
		// leaves create_dt as it was, which is null on a new object.
		if (lTime>0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
			create_dt = dateFormat.format(new Date(lTime*1000));
		}
		prize_id = JSONObjecthelper.getLong(jsonObject, "prize_id");
		cate_id = JSONObjecthelper.getLong(jsonObject, "cate_id");
		flag = JSONObjecthelper.getInt(jsonObject, "flag");
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getPrize_name() {
		return prize_name;
	}
	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}
	public String getCreate_dt() {
		return create_dt;
	}
	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public long getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(long prize_id) {
		this.prize_id = prize_id;
	}

	public long getCate_id() {
		return cate_id;
	}

	public void setCate_id(long cate_id) {
		this.cate_id = cate_id;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

}
