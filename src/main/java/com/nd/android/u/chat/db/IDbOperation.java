package com.nd.android.u.chat.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库操作相关接口
 */
public interface IDbOperation
{
	/**
	 * 转换成对应表的ContentValues属性
	 * @return	ContentValues 实例
	 */
	public ContentValues convertToContentValues();	
	
	/**
	 * 从给定的Cursor中获取值
	 * @param cursor	游标，必须保证游标指向合适的位置
	 */
	public void parseFromCursor( Cursor cursor );
	
	/**
	 * 获取该类型对应的ContentValues，用于更新时使用 
	 * @return	ContentValues 实例
	 */
	public ContentValues getUpdateContentValues();
	
	/**
	 * 获取主键字段，可以返回复合主键
	 * @return	主键字段，如果是复合主键，则字段间用冒号	:	隔开，如id:sex:,则表示包含“id”和“sex”字段的复合主键
	 */
	public String getPrimaryKey();
	
	/**
	 * 获取该类型主键值，没有则为null
	 */
	public Object getPrimaryKeyValue();
}
