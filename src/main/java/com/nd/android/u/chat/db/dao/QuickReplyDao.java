/*
 * Keeps the user's quick-reply texts in uu_quickreply, keyed by uuid, through its own
 * SqliteTemplate on the UDatabase singleton. Writes go through isExists first: insertReply refuses
 * a duplicate uuid with a sentinel code, and updateReply falls back to insertReply when the uuid
 * is new. getReply returns all rows sorted by their stored _index through QuickReplyMapper.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.UDatabase;

import java.util.List;

public class QuickReplyDao
{
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(UDatabase.getInstance().getDb());

	// 插入一条记录
	public long insertReply(QuickReply reply)
	{
		// A null or duplicate reply returns one of the negative sentinels declared at the bottom
		// of the class instead of an insert result.
		if (reply == null)
			return RECORD_NULL;
		if (isExists(reply))
			return RECORD_EXIST;
		ContentValues values = QuickReplyToValues(reply);
		Query sql = new Query();
		sql.into("uu_quickreply").values(values);
		return sqliteTemplate.insert(sql);
	}

	// 删除一条记录
	public boolean deleteReply(QuickReply icon)
	{
		String uuid = icon.getUUID();
		Query sql = new Query();
		sql.from("uu_quickreply", null);
		sql.where("uuid = ?", uuid);
		return sqliteTemplate.delete(sql);
	}

	// 更新一条记录
	public long updateReply(QuickReply icon)
	{
		// This is an upsert by uuid: an unknown uuid is inserted, otherwise the row's text and
		// _index are overwritten.
		if (!isExists(icon))
		{
			return insertReply(icon);
		}
		else
		{
			Query sql = new Query();
			sql.from("uu_quickreply", null);
			sql.where("uuid = ?", icon.getUUID());
			sql.values(QuickReplyToValues(icon));
			return sqliteTemplate.upload(sql);
		}
	}

	// 取得所有记录
	public QuickReplyList getReply()
	{
		Query sql = new Query();
		sql.from("uu_quickreply", null);
		sql.orderBy("_index ASC");
		List<QuickReply> list = sqliteTemplate.queryForList(sql, new QuickReplyMapper());
		QuickReplyList fl = new QuickReplyList();
		fl.addAll(list);
		return fl;
	}

	// 判断某条快速回复是否存在
	public boolean isExists(QuickReply quickReply)
	{
		boolean isExist = false;
		String sThisUUID = quickReply.getUUID();
		Query sql = new Query();
		sql.from("uu_quickreply", null);
		sql.where("uuid = ?", sThisUUID);
		Cursor cursor = sqliteTemplate.queryForCursor(sql);
		// A null cursor is treated as not found.
		if (null == cursor)
		{
			return isExist;
		}
		if (cursor.getCount() > 0)
		{
			isExist = true;
		}
		// The cursor is closed on the non-null path so the existence check does not leave it open.
		cursor.close();
		return isExist;
	}

	/** 将QuickReply存为ContentValues */
	private ContentValues QuickReplyToValues(QuickReply quickReply)
	{
		ContentValues values = new ContentValues();
		int index = quickReply.getOrder();
		String text = quickReply.getText();
		String uuid = quickReply.getUUID();
		values.put("uuid", uuid);
		values.put("text", text);
		values.put("_index", index);
		return values;
	}

	// 结果解析
	private static final class QuickReplyMapper implements RowMapper<QuickReply>
	{
		@Override
		public QuickReply mapRow(Cursor rs, int rowNum)
		{
			// An empty cursor maps to null rather than to an empty QuickReply.
			if (rs == null || rs.getCount() == 0)
				return null;
			QuickReply quickReply = new QuickReply();
			quickReply.setText(rs.getString(rs.getColumnIndex("text")));
			quickReply.setUUID(rs.getString(rs.getColumnIndex("uuid")));
			quickReply.setOrder(rs.getInt(rs.getColumnIndex("_index")));
			return quickReply;
		}
	}

	/**
	 * Both codes are negative so that callers of insertReply can compare against them and tell a
	 * skipped insert from one that ran.
	 */
	public static final long RECORD_EXIST = -999;// 在数据库中存在
	public static final long RECORD_NULL = -9999;// 空值
}
