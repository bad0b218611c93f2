/*
 * Manages the blocked-user list in uu_blacklist, where each row holds a myoapid and a uid. It
 * calls the SQLiteDatabase from NDDatabase directly, with where clauses built by string
 * concatenation of the numeric ids. The batch methods wrap the per-person writes in one
 * transaction, so a list is applied as a whole or not at all.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.ArrayList;

public class OapBlackListDaoImpl implements OapBlackListDao{

	public final ArrayList<BlackListPerson> getBlackList(long myoapid) {
		
		String selection=null;
		ArrayList<BlackListPerson> userList=new ArrayList<BlackListPerson>();
		selection="myoapid="+myoapid;
		 // Returns every blocked uid for the given myoapid; the list is empty rather than null
		 // when nothing matches.
		 Cursor cursor= NDDatabase.getInstance().getDb(false).query("uu_blacklist", null, selection, null, null, null, null);
		 if(cursor!=null)
		 {
			 try {
				 // On an empty cursor moveToFirst leaves it after the last row, so the loop is
				 // skipped and an empty list is returned.
				 cursor.moveToFirst();
		         while (!cursor.isAfterLast()) 
		         {
		             BlackListPerson user = getBlackPersonFromCursor(cursor);
		             userList.add(user);
		             cursor.moveToNext();
		         }
		    }
		    finally
		    {
		    	cursor.close();
		    }
		       
		 }
		
		 return userList;
	}
	
	public final boolean checkUidIsBlackList(long uid, long myoapid) {
		
		String sql = null;
		sql = "myoapid="+myoapid +" and uid="+uid;
		Cursor cursor = NDDatabase.getInstance().getDb(false).query("uu_blacklist", null, sql, null, null, null, null);
		boolean bret = false;
		if( cursor != null )
		{
			try
			{
				// Any row matching both ids means the uid is blocked.
				if( cursor.getCount() > 0 )bret = true;
			}
			finally
			{
				cursor.close();
			}
		}
		
		return bret;
	}

	public final void setBlackList(ArrayList<BlackListPerson> users) {
		
		NDDatabase.getInstance().getDb(false).beginTransaction();
		try
		{
			for(BlackListPerson user:users)
			{
				setBlackListPerson(user);
				//如果uid在关注或粉丝列表，则删除
				ContactCallOtherModel.WeiboEntry.weiboDelLocalFollow(user.uid, 0);
			}
			// Reached only when every person was written. Any exception leaves the transaction
			// unmarked, so endTransaction rolls it back. A null list fails inside the try and is
			// only printed.
			NDDatabase.getInstance().getDb(false).setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			NDDatabase.getInstance().getDb(false).endTransaction();
		}
	}
	
	public final void setBlackListPerson(BlackListPerson user) {
		
		ContentValues values = new ContentValues();
		
		values.put("myoapid", user.myoapid);
		values.put("uid", user.uid);
		
		// replace inserts the pair, or replaces an existing row when the pair conflicts with a
		// uniqueness constraint on the table.
		NDDatabase.getInstance().getDb(false).replace("uu_blacklist", null, values);
	}
	
	public final void clearBlackList() {
		
		// No where clause, so the rows for every myoapid are removed.
		NDDatabase.getInstance().getDb(false).delete("uu_blacklist", null, null);
	}
	
	private BlackListPerson getBlackPersonFromCursor(Cursor cursor)
    {
		BlackListPerson user=new BlackListPerson();
        user.uid=cursor.getLong(cursor.getColumnIndex("uid"));
        user.myoapid=cursor.getLong(cursor.getColumnIndex("myoapid"));
        return user;
    }

	@Override
	public final void deleteBlackListPerson(BlackListPerson user) {
		
		// Deletes only the row matching both myoapid and uid.
		String whereClause = "myoapid=" + user.myoapid + " and uid=" + user.uid;
		NDDatabase.getInstance().getDb(false).delete("uu_blacklist", whereClause, null);
	}

	@Override
	public final void deleteBlackList(ArrayList<BlackListPerson> users) {
		
		NDDatabase.getInstance().getDb(false).beginTransaction();
		try
		{
			for(BlackListPerson user:users)
			{
				deleteBlackListPerson(user);
			}
			// Same pattern as setBlackList: all deletions commit together, or none do.
			NDDatabase.getInstance().getDb(false).setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			NDDatabase.getInstance().getDb(false).endTransaction();
		}
	}
}
