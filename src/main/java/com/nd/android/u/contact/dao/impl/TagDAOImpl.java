/*
 * Keeps each user's tags in the uu_ability table, where a row holds a uid, a tag id in the tigid
 * column and a tag name. insertTag looks for a row with the same uid and tigid and either inserts
 * a new row or updates that one in place. The update path feeds tagToValues output into
 * updateTag(ContentValues), which reads uid and tigid back out of those values to find the row.
 * Reads map rows through TagMapper, which fills only the tag id and the name.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.contact.dao.TagDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class TagDAOImpl implements TagDao {
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(
			NDDatabase.getInstance().getDb(true));

	/**
	 * The uid is not read back, so beans from findTag and findTagByLimit carry only tigid and
	 * tagname; a null or empty cursor gives an empty bean.
	 */
	private static final class TagMapper implements RowMapper<TagInfo> {
		@Override
		public TagInfo mapRow(Cursor cursor, int rowNum) {
			TagInfo tag = new TagInfo();
			if (cursor != null && cursor.getCount() > 0) {
				tag.setTagid(cursor.getInt(cursor.getColumnIndex("tigid")));
				tag.setTagname(cursor.getString(cursor.getColumnIndex("tagname")));
			}
			return tag;
		}
	}

	/**
	 * Inserts or updates one tag at a time with no transaction; returns -1 for a null list and 1
	 * otherwise, ignoring each tag's result.
	 */
	@Override
	public final long insertTagList(List<TagInfo> tagList) {
		if (tagList != null) {
			for (TagInfo tag : tagList) {
				insertTag(tag);
			}
		} else {
			return -1;
		}
		return 1;
	}

	/**
	 * Returns the new row id for an insert and -1 after an update, so -1 alone does not mean
	 * failure.
	 */
	@Override
	public final long insertTag(TagInfo tag) {
		if (!isExists(tag)) {
			Query query = new Query();

			query.into("uu_ability").values(tagToValues(tag));

			return sqliteTemplate.insert(query);
		} else {
			updateTag(tag);
		}
		return -1;
	}

	/**
	 * Reports present when at least one row has the same uid and tigid; a null cursor counts as
	 * absent.
	 */
	public final boolean isExists(TagInfo tagInfo) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));

		query.from("uu_ability", 
				new String[] {"_id"}).where(
				"uid = ?", tagInfo.getUid()).where(
				"tigid = ? ", tagInfo.getTagid()).orderBy(
				"tigid ASC");
		
		Cursor cursor = query.select();
		boolean flag = false;
		if (cursor != null && cursor.getCount() > 0) {
			flag = true;
		} else {
			flag = false;
		}

		if (cursor != null) {
			cursor.close();
		}
		
		return flag;
	}
	
	public final boolean updateTag(TagInfo tagInfo) {
		// Passes only the values; the update below matches the row on their uid and tigid.
		return updateTag(tagToValues(tagInfo));
	}

	@Override
	public final List<TagInfo> findTag(long uid) {
		Query query = new Query();
		query.from("uu_ability", null).where("uid = ?", uid);
		List<TagInfo> list = sqliteTemplate.queryForList(query,
				new TagMapper());
		return list;
	}
	
	
	/**
	 * Caps the result at limit rows, taken in whatever order the database returns them, since no
	 * order is given.
	 */
	@Override
	public final List<TagInfo> findTagByLimit(long uid, int limit) {
		Query query = new Query();
		query.from("uu_ability", null)
		.where("uid = ?", uid)
		.limit(limit);
		
		List<TagInfo> list = sqliteTemplate.queryForList(query,
				new TagMapper());
		return list;
	}
	

	/**
	 * Removes every tag of the user.
	 */
	@Override
	public final boolean deleteTag(long uid) {
		
		Query query = new Query();
		query.from("uu_ability", new String[] {"_id"});
		query.where("uid = ?",uid);
		return sqliteTemplate.delete(query);

	}
	
	public final boolean updateTag(ContentValues newValues) {
		Query query = new Query();
		// Only the row with the same uid and tigid as these values gets them.
		query.setTable("uu_ability").values(newValues)
				.where("uid = ?", newValues.getAsLong("uid"))
				.where("tigid = ? ", newValues.getAsInteger("tigid"));

		return sqliteTemplate.upload(query) > 0;
	}

	private ContentValues tagToValues(TagInfo tagInfo) {
		ContentValues values = new ContentValues();
		values.put("uid", tagInfo.getUid());
		values.put("tigid", tagInfo.getTagid());
		values.put("tagname", tagInfo.getTagname());
		return values;
	}
}
