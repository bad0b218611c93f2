/*
 * Keeps the bound user and the organisation units in one table, uu_userInfoandunit, and serves
 * both UserInfoDao and OapUnitDao from it. Every query adds USER_ROW or UNIT_ROW, so each half
 * only ever sees its own rows. Writes go through sqliteTemplate on the writable database, while
 * existence checks and raw queries use the readable one. Both insertUserInfo and insertUnit are
 * upserts: they check isExists on their key (uid or unitid), then insert or update. userToValues
 * and unitToValues differ in whether they set level, which is what places a written row on one
 * side of the split.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.contact.db.table.UserInfoAndUnitTable;

import java.util.List;

/**
 * DAO for uu_userInfoandunit, which holds the bound user's row and the unit rows side by side.
 * A unit row always carries its level; the user row leaves level NULL, which tells the two apart.
 */
public class UserInfoAndOapUnitDaoImpl implements UserInfoDao, OapUnitDao {

	private static final String TAG = "UserInfoAndOapUnitDaoImpl";

	private static final String TABLE = UserInfoAndUnitTable.TABLE_NAME;
	/**
	 * Every query here adds one of these two filters, so user and unit operations never touch each
	 * other's rows. The user queries additionally match uid or uap_uid.
	 */
	private static final String USER_ROW = UserInfoAndUnitTable.FIELD_LEVEL + " is null";
	private static final String UNIT_ROW = UserInfoAndUnitTable.FIELD_LEVEL + " is not null";

	private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	private static final class UserInfoMapper implements RowMapper<BindUser> {
		@Override
		public BindUser mapRow(Cursor cursor, int rowNum) {
			return UserInfoAndUnitTable.parseUserInfoCursor(cursor);
		}
	}

	private static final class UnitMapper implements RowMapper<OapUnit> {
		@Override
		public OapUnit mapRow(Cursor cursor, int rowNum) {
			return UserInfoAndUnitTable.parseUnitCursor(cursor);
		}
	}

	// ---------------------------------------------------------------- UserInfoDao

