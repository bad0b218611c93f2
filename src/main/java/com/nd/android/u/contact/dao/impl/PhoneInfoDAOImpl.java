/*
 * Records entries in the uu_phoneinfo table, each holding a type, a telephone number, the owning
 * selfuid, an end time and a begin time, and lists or deletes them. Writes turn a PhoneInfo into
 * column values through phoneInfoToValues, and reads turn rows back through PhoneInfoMapper. The
 * begin time text written with ContactConst's date format must therefore be one that
 * DateTimeHelper.parseDateTimeFromSqlite can parse back.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.PhoneInfoDAO;
import com.nd.android.u.contact.dataStructure.PhoneInfo;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.utils.DateTimeHelper;
import com.nd.android.util.ContactConst;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PhoneInfoDAOImpl implements PhoneInfoDAO
{
	private static final String TAG = "PhomeInfoDAOImpl";
	
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(
			NDDatabase.getInstance().getDb(true));
	
	
	/**
	 * Returns an empty bean, never null, when the cursor is null or has no rows.
	 */
	private static final class PhoneInfoMapper implements
			RowMapper<PhoneInfo> {
		@Override
		public PhoneInfo mapRow(Cursor cursor, int rowNum) {
			PhoneInfo phoneinfo = new PhoneInfo();
			if (cursor != null && cursor.getCount() > 0) {
				phoneinfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				phoneinfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
				phoneinfo.setTelephonenum(cursor.getString(cursor.getColumnIndex("telephonenum")));
				phoneinfo.setSelfuid(cursor.getLong(cursor.getColumnIndex("selfuid")));
				phoneinfo.setEndtime(cursor.getLong(cursor.getColumnIndex("endtime")));
				
				// A null or empty begintime leaves the begin time unset instead of being parsed.
				String begintime = cursor.getString(cursor.getColumnIndex("begintime"));
				if(begintime!=null && !"".equals(begintime)){
					Date date = DateTimeHelper.parseDateTimeFromSqlite(begintime);
					phoneinfo.setBegintime(date);
				}
			}
			
			return phoneinfo;
		}
	}
	
	
	/**
	 * No _id is put in the values, so the table supplies it; the result is the id the insert
	 * returns.
	 */
	@Override
	public final long insertPhoneInfo(PhoneInfo phoneinfo) {
		
		
		Query query = new Query();
		query.into("uu_phoneinfo").values(phoneInfoToValues(phoneinfo));
		return sqliteTemplate.insert(query);
		
	}


	/**
	 * Sorts newest first by begintime, but the comparison is on the stored text, so the order is
	 * chronological only as far as the date format sorts that way.
	 */
	@Override
	public final List<PhoneInfo> findPhoneInfo(long selfuid) {
		Query query = new Query();
		query.from("uu_phoneinfo", null).where("selfuid" +
				"=?",selfuid).orderBy("begintime" + " DESC");
		
		List<PhoneInfo> group = sqliteTemplate.queryForList(query,
				new PhoneInfoMapper());
		return group;
	}
	

	@Override
	public final boolean deletePhoneInfoById(int id) {
		
		Query query = new Query();
		query.from("uu_phoneinfo").where("_id" + "=?",
				id);
		return sqliteTemplate.delete(query);

	}
	
	private ContentValues phoneInfoToValues(PhoneInfo phoneinfo) {

		ContentValues values = new ContentValues();

		values.put("type", phoneinfo.getType());
		
		values.put("telephonenum", phoneinfo.getTelephonenum());
		
		values.put("selfuid", phoneinfo.getSelfuid());
		
		values.put("endtime", phoneinfo.getEndtime());
		
		// Fills a missing begin time with the current time on the caller's own object, so after an
		// insert the passed PhoneInfo carries the time that was written.
		if(phoneinfo.getBegintime() == null)
		{
			phoneinfo.setBegintime(Calendar.getInstance().getTime());
		}
		String time = ContactConst.getDateFormat().format(phoneinfo.getBegintime());
		
		values.put("begintime", time);
		
		return values;
		
	}

}
