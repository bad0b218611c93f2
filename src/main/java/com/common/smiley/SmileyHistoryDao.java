/*
 * Keeps a bounded history of used smileys in the uu_smiley_history table through SqliteTemplate,
 * newest first. insertSmiley reads the current list and deletes any entry with the same smiley id,
 * so that a repeated use replaces the old entry. When the smiley is new and the list is full, it
 * first evicts the last entry, which has the oldest time. getSmileyList orders the rows by time,
 * newest first, and SmileyMapper builds each Smiley through SmileyHistoryTable.parseCursor.
 */
package com.common.smiley;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.ApplicationVariable;
import com.common.db.CommonDatabase;
import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.utils.Log;

import java.util.List;

public class SmileyHistoryDao
{
    public static final int EXIST = -2;

    /**
     * Returned by insertSmiley when deleting an earlier entry for the same id fails; nothing is
     * inserted in that case.
     */
    public static final int DELETE_FAIL = -1;

    private SqliteTemplate sqliteTemplate;

    public SmileyHistoryDao()
    {
        sqliteTemplate = new SqliteTemplate(CommonDatabase.INSTANCE.getDb());
    }

    public List<Smiley> getSmileyList()
    {
        Query query = new Query();
        query.from(SmileyHistoryTable.TABLE_NAME, null);
        query.orderBy(SmileyHistoryTable.FIELD_TIME + " DESC");
        return sqliteTemplate.queryForList(query, new SmileyMapper());
    }

    private static final class SmileyMapper implements RowMapper<Smiley>
    {

        @Override
        public Smiley mapRow(Cursor cursor, int paramInt)
        {
            // An empty cursor maps to null instead of a Smiley.
            if (cursor == null || !(cursor.getCount() != 0))
            {
                return null;
            }
            else
            {
                return SmileyHistoryTable.parseCursor(cursor);
            }

        }
    }

    public synchronized long insertSmiley(Smiley smiley, int maxSmileyShow)
    {
        if (smiley == null)
        {
            Log.e("DB_ERROR", "insertSmiley null smiley");
            return -1L;
        }

        List<Smiley> smileyList = getSmileyList();
        int count = 0;
        if (smileyList == null)
        {
            count = 0;
        }
        else
        {
            count = smileyList.size();
        }

        boolean flag = false;
        // Removing an existing entry frees its slot, so the flag skips the eviction below.
        for (Smiley historySmiley : smileyList)
        {
            if (historySmiley.id == smiley.id)
            {
                flag = true;
                if (!deleteSmiley(historySmiley))
                {
                    return DELETE_FAIL;
                }
            }
        }

        ContentValues cv = SmileyToValues(smiley);
        Query query = new Query();
        query.into(SmileyHistoryTable.TABLE_NAME).values(cv);
        long id;
        // With maxSmileyShow 8 and 8 stored rows, a new id evicts smileyList.get(7), the oldest by
        // time because the list is sorted newest first, and then inserts; if that delete fails, -1
        // is returned and nothing is inserted.
        if (!flag && (count >= maxSmileyShow))
        {
            if (!deleteSmiley(smileyList.get(count - 1)))
            {
                id = -1L;
            }
            else
            {
                id = sqliteTemplate.insert(query);
            }
        }
        else
        {
            id = sqliteTemplate.insert(query);
        }
        return id;
    }

    public boolean deleteSmiley(Smiley smiley)
    {
        if (smiley == null)
        {
            Log.e("DB_ERROR", "deleteSmiley null smiley");
            return false;
        }
        Query query = new Query();
        query.from(SmileyHistoryTable.TABLE_NAME);
        // The match is on smiley id alone, so rows with this id are removed for every uid.
        query.where(SmileyHistoryTable.FIELD_SMILEY_ID + " = ?", smiley.id);
        return sqliteTemplate.delete(query);
    }

    private ContentValues SmileyToValues(Smiley smiley)
    {
        ContentValues contentvalues = new ContentValues();
        // The uid comes from the current user, not from the Smiley, and together with smiley_id it
        // forms the table's primary key.
        contentvalues.put(SmileyHistoryTable.FIELD_UID, ApplicationVariable.INSTANCE.getOapUid());
        contentvalues.put(SmileyHistoryTable.FIELD_NAME, smiley.name);
        contentvalues.put(SmileyHistoryTable.FIELD_PATH, smiley.path);
        contentvalues.put(SmileyHistoryTable.FIELD_SHORTCUT, smiley.shortCut);
        contentvalues.put(SmileyHistoryTable.FIELD_SMILEY_ID, smiley.id);
        contentvalues.put(SmileyHistoryTable.FIELD_TIP, smiley.tip);
        contentvalues.put(SmileyHistoryTable.FIELD_TIME, smiley.lastUsedTime);
        return contentvalues;
    }
}