	@Override
	public BindUser findUserInfo() {
		Query query = new Query();
		// If more than one user row exists, the one with the lowest _ID is returned.
		query.from(TABLE, null).where(USER_ROW).orderBy(BaseColumns._ID + " ASC").limit(1);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	@Override
	public long insertUserInfo(BindUser bindUser) {
		long rc = -1;
		// Upsert keyed on uid among user rows. rc stays -1 when an existing row was updated
		// instead of inserted.
		if (!isExists(bindUser)) {
			Query query = new Query();
			query.into(TABLE).values(userToValues(bindUser));
			rc = sqliteTemplate.insert(query);
		} else {
			updateUserInfo(bindUser);
		}
		return rc;
	}

	@Override
	public boolean deleteUserInfos() {
		Query query = new Query();
		// Removes only user rows and leaves the unit rows in place; deleteUserInfo delegates here.
		query.from(TABLE, new String[] { BaseColumns._ID }).where(USER_ROW);
		return sqliteTemplate.delete(query);
	}

	@Override
	public boolean updateUserInfo(BindUser bindUser) {
		Query query = new Query();
		query.setTable(TABLE);
		query.where(USER_ROW).where(UserInfoAndUnitTable.FIELD_UID + " = ?", bindUser.getUid())
				.values(userToValues(bindUser));
		// True only when at least one user row with this uid was changed, which
		// forceUpdateUserInfo relies on.
		return sqliteTemplate.upload(query) > 0;
	}

	@Override
	public boolean updateUserInfo(ContentValues value) {
		Query query = new Query();
		query.setTable(TABLE);
		// No uid filter, so the values go onto every user row. For example, updateReceivegroupmsg
		// sets receivegroupmsg on all of them.
		query.where(USER_ROW).values(value);
		return sqliteTemplate.upload(query) > 0;
	}

	@Override
	public boolean forceUpdateUserInfo(BindUser bindUser) {
		// Inserts only after an update by uid touched nothing, so a row for a new uid is added
		// without the isExists check that insertUserInfo makes.
		if (updateUserInfo(bindUser)) {
			return true;
		}
		Query query = new Query();
		query.into(TABLE).values(userToValues(bindUser));
		return sqliteTemplate.insert(query) > 0;
	}

	@Override
	public boolean deleteUserInfo() {
		return deleteUserInfos();
	}

	@Override
	public boolean updateReceivegroupmsg(int receivegroupmsg) {
		ContentValues values = new ContentValues();
		values.put(UserInfoAndUnitTable.FIELD_RECEIVEGROUPMSG, receivegroupmsg);
		return updateUserInfo(values);
	}

	@Override
	public long[] findUpdateTime() {
		BindUser user = findUserInfo();
		if (user == null) {
			return null;
		}
		// Index 0 holds the user update time and index 1 the friend update time.
		// findUserInfoUpdate and findFriendUpdate read these and turn a missing user into 0.
		return new long[] { user.getUpdatetime(), user.getFriend_updatetime() };
	}

	@Override
	public long findFriendUpdate() {
		long[] times = findUpdateTime();
		return times == null ? 0 : times[1];
	}

	@Override
	public long findUserInfoUpdate() {
		long[] times = findUpdateTime();
		return times == null ? 0 : times[0];
	}

	@Override
	public boolean isExists(BindUser bindUser) {
		// Read-only check on the readable database; hasRows closes the cursor.
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from(TABLE, new String[] { BaseColumns._ID });
		query.where(USER_ROW).where(UserInfoAndUnitTable.FIELD_UID + " = ?", bindUser.getUid());
		return hasRows(query.select());
	}

	@Override
	public BindUser findCurrerUser(String openId) {
		Query query = new Query();
		// Finds the user by uap_uid rather than by uid.
		query.from(TABLE, null).where(USER_ROW).where(UserInfoAndUnitTable.FIELD_UAP_UID + " = ?", openId);
		return sqliteTemplate.queryForObject(query, new UserInfoMapper());
	}

	/**
	 * Never puts level, which keeps the written row on the USER_ROW side. It also writes uid, the
	 * same key that updateUserInfo filters on.
	 */
	private ContentValues userToValues(BindUser u) {
		ContentValues v = new ContentValues();
		v.put(UserInfoAndUnitTable.FIELD_UID, u.getUid());
		v.put(UserInfoAndUnitTable.FIELD_USERNAME, u.getUsername());
		v.put(UserInfoAndUnitTable.FIELD_TYPE, u.getType());
		v.put(UserInfoAndUnitTable.FIELD_WORKID, u.getWorkid());
		v.put(UserInfoAndUnitTable.FIELD_STUDENTID, u.getStudentid());
		v.put(UserInfoAndUnitTable.FIELD_DUTY, u.getDuty());
		v.put(UserInfoAndUnitTable.FIELD_MOBILEPHONE, u.getMobilephone());
		v.put(UserInfoAndUnitTable.FIELD_EMAIL, u.getEmail());
		v.put(UserInfoAndUnitTable.FIELD_UNITID, u.getUnitid());
		v.put(UserInfoAndUnitTable.FIELD_UNITNAME, u.getUnitname());
		v.put(UserInfoAndUnitTable.FIELD_UNITSHORTNAME, u.getUnitshortname());
		v.put(UserInfoAndUnitTable.FIELD_UNITCODE, u.getUnitcode());
		v.put(UserInfoAndUnitTable.FIELD_UNITTYPE, u.getUnittype());
		v.put(UserInfoAndUnitTable.FIELD_DEPORCASSID, u.getDeporcassid());
		v.put(UserInfoAndUnitTable.FIELD_ISADMIN, u.getIsadmin());
		v.put(UserInfoAndUnitTable.FIELD_UAP_UID, u.getUap_uid());
		v.put(UserInfoAndUnitTable.FIELD_NICKNAME, u.getNickname());
		v.put(UserInfoAndUnitTable.FIELD_JOINDATE, u.getJoindate());
		v.put(UserInfoAndUnitTable.FIELD_TELEPHONE, u.getTelephone());
		v.put(UserInfoAndUnitTable.FIELD_SIGNATURE, u.getSignature());
		v.put(UserInfoAndUnitTable.FIELD_USER_UPDATETIME, u.getUpdatetime());
		v.put(UserInfoAndUnitTable.FIELD_FRIEND_UPDATETIME, u.getFriend_updatetime());
		v.put(UserInfoAndUnitTable.FIELD_ISACTIVE, u.getIsactive());
		v.put(UserInfoAndUnitTable.FIELD_SYSAVATAR, u.getSysavatar());
		v.put(UserInfoAndUnitTable.FIELD_GENDER, u.getGender());
		v.put(UserInfoAndUnitTable.FIELD_BIRTHDAY, u.getBirthday());
		v.put(UserInfoAndUnitTable.FIELD_BLOOD, u.getBlood());
		v.put(UserInfoAndUnitTable.FIELD_SITE, u.getSite());
		v.put(UserInfoAndUnitTable.FIELD_DESCRIPTION, u.getDescription());
		v.put(UserInfoAndUnitTable.FIELD_FAX, u.getFax());
		v.put(UserInfoAndUnitTable.FIELD_ADDR, u.getAddr());
		v.put(UserInfoAndUnitTable.FIELD_POSTCODE, u.getPostcode());
		v.put(UserInfoAndUnitTable.FIELD_ISGETEXTINFO, u.getIsgetextinfo());
		v.put(UserInfoAndUnitTable.FIELD_ISGETALL, u.getIsgetall());
		v.put(UserInfoAndUnitTable.FIELD_RECEIVEGROUPMSG, u.getReceivegroupmsg());
		return v;
	}

	// ---------------------------------------------------------------- OapUnitDao

	@Override
	public long insertUnit(OapUnit unit) {
		long rc = -1;
		// Upsert keyed on unitid among unit rows, like insertUserInfo, and -1 is also returned
		// after an update.
		if (!isExists(unit.getUnitid())) {
			Query query = new Query();
			query.into(TABLE).values(unitToValues(unit));
			rc = sqliteTemplate.insert(query);
		} else {
			updateUnit(unit);
		}
		return rc;
	}

	@Override
	public int insertUnits(List<OapUnit> units) {
		// -1 for null or empty; otherwise 1, whatever each insert did.
		if (units == null || units.size() == 0) {
			return -1;
		}
		for (OapUnit unit : units) {
			insertUnit(unit);
		}
		return 1;
	}

	@Override
	public void updateUnit(OapUnit unit) {
		Query query = new Query();
		query.setTable(TABLE);
		query.where(UNIT_ROW).where(UserInfoAndUnitTable.FIELD_UNITID + " = ?", unit.getUnitid())
				.values(unitToValues(unit));
		sqliteTemplate.upload(query);
	}

	@Override
	public boolean deleteUnit(int unitId) {
		Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID });
		query.where(UNIT_ROW).where(UserInfoAndUnitTable.FIELD_UNITID + " = ?", unitId);
		return sqliteTemplate.delete(query);
	}

	/**
	 * Overload of isExists(BindUser): an int unit id checks unit rows, while a BindUser checks
	 * user rows.
	 */
	@Override
	public boolean isExists(int unitId) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from(TABLE, new String[] { BaseColumns._ID });
		query.where(UNIT_ROW).where(UserInfoAndUnitTable.FIELD_UNITID + " = ?", unitId);
		return hasRows(query.select());
	}

	@Override
	public boolean deleteUnits() {
		Query query = new Query();
		query.from(TABLE, new String[] { BaseColumns._ID }).where(UNIT_ROW);
		return sqliteTemplate.delete(query);
	}

	@Override
	public List<OapUnit> searchUnit() {
		Query query = new Query();
		// Ascending seq gives the order in which the units are returned.
		query.from(TABLE, null).where(UNIT_ROW).orderBy(UserInfoAndUnitTable.FIELD_SEQ + " ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}

	@Override
	public List<OapUnit> searchUnitByParentId(int parentId) {
		Query query = new Query();
		query.from(TABLE, null).where(UNIT_ROW)
				.where(UserInfoAndUnitTable.FIELD_PARENTID + " = ?", parentId)
				.orderBy(UserInfoAndUnitTable.FIELD_SEQ + " ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}

	@Override
	public List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, int unitId) {
		Query query = new Query();
		query.from(TABLE, null).where(UNIT_ROW).where(UserInfoAndUnitTable.FIELD_UNITID + " = ?", unitId);
		return sqliteTemplate.queryForList(db, query, new UnitMapper());
	}

	@Override
	public List<OapUnit> searchUnitByLevel(int level) {
		Query query = new Query();
		// No UNIT_ROW filter is needed here, because in SQL level = ? is never true for a NULL
		// level, so the user row can't match.
		query.from(TABLE, null).where(UserInfoAndUnitTable.FIELD_LEVEL + " = ?", level)
				.orderBy(UserInfoAndUnitTable.FIELD_SEQ + " ASC");
		return sqliteTemplate.queryForList(query, new UnitMapper());
	}

	@Override
	public int getMaxUpdatetime() {
		// Takes the max over unit rows only. When there is no cursor or no first row, the result
		// stays 0.
		Cursor c = NDDatabase.getInstance().getDb(false).rawQuery("select max("
				+ UserInfoAndUnitTable.FIELD_UNIT_UPDATETIME + ") from " + TABLE + " where " + UNIT_ROW, null);
		int updatetime = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				updatetime = c.getInt(0);
			}
			c.close();
		}
		return updatetime;
	}

	@Override
	public int searcheUnitUsercount(int unitId) {
		List<OapUnit> units = searchUnitByUnitid(NDDatabase.getInstance().getDb(false), unitId);
		// Returns the user count of the first matching unit, or 0 when the unit is missing.
		return (units == null || units.isEmpty()) ? 0 : units.get(0).getUserCount();
	}

	/**
	 * The caller (ObtainUnitRable) hands in the member count it has summed over the units' trees;
	 * it is stored on the unit rows.
	 */
	@Override
	public void updateUsercount(int usercount) {
		ContentValues values = new ContentValues();
		values.put(UserInfoAndUnitTable.FIELD_USERCOUNT, usercount);
		Query query = new Query();
		query.setTable(TABLE);
		// Only the unit filter applies, so every unit row gets the same count.
		query.where(UNIT_ROW).values(values);
		sqliteTemplate.upload(query);
	}

	/**
	 * Always writes level, which is what puts the row on the UNIT_ROW side.
	 */
	private ContentValues unitToValues(OapUnit unit) {
		ContentValues v = new ContentValues();
		v.put(UserInfoAndUnitTable.FIELD_UID, unit.getUid());
		v.put(UserInfoAndUnitTable.FIELD_UNITID, unit.getUnitid());
		v.put(UserInfoAndUnitTable.FIELD_UNITNAME, unit.getUnitname());
		v.put(UserInfoAndUnitTable.FIELD_UNITSHORTNAME, unit.getShortname());
		v.put(UserInfoAndUnitTable.FIELD_UNITCODE, unit.getUnitcode());
		v.put(UserInfoAndUnitTable.FIELD_UNITTYPE, unit.getUnittype());
		v.put(UserInfoAndUnitTable.FIELD_UNIT_UPDATETIME, unit.getUpdatetime());
		v.put(UserInfoAndUnitTable.FIELD_LEVEL, unit.getLevel());
		v.put(UserInfoAndUnitTable.FIELD_ISLEAF, unit.getIsleaf());
		v.put(UserInfoAndUnitTable.FIELD_PARENTID, unit.getParentId());
		v.put(UserInfoAndUnitTable.FIELD_USERCOUNT, unit.getUserCount());
		v.put(UserInfoAndUnitTable.FIELD_SEQ, unit.getSeq());
		return v;
	}

	/**
	 * Reports whether any row matched, with a null cursor counting as none, and closes the cursor
	 * in every case.
	 */
	private static boolean hasRows(Cursor cursor) {
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return exists;
	}
}
