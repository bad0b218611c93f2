/*
 * Serializable profile of a bound user account: ids, names, contact data, unit data and extended
 * profile fields. It can be filled from a full user JSON object, from an OapUser, from a bind-list
 * JSON object, or copied from another BindUser with updateUser. Each of these paths sets its own
 * subset of fields and leaves the rest unchanged. setJsonObject and setJsonUpdatetime later add
 * extended profile fields and timestamps to an existing instance. getUnitid falls back to the
 * current user's unit id and stores it when its own is 0.
 */
package com.nd.android.u.cloud.bean;

import com.common.ApplicationVariable;
import com.nd.android.u.utils.DateTimeHelper;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class BindUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for type; updateUser checks PARENT to decide whether to keep its own unit name.
     */
    public final static int STAFF = 1;
    public final static int STUDENT = 2;
    public final static int PARENT = 3;

    /**
     * Plain boolean exposed through isTag and setTag; nothing in this class reads it.
     */
    private boolean tag;
    protected long uid;
    protected long uap_uid, friend_updatetime;
    protected String nickname, joindate, telephone, username;
    protected String signature; // 签名
    protected long updatetime;
    protected int isactive, sysavatar; // 是否激活标记和头像标记

    protected int type;
    protected String workid, studentid;
    protected String duty;// 职务
    protected String mobilephone;// 手机号码
    protected String email;

    public static final int UNIT_TYPE_COM = 0;
    public static final int UNIT_TYPE_EDU = 1;

    protected int unitid;
    protected String unitname, unitshortname;
    protected String unitcode; // 单位编码
    protected String gender;
    public static final int DATA_COMPLETE = 0;

    protected String birthday;// 生日;
    protected String blood;// 血型
    protected String site;// 网站
    protected String description;// 简介
    protected String fax;// 传真
    protected String addr;// 地址
    protected String postcode;// 邮编
    /**
     * Starts at 1 and changes only through setIsgetall.
     */
    protected int isgetall = 1;

    /** 单位类型 */
    protected int unittype;

    /**
     * Set only through setIsadmin; none of the constructors or JSON readers fill it.
     */
    protected int isadmin;
    
    public String getUnitshortname() {
        return unitshortname;
    }

    public void setUnitshortname(String unitshortname) {
        this.unitshortname = unitshortname;
    }

    public String getUnitcode() {
        return unitcode;
    }

    public void setUnitcode(String unitcode) {
        this.unitcode = unitcode;
    }

    // 接收群信息
    private int receivegroupmsg = 0;

    /**
     * Birthday and gender start as empty strings; every other String field starts as null.
     */
    public BindUser() {
        birthday = "";
        gender = "";
    }

    /*
     * JSON 对象中的字段转换为BindUser对象
     */
    public BindUser(JSONObject json) {
        this.uid = JSONObjecthelper.getLong(json, "uid");
        this.uap_uid = JSONObjecthelper.getLong(json, "uap_uid");
        this.nickname = JSONObjecthelper.getString(json, "nickname");
        this.joindate = JSONObjecthelper.getString(json, "joindate");
        this.telephone = JSONObjecthelper.getString(json, "telephone");

        // signature is read with getFilterString, while the other strings use getString.
        this.signature = JSONObjecthelper.getFilterString(json, "signature"); // 签名

        this.updatetime = JSONObjecthelper.getInt(json, "updatetime");
        this.isactive = JSONObjecthelper.getInt(json, "isactive");
        this.sysavatar = JSONObjecthelper.getInt(json, "sysavatar");

        this.username = JSONObjecthelper.getString(json, "username");
        this.type = JSONObjecthelper.getInt(json, "type");
        this.workid = JSONObjecthelper.getString(json, "workid");
        this.duty = JSONObjecthelper.getString(json, "duty");
        this.mobilephone = JSONObjecthelper.getString(json, "mobilephone");// 手机号码
        this.email = JSONObjecthelper.getString(json, "email");

        this.unitid = JSONObjecthelper.getInt(json, "unitid");
        this.unitname = JSONObjecthelper.getString(json, "unitname");
        this.unitshortname = JSONObjecthelper.getString(json, "unitshortname");
        this.studentid = JSONObjecthelper.getString(json, "studentid");

        this.gender = JSONObjecthelper.getString(json, "gender");
        this.birthday = JSONObjecthelper.getString(json, "birthday");
    }

    public BindUser(OapUser oapUser) {
        // Parsing updatetime can throw. updatetime then keeps its default, and the other fields
        // are still filled.
        try {
            // Fields come from OapUser getters; unitshortname, unitcode, unittype and the extended
            // profile fields are not set here.
            this.uid = oapUser.getUid();
            this.uap_uid = oapUser.getUap_uid();
            this.nickname = oapUser.getNickname();
            this.joindate = oapUser.getJoindate();
            this.telephone = oapUser.getTelephone();

            this.signature = oapUser.getSignature(); // 签名

            try {
                this.updatetime = Long.parseLong(oapUser.getUpdatetime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            this.isactive = oapUser.getIsactive();
            this.sysavatar = oapUser.getSysavatar();

            this.username = oapUser.getUserName();
            this.type = oapUser.getType();
            this.workid = oapUser.getWorkid();
            this.duty = oapUser.getDuty();
            this.mobilephone = oapUser.getMobilehone();// 手机号码
            this.email = oapUser.getEmail();

            this.unitid = oapUser.getUnitid();
            this.unitname = oapUser.getUnitName();
            this.studentid = oapUser.getStudentid();

            // Concatenation turns the gender value into its String form.
            this.gender = oapUser.getGender() + "";
            this.birthday = oapUser.getBirthday();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /*
     * bindlist jsonobject中的字段转换为BindUser对象
     */
    public void initUserBybindlistJson(JSONObject json) {
        this.uid = JSONObjecthelper.getLong(json, "uid");
        this.username = JSONObjecthelper.getString(json, "username");
        this.type = JSONObjecthelper.getInt(json, "type");
        this.workid = JSONObjecthelper.getString(json, "workid");
        this.studentid = JSONObjecthelper.getString(json, "studentid");

        this.duty = JSONObjecthelper.getString(json, "duty");
        this.mobilephone = JSONObjecthelper.getString(json, "mobilephone");// 手机号码
        this.email = JSONObjecthelper.getString(json, "email");
        this.sysavatar = JSONObjecthelper.getInt(json, "sysavatar");

        this.unitid = JSONObjecthelper.getInt(json, "unitid");
        this.unitname = JSONObjecthelper.getString(json, "unitname");
        this.unittype = JSONObjecthelper.getInt(json, "unittype");
    }

    /**
     * Reads the unitid field directly, so the getUnitid fallback does not apply; unitshortname,
     * unitcode, isadmin, receivegroupmsg, deporcassid and tag are not printed.
     */
    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(" uid=" + this.uid);
        strbuf.append(" uap_uid=" + this.uap_uid);
        strbuf.append(" nickname=" + this.nickname);
        strbuf.append(" joindate=" + this.joindate);
        strbuf.append(" telephone=" + this.telephone);

        strbuf.append(" signature=" + this.signature);

        strbuf.append(" updatetime=" + this.updatetime);
        strbuf.append(" isactive=" + this.isactive);
        strbuf.append(" sysavatar=" + this.sysavatar);

        strbuf.append(" username=" + this.username);
        strbuf.append(" type=" + this.type);
        strbuf.append(" workid=" + this.workid);
        strbuf.append(" duty=" + this.duty);
        strbuf.append(" mobilephone=" + this.mobilephone);// 手机号码
        strbuf.append(" email=" + this.email);

        strbuf.append(" unitid=" + this.unitid);
        strbuf.append(" unitname=" + this.unitname);
        strbuf.append(" studentid=" + this.studentid);
        strbuf.append(" gender=" + this.gender);
        strbuf.append(" birthday=" + this.birthday);

        strbuf.append(" blood=" + this.blood);// 血型
        strbuf.append(" site=" + this.site);// 网站
        strbuf.append(" description=" + this.description);// 简介
        strbuf.append(" fax=" + this.fax);// 传真
        strbuf.append(" addr=" + this.addr);// 地址
        strbuf.append(" postcode=" + this.postcode);// 邮编

        strbuf.append(" friend_updatetime=" + friend_updatetime);

        strbuf.append(" unittype=" + unittype);// 单位类型

        strbuf.append(" isgetall=" + this.isgetall);
        strbuf.append(" isgetextinfo=" + this.isgetextinfo);

        return strbuf.toString();
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置用户名
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getUap_uid() {
        return uap_uid;
    }

    /**
     * Returns uid, not uap_uid.
     */
    public long getNDUap_uid() {
        return uid;
    }

    /**
     * Takes an int, which is widened to the long field.
     */
    public void setUap_uid(int uap_uid) {
        this.uap_uid = uap_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJoindate() {
        return joindate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public String getSite() {
        return site;
    }

    public int getIsgetall() {
        return isgetall;
    }

    public void setIsgetall(int isgetall) {
        this.isgetall = isgetall;
    }

    public int getUnittype() {
        return unittype;
    }

    public void setUnittype(int unittype) {
        this.unittype = unittype;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setJoindate(String joindate) {
        this.joindate = joindate;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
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

    /**
     * When unitid is 0, copies the current user's OapUnitId into the field, so this getter can
     * change state; if there is no current user, it returns 0 and tries again on the next call.
     */
    public int getUnitid() {
        if (unitid == 0) {
            if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
                unitid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId();
            }
        }

        return unitid;
    }

    public void setUnitid(int unitid) {
        this.unitid = unitid;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getFriend_updatetime() {
        return friend_updatetime;
    }

    public void setFriend_updatetime(long friend_updatetime) {
        this.friend_updatetime = friend_updatetime;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    protected int isgetextinfo;

    public int getIsgetextinfo() {
        return isgetextinfo;
    }

    public void setIsgetextinfo(int isgetextinfo) {
        this.isgetextinfo = isgetextinfo;
    }

    public int getReceivegroupmsg() {
        return receivegroupmsg;
    }

    public void setReceivegroupmsg(int receivegroupmsg) {
        this.receivegroupmsg = receivegroupmsg;
    }

    protected int deporcassid;

    public int getDeporcassid() {
        return deporcassid;
    }

    public void setDeporcassid(int deporcassid) {
        this.deporcassid = deporcassid;
    }

    /**
     * Derives the age from the stored birthday string through DateTimeHelper.
     */
    public String getAge() {

        return DateTimeHelper.getAgeByBirthday(birthday);
    }

    /**
     * Copies basic, contact and unit fields from another user, reading gender from its field and
     * the rest through getters; extended profile fields, unittype, unitshortname and
     * friend_updatetime are not copied.
     */
    public void updateUser(BindUser user) {
        this.uid = user.getUid();
        this.uap_uid = user.getUap_uid();
        this.nickname = user.getNickname();
        this.joindate = user.getJoindate();
        this.gender = user.gender;
        this.telephone = user.getTelephone();

        this.signature = user.getSignature();// 签名

        this.updatetime = user.getUpdatetime();
        this.isactive = user.getIsactive();
        this.sysavatar = user.getSysavatar();

        this.username = user.getUsername();
        this.type = user.getType();// 类型
        this.workid = user.getWorkid();// 工号
        this.duty = user.getDuty();
        this.mobilephone = user.getMobilephone();
        this.birthday = user.getBirthday();// 生日
        this.email = user.getEmail();// 邮箱

        // Goes through user.getUnitid(), which may first fill that user's unitid from the current
        // user.
        this.unitid = user.getUnitid();
        // type has already been overwritten above, so the incoming user's type decides: when it is
        // PARENT, this object keeps its own unitname.
        if (this.type != PARENT) {
            this.unitname = user.getUnitname();
        }
        this.studentid = user.getStudentid();
    }

    /**
     * Overwrites gender and birthday along with blood, site, description, fax, addr and postcode;
     * all other fields are left as they are.
     */
    public void setJsonObject(JSONObject json) {
        this.gender = JSONObjecthelper.getString(json, "gender");

        this.birthday = JSONObjecthelper.getString(json, "birthday");
        this.blood = JSONObjecthelper.getString(json, "blood");// 血型
        this.site = JSONObjecthelper.getString(json, "site");// 网站
        this.description = JSONObjecthelper.getString(json, "description");// 简介
        this.fax = JSONObjecthelper.getString(json, "fax");// 传真
        this.addr = JSONObjecthelper.getString(json, "addr");// 地址
        this.postcode = JSONObjecthelper.getString(json, "postcode");// 邮编

    }

    /**
     * Reads both timestamps as long values, whereas the JSON constructor reads updatetime as an
     * int.
     */
    public void setJsonUpdatetime(JSONObject json) {
        this.updatetime = JSONObjecthelper.getLong(json, "updatetime");
        this.friend_updatetime = JSONObjecthelper.getLong(json, "friend_updatetime");
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
