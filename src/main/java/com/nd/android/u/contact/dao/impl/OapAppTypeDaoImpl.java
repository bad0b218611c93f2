/*
 * Stores app categories in uu_app_type, each identified by its typecode and carrying a typename.
 * insertOapAppType chooses between Update and insert according to isExists. Reads use either the
 * shared SqliteTemplate with the type mapper or a raw cursor on getDb(false).
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.OapAppTypeDao;
import com.nd.android.u.contact.dataStructure.OapAppType;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.Vector;

public class OapAppTypeDaoImpl implements OapAppTypeDao {
	private SqliteTemplate sqliteTemplate ;

	public OapAppTypeDaoImpl() {
		sqliteTemplate =new SqliteTemplate(NDDatabase.getInstance().getDb(true)) ;
	}

	public final long insert(OapAppType app) {
		Query query=new Query();
		query.into("uu_app_type").values(appToValues(app));
		return sqliteTemplate.insert(query);
	}

	public final void insertOapAppType(OapAppType app) {		
		if(app == null)
			return;
		// Null is ignored; a typecode already present is updated, and an unknown one is inserted.
		if(isExists(app.getTypecode()))
			Update(app);
		else
			insert(app);
		
	}
	
	public final String getTypenameByTypecode(String typecode) {
		// Returned unchanged when no row matches the typecode.
		String typename = "" ;
		Query query = new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_app_type", null) ;
		query.where("typecode" + " = ?", ""+typecode) ;
		Cursor cursor =query.select();
		if((cursor!=null)&&(cursor.getCount()>0))
		{
			cursor.moveToFirst();
			// Reads the second column of the first matching row, so the result depends on the
			// table's column order rather than on the typename column name.
			typename = cursor.getString(1);
		}
		if(cursor!=null)
			cursor.close();		
		return typename ;
	}
	
	
	public final Vector<OapAppType> getOapAppTypeList() {
		Query query=new Query();
		query.from("uu_app_type",null);
		return sqliteTemplate.queryForVector(query, new OapAppMapper());
	}
	
	public final boolean Update(OapAppType app) {
		Query query=new Query();
		query.from("uu_app_type",null);
		query.where("typecode"+ " = ?", ""+app.getTypecode())
				.values(appToValues(app));
		// True only when the template reports more than zero rows changed.
		return sqliteTemplate.upload(query)>0;
	}

	public final boolean deleteOapApp(String typecode) {
		Query query=new Query();
		query.from("uu_app_type",null);
		// Removes the category row for that typecode; the uu_app table is not touched.
		query.where("typecode" + " = ?", ""+typecode);
		return sqliteTemplate.delete(query);
		
	}
	
	public final boolean isExists(String typecode) {
		Query query=new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_app_type", null);
		query.where("typecode" + " = ?", ""+typecode);		
		Cursor cursor=query.select();
		boolean flag=false;
		// Only whether at least one row exists matters; the cursor is closed before returning.
		if(cursor!=null && cursor.getCount()>0)
			flag=true;
		if(cursor!=null)
			cursor.close();
		return flag;
	}
	
	private ContentValues appToValues(OapAppType oapAtype)
	{
		ContentValues values=new ContentValues();
		values.put("typecode", oapAtype.getTypecode());
		values.put("typename", oapAtype.getTypename());
		return values;
		
	}
	
	//删除全部
	public final boolean deleteOapAppType() {
		Query query=new Query();
		query.from("uu_app_type",null);
		return sqliteTemplate.delete(query);
		
	}
	
	
	private static final class OapAppMapper implements RowMapper<OapAppType>{

		@Override
		public OapAppType mapRow(Cursor cursor, int rowNum) {
			OapAppType o=new OapAppType();
			// A null or empty cursor yields an OapAppType with no fields set.
			if ((cursor != null) && (cursor.getCount() > 0)) 
		    {			
				o.setTypecode(cursor.getString(cursor.getColumnIndex("typecode")));
				o.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
		    }
			return o;
		}
		
	}

}
