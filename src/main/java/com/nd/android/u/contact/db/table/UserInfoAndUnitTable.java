/*
 * Stores a user's profile and the unit that user belongs to in the same row of the
 * uu_userInfoandunit table. Each row carries user columns (uid, names, contact details, flags,
 * update times) next to unit columns (unit id, names, code, type, tree position, seq and user
 * count). Two parsers read this one row layout for different purposes. parseUserInfoCursor builds
 * a BindUser from the user columns plus the unit's id, names, code and type. parseUnitCursor
 * builds an OapUnit from the unit and tree columns plus the uid. Both read only the row the cursor
 * already points at, and both log a warning and return null for a null or empty cursor.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.contact.dataStructure.OapUnit;

/**
 * Holds only static column constants and parsers. Every read goes through getColumnIndex by name,
 * so adding a column to CREATE_TABLE does not shift what the parsers read.
 */
public class UserInfoAndUnitTable implements BaseColumns{
	/**
	 * Log标示字段
	 */
	public static final String TAG                   = "BindUser";
	/**
	 * uid 
	 */
	public static final String FIELD_UID             = "uid";
	/**
	 * 用户名 
	 */
	public static final String FIELD_USERNAME       = "username";
	
	/**
	 * 账号的类型
	 */
	public static final String FIELD_TYPE           = "type";  
	
	/**
	 * 工号
	 */
	public static final String FIELD_WORKID       = "workid";  
	
	/**
	 * 学号
	 */
	public static final String FIELD_STUDENTID       = "studentid";  
	
	/**
	 * 职务
	 */
	public static final String FIELD_DUTY           = "duty";  
	
	/**
	 * 该用户的手机号
	 */
	public static final String FIELD_MOBILEPHONE      = "mobilephone";  
	/**
	 * 该用户的Email
	 */
	public static final String FIELD_EMAIL            = "email";  
	/**
	 *  公司ID
	 */
	public static final String FIELD_UNITID         = "unitid";  
	/**
	 *  公司的名字
	 */
	public static final String FIELD_UNITNAME       = "unitname";  
	/**
	 *  公司名字简写
	 */
	public static final String FIELD_UNITSHORTNAME       = "unitshortname";  
	
	/**
	 *  公司CODE
	 */
	public static final String FIELD_UNITCODE       = "unitcode";  
	
	/**
	 *  用户所在公司的类型 1表示公司2左上表示学校
	 */
	public static final String FIELD_UNITTYPE       = "unittype";  
	
	/**
	 * 部门和学校Id
	 */
	public static final String FIELD_DEPORCASSID       = "deporcassid";  
	
	/**
	 * 表示是否管理员
	 */
	public static final String FIELD_ISADMIN       = "isadmin";  
	
	/**
	 * uap返回的uid
	 */
	public static final String FIELD_UAP_UID      = "uap_uid";  
	
	/**
	 * 用户的昵称
	 */
	public static final String FIELD_NICKNAME       = "nickname";  
	/**
	 * 该用户的入职日期
	 */
	public static final String FIELD_JOINDATE            = "joindate";  
	
	/**
	 * 分机号
	 */
	public static final String FIELD_TELEPHONE      = "telephone";  
	
	/**
	 *  签名
	 */
	public static final String FIELD_SIGNATURE      = "signature"; 
	
	
	/**
	 *  最后更新时间
	 */
	public static final String FIELD_USER_UPDATETIME      = "updatetime";  
	
	/**
	 * 通讯录最后更新时间
	 */
	public static final String FIELD_FRIEND_UPDATETIME      = "friend_updatetime"; 
	
	/**
	 * 是否在公司
	 */
	public static final String FIELD_ISACTIVE      = "isactive";  
	
	/**
	 * 头像的ID
	 */
	public static final String FIELD_SYSAVATAR      = "sysavatar";  
	
	/**
	 * 性别
	 */
	public static final String FIELD_GENDER      = "gender";  
	
