/*
 * Keeps per-recipient status rows for a sent message in uu_smsquerydetail, each tied to a message
 * by its smsid and to the owner by selfuid. Inserts go through SmsQueryDetailToValues and reads
 * map rows back through SmsQueryDetailMapper. Deletes remove rows by a list of smsids or clear the
 * whole table, all through one SqliteTemplate on the writable handle. The list insert writes the
 * given smsid onto each bean before storing it, so the rows from one call share that smsid.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.SmsQueryDetailDAO;
import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.SmsQueryDetailTable;

import java.util.ArrayList;
import java.util.List;

public class SmsQueryDetailDAOImpl implements SmsQueryDetailDAO
{
	
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(
			NDDatabase.getInstance().getDb(true));
	

	/**
	 * Shared by the mapper, the values builder and the smsid filters, so they all name the same
	 * column.
	 */
	private static final String FIELD_SMSID = "smsid";
	
	private static final class SmsQueryDetailMapper implements RowMapper<SmsQueryDetailBean>
	{
		@Override
		public SmsQueryDetailBean mapRow(Cursor cursor, int rowNum)
		{
			// Returns an empty bean, never null, when the cursor is null or empty.
			SmsQueryDetailBean detailbean = new SmsQueryDetailBean();
			if (cursor != null && cursor.getCount() > 0) {
				detailbean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				detailbean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				detailbean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				detailbean.setTime2(cursor.getString(cursor.getColumnIndex("time")));
				detailbean.setSmsid(cursor.getString(cursor.getColumnIndex(FIELD_SMSID)));
				detailbean.setSelfuid(cursor.getLong(cursor.getColumnIndex("selfuid")));
				detailbean.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
				
			}
			return detailbean;
		}
	}
	
	@Override
	public final long insertSmsQueryDetail(SmsQueryDetailBean messageinfo) {
		
		Query query = new Query();
		query.into("uu_smsquerydetail").values(SmsQueryDetailToValues(messageinfo));
		return sqliteTemplate.insert(query);
	}
	
	
	/**
	 * Returns -1 for a null list and 1 otherwise, whatever the individual inserts return; each
	 * bean is changed in place to carry smsid.
	 */
	@Override
	public final long insertSmsQueryDetailList(List<SmsQueryDetailBean> beanlist,String smsid) {
		
		if(beanlist!=null)
		{
			for(SmsQueryDetailBean bean : beanlist)
			{
				insertSmsQueryDetail(bean,smsid);
			}
		}else {
			return -1L;
		}
		return 1;
	}
	
	private boolean isExists(SmsQueryDetailBean user) {
		boolean flag = false;

		if (user != null) {

			Query query = new Query(NDDatabase.getInstance().getDb(false));

			query.from("uu_smsquerydetail",
					SmsQueryDetailTable.TABLD_COLUMNS).where(
					"_id = ?", user.getUid());

			Cursor cursor = query.select();

			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}

			cursor.close();
		}

		return flag;
	}
	
	private long insertSmsQueryDetail(SmsQueryDetailBean messageinfo,String smsid) {
		Query query = new Query();
		messageinfo.setSmsid(smsid);
		query.into("uu_smsquerydetail").values(SmsQueryDetailToValues(messageinfo));
		return sqliteTemplate.insert(query);
	}
	
	private boolean deleteAllSmsQueryDetail(String smsid) {
		
		Query query = new Query();
		query.from("uu_smsquerydetail").where(FIELD_SMSID+"=?",
				smsid);
		return sqliteTemplate.delete(query);
		
	}
	
	

	/**
	 * Both the owner and the message must match, and rows come back in ascending status order.
	 */
	@Override
	public final List<SmsQueryDetailBean> findSmsQueryDetail(long selfuid,String smsid)
	{
		Query query = new Query();
		query.from("uu_smsquerydetail", null).where(
			"selfuid=?",selfuid).where(
					FIELD_SMSID+"=?",smsid).orderBy("status ASC");
		List<SmsQueryDetailBean> list = sqliteTemplate.queryForList(query,
				new SmsQueryDetailMapper());
		return list;
		
	}
	
	/**
	 * Deletes by smsid, not by _id. The text is split into values, and one bound placeholder is
	 * made per value, so the values never enter the SQL text. For the input 'a1', b2 the clause is
	 * smsid  in  (?,?), bound to a1 and b2.
	 */
	@Override
	public final boolean deleteSmsQueryDetailById(String id) {
		
		Query query = new Query();
		List<String> ids = splitIdList(id);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		query.from("uu_smsquerydetail").where(FIELD_SMSID + "  in  (" + placeholders + ")",
				(Object[]) ids.toArray(new String[ids.size()]));
		return sqliteTemplate.delete(query);

	}
	
	/**
	 * Splits on commas, trims each part and strips one pair of matching single or double quotes
	 * when the part is at least two characters long, then drops empty parts. For the input 'x',
	 * "y" ,, z the result is x, y and z. A lone quote character is kept because it is shorter than
	 * two characters, and null gives an empty list.
	 */
	private static List<String> splitIdList(String id) {
		List<String> ids = new ArrayList<String>();
		if (id == null) {
			return ids;
		}
		for (String part : id.split(",")) {
			String value = part.trim();
			if (value.length() >= 2
					&& ((value.startsWith("'") && value.endsWith("'"))
					|| (value.startsWith("\"") && value.endsWith("\"")))) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.length() > 0) {
				ids.add(value);
			}
		}
		return ids;
	}
	
	/**
	 * Removes every row, just as deleteAllSmsQueryDetail below does.
	 */
	@Override
	public final boolean deleteSmsQueryDetail() {
		
		Query query = new Query();
		query.from("uu_smsquerydetail");
		return sqliteTemplate.delete(query);

	}
	
	@Override
	public final boolean deleteAllSmsQueryDetail() {
		
		Query query = new Query();
		query.from("uu_smsquerydetail");
		return sqliteTemplate.delete(query);
		
	}
	
	/**
	 * _id is not put, so inserts leave it to the table.
	 */
	private ContentValues SmsQueryDetailToValues(SmsQueryDetailBean detailbean) {

		ContentValues values = new ContentValues();

		values.put("username", detailbean.getUsername());
		
		values.put("status", detailbean.getStatus());
		
		values.put("phone", detailbean.getPhone());
		
		values.put("time", detailbean.getTime2());
		
		values.put(FIELD_SMSID, detailbean.getSmsid());
		
		values.put("selfuid", detailbean.getSelfuid());
		
		values.put("isread", detailbean.getIsRead());
		
		return values;
	}
	
}
