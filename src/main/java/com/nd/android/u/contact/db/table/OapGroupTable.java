/*
 * Defines the uu_group table, one row per gid, and maps a cursor row to an OapGroup. Column names
 * live in constants that CREATE_TABLE, TABLE_COLUMNS and parseCursor all share. Changing a
 * constant's value therefore changes the name used in all three, while tables that already exist
 * keep the old name.
 */
package com.nd.android.u.contact.db.table;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.nd.android.u.cloud.bean.OapGroup;

public final class OapGroupTable implements BaseColumns
{
    public final static String TABLE_NAME = "uu_group";
    public final static String TAG = "UserInfo";
    
    public final static String FIELD_GID = "gid";
    public final static String FIELD_GROUPNAME = "groupname";
    public final static String FIELD_IMAGEURL = "imageUrl";
    public final static String FIELD_AVATAR = "avatar";
    public final static String FIELD_NOTICE = "notice";
    public final static String FIELD_UPDATETIME = "updatetime";
    public final static String FIELD_INTRODUCTION = "introduction";
    public final static String FIELD_JOINPERM = "joinerm";
    public final static String FIELD_TYPE = "type";
    public final static String FIELD_CREATORID = "creatorid";
    public final static String FIELD_FLAG = "falg";
    
    public static final String[] TABLE_COLUMNS = new String[]{
        _ID,
        FIELD_GID,
        FIELD_GROUPNAME,
        FIELD_IMAGEURL,
        FIELD_INTRODUCTION,
        FIELD_AVATAR,
        FIELD_UPDATETIME,
        FIELD_NOTICE,
        FIELD_JOINPERM,
        FIELD_TYPE,
        FIELD_CREATORID,
        FIELD_FLAG
    };
    
    /**
     * gid is not null and the only key, so saving a group whose gid already exists conflicts.
     * avatar is an integer column and imageUrl a separate text column; updatetime is kept as text.
     */
    public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + _ID          + " integer , "
            + FIELD_GID   + " integer not null ,"//群组id
            + FIELD_GROUPNAME   + " text, "//群组名称
            + FIELD_IMAGEURL  + " text, "//群组头像URL
            + FIELD_INTRODUCTION  + " text, "//群组简介
            + FIELD_AVATAR  + " integer, " //群组头像ID
            + FIELD_UPDATETIME  + " text, "
            + FIELD_JOINPERM + " integer, "
            + FIELD_TYPE + " integer, "
            + FIELD_CREATORID  + " integer, "//群主uid
            + FIELD_NOTICE   + " text ,"
            + FIELD_FLAG + " integer, "
            + " constraint pk_t3" + " primary key (" + FIELD_GID + ")"+ ")";
    
    private OapGroupTable()
    {
        
    }
    
    /**
     * Reads the row the cursor is on without moving it, and looks each column up by name, so the
     * query must project every column used here, as TABLE_COLUMNS does. gid and creatorid are read
     * as long, the other numbers as int. A null or zero-row cursor logs a warning and returns
     * null.
     */
    public static OapGroup parseCursor(Cursor c)
    {
        OapGroup gi;
        if (null == c || 0 == c.getCount())
        {
            Log.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
            gi = null;
        }
        else
        {
            gi = new OapGroup();
            gi.setGid(c.getLong(c.getColumnIndex(FIELD_GID)));
            gi.setGroupname(c.getString(c.getColumnIndex(FIELD_GROUPNAME)));
            gi.setImageUrl(c.getString(c.getColumnIndex(FIELD_IMAGEURL)));
            gi.setAvatar(c.getInt(c.getColumnIndex(FIELD_AVATAR)));
            gi.setNotice(c.getString(c.getColumnIndex(FIELD_NOTICE)));
            gi.setUpdatetime(c.getString(c.getColumnIndex(FIELD_UPDATETIME)));
            gi.setIntroduction(c.getString(c.getColumnIndex(FIELD_INTRODUCTION)));
            gi.setCreatorid(c.getLong(c.getColumnIndex(FIELD_CREATORID)));
            gi.setJoinperm(c.getInt(c.getColumnIndex(FIELD_JOINPERM)));
            gi.setGroupType(c.getInt(c.getColumnIndex(FIELD_TYPE)));
            gi.setFalg(c.getInt(c.getColumnIndex(FIELD_FLAG)));
        }
        return gi;
    }
}
