/*
 * Provides the shared table access for message DAOs on top of a SqliteTemplate bound to the
 * per-user database. Subclasses set tableName after construction. Row-level operations work from
 * an IDbOperation, which supplies the content values, a primary key name and value, and a way to
 * fill itself from a cursor. A single key-equality filter built by getSelectionString scopes
 * delete, update, existence checks and lookups. When no filter can be built, these return false.
 * replace combines isExist with update or insert. The count and collection helpers serve subclass
 * queries.
 */
package com.nd.android.u.chat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.common.db.Query;
import com.common.db.SqliteTemplate;
import com.nd.android.u.chat.business.message.IMessageCollection;
import com.nd.android.u.chat.db.IDbOperation;
import com.nd.android.u.chat.db.UDatabase;

public class BaseDao 
{
	
	/**
	 * Holds the runtime class name, so each subclass gets its own value.
	 */
	protected final String TAG = getClass().getName();
    /** 数据库模板类，这是一个辅助类 */
	protected SqliteTemplate sqliteTemplate = null;
	//1. 需要操作的表名,在子类赋值或者重新赋值;2. sql语句的order by
	protected String tableName = "";
	/**
	 * Sort order used by subclasses: highest msgid first.
	 */
	protected String orderStringDesc = "msgid DESC";
	
