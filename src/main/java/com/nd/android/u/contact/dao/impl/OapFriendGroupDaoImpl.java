/*
 * Stores friend groups in uu_friendgroup with only two columns, fgid and name, and matches rows by
 * fgid throughout. insertFriendGroup checks isExists on the readable database and either inserts
 * or rewrites the existing row through the shared template, so repeated inserts act as upserts.
 * The batch method feeds each list element through that same single-row path, with no transaction
 * around it. FriendGroupMapper is public and static, so it can map uu_friendgroup rows outside
 * this class as well.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;

public class OapFriendGroupDaoImpl implements OapFriendGroupDao {
	
    private SqliteTemplate sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

    @Override
    public final boolean deleteFriendGroup(final int fgid) {
        Query query = new Query();
        query.from("uu_friendgroup", new String[] { "_id" });
        query.where("fgid = ?", fgid);
        return sqliteTemplate.delete(query);
    }
    
    @Override
    public final boolean deleteFriendGroups() {
        Query query = new Query();
        query.from("uu_friendgroup", new String[] { "_id" });
        return sqliteTemplate.delete(query);
    }
    
    @Override
    public final long insertFriendGroup(final OapFriendGroup fg) {
    	// rc stays -1 when an existing fgid is updated, so -1 here does not mean nothing was
    	// written.
    	long rc = -1;
        if (!isExists(fg.getFgid())) {
            Query query = new Query();
            query.into("uu_friendgroup").values(friendgroupToValues(fg));
            rc = sqliteTemplate.insert(query);
        } else {
            updateFriendGroup(fg);
        }
        return rc;
    }
    
    @Override
    public final boolean isExists(int fgid) {
        Query query = new Query(NDDatabase.getInstance().getDb(false));
        query.from("uu_friendgroup", new String[] { "_id" });
        query.where("fgid = ?", fgid);
        Cursor cursor = query.select();
        boolean isExists = false;
        if ((cursor != null) && cursor.getCount() > 0)
            isExists = true;
        if (cursor != null)
            cursor.close();
        return isExists;
    }
    
    @Override
    public final List<OapFriendGroup> searchFriendGroups() {
        Query query = new Query();
        // Groups come back sorted by fgid ascending.
        query.from("uu_friendgroup", null).orderBy("fgid ASC");
        return sqliteTemplate.queryForList(query, new FriendGroupMapper());
    }
    

    
    @Override
    public final void updateFriendGroup(final OapFriendGroup fg) {
        updateFriendGroup(fg, friendgroupToValues(fg));
    }

    private boolean updateFriendGroup(final OapFriendGroup fg, final ContentValues newValues) {
        Query query = new Query();
        query.setTable("uu_friendgroup");
        // The values include fgid, so the key column is rewritten with the value it was matched
        // on; the row count decides the boolean.
        query.where("fgid = ?", fg.getFgid()).values(newValues);
        int rc = sqliteTemplate.upload(query);
        return rc > 0;
    }
    
    private ContentValues friendgroupToValues(final OapFriendGroup recentContact) {
        ContentValues values = new ContentValues();
        values.put("fgid", recentContact.getFgid());
        values.put("name", recentContact.getName());
        return values;
    }
    
    public static final class FriendGroupMapper implements RowMapper<OapFriendGroup> {
        @Override
        public OapFriendGroup mapRow(final Cursor cursor, int row) {
        	OapFriendGroup recentContact = new OapFriendGroup();
            // A null or empty cursor yields an OapFriendGroup with default fields, not null.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int col = cursor.getColumnIndex("fgid");
                recentContact.setFgid(cursor.getInt(col));
                col = cursor.getColumnIndex("name");
                recentContact.setName(cursor.getString(col));
            }
            return recentContact;
        }
    }

	@Override
	public final long insertFriendGroups(final List<OapFriendGroup> friendGroupList) {
        // A null or empty list returns 0 without touching the database.
        if (friendGroupList == null || friendGroupList.size() == 0)  return 0;
        // Walks from the last element to the first. If two elements share an fgid, the one nearer
        // the front is applied last and its name wins. Rows written before a failure stay written,
        // and the returned count is the list size whether rows were inserted or updated.
        for (int i = friendGroupList.size() - 1; i >= 0; --i) {
        	OapFriendGroup friendGroup = friendGroupList.get(i);
            insertFriendGroup(friendGroup);
        }
        return friendGroupList.size();
    }
}
