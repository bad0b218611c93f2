/*
 * Holds the SQL that creates uu_passportphoto, which maps a uid to a url and an integer updatetime
 * and is keyed by uid.
 */
package com.nd.android.u.contact.db.table;

public class PassportPhotoTable
{
    
    public static final String TABLE_NAME = "uu_passportphoto" ;
    
    public static final String FIELD_UID = "uid";
    public static final String FIELD_URL = "url";
    public static final String FIELD_UPDATETIME = "updatetime";
    
    /**
     * A StringBuilder rather than a String, so it must be turned into a String, for example with
     * toString(), before it can be executed.
     */
    public static final StringBuilder CREATE_TABLE = new StringBuilder()
        .append("create table ")
        .append(TABLE_NAME)
        .append(" (")
        .append(FIELD_UID).append(" BIGINT not null ,")
        .append(FIELD_URL).append(" text,")
        .append(FIELD_UPDATETIME).append(" integer,")
        .append(" primary key(")
        .append(FIELD_UID)
        .append("))");
}
