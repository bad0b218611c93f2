/*
 * Copies a bundled SQLite file from the assets into the app's files directory, opens it, and then
 * answers queries by exact code or by parent code. openDatabase must run first, because both query
 * methods use mSQLiteDatabase directly. cursorToItem turns each row into a Fileds, and rows are
 * dropped unless Fileds.isValid holds.
 */
package com.nd.rj.common.administrativeregions.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum SQLiteHandle {
	INSTANCE;
	
	private static final String DATABASE_NAME = "administrative_regions";
	private static final String TABLE_NAME = "administrative_regions_item";
	
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_LEVEL = "level";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_SUFFIX = "suffix";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_PY = "py";
    
    private static final String[]  ALL_COLUMNS = {
    	COLUMN_CODE,
        COLUMN_LEVEL,
        COLUMN_NAME,
        COLUMN_SUFFIX,
        COLUMN_PINYIN,
        COLUMN_PY,
    };
    
	/**
	 * Shared handle, null until the first openDatabase call sets it.
	 */
	private SQLiteDatabase mSQLiteDatabase;

	/**
	 * Checked twice around the lock, so only the first caller copies the asset and opens the
	 * database, and later calls return at once.
	 */
	public void openDatabase(Context ctx){
		if (mSQLiteDatabase == null) {
			synchronized (SQLiteHandle.class) {
				if (mSQLiteDatabase == null) {
					// When the asset opens, its bytes overwrite any existing file of that name
					// before the database is opened.
					this.copyAssetsDB(ctx);
					mSQLiteDatabase = SQLiteDatabase.openDatabase(this.getDBPath(ctx)
							.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				}
			}
		}
	}
	
	// 通过行政区域码,返回项
	List<Fileds> getItemsByCodes(List<String> codes) {
		List<Fileds> list = new ArrayList<Fileds>();
		if (null != codes) {
			// Runs one query per code, so codes with no row or an invalid row are skipped; the
			// result can be shorter than the input and follows the input order.
			final String selection = COLUMN_CODE + " = ?";
			final String groupBy = null;
			final String having = null;
			final String orderBy = COLUMN_CODE;
			
			// All the lookups share one transaction, which is ended in finally even if a query
			// throws.
			mSQLiteDatabase.beginTransaction();
			try {
				for (String code: codes) {
					final String[] selectionArgs = {code};// code = ?
					Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, groupBy, having, orderBy);
					if (cursor.moveToFirst()) {
						Fileds item = cursorToItem(cursor);
						if (item.isValid()) {
							list.add(item);
						}
					}
					cursor.close();
				}
				mSQLiteDatabase.setTransactionSuccessful();
			} finally {
				mSQLiteDatabase.endTransaction();
			}
		}
		return list;
	}
	
	// 通过父节点行政区域码,获得他的直接下属
	List<Fileds> getDirectChildrenByCode(String parentCode) {
		final List<Fileds> result = new ArrayList<Fileds>();
		final String selection;
		final String[] selectionArgs;
		final String groupBy = null;
		final String having = null;
		final String orderBy = COLUMN_CODE;
		boolean isChildren = true;
		
		if (TextUtils.isEmpty(parentCode)) {
			// 若父级code为空, 则返回一级行政区域码
			isChildren = false;
			// The level column is matched against the string "1".
			selection = COLUMN_LEVEL + " = ?";// level = ?
			selectionArgs = new String[]{String.valueOf(Level.LEVEL_1.getValue())};
		} else {
			// 通过父节点,获取下属行政区域码. 比如: 330000--->命中(330100 330200 ...), 330100--->命中(330102 330105 ...)
			selection = COLUMN_CODE + " LIKE ?";// code LIKE ?
			// The trailing zeros are stripped after rounding, e.g. 330000 gives 33 and 330100
			// gives 3301.
			final String codePrefix = CodeParser.getValidCodePrefix(parentCode);
			// 通过sql命中code，比如 ==> 33%00 or 3301%
			Level parentLevel = CodeParser.getLevelByCode(parentCode);
			if (parentLevel == Level.LEVEL_1) {
				// The pattern 33%00 matches 330100 and 330200, and also the parent 330000 itself.
				selectionArgs = new String[]{codePrefix+"%00"};
			} else if (parentLevel == Level.LEVEL_2) {
				// The pattern 3301% matches 330100's counties and 330100 itself.
				selectionArgs = new String[]{codePrefix+"%"};
			} else {
				// A level-3 or invalid parent has no children, so the method returns an empty list
				// without a query.
				return result;
			}
		}
		
		mSQLiteDatabase.beginTransaction();
		try {
			Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, groupBy, having, orderBy);
			while (cursor.moveToNext()) {
				Fileds item = cursorToItem(cursor);
				if (item.isValid()) {
					result.add(item);
				}
			}
			cursor.close();
			mSQLiteDatabase.setTransactionSuccessful();
		} finally {
			mSQLiteDatabase.endTransaction();
		}
		
		if (isChildren) {
			// 比如参数 330400, 结果集合中会有330400, 需要把330400过滤掉. 只留下330421
			for (Iterator itr = result.iterator(); itr.hasNext();) {
				Fileds item = (Fileds)itr.next();
				if (item.mCode.equalsIgnoreCase(parentCode)) {
					itr.remove();
					break;
				}
			}
		}
		return result;
	}
	
	private Fileds cursorToItem(Cursor cursor) {
		Fileds item = new Fileds();
		int idx = cursor.getColumnIndex(COLUMN_CODE);
		item.mCode = cursor.getString(idx);
		
		idx = cursor.getColumnIndex(COLUMN_LEVEL);
		// An unknown stored level maps to INVALID, which isValid then rejects.
		item.mLevel = Level.valueToLevel(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(COLUMN_NAME);
		item.mName = cursor.getString(idx);
		
		idx = cursor.getColumnIndex(COLUMN_SUFFIX);
		item.mSuffix = cursor.getString(idx);
		
		idx = cursor.getColumnIndex(COLUMN_PINYIN);
		item.mPinyin = cursor.getString(idx);
		
		idx = cursor.getColumnIndex(COLUMN_PY);
		item.mPY = cursor.getString(idx);
		return item;
	}

	private File getDBPath(Context ctx) {
		return new File(ctx.getFilesDir(), DATABASE_NAME);
	}

    private void copyAssetsDB(Context ctx) {
    	AssetManager am = ctx.getAssets();
    	InputStream is = null; 
		try {
			is = am.open("db/"+DATABASE_NAME);
		} catch (IOException e) {
		}
		
    	// If the asset cannot be opened, nothing is copied and opening relies on a file already in
    	// the files directory.
    	if (is != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(getDBPath(ctx));
			} catch(FileNotFoundException e) {
			}
			
    		if (fos != null) {
        		// Streams the asset in 1 KB chunks.
        		byte[] buffer = new byte[1024]; 
        		int len = 0;
        		try {
	        		while ((len = is.read(buffer)) != -1) { 
	        	        fos.write(buffer, 0, len); 
	        	    }
	        		fos.close(); 
	        		is.close();
        		} catch(IOException e) {
        		}
    		}
    	}
    }
}
