/*
 * Stores and reads uu_passportphoto rows holding a uid, a url and an update time, looked up by
 * uid. Reads go through a SqliteTemplate on the writable handle and map rows with
 * PassportPhotoMapper. Inserts call SQLite replace directly, so a photo whose row clashes with a
 * unique constraint of the table overwrites the old row.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.PassportPhotoDao;
import com.nd.android.u.contact.dataStructure.PassportPhoto;
import com.nd.android.u.contact.db.NDDatabase;

public class PassportPhotoDaoImpl implements PassportPhotoDao{

	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));
	
	/**
	 * The mapper itself never yields null: when the cursor is null or empty, the bean keeps its
	 * default field values, so a missing photo cannot be detected by a null check on the mapped
	 * bean.
	 */
	private static final class PassportPhotoMapper implements
	RowMapper<PassportPhoto> {
		@Override
		public PassportPhoto mapRow(Cursor cursor, int rowNum) {
			PassportPhoto passportPhoto = new PassportPhoto();
			if (cursor != null && cursor.getCount() > 0) {
				passportPhoto.uid = cursor.getLong(cursor.getColumnIndex("uid"));
				passportPhoto.url = cursor.getString(cursor.getColumnIndex("url"));
				passportPhoto.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
			}
			return passportPhoto;
		}
	}
	
	@Override
	public PassportPhoto findPassportPhoto(long uid) {
		Query query = new Query();
		query.from("uu_passportphoto", null)
		.where("uid = ?", uid);
		return sqliteTemplate.queryForObject(query, new PassportPhotoMapper());
	}
	
	/**
	 * A null photo returns -1 without touching the database; otherwise the result is the row id
	 * from replace, which is -1 when SQLite reports an error.
	 */
	@Override
	public long insertPassportPhoto(PassportPhoto passportPhoto) {
		if (passportPhoto == null)
			return -1;
		
		SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
		long flag = db.replace("uu_passportphoto", null,
				photoToValues(passportPhoto));
		return flag;
		
	}
	
	private ContentValues photoToValues(PassportPhoto passportPhoto){
		ContentValues values = new ContentValues();
		
		values.put("uid",passportPhoto.uid);
		values.put("url",passportPhoto.url);
		values.put("updatetime",passportPhoto.updateTime);
		
		return values;
	}

}
