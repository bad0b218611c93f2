/*
 * Holds one public-number account record and maps it to and from database rows by reflection over
 * its public fields, so each field name is also a column name. convertToContentValues writes the
 * String, int and long fields into ContentValues. parseFromCursor fills the same kinds of fields
 * from any cursor columns that share their names. Identity rests on pspid alone: it is the primary
 * key given to the database layer and the only value that equals and hashCode compare.
 */
package com.nd.android.u.chat.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.nd.android.u.chat.db.IDbOperation;

import java.lang.reflect.Field;

public class PublicNumberInfo implements IDbOperation {

	public static final int STATUS_NOT_CHECK = 0;
	public static final int STATUS_NORMAL = 1;
	public static final int STATUS_NOT_PASSED = 2;
	public static final int STATUS_RESERVED = 3;
	public static final int STATUS_DISMISSED = 4;

	public static final int SUBWAY_NORMAL = 0;
	public static final int SUBWAY_DEFAULT = 1;
	public static final int SUBWAY_FORCE = 2;

	public static final int AUTHED = 1;
	public static final int ALREADY_SUB = 1;
	public static final int DATA_COMPLETE = 1;
	
	public long pspid;
	public String name;
	public int type;
	public int mode;
	
	public String logo_url;
	public long logo_update_time;
	public String description;
	public String qu_url;
	
	public long subcount;
	public int is_receive;
	public int  is_add_dest;
	
	public int status;
	public int auth;
	
	public int sub_status;
	public String sub_time;
	public String unsub_time;
	
	public int subway;
	public String subscribers;
	
	public int data_complete;
	
	/**
	 * This field is never written by convertToContentValues because its type is not String, int or
	 * long. It stays null until a caller assigns it, and getUpdateContentValues returns it
	 * unchanged.
	 */
	public ContentValues updateValues;

	public PublicNumberInfo(){
		
	}
	
	public PublicNumberInfo(long pspId){
		pspid = pspId;
	}	
	
	@Override
	public ContentValues convertToContentValues() {
		ContentValues values = new ContentValues();
		Field[] fieldList = getClass().getFields();
		if (fieldList != null) {
			int count = fieldList.length;
			for (int i = 0; i < count; i++) {
				Field field = fieldList[i];
				try {
					String fieldName = field.getName();
					// Skips the all-uppercase constant names such as STATUS_NORMAL, which
					// getFields also returns, so only the lowercase data fields become columns.
					if (fieldName.equals(fieldName.toUpperCase())) {
						continue;
					}
					// Fields of any other type, such as updateValues, match no branch and are left
					// out.
					Class<?> type = field.getType();
					if (type.equals(String.class)) {
						values.put(fieldName, (String) field.get(this));
					} else if (type.equals(Integer.class)
							|| type.getName().equals("int")) {
						values.put(fieldName, field.getInt(this));
					} else if (type.equals(Long.class)
							|| type.getName().equals("long")) {
						values.put(fieldName, field.getLong(this));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return values;
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
		Field[] fieldList = getClass().getFields();
		if (fieldList != null) {
			int count = fieldList.length;
			for (int i = 0; i < count; i++) {
				Field field = fieldList[i];
				try {
					String fieldName = field.getName();
					Class<?> type = field.getType();
					int index = cursor.getColumnIndex(fieldName);
					// A column missing from the query leaves its field at the current value, so a
					// partial projection updates only the fields it names.
					if (index < 0) {
						continue;
					}
					if (type.equals(String.class)) {
						field.set(this, cursor.getString(cursor
								.getColumnIndex(fieldName)));
					} else if (type.equals(Integer.class)
							|| type.getName().equals("int")) {
						field.set(this, cursor.getInt(index));
					} else if (type.equals(Long.class)
							|| type.getName().equals("long")) {
						field.set(this, cursor.getLong(cursor
								.getColumnIndex(fieldName)));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getPrimaryKey() {
		return "pspid";
	}

	@Override
	public Object getPrimaryKeyValue() {
		return pspid;
	}

	@Override
	public ContentValues getUpdateContentValues() {
		return updateValues;
	}
	
	public boolean isDataComplete(){
		if (data_complete == DATA_COMPLETE){
			return true;
		}
		return false;
	}
	
    @Override  
    public boolean equals(Object obj) {  
    	boolean result = false;  
        if(obj != null && obj instanceof PublicNumberInfo) {  
        	PublicNumberInfo info = (PublicNumberInfo)obj;  
            // Two records with the same pspid are equal even if every other field differs.
            if (info.pspid == this.pspid) {  
            	result = true;  
            }  
        }  
        return result;
    }  
    
    @Override  
    public int hashCode() {  
        final int prime = 31;  
        int result = 17;  
        // Hashes the decimal text of pspid, so equal pspids give equal hashes, as equals needs.
        // For pspid 5, "5".hashCode() is 53 and the result is 31 * 17 + 53 = 580.
        result = prime * result + new StringBuilder(String.valueOf(pspid)).toString().hashCode();  
        return result;  
    }  	
    
    
}
