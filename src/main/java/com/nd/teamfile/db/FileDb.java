/*
 * Stores file records and user names for groups in a local SQLite database reached through one
 * shared instance. getInstance builds FileDb once, and its constructor opens a writable database
 * through FileDbHelper, which creates both tables or migrates an older schema. File rows are
 * written through getValuesFromFileInfo and read back through getFileInfoFromCursor, so the
 * columns in those two helpers and the CREATE TABLE text must stay in step. setFileInfoList
 * replaces a group's rows whose state is not 0 with a new list, leaving state-0 rows for
 * getUploadFileInfoList to find.
 */
package com.nd.teamfile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.ApplicationVariable;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.UserInfo;

public class FileDb {

    /**
     * Column names of the file table; ID is the autoincrement key and FILE_ID a separate text
     * identifier.
     */
    public static final class FileInfoColumns {
        public static final String ID = "id";
        public static final String FILE_ID = "file_id";
        public static final String FILE_NAME = "file_name";
        public static final String GROUP_ID = "group_id";
        public static final String CREATER_UID = "creater_uid";
        public static final String CREATE_TIME = "create_time";
        public static final String CREATER_USER_NAME = "creater_user_name";
        public static final String STATE = "state";
        public static final String MD5 = "md5";
        public static final String SHA1 = "sha1";
        public static final String FILEPATH = "filepath";
        public static final String LOCAL_CACHE_PATH = "local_cache_path";
        public static final String SIZE = "size";
    }

    public static final class UserColumns {
        public static final String ID = "id";
        public static final String NAME = "name";
    }

    class FileDbHelper extends SQLiteOpenHelper {
        /**
         * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run with the old
         * number for databases created earlier.
         */
        private static final int VERSION = 2;

        private static final String DATABASE_NAME = "fileinfo.db3";
        public static final String FILE_INFO_TABLE = "file";
        /**
         * The id column name is written literally here and must match FileInfoColumns.ID, which
         * the reads, updates and deletes use.
         */
        static final String FILE_INFO = "CREATE TABLE IF NOT EXISTS "
                + FILE_INFO_TABLE
                + "("
                +
                "id" + " INTEGER" + " PRIMARY KEY AUTOINCREMENT NOT NULL, " + FileInfoColumns.FILE_ID + " TEXT,"
                + FileInfoColumns.FILE_NAME + " TEXT," + FileInfoColumns.GROUP_ID + " INTEGER,"
                + FileInfoColumns.SIZE + " INTEGER," + FileInfoColumns.CREATER_UID
                + " INTEGER," + FileInfoColumns.CREATER_USER_NAME + " TEXT," + FileInfoColumns.CREATE_TIME
                + " INTEGER," + FileInfoColumns.STATE
                + " INTEGER," + FileInfoColumns.MD5 + " TEXT," + FileInfoColumns.SHA1 + " TEXT,"
                + FileInfoColumns.FILEPATH + " TEXT,"
                + FileInfoColumns.LOCAL_CACHE_PATH + " TEXT);";

        public static final String USER_INFO_TABLE = "user";
        static final String USER = "CREATE TABLE IF NOT EXISTS " + USER_INFO_TABLE + "("
                + "id INTEGER PRIMARY KEY NOT NULL, " + "name TEXT NOT NULL);";

        public FileDbHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDb(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version 1 database lacks the filepath column, so it is added here; no other old
            // version has a step.
            switch (oldVersion) {
                case 1: {
                    Log.d("debug", "upgrade");
                    db.execSQL("alter table " + FILE_INFO_TABLE + " add " + FileInfoColumns.FILEPATH
                            + " text null ");

                }
            }

        }

        private void createDb(SQLiteDatabase db) {
            db.execSQL(FILE_INFO);
            db.execSQL(USER);
        }

    }

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile FileDb sInstance;
    private Context mContext;
    private SQLiteDatabase mDb;

