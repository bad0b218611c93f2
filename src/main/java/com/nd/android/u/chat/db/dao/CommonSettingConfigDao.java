/*
 * Keeps the app's common settings as one row in uu_commonsettinconfig, reached through a
 * SqliteTemplate on the shared UDatabase connection. Writes first check whether any row exists,
 * then either insert or update with no where clause. Reads take the first row and map it column by
 * column. The same column names must appear in commonSettingConfigToValues and in
 * CommonSettingConfigMapper, because one writes what the other reads back.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.chat.db.UDatabase;
import com.nd.android.u.chat.db.table.CommonSettingConfigTable;

public class CommonSettingConfigDao {
	
	private SqliteTemplate sqliteTemplate;
	
	public CommonSettingConfigDao() {
		sqliteTemplate = new SqliteTemplate(UDatabase.getInstance().getDb());
	}
	
	/**
	 * 插入一条修改框配置的信息
	 * @param commonSettingConfig
	 */
	public long insertCommonSettingConfig(CommonSettingConfig commonSettingConfig){
		// When a row already exists this becomes an update, and the returned long is the number of
		// updated rows rather than a new row id; otherwise it is the id returned by the insert.
		if(isExists())
		{
			return updateCommonSettingConfig(commonSettingConfig);
		}
		else
		{
			Query query = new Query();
			query.into("uu_commonsettinconfig").values(commonSettingConfigToValues(commonSettingConfig));
			return sqliteTemplate.insert(query);
		}
	}
	
	/**
	 * True when the table holds at least one row, and a null cursor counts as no row. It runs
	 * Query's own select on the database instead of going through the template.
	 */
	private boolean isExists(){
		Query query = new Query(UDatabase.getInstance().getDb());
		query.from("uu_commonsettinconfig", new String[]{"_id"});
		Cursor cursor = query.select();
		boolean result = true;
		if(cursor==null || cursor.getCount()<=0)
		result = false;
		
		if(cursor!=null)cursor.close();
		return result;
	}
	
	public CommonSettingConfig findCommonSettingConfig(){
		Query query = new Query();
		query.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
		// limit 1 reads only the first row, which matches the single-row layout that the writes
		// keep.
		return sqliteTemplate.queryForObject(query, new CommonSettingConfigMapper());
	}
	
	/**
	 * 获取系统配置信息，如果不存在则返回默认配置，否则返回当前配置信息。
	 */
	public CommonSettingConfig findinitCommonSettingConfig(){
		if(isExists()){
			Query query = new Query();
			query.from("uu_commonsettinconfig", CommonSettingConfigTable.TABLE_COLUMNS).limit(1);
			return sqliteTemplate.queryForObject(query, new CommonSettingConfigMapper());
		}else{
			// With no stored row, a newly constructed CommonSettingConfig is returned, carrying
			// whatever defaults its constructor sets.
			CommonSettingConfig userSystemConfig = new CommonSettingConfig();
			Query query = new Query();
			query.into("uu_commonsettinconfig").values(commonSettingConfigToValues(userSystemConfig));
			return userSystemConfig;
		}
	}
	
	public int updateCommonSettingConfig(CommonSettingConfig commonSettingConfig){
		return updateCommonSettingConfig(commonSettingConfigToValues(commonSettingConfig));
	}

	private int updateCommonSettingConfig(ContentValues cv){
		Query query = new Query();
		// No where condition is set, so every row in the table receives these values.
		query.setTable("uu_commonsettinconfig").values(cv);
		return sqliteTemplate.upload(query);
	}
	
	/**
	 * The keys are the table's column names, and the mapper reads the same names back, so a
	 * renamed column must change in both places.
	 */
	private ContentValues commonSettingConfigToValues(CommonSettingConfig commonSettingConfig){
		ContentValues values = new ContentValues();
		values.put("Landscape_mode", commonSettingConfig.getLandscape_mode() );//自动旋转屏幕
		values.put("touchVibrate",  commonSettingConfig.getTouchVibrate());//触摸反馈
		values.put("silent",  commonSettingConfig.getSilent());//静音
		values.put("popup_reminder",  commonSettingConfig.getPopup_reminder());//弹出提醒
		values.put("recmsg_background",  commonSettingConfig.getRecmsg_background());//后台接收消息
		values.put("newmsg_notification",  commonSettingConfig.getNewmsg_notification());//新消息通知
		values.put("receivestarthour",  commonSettingConfig.getReceivestart_hour());//接收开始小时
		values.put("receivestartminute",  commonSettingConfig.getReceivestart_minute());//接收开始分钟
		values.put("receiveendhour",  commonSettingConfig.getReceiveend_hour());//接受结束小时
		values.put("receiveednminute",  commonSettingConfig.getReceiveend_minute());//接受结束分钟
		values.put("lightReminder",  commonSettingConfig.getLightReminder());//闪灯提醒
		
		return values;
	}
	
	private static final class CommonSettingConfigMapper implements RowMapper<CommonSettingConfig>{

		@Override
		public CommonSettingConfig mapRow(Cursor cursor, int rowNum) {
			CommonSettingConfig commonSettingConfig = new CommonSettingConfig();
			// An empty cursor yields an object holding constructor defaults instead of null.
			if(cursor!=null && cursor.getCount()>0){
			commonSettingConfig.setLandscape_mode( cursor.getInt(cursor.getColumnIndex("Landscape_mode")));//自动旋转屏幕
			commonSettingConfig.setTouchVibrate(cursor.getInt(cursor.getColumnIndex("touchVibrate")));//触摸反馈
			commonSettingConfig.setSilent(cursor.getInt(cursor.getColumnIndex("silent")) );//静音
			commonSettingConfig.setPopup_reminder(cursor.getInt(cursor.getColumnIndex("popup_reminder")));//弹出提醒
			commonSettingConfig.setRecmsg_background(cursor.getInt(cursor.getColumnIndex("recmsg_background")));//后台接收消息
			commonSettingConfig.setNewmsg_notification(cursor.getInt(cursor.getColumnIndex("newmsg_notification")));//新消息通知
			commonSettingConfig.setReceivestart_hour(cursor.getInt(cursor.getColumnIndex("receivestarthour")));//接收开始小时
			commonSettingConfig.setReceivestart_minute(cursor.getInt(cursor.getColumnIndex("receivestartminute")));//接收开始分钟
			commonSettingConfig.setReceiveend_hour(cursor.getInt(cursor.getColumnIndex("receiveendhour")));//接受结束小时
			commonSettingConfig.setReceiveend_minute(cursor.getInt(cursor.getColumnIndex("receiveednminute")));//接受结束分钟
			commonSettingConfig.setLightReminder(cursor.getInt(cursor.getColumnIndex("lightReminder")));//闪灯提醒
			}
			return commonSettingConfig;
		}
		
	}
}
