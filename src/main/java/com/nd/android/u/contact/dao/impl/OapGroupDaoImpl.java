/*
 * Keeps chat group rows in uu_group. Setting falg to REMOVEFLAG marks a group as removed without
 * deleting the row. Both list searches and findAvailGroupByGUid skip rows marked that way.
 * isExists, findGroupByGUid and findTempGroup see every row. insertGroup checks gid through
 * isExists and then either inserts or rewrites all ten columns by gid. Because that update writes
 * falg from the bean, re-inserting a removed group can clear its mark. GroupMapper and
 * gruopToValues pair up the same columns, including the joinerm column, which maps to the joinperm
 * property.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class OapGroupDaoImpl implements OapGroupDao {
	
	/**
	 * Written into falg to mark a group removed; searches filter with falg <> -1.
	 */
	private static final int REMOVEFLAG = -1;
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase
			.getInstance().getDb(true));

	@Override
	public final boolean deleteGroup(final long gid, final int type) {
		Query query = new Query();
		query.from("uu_group",
				new String[] { "_id" });
		query.where("gid = ?", gid);
		// Deletes match both gid and type, so the same gid stored under another type is left in
		// place.
		query.where("type = ?", type);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除群组信息
	 */
	@Override
	public final boolean deleteGroups(final int type) {
		Query query = new Query();
		query.from("uu_group",
				new String[] { "_id" });
		query.where("type = ?", type);
		return sqliteTemplate.delete(query);
	}


	@Override
	public final long insertGroup(final OapGroup group) {
		long rc = -1;
		// Existence is decided by gid alone, although deletes and the removal mark also match
		// type. A gid stored under another type is therefore updated, and its type column is
		// overwritten too.
		if (!isExists(group.getGid())) {
			Query query = new Query();
			query.into("uu_group").values(
					gruopToValues(group));
			rc = sqliteTemplate.insert(query);
		} else {
			updateGroup(group);
		}
		return rc;
	}

	@Override
	public final boolean isExists(final long groupid) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_group",
				new String[] { "_id" });
		query.where("gid = ?", groupid);
		Cursor cursor = query.select();
		boolean isExists = false;
		if ((cursor != null) && cursor.getCount() > 0)
			isExists = true;
		if (cursor != null)
			cursor.close();
		return isExists;
	}

	/**
	 * 获取类型为type的组列表
	 *
	 * @param type
	 * @return List<OapGroup>
	 */
	@Override
	public final List<OapGroup> searchGroups(final int type) {
		Query query = new Query();
		// Removed groups are excluded, and the rows are ordered by _id descending.
		query.from("uu_group", null)
				.where("type = ?", type).where("falg <> ?", REMOVEFLAG)
				.orderBy("_id DESC");
		List<OapGroup> groups = sqliteTemplate.queryForList(query,
				new GroupMapper());
		return groups;
	}

	/**
	 * 根据群名称或者群Id查群组信息，如果是模糊查询，程序会对通配符做处理
	 * @param key
	 * @return
	 */
	@Override
	public final List<OapGroup> searchGroups(final String key) {
		// A null key throws at trim. An empty or all-blank key leaves strbuf empty and adds no
		// name filter.
		String str = key.trim();
		String strbuf = "";
		if (!"".equals(str)) {
			// '/' is the LIKE escape character, so it is doubled first and only then used to
			// prefix % and _. Done in the other order, the added slashes would be doubled as well.
			// For example, a_b% becomes a/_b/% and matches those characters literally.
			if (str.contains("/")) {
				str = str.replaceAll("/", "//");
			}
			if (str.contains("%")) {
				str = str.replaceAll("%", "/%");
			}
			if (str.contains("_")) {
				str = str.replaceAll("_", "/_");
			}
			// 转义单引号，避免拼接进SQL时出错
			str = str.replace("'", "''");
			strbuf = " groupname like '%"
					+ str + "%' escape '/'";
			try {
				// parseInt runs on the escaped text. For an all-digit key such as 1234, escaping
				// changes nothing, and the filter matches names containing 1234 or gid 1234. A
				// non-numeric key throws NumberFormatException, which is printed and leaves only
				// the name condition.
				int id = Integer.parseInt(str);
				strbuf = "(" + strbuf + " OR gid = " + id + ")";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Query query = new Query();
		// With an empty filter, every group not marked removed is returned.
		if (strbuf.length() > 0)
			query.from("uu_group", null).where("falg <> ?", REMOVEFLAG)
					.where(strbuf);
		else
			query.from("uu_group", null).where("falg <> ?", REMOVEFLAG);

		List<OapGroup> groups = sqliteTemplate.queryForList(query,
				new GroupMapper());
		return groups;
	}

	/**
	 * 标记组为不可用
	 * @param gid
	 * @param type
	 * @return
	 */
	@Override
	public final boolean updatetUnavailGroup(final long gid,  final int type) {
		// Only falg changes; the row matching both gid and type stays in the table, and the result
		// is true when any row was updated.
		ContentValues newValues = new ContentValues();
		newValues.put("falg", REMOVEFLAG);
		Query query = new Query();
		query.from("uu_group")
				.where("gid = ?", gid)
				.where("type = ?", type).values(newValues);
		int rc = sqliteTemplate.upload(query);
		return rc > 0;
	}

	/**
	 * 更新群组资料
	 */
	@Override
	public final void updateGroup(final OapGroup group) {
		updateGroup(group, gruopToValues(group));
	}

	private boolean updateGroup(final OapGroup group,
			final ContentValues newValues) {
		Query query = new Query();
		query.setTable("uu_group");
		// Matches on gid alone and writes every column from the bean, falg included.
		query.where("gid = ?", group.getGid()).values(
				newValues);
		int rc = sqliteTemplate.upload(query);
		return rc > 0;
	}

	private static final class GroupMapper implements RowMapper<OapGroup> {
		@Override
		public OapGroup mapRow(final Cursor cursor, int row) {
			OapGroup group = new OapGroup();
			// A null or empty cursor yields an OapGroup with default fields rather than null.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				int col = cursor.getColumnIndex("gid");
				// gid is read as a long, matching how it is written and queried.
				group.setGid(cursor.getLong(col));
				col = cursor.getColumnIndex("groupname");
				group.setGroupname(cursor.getString(col));
				col = cursor.getColumnIndex("avatar");
				group.setAvatar(cursor.getInt(col));
				col = cursor.getColumnIndex("imageUrl");
				group.setImageUrl(cursor.getString(col));
				col = cursor.getColumnIndex("introduction");
				group.setIntroduction(cursor.getString(col));
				col = cursor.getColumnIndex("notice");
				group.setNotice(cursor.getString(col));
				col = cursor.getColumnIndex("creatorid");
				group.setCreatorid(cursor.getInt(col));
				col = cursor.getColumnIndex("joinerm");
				group.setJoinperm(cursor.getInt(col));
				col = cursor.getColumnIndex("type");
				group.setGroupType(cursor.getInt(col));
				col = cursor.getColumnIndex("falg");
				group.setFalg(cursor.getInt(col));
			}
			return group;
		}
	}

	private ContentValues gruopToValues(final OapGroup group) {
		ContentValues values = new ContentValues();
		values.put("gid", group.getGid());
		values.put("avatar", group.getAvatar());
		values.put("groupname", group.getGroupName());
		values.put("imageUrl", group.getImageUrl());
		values.put("introduction", group.getIntroduction());
		values.put("notice", group.getNotice());
		values.put("creatorid", group.getCreatorid());
		values.put("joinerm", group.getJoinperm());
		values.put("type", group.getGroupType());
		values.put("falg", group.getFalg());
		return values;
	}

	/**
	 * 查找临时组，不限制标志位
	 */
	@Override
	public final OapGroup findTempGroup(final long gid) {
		Query query = new Query();
		// Runs the same query as findGroupByGUid: gid only, with no falg filter, so removed groups
		// are found too.
		query.from("uu_group", null).where(
				"gid = ?", gid);
		OapGroup group = sqliteTemplate.queryForObject(query,
				new GroupMapper());
		return group;
	}
	
	/**
	 * 根据群Id获取群资料，只返回未标记为移除的群
	 */
	@Override
	public final OapGroup findAvailGroupByGUid(final long gid) {
		Query query = new Query();
		// A group marked with REMOVEFLAG is treated the same as one with no row at all.
		query.from("uu_group", null).where(
				"gid = ?", gid).where("falg <> ?", REMOVEFLAG);
		OapGroup group = sqliteTemplate.queryForObject(query,
				new GroupMapper());
		return group;
	}
	
	/**
	 * 根据群Id获取群资料，不限制是否含有符合标志位
	 */
	@Override
	public final OapGroup findGroupByGUid(final long gid) {
		Query query = new Query();
		query.from("uu_group", null).where(
				"gid = ?", gid);
		OapGroup group = sqliteTemplate.queryForObject(query,
				new GroupMapper());
		return group;
	}

}
