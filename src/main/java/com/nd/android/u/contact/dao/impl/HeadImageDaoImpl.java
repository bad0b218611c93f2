/*
 * Caches avatar metadata per user in uu_header, keyed by uid: url, updatetime and showupdatetime.
 * Single inserts check isExists and otherwise update, while batch inserts use replace inside one
 * transaction. updateHeadImage(long) writes -1 into updatetime for one uid. findHeaderImage reads
 * one row back through the mapper. getMaxShowUpdateTime joins uu_header with uu_user to find the
 * newest showupdatetime among one user's contacts.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.HeadImageDao;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.utils.HeadImageLoader.HeaderImage;

import java.util.ArrayList;

public class HeadImageDaoImpl implements HeadImageDao {

	private SqliteTemplate sqliteTemplate;
	public HeadImageDaoImpl() {
		this.sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));
	}
	
	/**
	 * 删除指定id的头像信息
	 */
	@Override
	public final boolean deleteHeadImage(long uid) {
		Query query = new Query();
		query.from("uu_header", new String[] { "_id" });
		// The delete matches on uid, as insert, update and lookup do.
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}
	
	/**
	 * 添加头像, 已存在时更新
	 */
	@Override
	public final long insertHeadImage(HeaderImage headImage) {
		if(!isExists(headImage.getUid())){
			Query query = new Query();
			query.into("uu_header").values(headerImageToValues(headImage));		
			return sqliteTemplate.insert(query);
		}else{
			// An existing uid is updated, and 1 or -1 reports whether the update changed any row;
			// a new uid returns whatever the template's insert returns.
			return updateHeadImage(headImage)?1:-1;
		}
		 
	}
	/**
	 * 更新头像
	 */
	private  boolean updateHeadImage(HeaderImage headerImage) {
		Query query = new Query();
		query.setTable("uu_header");
		query.where("uid = ?", headerImage.getUid()).values(headerImageToValues(headerImage));
		return sqliteTemplate.upload(query) > 0;
	}
	
	public final void updateHeadImage(long uid) {
		// Only updatetime is changed, to -1, and showupdatetime and url stay as they are; the uid
		// is bound as a parameter.
		String sql = "update uu_header set updatetime=-1  where uid=?";
		Object[] bindArgs = new Object[]{uid};
		NDDatabase.getInstance().getDb(true).execSQL(sql, bindArgs);
	}
	/**
	 * 记录是否存在
	 * @param uid
	 * @return
	 */
	@Override
	public final boolean isExists(long uid) {
		boolean has;
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_header", new String[] { "_id" });
		query.where("uid = ?", uid);
		Cursor friendLike = query.select();
		has = (friendLike != null && friendLike.getCount() > 0);
		if (friendLike != null) {
			friendLike.close();
		}
		return has;
	}
	/**
	 * 将实体类转换成cv
	 * @param headerImage
	 * @return
	 */
	private ContentValues headerImageToValues(HeaderImage headerImage){
		ContentValues values = new ContentValues();
		values.put("uid", headerImage.getUid());
		values.put("url", headerImage.getUrl());
		values.put("updatetime", headerImage.getUpdatetime());
		values.put("showupdatetime", headerImage.getShowupdatetime());
		return values;
	}
	
	private static final class HeaderImageMapper implements RowMapper<HeaderImage> {

		@Override
		public HeaderImage mapRow(Cursor cursor, int arg1) {
			// Unlike the other mappers, a null or empty cursor yields null rather than a blank
			// object.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			HeaderImage headerImage = new HeaderImage();
			headerImage.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
			headerImage.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			headerImage.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
			headerImage.setShowupdatetime(cursor.getLong(cursor.getColumnIndex("showupdatetime")));
			return headerImage;
		}
		
	}

	/**
	 * 查询指定Id的头像
	 * @param uid
	 * @return
	 */
	@Override
	public final HeaderImage findHeaderImage(long uid) {

		Query query = new Query();
		query.from("uu_header", null).where("uid = ?", uid);
		return sqliteTemplate.queryForObject(query, new HeaderImageMapper());
	}
	/**
	 * 批量插入头像, 在一个事务中完成
	 * 
	 * @param list
	 * @return
	 */
	@Override
	public final long insertHeadImage(ArrayList<HeaderImage> list) {
		// The result is 0 in every case, whether the list is empty, every row was written or a
		// failure was caught, so callers cannot tell success from failure by the return value.
		if (list == null || list.size() == 0) {
			return 0L;
		}
		try {
			SQLiteDatabase db = NDDatabase.getInstance().getDb(true);
			db.beginTransaction();
			try {
			for (HeaderImage headerImage : list) {
				ContentValues values = headerImageToValues(headerImage);
				db.replace("uu_header", null, values);
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
	/**
	 *  得到当前用户所有好友显示更新时间的最大值maxShowUpdateTime
	 * @param userId
	 * @return
	 */
	@Override
	public final long getMaxShowUpdateTime(long userId) {
		Query query = new Query();
		// The maximum is read with getLong, so a showupdatetime outside the int range is kept
		// whole.
		long maxShowUpdatetime = 0;
		//用uu_header与uu_user左连接,找出当前用户好友里面showupdatetime的最大值
		final String querySql = String.format("select max(uu_header.showupdatetime) from uu_header left join uu_user on uu_header.uid = uu_user.fid where uu_user.uid='%s' ", userId);
		query.from("uu_userInfoandunit", null);
		Cursor c = sqliteTemplate.queryForCursor(query,querySql);
		// A null cursor or one with no rows gives 0.
		if (c == null) {
			return 0;
		}
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				maxShowUpdatetime = c.getLong(0);
			}
		}
		// The cursor is closed before returning on every path past the null check.
		c.close();
		return maxShowUpdatetime;
	}
}
