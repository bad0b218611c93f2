/*
 * Keeps the locally known apps in the uu_app table, where an app is identified by its appid
 * together with its code. insertOapApp performs an upsert. isExists opens its own query on
 * getDb(false) to count matching rows, and then updateOapApp or insertOapAppInfo runs through the
 * shared SqliteTemplate. appToValues and OapAppMapper mirror each other column by column, so a
 * column added to one must also be added to the other.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.contact.dao.OapAppDao;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.List;
import java.util.Vector;

public class OapAppDaoImpl  implements OapAppDao {

	private SqliteTemplate sqliteTemplate;
    
    public OapAppDaoImpl() {
		sqliteTemplate=new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	}
	public final boolean deleteOapApp(int appid) {
		Query query=new Query();
		query.from("uu_app",null);
		// Only appid is matched, so every code stored under that appid is deleted.
		query.where("appid" + " = ?", ""+appid);
		return sqliteTemplate.delete(query);
	}

	public final boolean deleteOapApp() {
		Query query=new Query();
		query.from("uu_app",null);
		// No condition is set, so the whole table is cleared.
		return sqliteTemplate.delete(query);
		
	}
	
	public final boolean deleteOapApp(int appid, String code ) {
		Query query=new Query();
		query.from("uu_app",null);
		query.where("appid"+ " = ?", appid).where("code" + " = ?",""+code);
		return sqliteTemplate.delete(query);
	}

	public final OapApp findOapApp(int appid, String code) {		
		Query query = new Query();
		query.from("uu_app", null).where("appid"+ " = ?", appid).where("code"+ " = ?", code);
		// Both appid and code must match for a row to be returned.
		return sqliteTemplate.queryForObject(query, new OapAppMapper());
		
	}

	public final long insertOapAppInfo(OapApp app) {
		Query query=new Query();
		query.into("uu_app").values(appToValues(app));
		return sqliteTemplate.insert(query);

	}

	public final void insertOapApp(OapApp app) {
		if(app == null)
			return;
		// Null input is ignored; an existing appid and code pair is updated in place, otherwise a
		// new row is inserted.
		if(isExists(app.getAppid(),app.getCode()))
			updateOapApp(app);
		else
			insertOapAppInfo(app);
	}
	
	public final void insertOapApp(List<OapApp> appList) {
		// A null or empty list does nothing; otherwise each element goes through the single-app
		// upsert in list order.
		if(appList==null || appList.size()==0)
			return;
		for(OapApp app : appList)
			insertOapApp(app);
	}


	public final boolean isExists(int appid, String code) {
		// Bound to getDb(false) rather than the template's database; only the row count matters,
		// and the cursor is closed before returning.
		Query query=new Query(NDDatabase.getInstance().getDb(false));
		query.from("uu_app", null);
		query.where("appid" + " = ?", ""+appid).where("code" + " = ?", code);		
		Cursor cursor=query.select();
		boolean flag=false;
		if(cursor!=null && cursor.getCount()>0)
			flag=true;
		if(cursor!=null)
			cursor.close();
		return flag;
	}

	public final Vector<OapApp> searchOapApps() {
		Query query=new Query();
		query.from("uu_app",null);
		return sqliteTemplate.queryForVector(query, new OapAppMapper());
	}
	
	public final Integer getOapAppVer(int appid, String code) 
	{
		Query query=new Query();
		query.from("uu_app",null).where("appid" + " = ?", ""+appid).where("code" + " = ?", code);
		OapApp app =  sqliteTemplate.queryForObject(query, new OapAppMapper());
		// Gives -1 when no app object comes back, for example for an appid and code pair that was
		// never stored.
		return app!=null ? app.getVer() : -1;
	}

	public final boolean updateOapApp(OapApp oapApp) {
		Query query=new Query();
		query.from("uu_app",null);
		// Reads the public appid field rather than the getter; concatenation turns a null code
		// into the text "null" as the argument.
		query.where("appid" + " = ?", ""+oapApp.appid)
				.where("code" + " = ?", ""+oapApp.getCode())
				.values(appToValues(oapApp));
		return sqliteTemplate.upload(query)>0;
	}
	
	
	
	/*
	 * 处理app相关的查询
	 */
	private static final class OapAppMapper implements RowMapper<OapApp>{

		/**
		 * Returns an empty OapApp rather than null when the cursor is null or has no rows.
		 */
		public OapApp mapRow(Cursor cursor, int rowNum) {
			OapApp oapApp=new OapApp();
			if ((cursor != null) && (cursor.getCount() > 0)) 
		    {	
				oapApp.setAppid(cursor.getInt(cursor.getColumnIndex("appid")));
				oapApp.setCode(cursor.getString(cursor.getColumnIndex("code")));
				oapApp.setName(cursor.getString(cursor.getColumnIndex("name")));
				oapApp.setMenutype(cursor.getString(cursor.getColumnIndex("menutype")));
				// Column names differ from the property names here: url feeds open_url, bussurl
				// feeds buss_url and downurl feeds down_url.
				oapApp.setOpen_url(cursor.getString(cursor.getColumnIndex("url")));
				oapApp.setBuss_url(cursor.getString(cursor.getColumnIndex("bussurl")));
				oapApp.setPacket_name(cursor.getString(cursor.getColumnIndex("packet_name")));
				oapApp.setProduct_code(cursor.getString(cursor.getColumnIndex("product_code")));
				oapApp.setTarget(cursor.getString(cursor.getColumnIndex("target")));
				oapApp.setDisplay(cursor.getInt(cursor.getColumnIndex("display")));
				oapApp.setVer(cursor.getInt(cursor.getColumnIndex("ver")));
				oapApp.setVername(cursor.getString(cursor.getColumnIndex("vername")));
				oapApp.setDown_url(cursor.getString(cursor.getColumnIndex("downurl")));
				oapApp.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
				oapApp.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
				// updatetime is read as an int and assigned straight to the public field.
				oapApp.updatetime = cursor.getInt(cursor.getColumnIndex("updatetime"));
		    }
			return oapApp;
		}
		
	}

	private ContentValues appToValues(OapApp oapApp)
	{
		ContentValues values=new ContentValues();
		values.put("appid", oapApp.getAppid());
		values.put("code", oapApp.getCode());
		values.put("name", oapApp.getName());
		values.put("menutype", oapApp.getMenutype());
		values.put("url", oapApp.getOpen_url());
		values.put("bussurl", oapApp.getBuss_url());
		values.put("packet_name", oapApp.getPacket_name());
		values.put("product_code", oapApp.getProduct_code());
		values.put("target", oapApp.getTarget());
		values.put("display", oapApp.getDisplay());
		values.put("ver", oapApp.getVer());
		values.put("vername", oapApp.getVername());
		values.put("downurl", oapApp.getDown_url());
		values.put("md5",oapApp.getMd5());
		values.put("notes", oapApp.getNotes());
		values.put("updatetime", oapApp.updatetime);
		return values;
		
	}
	@Override
	public final Vector<OapApp> searchOapApps(String menutype) {
		Query query=new Query();
		query.from("uu_app",null);
		// Filters on menutype only; a null menutype is sent as the text "null".
		query.where("menutype" + " = ?", ""+menutype);
		return sqliteTemplate.queryForVector(query, new OapAppMapper());
	}
}
