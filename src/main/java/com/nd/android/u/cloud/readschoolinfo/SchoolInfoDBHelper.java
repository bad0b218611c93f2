/*
 * Copies a bundled SQLite file of high schools and colleges from the app assets into the app's
 * files directory and opens it read-write. It answers lookups by name prefix, exact name or exact
 * code, and can list all colleges. Each query first checks whether the database opened and returns
 * an empty list or a blank info object rather than null, so callers tell a miss apart with
 * isObjectValid. Every cursor is closed before the query returns. The class is package-private and
 * is used through SchoolInfoHandle.
 */
package com.nd.android.u.cloud.readschoolinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类
 *
 */
 class SchoolInfoDBHelper {
	public static final String DB_FILE_NAME = "school_info";
	private static final String SCHOOL_TABLE_NAME = "school_items";
	private static final String COLUMN_SCHOOL_CODE = "school_code";
	private static final String COLUMN_SCHOOL_NAME = "school_name";
	private static final String COLLEGE_TABLE_NAME = "college_items";
	private static final String COLUMN_UNIT_CODE = "unit_code";
	private static final String COLUMN_UNIT_NAME = "unit_name";

	/**
	 * Stays null when the copy yields no file or opening fails, and each query checks it before
	 * touching the database.
	 */
	private SQLiteDatabase mDB;

	/**
	 * Copies the database first and then opens it. An SQLiteException is caught and leaves mDB
	 * null, so the constructor never throws it.
	 */
	public SchoolInfoDBHelper(Context context) {
		super();
		try {
			File dbPath = copyAssetsDB(context);
			if (dbPath != null && dbPath.exists())
				mDB = SQLiteDatabase.openDatabase(dbPath.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			e.printStackTrace();
			mDB = null;
		}
	}

	/**
	 * 根据名称前缀名获取所有学校名字
	 * 
	 * @param subSchoolName
	 * @return
	 */
	public List<HighSchoolInfo> querySchoolBySubName(String subSchoolName) {
		List<HighSchoolInfo> schoolList = new ArrayList<HighSchoolInfo>();
		if (mDB == null) {
			return schoolList;
		}
		// Prefix match: the input "Ab" becomes the pattern "Ab%". Because the value is bound as an
		// argument, a % or _ inside the input still acts as a LIKE wildcard. Rows that fail
		// isObjectValid are skipped.
		Cursor cursor = mDB.query(SCHOOL_TABLE_NAME, null, COLUMN_SCHOOL_NAME + " LIKE ?", new String[] { subSchoolName + "%" }, null, null, null);
		while (cursor.moveToNext()) {
			HighSchoolInfo info = cursorToSchoolInfoItem(cursor);
			if (info.isObjectValid())
				schoolList.add(cursorToSchoolInfoItem(cursor));
		}
		cursor.close();
		return schoolList;
	}

	/**
	 * 根据学校名获取代码
	 * 
	 * @param schoolName
	 * @return
	 */
	public HighSchoolInfo querySchoolByName(String schoolName) {
		if (mDB == null)
			return new HighSchoolInfo();

		// If several rows share the name, only the first one the cursor returns is used.
		Cursor cursor = mDB.query(SCHOOL_TABLE_NAME, null, COLUMN_SCHOOL_NAME + " =?", new String[] { schoolName }, null, null, null);
		if (cursor.moveToNext()) {
			HighSchoolInfo info = cursorToSchoolInfoItem(cursor);
			cursor.close();
			return info;
		} else
			cursor.close();

		return new HighSchoolInfo();
	}

	/**
	 * 根据学校code获取信息
	 * 
	 * @param schoolCode
	 * @return
	 */
	public HighSchoolInfo querySchoolByCode(String schoolCode) {
		if (mDB == null)
			return new HighSchoolInfo();

		// Uses only the first row for a code; with no match, the result is a blank HighSchoolInfo.
		Cursor cursor = mDB.query(SCHOOL_TABLE_NAME, null, COLUMN_SCHOOL_CODE + " =?", new String[] { schoolCode }, null, null, null);
		if (cursor.moveToNext()) {
			HighSchoolInfo info = cursorToSchoolInfoItem(cursor);
			cursor.close();
			return info;
		} else
			cursor.close();

		return new HighSchoolInfo();
	}

	/**
	 * Looks columns up by name, so the table's column order does not matter.
	 */
	private HighSchoolInfo cursorToSchoolInfoItem(Cursor cursor) {
		String schoolName = cursor.getString(cursor.getColumnIndex(COLUMN_SCHOOL_NAME));
		String schoolCode = cursor.getString(cursor.getColumnIndex(COLUMN_SCHOOL_CODE));
		return new HighSchoolInfo(schoolName, schoolCode);
	}

	/**
	 * Target file in the app's private files directory, named after DB_FILE_NAME.
	 */
	private File getDBPath(Context ctx) {
		return new File(ctx.getFilesDir(), DB_FILE_NAME);
	}

	/**
	 * Copies only when external storage reports MEDIA_MOUNTED; otherwise it returns null. An
	 * IOException also returns null, and the finally block closes whichever streams were opened.
	 */
	private File copyAssetsDB(Context context) {
		File file = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				inputStream = context.getAssets().open("db/" + DB_FILE_NAME);
				file = getDBPath(context);

				// 每次都从assets重新复制数据库文件
				int length = -1;
				// 1 KB buffer; the loop ends when read returns -1 at the end of the asset stream.
				byte[] buff = new byte[1024];
				if (!file.exists())
					file.createNewFile();
				// FileOutputStream truncates any existing file, so the previous copy is
				// overwritten instead of appended to.
				outputStream = new FileOutputStream(file);
				while ((length = inputStream.read(buff)) > 0) {
					outputStream.write(buff, 0, length);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Maps the unit_name and unit_code columns into CollegeInfo, whose constructor takes the code
	 * first.
	 */
	private CollegeInfo cursorToCollege(Cursor cursor) {
		String collegeName = cursor.getString(cursor.getColumnIndex(COLUMN_UNIT_NAME));
		String collegeCode = cursor.getString(cursor.getColumnIndex(COLUMN_UNIT_CODE));
		return new CollegeInfo(collegeCode, collegeName);
	}

	/**
	 * 根据学校名获取信息
	 * 
	 * @param collegeName
	 * @return
	 */
	public CollegeInfo queryCollegeByName(String collegeName) {
		if (mDB == null)
			return new CollegeInfo();

		// With no matching row, a blank CollegeInfo is returned; with several, the first is used.
		Cursor cursor = mDB.query(COLLEGE_TABLE_NAME, null, COLUMN_UNIT_NAME + " =?", new String[] { collegeName }, null, null, null);
		if (cursor.moveToNext()) {
			CollegeInfo info = cursorToCollege(cursor);
			cursor.close();
			return info;
		} else
			cursor.close();

		return new CollegeInfo();
	}

	/**
	 * 根据学校code获取信息
	 * 
	 * @param collegeCode
	 * @return
	 */
	public CollegeInfo queryCollegeByCode(String collegeCode) {
		if (mDB == null)
			return new CollegeInfo();

		// Exact code match on the college table, using the first row returned.
		Cursor cursor = mDB.query(COLLEGE_TABLE_NAME, null, COLUMN_UNIT_CODE + " =?", new String[] { collegeCode }, null, null, null);
		if (cursor.moveToNext()) {
			CollegeInfo info = cursorToCollege(cursor);
			cursor.close();
			return info;
		} else
			cursor.close();

		return new CollegeInfo();
	}

	/**
	 * 获取所有大学
	 * 
	 * @return
	 */
	public List<CollegeInfo> queryCollege() {
		List<CollegeInfo> collegeList = new ArrayList<CollegeInfo>();
		if (mDB == null) {
			return collegeList;
		}
		// Lists colleges by unit code in descending order and drops rows with an empty code or
		// name.
		Cursor cursor = mDB.query(COLLEGE_TABLE_NAME, null, null, null, null, null, COLUMN_UNIT_CODE + " DESC");
		while (cursor.moveToNext()) {
			CollegeInfo info = cursorToCollege(cursor);
			if (info.isObjectValid())
				collegeList.add(info);
		}
		cursor.close();
		return collegeList;
	}
}
