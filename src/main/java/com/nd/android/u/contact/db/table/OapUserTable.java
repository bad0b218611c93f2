/*
 * Defines the uu_user table, which stores one row per fid with that user's profile fields, and
 * turns a cursor row into an OapUser. CREATE_TABLE builds the table keyed on fid alone, and
 * CREATE_INDEX and CREATE_INDEX2 add fid-led indexes. parseCursor reads back the current row
 * column by column, looking each one up by name. The FIELD_ constants are the single place each
 * column name is spelled, so CREATE_TABLE, TABLE_COLUMNS and parseCursor must stay in step when a
 * column is added or renamed.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapUser;

/**
 * 用户信息表
 */
public final class OapUserTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_user";
    /**
     * Log tag, used only for the warning parseCursor writes when it gets nothing to read.
     */
    public final static String TAG = "UserInfo";

    /**
     * Key of the table; parseCursor reads it as a Java int.
     */
    public final static String FIELD_FID = "fid";
    public final static String FIELD_UNITID = "unitid";
    public final static String FIELD_UAPUID = "uap_uid";
    public final static String FIELD_UPDATETIME = "updatetime";
    public final static String FIELD_USERNAME = "username";
    public final static String FIELD_NICKNAME = "nickname";
    public final static String FIELD_SIGNATURE = "signature";
    public final static String FIELD_JOINDATE = "joindate";
    public final static String FIELD_GENDER = "gender";
    public final static String FIELD_TELEPHONE = "telephone";
    public final static String FIELD_MOBILEHOME = "mobilehone";
    public final static String FIELD_EMAIL = "email";
    public final static String FIELD_NOTE = "note";
    /**
     * Stored as one text column and read back as a string, with no parsing done here.
     */
    public final static String FIELD_DEPTS = "depts";
    public final static String FIELD_WORKID = "workid";  // 工号 
    public final static String FIELD_BLOOD = "blood";
    public final static String FIELD_TYPE = "type";
    public final static String FIELD_USERCOUNT = "usercount"; 
    public final static String FIELD_POSTCODE = "postcode";     // 邮编
    public final static String FIELD_SPELL1 = "spell1";     // 名字拼写缩写
    public final static String FIELD_SPELL2 = "spell2";     // 名字拼写缩写
    public final static String FIELD_STUDENTID = "studentid";     // 学号
    public final static String FIELD_DUTY = "duty";
    public final static String FIELD_ISACTIVE = "isactive";
    public final static String FIELD_SYSAVATAR = "sysavatar";
    public final static String FIELD_UNITNAME = "unitname";
    public final static String FIELD_BIRTHDAY = "birthday";         // 生日
    public final static String FIELD_SITE = "site";                 // 主页
    public final static String FIELD_DESCRIPTION = "description";   // 简介
    public final static String FIELD_FAX = "fax";                   // 传真
    public final static String FIELD_ADDR = "addr";                 // 地址
    public final static String FIELD_CONTACT_OPEN = "contact_open";
    public final static String FIELD_PROVINCE = "province";   // 省
    public final static String FIELD_CITY = "city";  // 城市
    
    /**
     * Names used when querying users; parseCursor finds each column by name, so the order here
     * need not follow CREATE_TABLE.
     */
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID, 
        FIELD_FID,                 
        FIELD_UNITID, 
        FIELD_UAPUID,    
        FIELD_USERNAME,  
        FIELD_NICKNAME, 
        FIELD_SIGNATURE,   
        FIELD_UPDATETIME,
        FIELD_JOINDATE,  
        FIELD_GENDER,   
        FIELD_TELEPHONE,          
        FIELD_MOBILEHOME,        
        FIELD_EMAIL,   
        FIELD_DEPTS,    
        FIELD_NOTE,     
        FIELD_WORKID, 
        FIELD_TYPE,
        FIELD_DUTY,
        FIELD_ISACTIVE,
        FIELD_SYSAVATAR,
        FIELD_UNITNAME,
        FIELD_BIRTHDAY,
        FIELD_BLOOD,
        FIELD_SITE,
        FIELD_DESCRIPTION,
        FIELD_FAX,
        FIELD_ADDR,
        FIELD_USERCOUNT,
        FIELD_POSTCODE,
        FIELD_SPELL1,
        FIELD_SPELL2,
        FIELD_STUDENTID,
        FIELD_CONTACT_OPEN,
        FIELD_PROVINCE,
        FIELD_CITY,
    };

    /**
     * fid is the only primary key, so unitid is plain data: one fid holds one row and one unitid,
     * and saving the same fid again conflicts rather than adding a second unit. Dates and times
     * such as updatetime, joindate and birthday are stored as text, while gender, type, isactive,
     * sysavatar, usercount and contact_open are integers.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID           + " integer, "
            + FIELD_FID            + " integer  ,"          // fid
            + FIELD_UNITID        + " integer  ,"          // 所在单位ID
            + FIELD_UAPUID       + " integer , "           // uapuid
            + FIELD_USERNAME     + " text, "              // 用户登录名
            + FIELD_NICKNAME    + " text, "               // 用户显示名
            + FIELD_SIGNATURE   + " text, "               // 签名
            + FIELD_UPDATETIME + " text, "                // 数据更新时间
            + FIELD_JOINDATE   + " text, "                // 加入日期
            + FIELD_GENDER   + " integer, "               // 性别
            + FIELD_TELEPHONE  + " text, "                // 电话号码
            + FIELD_MOBILEHOME  + " text, "               // 手机号码
            + FIELD_EMAIL   + " text, "                   // email
            + FIELD_NOTE    + " text, "                   // 备注   
            + FIELD_DEPTS    + " text, "                  // 部门信息
            + FIELD_WORKID + " text, "                     // 工号
            + FIELD_TYPE + " integer, "                      // 用户类型
            + FIELD_DUTY + " text, "                        // 职务
            + FIELD_ISACTIVE + " integer, "                 // 是否激活
            + FIELD_SYSAVATAR + " integer, "                // 头像图片ID
            + FIELD_UNITNAME + " text, "                    // 用户所在单位的名称
            + FIELD_BIRTHDAY + " text, "                    // 生日
            + FIELD_SITE + " text, "                        // site
            + FIELD_DESCRIPTION + " text, "                 // 描述
            + FIELD_FAX + " text, "                         // 传真
            + FIELD_STUDENTID + " text, "                   // 学号
            + FIELD_ADDR + " text, "                        // 地址
            + FIELD_USERCOUNT + " integer, "
            + FIELD_POSTCODE + " text , "                // 邮编
            + FIELD_SPELL1 + " text , "                  // 名字拼写缩写
            + FIELD_SPELL2 + " text , "                  // 名字拼写缩写
            + FIELD_CONTACT_OPEN + " integer, "                  // 联系人开放
            + FIELD_PROVINCE + " text , "                   // 省
            + FIELD_CITY + " text , "                       // 城市
            + " constraint pk_t3" + " primary key (" + FIELD_FID + ")" + ")";
    

    /**
     * Both indexes begin with fid and add unitid here and username in CREATE_INDEX2. Each must run
     * after CREATE_TABLE, and each fails if its index name already exists.
     */
    public final static String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME + "_INDEX1 ON " + TABLE_NAME + "(" + FIELD_FID + "," + FIELD_UNITID + ")";

    public final static String CREATE_INDEX2 = "CREATE INDEX " + TABLE_NAME + "_INDEX2 ON " + TABLE_NAME + "(" + FIELD_FID + "," + FIELD_USERNAME + ")";

    /**
     * Only static members are used; the class is never instantiated.
     */
    private OapUserTable()
    {

    }

    /**
     * Builds an OapUser from the row the cursor currently points at and never moves the cursor, so
     * the caller must call moveToFirst or step through the rows itself, calling this once per row.
     * Each getter takes its index from getColumnIndex, so the query must include every column read
     * below. For a null cursor or one with zero rows it logs a warning and returns null, which
     * callers must check. A cursor that has rows but is still before the first one is not caught
     * by this check.
     */
    public static OapUser parseCursor(Cursor c)
    {
        OapUser user;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            user = null;
        }
        else
        {
            user = new OapUser();
            // fid, uap_uid and unitid are read as int, so their values are limited to the Java int
            // range.
            user.setFid(c.getInt(c.getColumnIndex(FIELD_FID)));
            user.setDepts(c.getString(c.getColumnIndex(FIELD_DEPTS)));
            user.setEmail(c.getString(c.getColumnIndex(FIELD_EMAIL)));
            user.setGender(c.getInt(c.getColumnIndex(FIELD_GENDER)));
            user.setJoindate(c.getString(c.getColumnIndex(FIELD_JOINDATE)));
            user.setMobilehone(c.getString(c.getColumnIndex(FIELD_MOBILEHOME)));
            user.setNickname(c.getString(c.getColumnIndex(FIELD_NICKNAME)));
            user.setSignature(c.getString(c.getColumnIndex(FIELD_SIGNATURE)));
            user.setTelephone(c.getString(c.getColumnIndex(FIELD_TELEPHONE)));
            user.setUap_uid(c.getInt(c.getColumnIndex(FIELD_UAPUID)));
            user.setUpdatetime(c.getString(c.getColumnIndex(FIELD_UPDATETIME)));
            user.setUnitid(c.getInt(c.getColumnIndex(FIELD_UNITID)));
            user.setNote(c.getString(c.getColumnIndex(FIELD_NOTE)));
            user.setUsername(c.getString(c.getColumnIndex(FIELD_USERNAME)));
            user.setWorkid(c.getString(c.getColumnIndex(FIELD_WORKID)));
            user.setWorkid(c.getString(c.getColumnIndex(FIELD_WORKID)));
            user.setType(c.getInt(c.getColumnIndex(FIELD_TYPE)));
            user.setDuty(c.getString(c.getColumnIndex(FIELD_DUTY)));
            user.setIsactive(c.getInt(c.getColumnIndex(FIELD_ISACTIVE)));
            user.setSysavatar(c.getInt(c.getColumnIndex(FIELD_SYSAVATAR)));
            user.setUnitName(c.getString(c.getColumnIndex(FIELD_UNITNAME)));
            user.setBirthday(c.getString(c.getColumnIndex(FIELD_BIRTHDAY)));
            user.setSite(c.getString(c.getColumnIndex(FIELD_SITE)));
            user.setDescription(c.getString(c.getColumnIndex(FIELD_DESCRIPTION)));
            user.setFax(c.getString(c.getColumnIndex(FIELD_FAX)));
            // The addr column fills the address property; only here do the column and property
            // names differ.
            user.setAddress(c.getString(c.getColumnIndex(FIELD_ADDR)));
            user.setPostcode(c.getString(c.getColumnIndex(FIELD_POSTCODE)));
            user.setUsercount(c.getInt(c.getColumnIndex(FIELD_USERCOUNT)));
            // spell1 and spell2 are copied as stored; nothing here computes them from the name.
            user.setSpell1(c.getString(c.getColumnIndex(FIELD_SPELL1)));
            user.setSpell2(c.getString(c.getColumnIndex(FIELD_SPELL2)));
            user.setStudentid(c.getString(c.getColumnIndex(FIELD_STUDENTID)));
            user.setContactOpen(c.getInt(c.getColumnIndex(FIELD_CONTACT_OPEN)));
            user.setProvince(c.getString(c.getColumnIndex(FIELD_PROVINCE)));
            user.setCity(c.getString(c.getColumnIndex(FIELD_CITY)));
        }
        return user;
    }
}