	/**
	 * 生日
	 */
	public static final String FIELD_BIRTHDAY      = "birthday";  
	
	/**
	 * 血型
	 */
	public static final String FIELD_BLOOD      = "blood";  
	
	/**
	 * 个人主页
	 */
	public static final String FIELD_SITE      = "site";  
	
	/**
	 *描述
	 */
	public static final String FIELD_DESCRIPTION      = "description";  
	/**
	 * fax
	 */
	public static final String FIELD_FAX      = "fax"; 
	
	/**
	 * 住址
	 */
	public static final String FIELD_ADDR      = "addr";  
	/**
	 * 邮编
	 */
	public static final String FIELD_POSTCODE      = "postcode";  
	
	/**
	 *是否已拉入手机用户
	 */
	public static final String FIELD_ISGETALL      = "isgetall";  
	/**
	 * 是否已获取联系人信息
	 */
	public static final String FIELD_ISGETEXTINFO      = "isgetextinfo"; 
	
	/**
	 * 是否接收群消息
	 */
	public static final String FIELD_RECEIVEGROUPMSG      = "receivegroupmsg";  
	/**
	 * 公司更新时间
	 */
	public static final String FIELD_UNIT_UPDATETIME      = "unit_updatetime";  
	
	/**
	 * Level
	 */
	public static final String FIELD_LEVEL      = "level";  
	
	/**
	 *是否是叶子节点
	 */
	public static final String FIELD_ISLEAF      = "isleaf";  
	
	/**
	 * 父节点的Id
	 */
	public static final String FIELD_PARENTID      = "parentId";  
	
	/**
	 * 表示一个公司的人数
	 */
	public static final String FIELD_USERCOUNT      = "usercount";  
	
	/**
	 * 表示节点的SEQ
	 */
	public static final String FIELD_SEQ      = "seq";  
	
	
	
