/*
 * Models a user or contact built from several differently shaped JSON payloads: initValueByUnit
 * for unit members, initValueByFriend for buddies, initBaseInfo for basic profiles, initExtInfo
 * for the extra "more" details and initValueByStudent for a student's guardian list. Both
 * constructors run initValue first, so text fields start as empty strings. Each init method then
 * overwrites only the fields it reads and leaves the rest as they were. Most string getters fold
 * null, the literal text "null" and "" into "". getOapUnitRelations turns the depts text plus fid,
 * uid, unitid and updatetime into one OapUnitRelation per department.
 */
package com.nd.android.u.cloud.bean;

import android.text.TextUtils;

import com.nd.android.u.utils.DateTimeHelper;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OapUser implements Serializable{
	
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	public static final int SECRET = 0 ;
	
	/**
	 * 联系方式，1、对我的好友公开 0、所有人都不公开 2、对所有人公开
	 */
	public static final int OPEN_TO_NOONE = 0;
	public static final int OPEN_TO_FRIENDS = 1;
	public static final int OPEN_TO_PUBLIC = 2;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Every init method fills fid from the JSON key "uid"; the uid field below is never read from
	 * JSON here and changes only through setUid.
	 */
	private long fid;
	private long uid;
	private long uap_uid;
	private String username;
	private String nickname;
	private String signature;
	private String updatetime;
	private int    isactive = 0;
	private String joindate;
	private int gender;
	private String telephone;
	private String mobilephone;
	private String workid;
	private String duty;
	private String email;
	private int contact_open;
	
	//0：用户；1：教师(班主任)；2：学生；3：学生家长	
	private int type;
	private int sysavatar;
	private int unitid;
	private String studentid;
	
	private String address;
	private String city;
	private String province;
	private String description;
	
	//buddy
	private String note;
	
	//unit
	private String depts;
	private String unitName;
	private int usercount;
	private int userver;
	private int classid;
	private int courseid;
	private String course_name;
	
	/**
	 * Set only through setGuideFlag; no init method touches it.
	 */
	private boolean hasGuide;
	
	//pinyin
	private String spell1 = "";
	/**
	 * spell1 and spell2 start as "", but initValue does not reset them, and the init methods
	 * overwrite them with whatever the helper returns for the keys spell1 and spell2.
	 */
	private String spell2 = "";
	private String imageUrl = null;
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}
	
	//我的保护人集合
	private List<OapUser> guardians;
	
	private String fax;
	private String blood;
	private String birthday;
	private String site;
	
	private String postcode;
	private String seniorSchool;
	
	/**
	 * Fills only the guardian list from the "guardians" array and returns without change when that
	 * array is absent. Entries are appended, so calling this twice on the same object lists each
	 * guardian twice. Null elements are skipped, and each guardian is parsed with initBaseInfo and
	 * then forced to type 3, whatever type its JSON carried.
	 */
	public void initValueByStudent(JSONObject json) {
		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "guardians");
		if (jsonarray == null) {
			return;
		}
		if (guardians==null) {
			guardians = new ArrayList<OapUser>();
		}
		JSONObject jsontemp = null;
		OapUser user = null;
		for (int i = 0; i < jsonarray.length(); i++) {
			jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
			if (jsontemp ==null) {
				continue;
			}
			user =new OapUser();
			user.initBaseInfo(jsontemp);
			user.setType(3);
			if (guardians==null) {
				guardians = new ArrayList<OapUser>();
			}
			guardians.add(user);
		}
	}

	/**
	 * Parses a unit-member record. Unlike initBaseInfo it also reads depts, userver and class_id
	 * (into classid), but not type or duty; fields it does not read keep their earlier values.
	 */
	public void initValueByUnit(JSONObject json) {
		fid = JSONObjecthelper.getLong(json, "uid");
		uap_uid = JSONObjecthelper.getLong(json, "uap_uid");
		username = JSONObjecthelper.getString(json, "username");
		nickname = JSONObjecthelper.getString(json, "nickname");
		signature = JSONObjecthelper.getString(json, "signature");
		joindate = JSONObjecthelper.getString(json, "joindate");
		gender = JSONObjecthelper.getInt(json, "gender");
		telephone = JSONObjecthelper.getString(json, "telephone");
		mobilephone = JSONObjecthelper.getString(json, "mobilephone");
		email = JSONObjecthelper.getString(json, "email");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		workid = JSONObjecthelper.getString(json, "workid");
	
		depts = JSONObjecthelper.getString(json, "depts");
		userver = JSONObjecthelper.getInt(json, "userver");
		classid = JSONObjecthelper.getInt(json, "class_id");
		// Removes every double quote, so a depts value written with quotes around each id, such as
		// "3","8", is stored as 3,8 before getOapUnitRelations splits it.
		if (!TextUtils.isEmpty(depts)) {
			depts = depts.replace("\"", "");
		}
		
		unitName = JSONObjecthelper.getString(json, "unitname");
		sysavatar = JSONObjecthelper.getInt(json, "sysavatar");
		isactive = JSONObjecthelper.getInt(json, "isactive");
		
		studentid = JSONObjecthelper.getString(json, "studentid");
		spell1 = JSONObjecthelper.getString(json, "spell1");
		spell2 = JSONObjecthelper.getString(json, "spell2");
		
		birthday = JSONObjecthelper.getString(json, "birthday");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		
		contact_open = JSONObjecthelper.getInt(json, "contact_open");
	}
	
	/**
	 * Parses a buddy record. Besides the common identity fields it reads note, which no other init
	 * method reads, and it leaves gender, phones, email, unit and department fields untouched.
	 */
	public void initValueByFriend(JSONObject json) {
		fid = JSONObjecthelper.getLong(json, "uid");
		uap_uid = JSONObjecthelper.getLong(json, "uap_uid");
		username = JSONObjecthelper.getString(json, "username");
		nickname = JSONObjecthelper.getString(json, "nickname");
		signature = JSONObjecthelper.getString(json, "signature");
		note = JSONObjecthelper.getString(json, "note");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		sysavatar = JSONObjecthelper.getInt(json, "sysavatar");
		isactive = JSONObjecthelper.getInt(json, "isactive");
		
		spell1 = JSONObjecthelper.getString(json, "spell1");
		spell2 = JSONObjecthelper.getString(json, "spell2");
		birthday = JSONObjecthelper.getString(json, "birthday");
	}
	
	/**
	 * Parses a basic profile and is also used for each guardian in initValueByStudent. Compared
	 * with initValueByUnit it adds type and duty and skips depts, userver and classid.
	 */
	public void initBaseInfo(JSONObject json) {
		fid = JSONObjecthelper.getLong(json, "uid");
		uap_uid = JSONObjecthelper.getLong(json, "uap_uid");
		username = JSONObjecthelper.getString(json, "username");
		nickname = JSONObjecthelper.getString(json, "nickname");
		workid = JSONObjecthelper.getString(json, "workid");
		type = JSONObjecthelper.getInt(json, "type");
		joindate = JSONObjecthelper.getString(json, "joindate");
		duty = JSONObjecthelper.getString(json, "duty");
		gender = JSONObjecthelper.getInt(json, "gender");
		telephone = JSONObjecthelper.getString(json, "telephone");
		mobilephone = JSONObjecthelper.getString(json, "mobilephone");
		email = JSONObjecthelper.getString(json, "email");
		signature = JSONObjecthelper.getString(json, "signature");
		updatetime = JSONObjecthelper.getString(json, "updatetime");
		isactive = JSONObjecthelper.getInt(json, "isactive");
		sysavatar = JSONObjecthelper.getInt(json, "sysavatar");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		unitName = JSONObjecthelper.getString(json, "unitname");
		studentid = JSONObjecthelper.getString(json, "studentid");
		spell1 = JSONObjecthelper.getString(json, "spell1");
		spell2 = JSONObjecthelper.getString(json, "spell2");
		birthday = JSONObjecthelper.getString(json, "birthday");
		contact_open = JSONObjecthelper.getInt(json, "contact_open");
	}
	
	/**
	 * 初始化"更多"中的信息
	 */
	public void initExtInfo(JSONObject json) {
		// Reads the extra profile details. The JSON key "addr" goes into address, and gender and
		// birthday here overwrite whatever an earlier init method stored.
		gender = JSONObjecthelper.getInt(json, "gender");
		fax = JSONObjecthelper.getString(json, "fax");
		birthday = JSONObjecthelper.getString(json, "birthday");
		blood = JSONObjecthelper.getString(json, "blood");
		site = JSONObjecthelper.getString(json, "site");
		description = JSONObjecthelper.getString(json, "description");
		postcode = JSONObjecthelper.getString(json, "postcode");
		address = JSONObjecthelper.getString(json, "addr");
		province = JSONObjecthelper.getString(json, "province");
		city = JSONObjecthelper.getString(json, "city");
		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "emails");
		if (jsonarray != null) {
			jsonarray.length();
		}
	}
	
	/**
	 * Sets text fields to "" so that getters and callers see empty text instead of null before any
	 * JSON is parsed. contact_open is the only number reset, while spell1, spell2, seniorSchool
	 * and guardians are left as they are.
	 */
	public void initValue() {
		username = "";
		nickname = "";
		signature = "";
		joindate = "";
		telephone = "";
		mobilephone = "";
		email = "";		
		updatetime = "";
		
		depts = "";
		unitName = "";
		note = "";
		
		address = "";
		fax = "";
		birthday = "";
		blood = "";
		site = "";
		description = "";
		postcode = "";
		workid = "";
		duty ="";
		studentid = "";
		course_name="";
		contact_open = 0;
		province = "";
		city = "";
	}
	
	public OapUser(){
		initValue();
	}
	
	/**
	 * Builds a unit member: text fields are cleared first, then initValueByUnit fills whatever the
	 * JSON carries.
	 */
	public OapUser(JSONObject json){
		initValue();
		initValueByUnit(json);
	}
	public int getUserver() {
		return userver;
	}

	public void setUserver(int userver) {
		this.userver = userver;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getUnitName() {
		// Treats null, the literal text "null" and "" alike, returning "" for all three; the other
		// getters written this way follow the same rule.
		if (unitName == null || "null".equals(unitName) || "".equals(unitName)) {
			return "";
		}
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	
	public long getFid() {
		return fid;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public long getUap_uid() {
		return uap_uid;
	}
	public void setUap_uid(long uapUid) {
		uap_uid = uapUid;
	}
	/**
	 * Returns fid, not uap_uid; fid holds the JSON "uid" value in every init method.
	 */
	public long getNDUap_uid() {
		return fid;
	}
	public String getUserName() {
		if (username == null || "null".equals(username) || "".equals(username)) {
			return "";
		}
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getNickname() {
		if (nickname == null || "null".equals(nickname) || "".equals(nickname)) {
			return "";
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the stored signature after passing it through TextHelper.getFliteStr, not the raw
	 * value.
	 */
	public String getSignature() {
		return TextHelper.getFliteStr(signature);
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getJoindate() {
		if (joindate == null  || "null".equals(joindate) || "".equals(joindate)) {
			return "";
		}
		return joindate;
	}
	public void setJoindate(String joindate) {
		this.joindate = joindate;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public void setContactOpen(int contactOpen){
		contact_open = contactOpen;
	}
	
	public void setProvince(String provience){
		province = provience;
	}
	
	public void setCity(String city){
		this.city = city;
	}
	
	public String getCity(){

		if (city == null || "null".equals(city) || "".equals(city)) {
			return "";
		}
		return city;
	}
	
	public String getProvince(){
		
		if (province == null || "null".equals(province) || "".equals(province)) {
			return "";
		}
		return province;
	}
	
	public int getContactOpen(){
		return contact_open;
	}
	
	public String getTelephone() {
		if (telephone ==null || "null".equals(telephone) || "".equals(telephone)) {
			return "";
		}
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getMobilehone() {
		if (mobilephone ==null || "null".equals(mobilephone) || "".equals(mobilephone)) {
			return "";
		}
		return mobilephone;
	}
	
	public List<OapUser> getGuardians() {
		return guardians;
	}

	public void setGuardians(List<OapUser> guardians) {
		this.guardians = guardians;
	}

	public String getSpell1() {
		return spell1;
	}

	public String getSpell2() {
		return spell2;
	}

	public String getStudentid() {
		return studentid;
	}

	public void setStudentid(String studentid) {
		this.studentid = studentid;
	}

	public void setSpell2(String spell2) {
		this.spell2 = spell2;
	}

	public void setSpell1(String spell1) {
		this.spell1 = spell1;
	}

	public void setMobilehone(String mobilehone) {
		this.mobilephone = mobilehone;
	}

	public int getUnitid() {
		return unitid;
	}
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}
	
	public String getEmail() {
		if (email ==null || "null".equals(email) || "".equals(email)) {
			return "";
		}
		return email;
	}
	
	public int getUsercount() {
		return usercount;
	}
	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Only gender 1 maps to 男; 0, 2 and any other value give 女.
	 */
	public String getSex() {
		String strsex = "女";
		
		switch(gender) {
		case 0:
		    strsex = "女";
            break;
		case 1:
			strsex = "男";
			break;
		case 2:
		    strsex = "女";
			break;
		default:
			strsex = "女";
			break;
		}
		return strsex;
	}

	public int getIsactive() {
		return isactive;
	}

	public void setIsactive(int isactive) {
		this.isactive = isactive;
	}
	
	public int getSysavatar() {
		return sysavatar;
	}

	public void setSysavatar(int sysavatar) {
		this.sysavatar = sysavatar;
	}


	public void setEmail(String email) {
		this.email = email;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getAddress() {
		if (address ==null || "null".equals(address) || "".equals(address)) {
			return "";
		}
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	/**
	 * On top of the empty-text rule, the zero date 0000-00-00 is shown as "-".
	 */
	public String getBirthday() {
		if (birthday ==null || "null".equals(birthday) || "".equals(birthday)) {
			return "";
		}
		if (birthday.equals("0000-00-00")) {
			return "-";
		}
		return birthday;
	}
	
	/**
	 * Converts birthday to a Date only when it matches the pattern below, and returns null for
	 * null, "", text that does not match, or a parse failure.
	 */
	public Date getBirthdayToDate(){
		if (birthday == null  ||  "".equals(birthday)) {
			return null;
		}
		// Needs a four-digit year, then a one- or two-digit month and day, each joined by a dash
		// or a space. For example, 1990-5-3 and 1990 05 03 match, while 90-5-3 and 1990/5/3 do
		// not.
		Pattern pa = Pattern.compile("^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$");
		if (!pa.matcher(birthday).matches()) {
			return null;
		}
		Date birthdayDate = null;
		
		try {
			// Dashes become slashes, so the Date(String) constructor reads 1990-5-3 as 1990/5/3,
			// while spaces are left as they are. Any RuntimeException or Error thrown while
			// parsing yields null.
			birthdayDate = new Date(birthday.replace("-", "/"));
        } catch (RuntimeException e) {
        	return null;
        }catch (Error e) {
        	return null;
		}
		if (birthdayDate == null) {
			return null;
		}
		return birthdayDate;
	}
	
	/**
	 * Passes the raw birthday field to DateTimeHelper, not the text that getBirthday would return.
	 */
	public String getAge(){
		return DateTimeHelper.getAgeByBirthday(birthday);
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlood() {
		if (blood ==null || "null".equals(blood) || "".equals(blood)) {
			return "";
		}
		return blood;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getDescription() {
		
		if (description == null || "null".equals(description) || "".equals(description)) {
			return "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	
	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getNote() {
		return note;
	}

	
	/**
	 * Builds one relation per department listed in depts, each carrying this user's uid, fid,
	 * unitid and updatetime. With no depts at all, a single relation with deptid 0 is returned, so
	 * in that case the list is never empty.
	 */
	public List<OapUnitRelation> getOapUnitRelations() {
		List<OapUnitRelation> OapUnitRelationList = new ArrayList<OapUnitRelation>();
		
		if (depts == null  || "".equals(depts)) {
			OapUnitRelation oapUnitRelation = new OapUnitRelation();
			oapUnitRelation.setUid(getUid());
			oapUnitRelation.setFid(fid);
			oapUnitRelation.setUnitid(unitid);
			oapUnitRelation.setDeptid(0);
			oapUnitRelation.setUpdatetime(updatetime);
			OapUnitRelationList.add(oapUnitRelation);
			return OapUnitRelationList;
		}
		// The first and last character of each comma-separated piece are dropped below, so a piece
		// such as [12] yields deptid 12.
		String[] strarray = depts.split(",");
		if (strarray ==null) {
			return OapUnitRelationList;
		}
		for (String strtemp:strarray) {
			OapUnitRelation oapUnitRelation = new OapUnitRelation();
			oapUnitRelation.setUid(getUid());
			oapUnitRelation.setFid(fid);
			oapUnitRelation.setUnitid(unitid);
			oapUnitRelation.setUpdatetime(updatetime);
			// Pieces of length 0 or 1 add no relation at all. A longer piece whose inner text is
			// not numeric still adds one, with deptid 0.
			int length = strtemp.length();
			try{
				if (length > 1) {
					String deptidStr = strtemp.substring(1, strtemp.length()-1);
					if(RegexUtils.isNumeric(deptidStr)){
						//解析出deptid为合法int数据
						oapUnitRelation.setDeptid(Integer.valueOf(deptidStr));
					}//否则deptid解析出错
					else{
						oapUnitRelation.setDeptid(0);
					}
					OapUnitRelationList.add(oapUnitRelation);
				}
			}catch(RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		return OapUnitRelationList;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDepts() {
		if(depts == null || "null".equals(depts) || "".equals(depts) ) {
			return "";
		}
		return depts;
	}

	public void setDepts(String depts) {
		this.depts = depts;
	}

	/**
	 * @return 如果用户有username，返回username；否则返回fid
	 */
	public String getComment(){
		// Unlike getUserName, this treats the literal text "null" as a name. The fallback is fid
		// written in decimal, so 10086 becomes "10086".
		if (username == null || "".equals(username)) {
			return new StringBuilder().append(fid).toString();
		}else {
			return username;
		}
	}
	
	/**
	 * 从此方法中获取，手机号，联系方式
	 */
	public String getPhone(){
		// The landline number wins when both are set. Each number is skipped if it is null, "" or
		// the text "null", and "" is returned when neither remains.
		if (telephone != null && !telephone.equals("") &&!"null".equals(telephone)) {
			return telephone;
		} else if (mobilephone != null && !mobilephone.equals("")
				&&!"null".equals(mobilephone)) {
			return mobilephone;
		} else {
			return "";
		}
	}
	
	@Override
	public String toString() {
        // Shows the uid field, which only setUid changes, rather than fid.
        StringBuffer strbuf = new StringBuffer();
        
        strbuf.append("[oapuser]");
        strbuf.append(",uid=" + uid);
        strbuf.append(",username="+ username);
        
        return strbuf.toString();
    }

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public int getCourseid() {
		return courseid;
	}
	
	public String getSeniorSchool() {
		if (seniorSchool == null || "null".equals(seniorSchool) || "".equals(seniorSchool)) {
			return "";
		}
		return seniorSchool;
	}
	
	public void setSeniorSchool(String seniorSchool){
		this.seniorSchool = seniorSchool;
	}

	public void setGuideFlag(boolean hasguide) {
		hasGuide = hasguide;
	}
	public boolean getGuideFlag() {
		return hasGuide;
	}

}