	/**
	 * 构造函数 
	 */
	public BaseDao()
	{
		super();
		// The template captures the database open at construction time. A DAO must therefore be
		// built only after a non-zero uid is set, because getInstance returns null before then.
		sqliteTemplate = new SqliteTemplate(UDatabase.getInstance().getDb());
	}
	/**
     * 插入 封装性操作、切记不要重载、以免出现不同的返回结果
     * @param operation 插入的bean对象
     * @return 返回-1表示插入不成功。其他表示插入的数据id.
     */
    public long insert(IDbOperation operation)
    {
    	long id = -1;
    	Query query = new Query();
		query.into(tableName)
		.values(operation.convertToContentValues());
		try 
		{
			// An SQLException is caught and logged, leaving id at -1. Callers such as replace
			// treat any negative id as failure.
			id = sqliteTemplate.insert(query);
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		return id;
    }
    
    /** 
     * 根据主键删除数据
     * @param dbOperation
     * @return true 成功 false 失败
     */
    public boolean delete(IDbOperation dbOperation)
	{
    	boolean ret = false;
		String where = getSelectionString(dbOperation);//获取主键
		if(where == null)
		{
			return false;
		}
		Query query = new Query();
		query.from(tableName)
		.where(where);
		ret = sqliteTemplate.delete(query);
		return ret;
	}
    
  
  /** 
   * 
   * <p>Description:根据主键更新数据 
   * @param dbOperation
   * @return true 成功 false 失败
   */
    public boolean update(IDbOperation dbOperation)
    {
    	boolean ret = false;
    	ContentValues values = dbOperation.getUpdateContentValues();
        ret = updateValue(dbOperation, values);
        return ret;
    }
    
    /** 
     * 根据主键更新数据 
     * @param dbOperation
     * @parma ContentValues
     * @return true 成功 false 失败
     */
	protected boolean updateValue(IDbOperation dbOperation, ContentValues values)
	{
		boolean ret = false;
		String where = getSelectionString(dbOperation);
		if(where == null || values == null)
		{
			return ret;
		}
		
		Query query = new Query();
		query.from(tableName)
		.where(where)
		.values(values);
	    // Any upload result of zero or more counts as success, even one that changed no rows.
	    if(sqliteTemplate.upload(query)> -1)//update
	    {
	    	ret = true;
	    }
		return ret;
	}

	/**
	 * 判断是否存在更新，否则插入
	 * 
	 * @param dbOperation 包含主键和数据更新的基类对象
	 * @return true 存在或者插入成功；false 插入执行失败
	 */
    public boolean replace(IDbOperation dbOperation)
    {
    	// Returns true when a row with the key exists, in which case it returns the update's
    	// result. Otherwise it inserts, and returns true only for a non-negative row id.
    	boolean bReplace = isExist(dbOperation);
    	if(bReplace)
    	{
    		return update(dbOperation);
    	}
    	else
    	{
    		long lInserId = insert(dbOperation);
    		if(lInserId > -1)
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    }
    
    /** 
     * 判断数据是否存在
     * @param dbOperation
     * @return true 存在  false 不存在
     */
	public boolean isExist(IDbOperation dbOperation)
	{
		boolean bIsExist = false;
		String where = getSelectionString(dbOperation);
		if(where == null)
		{
			return false;
		}
		
		Query query = new Query();
		query.from(tableName)
		.where(where);
		
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		if(cursor != null)
		{
			if(cursor.getCount() == 0)
			{
				bIsExist = false;
			}
			else
			{
				bIsExist = true;
			}
			cursor.close();	
			cursor = null;
		}

		return bIsExist;
	}
	
	/** 
	 * 根据主键查找数据
	 * @param dbOperation
	 * @return true 成功 false 失败
	 */
	public boolean getByPrimary(IDbOperation dbOperation)
	{
		boolean bOperation = false;
		String where = getSelectionString(dbOperation);
		if(where == null)
		{
			return bOperation;
		}
		
		Query query = new Query();
		query.from(tableName)
		.where(where);
		
		// Only the first matching row is parsed into dbOperation. False means no key filter could
		// be built or no row matched.
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		if(cursor != null)
		{
			if(cursor.getCount() == 0)
			{
				bOperation = false;
				cursor.close();	
				cursor = null;
				return bOperation;
			}
			cursor.moveToFirst();
			dbOperation.parseFromCursor(cursor);
			cursor.close();	
			cursor = null;
			bOperation = true;
		}

		return bOperation;
	}
	
	/**
	 * 根据主键生成字符串 
	 * @param dbOperation
	 * @return 返回指定string
	 */
	private String getSelectionString(IDbOperation dbOperation)
	{
		String where = null;
		// Returns null when the key value is null or the key name is empty. Callers treat a null
		// filter as failure.
		Object keyvalue = dbOperation.getPrimaryKeyValue();
		if(keyvalue == null)//值不存在
		{
			return null;
		}
		
		String keyname = dbOperation.getPrimaryKey();
	    if(TextUtils.isEmpty(keyname))//key和value值
	    {
	    	return null;
	    }
	    
	    // String values are quoted with inner quotes doubled, so key "name" with "o'k" gives name=
	    // 'o''k'. Integer and Long values are written bare, as in id= 42. Any other type leaves
	    // the result null.
	    if(keyvalue instanceof String)//key字符串
	    {
	    	where = keyname + "= '" + ((String) keyvalue).replace("'", "''") + "'";
	    }
	    else if(keyvalue instanceof Integer || keyvalue instanceof Long)
	    {
	    	where = keyname + "= " + keyvalue;
	    }
		
		return where;
	}
	
	
	
	//----------------------------------------------------------------------------------------------
	/**
     * 根据消息条件返回数量
     *
     * @param condition		条件字符串
     * @return				返回数量
     */
	public int getMessageCount(String condition)
	{
		int iCount = 0;
    	// The condition is appended without a separator, so it must start with its own " where ".
    	// An empty condition counts the whole table.
    	String sql = "select count(*) from " + tableName;
		if (!TextUtils.isEmpty(condition))
		{
			sql += condition; 
		}		
		
		Cursor cur = sqliteTemplate.query(sql);
		if (cur == null) {
			return iCount;
		}

		// count(*) yields a single row. The row count only guards the read, which then takes the
		// value in column 0.
		iCount = cur.getCount();
		if (iCount > 0) {
			cur.moveToFirst();
			iCount = cur.getInt(0);
		}
		
		cur.close();
		
		cur = null;
		
		return iCount;
	}
	
	
	protected void queryForColletion(IMessageCollection listOperation, Query query)
	{
		Cursor cursor = sqliteTemplate.queryForCursor(query);
		if(cursor != null)
		{
			// An empty result leaves the collection untouched. The cursor is closed on both paths.
			if(cursor.getCount() == 0)
			{
				cursor.close();
				cursor = null;
				return ;
			}
			listOperation.parseMessagesFromCursor(cursor);
			
			cursor.close();
			cursor = null;
		}
		
	}
}