	/**
	 * 表名
	 */
	public static final String TABLE_NAME                = "uu_userInfoandunit";
	/**
	 * 建表SQL
	 */
    public static final String CREATE_TABLE              = "create table " + TABLE_NAME + " (" + 
	                                                     _ID            + " integer primary key autoincrement, " + 
	                                                     FIELD_UID                  + " BIGINT not null ," + 
	                                                     FIELD_USERNAME          + " text ," + 
	                                                     FIELD_TYPE                 + " integer, "+
	                                                     FIELD_WORKID               + " text, "+
	                                                     FIELD_STUDENTID            + " text, "+
	                                                     FIELD_DUTY                 + " text, " +
	                                                     FIELD_MOBILEPHONE          + " text, " +
	                                                     FIELD_EMAIL                + " text, " +
	                                                     FIELD_UNITID               + " integer, " +
	                                                     FIELD_UNITNAME              + " text," +
	                                                     FIELD_UNITSHORTNAME         + " text," +
	                                                     FIELD_UNITCODE              + " text," +
	                                                     FIELD_UNITTYPE              + " integer, " +
	                                                     FIELD_DEPORCASSID           + " integer, " + 
	                                                     FIELD_ISADMIN               + " integer, " +
	                                                     FIELD_UAP_UID               + " integer ," +
	                                                     FIELD_NICKNAME              + " text ," +
	                                                     FIELD_JOINDATE              + " text ," +
	                                                     FIELD_TELEPHONE             + " text ," +
	                                                     FIELD_SIGNATURE             + " text ," +
	                                                     FIELD_USER_UPDATETIME           + " BIGINT ," +
	                                                     FIELD_FRIEND_UPDATETIME         + " BIGINT ," +
	                                                     FIELD_ISACTIVE              + " integer ," +
	                                                     FIELD_SYSAVATAR             + " integer ," +
	                                                     FIELD_GENDER                +" text ," + 
	                                                     FIELD_BIRTHDAY              +" text ," + 
	                                                     FIELD_BLOOD                 +" text ," + 
	                                                     FIELD_SITE                  +" text ," + 
	                                                     FIELD_DESCRIPTION           +" text ," + 
	                                                     FIELD_FAX                   +" text ," + 
	                                                     FIELD_ADDR                  +" text ," + 
	                                                     FIELD_POSTCODE              +" text ," + 
	                                                     FIELD_ISGETEXTINFO          +" integer ," + 
	                                                     FIELD_ISGETALL              +" integer ," + 
	                                                     FIELD_RECEIVEGROUPMSG       +" integer ," + 
	                                                     FIELD_UNIT_UPDATETIME       +" BIGINT ," + 
	                                                     FIELD_LEVEL                 +" integer, " +                                  
	                                                     FIELD_ISLEAF                +" integer, " +
	                                                     FIELD_PARENTID              +" integer, " +
	                                                     FIELD_USERCOUNT             +" integer, " +
	                                                     FIELD_SEQ       + " integer)";
	/**
	 * Contains every column declared in CREATE_TABLE. A query using it as the projection gives
	 * both parsers all the columns they look up, whatever order it lists them in.
	 */
	public static final String[] TABLE_COLUMNS           = new String[]        { 
		                                                     _ID,                  
		                                                     FIELD_UID,           
		                                                     FIELD_USERNAME,     
		                                                     FIELD_MOBILEPHONE,      
		                                                     FIELD_TYPE,             
		                                                     FIELD_WORKID,             
		                                                     FIELD_STUDENTID,          
		                                                     FIELD_DEPORCASSID,         
		                                                     FIELD_DUTY,                 
		                                                     FIELD_MOBILEPHONE,        
		                                                     FIELD_EMAIL,                 
		                                                     FIELD_UNITID,               
		                                                     FIELD_UNITNAME,             
		                                                     FIELD_UNITSHORTNAME,         
		                                                     FIELD_UNITCODE,             
		                                                     FIELD_UNITTYPE,             
		                                                     FIELD_ISADMIN,               
		                                                     FIELD_UAP_UID,              
		                                                     FIELD_NICKNAME,             
		                                                     FIELD_JOINDATE,             
		                                                     FIELD_TELEPHONE,            
		                                                     FIELD_SIGNATURE,            
		                                                     FIELD_USER_UPDATETIME,           
		                                                     FIELD_FRIEND_UPDATETIME,       
		                                                     FIELD_ISACTIVE,            
		                                                     FIELD_SYSAVATAR,            
		                                                     FIELD_GENDER,               
		                                                     FIELD_BIRTHDAY,             
		                                                     FIELD_BLOOD,                  
		                                                     FIELD_SITE,                  
		                                                     FIELD_DESCRIPTION,          
		                                                     FIELD_FAX,                    
		                                                     FIELD_ADDR,                
		                                                     FIELD_POSTCODE,             
		                                                     FIELD_ISGETALL,             
		                                                     FIELD_ISGETEXTINFO,          
		                                                     FIELD_RECEIVEGROUPMSG,      
		                                                     FIELD_UNIT_UPDATETIME,       
		                                                     FIELD_LEVEL,                
		                                                     FIELD_ISLEAF,
		                                                     FIELD_PARENTID,
		                                                     FIELD_USERCOUNT,
		                                                     FIELD_SEQ};
	/**
	 * 解析Cursor
	 * @param cursor
	 * @return
	 */
    public static BindUser parseUserInfoCursor(Cursor cursor){
    	// getColumnIndex returns -1 for a column absent from the projection, so the query must
    	// select every column read below, as TABLE_COLUMNS does. The cursor must already be on a
    	// row, because the count check says nothing about its position.
    	if(cursor != null && cursor.getCount() != 0){
    		// Columns this method does not read stay as the new BindUser has them. These are
    		// isactive, unit_updatetime, level, isleaf, parentId, usercount and seq.
    		BindUser bindUser = new BindUser();
    		// Text columns are read with getString, which returns null for NULL, so an unset
    		// username or contact field reaches the BindUser as null.
    		bindUser.setUsername(cursor.getString(cursor.getColumnIndex(FIELD_USERNAME)));
    		bindUser.setMobilephone(cursor.getString(cursor.getColumnIndex(FIELD_MOBILEPHONE)));
    		// type is a nullable integer, and getInt gives 0 for NULL, so an unset account type
    		// cannot be told apart from type 0.
    		bindUser.setType(cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
    		bindUser.setWorkid(cursor.getString(cursor.getColumnIndex(FIELD_WORKID)));
    		bindUser.setStudentid(cursor.getString(cursor.getColumnIndex(FIELD_STUDENTID)));
    		bindUser.setMobilephone(cursor.getString(cursor.getColumnIndex(FIELD_MOBILEPHONE)));
    		bindUser.setEmail(cursor.getString(cursor.getColumnIndex(FIELD_EMAIL)));
    		bindUser.setDuty(cursor.getString(cursor.getColumnIndex(FIELD_DUTY)));
    		// Copies the unit's id, full name, short name and code onto the user. A BindUser read
    		// here therefore carries its unit's identity without a second query.
    		bindUser.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
    		bindUser.setUnitname(cursor.getString(cursor.getColumnIndex(FIELD_UNITNAME)));
    		bindUser.setUnitshortname(cursor.getString(cursor.getColumnIndex(FIELD_UNITSHORTNAME)));
    		bindUser.setUnitcode(cursor.getString(cursor.getColumnIndex(FIELD_UNITCODE)));
    		// uid is the one user column declared not null, and it is read as a long to match its
    		// BIGINT type.
    		bindUser.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		// uap_uid is declared integer and read with getInt, unlike uid, which is read as a
    		// long.
    		bindUser.setUap_uid(cursor.getInt(cursor.getColumnIndex(FIELD_UAP_UID)));
    		bindUser.setNickname(cursor.getString(cursor.getColumnIndex(FIELD_NICKNAME)));
    		bindUser.setJoindate(cursor.getString(cursor.getColumnIndex(FIELD_JOINDATE)));
    		bindUser.setTelephone(cursor.getString(cursor.getColumnIndex(FIELD_TELEPHONE)));
    		bindUser.setSignature(cursor.getString(cursor.getColumnIndex(FIELD_SIGNATURE)));
    		// Both update times are BIGINT and read with getLong, so a NULL value arrives as 0.
    		// For example, a user never synced has updatetime 0.
    		bindUser.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_USER_UPDATETIME)));
    		bindUser.setFriend_updatetime(cursor.getLong(cursor.getColumnIndex(FIELD_FRIEND_UPDATETIME)));
    		bindUser.setSysavatar(cursor.getInt(cursor.getColumnIndex(FIELD_SYSAVATAR)));
    		// gender and birthday are stored as text and passed on unparsed, so any date or code
    		// handling happens outside this class.
    		bindUser.setGender(cursor.getString(cursor.getColumnIndex(FIELD_GENDER)));
    		bindUser.setBirthday(cursor.getString(cursor.getColumnIndex(FIELD_BIRTHDAY)));
    		bindUser.setBlood(cursor.getString(cursor.getColumnIndex(FIELD_BLOOD)));
    		bindUser.setSite(cursor.getString(cursor.getColumnIndex(FIELD_SITE)));
    		bindUser.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
    		bindUser.setFax(cursor.getString(cursor.getColumnIndex(FIELD_FAX)));
    		bindUser.setAddr(cursor.getString(cursor.getColumnIndex(FIELD_ADDR)));
    		bindUser.setPostcode(cursor.getString(cursor.getColumnIndex(FIELD_POSTCODE)));
    		// The flags isadmin, unittype, isgetall, isgetextinfo and receivegroupmsg are nullable
    		// integers. getInt returns 0 for NULL, so a row that never set one reads the same as
    		// one stored as 0.
    		bindUser.setIsadmin(cursor.getInt(cursor.getColumnIndex(FIELD_ISADMIN)));
    		bindUser.setUnittype(cursor.getInt(cursor.getColumnIndex(FIELD_UNITTYPE)));
    		bindUser.setIsgetall(cursor.getInt(cursor.getColumnIndex(FIELD_ISGETALL)));
    		bindUser.setIsgetextinfo(cursor.getInt(cursor.getColumnIndex(FIELD_ISGETEXTINFO)));
    		bindUser.setReceivegroupmsg(cursor.getInt(cursor.getColumnIndex(FIELD_RECEIVEGROUPMSG)));
    		// The order of these setter calls carries no meaning, since each one reads its own
    		// column by name rather than by position.
    		bindUser.setDeporcassid(cursor.getInt(cursor.getColumnIndex(FIELD_DEPORCASSID)));
    		return bindUser;
    	}
    	// Reached for a null cursor or one with no rows. The warning is logged and null is
    	// returned, so callers must check the result before using it.
    	Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
    	return null;
    }
    
    /**
     * Builds a unit from the unit columns of the current row: its names, its tree position (level, parentId,
     * isleaf), its ordering (seq) and its user count.
     */
    public static OapUnit parseUnitCursor(Cursor cursor){
    	// Same preconditions as parseUserInfoCursor: the cursor must be positioned on a row, and
    	// the projection must include every column read below.
    	if(cursor != null && cursor.getCount() != 0){
    		OapUnit unit = new OapUnit();
    		// The uid is copied onto the unit, tying the unit back to the user row it was read
    		// from.
    		unit.setUid(cursor.getLong(cursor.getColumnIndex(FIELD_UID)));
    		unit.setUnitcode(cursor.getString(cursor.getColumnIndex(FIELD_UNITCODE)));
    		// isleaf, level and parentId give the unit's place in the tree. They are nullable
    		// integers read with getInt, so a row stored without parentId gets parent 0.
    		unit.setIsleaf(cursor.getInt(cursor.getColumnIndex(FIELD_ISLEAF)));
    		unit.setLevel(cursor.getInt(cursor.getColumnIndex(FIELD_LEVEL))); 
    		unit.setParentId(cursor.getInt(cursor.getColumnIndex(FIELD_PARENTID))); 
    		// The same unitshortname column that parseUserInfoCursor passes to setUnitshortname
    		// goes here to setShortname.
    		unit.setShortname(cursor.getString(cursor.getColumnIndex(FIELD_UNITSHORTNAME)));
    		unit.setUnitname(cursor.getString(cursor.getColumnIndex(FIELD_UNITNAME)));
    		// Must run after setUnitname, because it copies the unit name read on the previous
    		// line into the display name. If unitname is NULL, the name is set from that null
    		// value.
    		unit.setName(unit.getUnitname());
    		unit.setUnitid(cursor.getInt(cursor.getColumnIndex(FIELD_UNITID)));
    		unit.setUnittype(cursor.getInt(cursor.getColumnIndex(FIELD_UNITTYPE)));
    		// unit_updatetime is declared BIGINT but read with getString, which returns the number
    		// as text. A stored 12345 arrives as "12345", and NULL arrives as null.
    		unit.setUpdatetime(cursor.getString(cursor.getColumnIndex(FIELD_UNIT_UPDATETIME)));
    		// seq and usercount are nullable integers, so a row missing either one reads it as 0.
    		unit.setSeq(cursor.getInt(cursor.getColumnIndex(FIELD_SEQ)));
    		unit.setUserCount(cursor.getInt(cursor.getColumnIndex(FIELD_USERCOUNT)));
    		return unit;
    	}
    	// Same null-or-empty path as the user parser: a warning is logged and null is returned.
    	Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
    	return null;
    }

}