    /**
     * The context is used only by the first call, which creates the instance; later calls return
     * the same object whatever context they pass.
     */
    public static FileDb getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FileDb.class) {
                if (sInstance == null) {
                    sInstance = new FileDb(context);
                }
            }
        }
        return sInstance;
    }

    private FileDb(Context context) {
        mContext = context;
        FileDbHelper dbHelper = new FileDbHelper(mContext);
        // Opening the writable database here runs onCreate or onUpgrade as needed before any
        // query.
        mDb = dbHelper.getWritableDatabase();
    }

    public void close() {
        mDb.close();
    }

    public FileInfoList getFileInfoList(long gid) {
        // The group id is concatenated into the clause as a number; results come newest first by
        // create_time.
        final String selection = FileInfoColumns.GROUP_ID + "=" + gid;

        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, selection, null, null, null,
                FileInfoColumns.CREATE_TIME + " DESC");

        FileInfoList fileInfoList = new FileInfoList();
        while (cursor.moveToNext()) {
            FileInfo info = new FileInfo();
            getFileInfoFromCursor(cursor, info);
            fileInfoList.add(info);
        }
        cursor.close();
        return fileInfoList;
    }

    public FileInfoList getUploadFileInfoList(long gid) {
        // Selects rows of this group with state 0 that were created by the user last logged in,
        // whose uid is read at call time.
        final String selection = FileInfoColumns.GROUP_ID + "=" + gid + " AND " + FileInfoColumns.STATE
                + "=0" + " AND " + FileInfoColumns.CREATER_UID + "="
                + ApplicationVariable.INSTANCE.getLastLoginUser().getOapUid();

        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, selection, null, null, null,
                null);
        FileInfoList fileInfoList = new FileInfoList();
        while (cursor.moveToNext()) {
            FileInfo info = new FileInfo();
            getFileInfoFromCursor(cursor, info);
            fileInfoList.add(info);
        }
        cursor.close();
        return fileInfoList;
    }

    /**
     * Returns the largest id in the file table, or 0 if the query yields no row.
     */
    public synchronized int getMaxKey() {
        final String[] columns = {
            "max(id)"
        };

        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, columns, null, null, null, null,
                null);
        int ret = 0;
        if (cursor.moveToNext()) {
            ret = cursor.getInt(0);
        }
        cursor.close();

        return ret;
    }

    public FileInfo getFileInfo(String fid) {
        String selection = FileInfoColumns.FILE_ID + "=?";
        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, selection,
                new String[] { String.valueOf(fid) }, null, null, null);
        return getFileInfoFromCursor(cursor);
    }

    public FileInfo getFileInfoByPath(String path) {
        String selection = FileInfoColumns.FILEPATH + "=?";
        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, selection,
                new String[] { String.valueOf(path) }, null, null, null);
        return getFileInfoFromCursor(cursor);
    }

    /**
     * Reads every row of the cursor and keeps only the last one, returning null when there are
     * none; a non-null cursor is closed here, so callers must not use it afterwards.
     */
    private FileInfo getFileInfoFromCursor(Cursor cursor) {
        FileInfo info = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                info = new FileInfo();
                getFileInfoFromCursor(cursor, info);
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Copies the current cursor row into info, looking up each column by name, so it needs a query
     * that selects all columns, including filepath, which onUpgrade adds to version 1 databases.
     */
    private void getFileInfoFromCursor(Cursor cursor, FileInfo info) {
        info.setKeyId(cursor.getInt(cursor.getColumnIndex(FileInfoColumns.ID)));
        info.setId(cursor.getString(cursor.getColumnIndex(FileInfoColumns.FILE_ID)));
        info.setName(cursor.getString(cursor.getColumnIndex(FileInfoColumns.FILE_NAME)));
        info.setGid(cursor.getLong(cursor.getColumnIndex(FileInfoColumns.GROUP_ID)));
        info.setSize(cursor.getLong(cursor.getColumnIndex(FileInfoColumns.SIZE)));
        info.setCreaterUid(cursor.getLong(cursor.getColumnIndex(FileInfoColumns.CREATER_UID)));
        info.setCreateUsername(cursor.getString(cursor
                .getColumnIndex(FileInfoColumns.CREATER_USER_NAME)));
        info.setCreateTime(cursor.getLong(cursor.getColumnIndex(FileInfoColumns.CREATE_TIME)));
        info.setState(cursor.getInt(cursor.getColumnIndex(FileInfoColumns.STATE)));
        info.setMd5(cursor.getString(cursor.getColumnIndex(FileInfoColumns.MD5)));
        info.setSha1(cursor.getString(cursor.getColumnIndex(FileInfoColumns.SHA1)));
        info.setLocalCachePath(cursor.getString(cursor
                .getColumnIndex(FileInfoColumns.LOCAL_CACHE_PATH)));
        info.setFilepath(cursor.getString(cursor.getColumnIndex(FileInfoColumns.FILEPATH)));
    }

    /**
     * Builds values for every file column except id, so inserts get a fresh key and updates leave
     * the key unchanged.
     */
    private ContentValues getValuesFromFileInfo(FileInfo fileInfo) {
        ContentValues values = new ContentValues();
        values.put(FileInfoColumns.FILE_ID, fileInfo.getId());
        values.put(FileInfoColumns.FILE_NAME, fileInfo.getName());
        values.put(FileInfoColumns.GROUP_ID, fileInfo.getGid());
        values.put(FileInfoColumns.CREATER_UID, fileInfo.getCreaterUid());
        values.put(FileInfoColumns.CREATE_TIME, fileInfo.getCreateTime());
        values.put(FileInfoColumns.CREATER_USER_NAME, fileInfo.getCreateUsername());
        values.put(FileInfoColumns.SIZE, fileInfo.getSize());
        values.put(FileInfoColumns.STATE, fileInfo.getState());
        values.put(FileInfoColumns.MD5, fileInfo.getMd5());
        values.put(FileInfoColumns.SHA1, fileInfo.getSha1());
        values.put(FileInfoColumns.LOCAL_CACHE_PATH, fileInfo.getLocalCachePath());
        values.put(FileInfoColumns.FILEPATH, fileInfo.getFilepath());

        return values;
    }

    public void addFileInfo(FileInfo fileInfo) {
        ContentValues values = getValuesFromFileInfo(fileInfo);
        mDb.insert(FileDbHelper.FILE_INFO_TABLE, null, values);

    }

    /**
     * Orders by id descending with a limit of 1, so this returns the most recently inserted row,
     * or null on an empty table.
     */
    public FileInfo getLastFileInfo() {
        String orderby = FileInfoColumns.ID + " desc";
        Cursor cursor = mDb.query(FileDbHelper.FILE_INFO_TABLE, null, null, null, null, null,
                orderby, "1");
        return getFileInfoFromCursor(cursor);
    }

    /**
     * Overwrites all data columns of the row whose id equals rowid and returns the number of rows
     * changed, 0 if none matched.
     */
    public int updateFileInfo(FileInfo fileInfo, int rowid) {
        ContentValues values = getValuesFromFileInfo(fileInfo);

        String whereClause = FileInfoColumns.ID + "=" + rowid;

        return mDb.update(FileDbHelper.FILE_INFO_TABLE, values, whereClause, null);

    }

    /**
     * Sets the local cache path on every row with this file id, since the schema does not make
     * file_id unique.
     */
    public void setLocalPath(String fid, String path) {
        ContentValues values = new ContentValues();
        values.put(FileInfoColumns.LOCAL_CACHE_PATH, path);
        String whereClause = FileInfoColumns.FILE_ID + "=?";
        mDb.update(FileDbHelper.FILE_INFO_TABLE, values, whereClause,
                new String[] { String.valueOf(fid) });
    }

    public void updateFileTime() {
    }

    /**
     * Deletes by the autoincrement id that getFileInfoFromCursor stores through setKeyId.
     */
    public void deleteFile(int keyId) {
        String whereClause = FileInfoColumns.ID + " = " + keyId;
        mDb.delete(FileDbHelper.FILE_INFO_TABLE, whereClause, null);
    }

    public void setFileInfoList(FileInfoList fileInfoList, long gid) {
        // Rows of this group whose state is not 0 are removed first, so the new list fully
        // replaces them.
        String whereClause = FileInfoColumns.GROUP_ID + "=" + gid + " and " + FileInfoColumns.STATE
                + "<>0";
        mDb.delete(FileDbHelper.FILE_INFO_TABLE, whereClause, null);
        mDb.beginTransaction();
        try {
            for (FileInfo info : fileInfoList) {
                // entries with state 0 are pending uploads and are kept as they are
                if (info.getState() != 0) {
                    final ContentValues values = getValuesFromFileInfo(info);

                    mDb.insert(FileDbHelper.FILE_INFO_TABLE, null, values);
                }
            }

            // The transaction is marked successful only if every insert ran without an exception;
            // otherwise the catch leaves it unmarked and endTransaction rolls the inserts back.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            mDb.endTransaction();
        }
    }

    public void addUser(UserInfo userInfo) {
        // A null user is ignored; since id is the primary key, an existing uid makes insert return
        // -1 without adding a row.
        if (userInfo != null) {
            final ContentValues values = new ContentValues();
            values.put(UserColumns.ID, userInfo.getUid());
            values.put(UserColumns.NAME, userInfo.getName());

            mDb.insert(FileDbHelper.USER_INFO_TABLE, null, values);
        }

    }

    public UserInfo getUser(long uid) {
        UserInfo userInfo = null;

        final String selection = UserColumns.ID + "=" + uid;

        Cursor cursor = mDb.query(FileDbHelper.USER_INFO_TABLE, null, selection, null, null, null,
                null);
        // With no matching row null is returned; otherwise the first row fills a new UserInfo.
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            userInfo = new UserInfo();
            if (cursor.moveToNext()) {
                userInfo.setUid(cursor.getLong(cursor.getColumnIndex(UserColumns.ID)));
                userInfo.setName(cursor.getString(cursor.getColumnIndex(UserColumns.NAME)));
            }
            cursor.close();
        }

        return userInfo;
    }
}
