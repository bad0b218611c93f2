/*
 * Records the last update time of each app, keyed by appid and code, in uu_appupdatetime.
 * insertOapAppUpdateTime is an upsert: isExists counts matching rows on getDb(false), and then
 * either updateOapAppUpdateTime or a template insert runs. The mapper and appUpdateTimeToValues
 * cover the same three columns, so the two must change together.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.contact.dao.OapAppUpdateTimeDao;
import com.nd.android.u.contact.dataStructure.OapAppUpdateTime;
import com.nd.android.u.contact.db.NDDatabase;

/**
 * 中间件应用更新时间读写
 */
public class OapAppUpdateTimeDaoImpl  implements OapAppUpdateTimeDao{
	
	private SqliteTemplate sqliteTemplate;
	   
    public OapAppUpdateTimeDaoImpl() {
    	sqliteTemplate=new SqliteTemplate(NDDatabase.getInstance().getDb(true));
    }
   
    public final boolean  deleteOapAppUpdateTime(int appid, String code) {
   
    	Query query = new Query();
    	query.from("uu_appupdatetime")
    		.where("appid" + " = ?", appid )
    		.where("code" + " = ?", ""+code);
    	return sqliteTemplate.delete(query);		
	}

	public final OapAppUpdateTime findOapAppUpdateTime(int appid, String code) {
		Query query = new Query();
		query.from("uu_appupdatetime",null)
			.where("appid" + " = ?", appid )
			.where("code" + " = ?", ""+code);		
		return sqliteTemplate.queryForObject(query, new OapAppUpdateTimeMapper());
	}
	
	public final long insertOapAppUpdateTime(OapAppUpdateTime app) {	
		
		// Stays -1 when an existing row is updated, so callers only get an insert result for new
		// pairs.
		long status = -1;
		// app must be non-null, because its getters are called without a check.
		if(isExists(app.getAppid(), app.getCode()))
			updateOapAppUpdateTime(app);
		else
		{
			Query query=new Query();
			query.into("uu_appupdatetime").values(appUpdateTimeToValues(app));
			status=sqliteTemplate.insert(query);
		}
		
		return status;
		
	}
	
	public final boolean isExists(int appid, String code) {
		
			Query query=new Query(NDDatabase.getInstance().getDb(false));
			query.from("uu_appupdatetime");
			query.where("appid" + " = ?", appid )
					.where("code" + " = ?", ""+code);		
			Cursor cursor=query.select();
			boolean flag=false;
			// Only whether at least one row exists matters; the cursor is closed before returning.
			if(cursor!=null && cursor.getCount()>0)
				flag=true;
			if(cursor!=null)
				cursor.close();
			return flag;
	}
	public final void updateOapAppUpdateTime(OapAppUpdateTime app) {	
		
			Query query=new Query();
			query.from("uu_appupdatetime");
			query.where("appid"+ " = ?", app.getAppid())
				.where("code"+ " = ?", ""+app.getCode())
				.values(appUpdateTimeToValues(app));
			// The changed-row count is discarded, so callers cannot tell whether any row was
			// updated.
			sqliteTemplate.upload(query);
		
	}
	
	private ContentValues appUpdateTimeToValues(OapAppUpdateTime oapAppUpdateTime)
	{
		ContentValues values=new ContentValues();
		values.put("appid", oapAppUpdateTime.getAppid());
		values.put("code", oapAppUpdateTime.getCode());
		// updatetime is stored as the long from the getter and read back with getLong in the
		// mapper.
		values.put("updatetime", oapAppUpdateTime.getUpdatetime());
		return values;
		
	}
	
	private static final class OapAppUpdateTimeMapper implements RowMapper<OapAppUpdateTime>{


		public OapAppUpdateTime mapRow(Cursor cursor, int rowNum) {
			OapAppUpdateTime oapAppUpdateTime = new OapAppUpdateTime();
			// With a null or empty cursor the returned object keeps its default field values.
			if ((cursor != null) && (cursor.getCount() > 0)) 
		    {						
				oapAppUpdateTime.setAppid(cursor.getInt(cursor.getColumnIndex("appid")));
				oapAppUpdateTime.setCode(cursor.getString(cursor.getColumnIndex("code")));
				oapAppUpdateTime.setUpdatetime(cursor.getLong(cursor.getColumnIndex("updatetime")));
		    }
			return oapAppUpdateTime;
		}
		
	}
	
}
