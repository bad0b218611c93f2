/*
 * Manages the per-user contact SQLite database: it can seed the database file from a template in
 * the app assets, and otherwise defines the whole schema of tables and indexes and migrates older
 * versions. The expected order is createDataBase first, which uses checkDataBase to probe for a
 * usable file and copyDataBase to copy the template. Only then should getWritableDatabase or
 * getReadableDatabase be called, which let SQLiteOpenHelper run onCreate or onUpgrade. The file
 * location is the fixed databases path plus the static DB_NAME that the constructors set.
 */
package com.nd.android.u.contact.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.db.SqlStringHelper;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.db.table.MessageInfoTable;
import com.nd.android.u.contact.db.table.PassportPhotoTable;
import com.nd.android.u.contact.db.table.SmsQueryDetailTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("SdCardPath")
public class ContactDBHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper; files stored with an older version go through
	 * onUpgrade, whose switch handles old versions 1 and 2.
	 */
	private static final int DB_VERSION = 3;
	/**
	 * Static, so it holds the name from the most recent constructor call and is shared by every
	 * instance; checkDataBase and copyDataBase build the file path from it.
	 */
	public static String DB_NAME;
	/**
	 * Template asset name for this package, looked up once when the class loads; it is null when
	 * ContactDaoFactory has no entry for the package, and then nothing is copied.
	 */
	private static String ASSETS_NAME = ContactDaoFactory.getModleDBName(ApplicationVariable.INSTANCE.applicationContext.getPackageName());
	private String DB_PATH = "/data/data/" + ApplicationVariable.INSTANCE.applicationContext.getPackageName() + "/databases/";

	/**
	 * Assigned only by checkDataBase, which closes it right after opening, so it is either null or
	 * a closed handle.
	 */
	public SQLiteDatabase myDataBase = null;
	private final Context mContext;

	/**
	 * The other constructors all end here; storing the name in DB_NAME makes the asset copy write
	 * to the same file SQLiteOpenHelper later opens.
	 */
	public ContactDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);

		this.mContext = context;
		DB_NAME = name;
	}
	
	public ContactDBHelper(Context context, String dbName, int version) {
		this(context, dbName, null, version);
	}
	
	public ContactDBHelper(Context context, String dbName) {
		this(context, dbName, DB_VERSION);
	}
	
	/**
	 * Reuses whatever name the last constructor call left in DB_NAME.
	 */
	public ContactDBHelper(Context context) {
		this(context, DB_NAME, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table uu_userInfoandunit (_id integer primary key autoincrement, uid BIGINT not null ,username text ,type integer, workid text, studentid text, duty text, mobilephone text, email text, unitid integer, unitname text,unitshortname text,unitcode text,unittype integer, deporcassid integer, isadmin integer, uap_uid integer ,nickname text ,joindate text ,telephone text ,signature text ,updatetime BIGINT ,friend_updatetime BIGINT ,isactive integer ,sysavatar integer ,gender text ,birthday text ,blood text ,site text ,description text ,fax text ,addr text ,postcode text ,isgetextinfo integer ,isgetall integer ,receivegroupmsg integer ,unit_updatetime BIGINT ,level integer, isleaf integer, parentId integer, usercount integer, seq integer)");
		db.execSQL("create table uu_friendgroup (_id integer, fgid integer not null ,name text , constraint pk_t3 primary key (fgid))");
		db.execSQL("create table uu_group (_id integer , gid integer not null ,groupname text, imageUrl text, introduction text, avatar integer, updatetime text, joinerm integer, type integer, creatorid integer, notice text ,falg integer,  constraint pk_t3 primary key (gid))");
		db.execSQL("create table uu_grouprelation (_id integer, fid integer not null ,gid integer not null ,updatetime integer ,nickname text ,grade integer ,sex integer , constraint pk_t3 primary key (fid,gid))");
		db.execSQL("create table uu_depart (_id integer , deptid integer  ,unitid integer  ,parentid integer ,deptname text, shortname text, manager_uid integer, manager_username text, seq integer, allow_group integer, usercount  integer, nodeusercount integer, gid integer, updatetime text , constraint pk_t3 primary key (deptid,unitid))");
		db.execSQL("create table uu_user (_id integer, fid integer  ,unitid integer  ,uap_uid integer , username text, nickname text, signature text, updatetime text, joindate text, gender integer, telephone text, mobilehone text, email text, note text, depts text, workid text, type integer, duty text, isactive integer, sysavatar integer, unitname text, birthday text, site text, description text, fax text, studentid text, addr text, usercount integer, postcode text , spell1 text , spell2 text , contact_open integer, province text , city text ,  constraint pk_t3 primary key (fid))");
		db.execSQL("create table uu_friendrelation (_id integer, fgid integer ,note text ,fid integer,  constraint pk_t3 primary key (fid,fgid))");
		db.execSQL("create table uu_class (_id integer, classid integer  ,classname text ,shortname text ,gradeid integer ,typeid integer ,unitid integer, gid integer ,gid1 integer ,usercount integer, manager1 integer, manager2 integer, updatetime integer ,updatetime2 integer , constraint pk_t3 primary key (classid))");
		db.execSQL("create table uu_classrelation (_id integer , classid integer ,type integer ,studentid text,student_name text,courseid integer ,course_name text ,fid integer , constraint pk_t3 primary key (fid, classid,studentid,type ,courseid ))");
		db.execSQL("create table uu_header (_id integer  , uid long primary key,url text, updatetime long, showupdatetime long )");
		db.execSQL("create table uu_unitrelation (_id integer , unitid integer ,deptid integer ,updatetime integer ,fid integer , constraint pk_t3 primary key (fid,deptid,unitid))");
		db.execSQL("create table uu_app (_id integer , appid integer ,code text ,name text ,menutype text ,url text ,bussurl text ,packet_name text ,product_code text ,target text ,display integer ,ver integer ,vername text ,downurl text ,md5 text ,notes text ,updatetime integer , constraint pk_t3 primary key (appid ,code ))");
		db.execSQL("create table uu_app_type (typecode text ,typename text )");
		db.execSQL("create table uu_appupdatetime (appid integer ,code text ,updatetime integer , constraint pk_t3 primary key (appid ,code ))");
		// 新建个人特长表
		db.execSQL("create table uu_ability (_id integer primary key autoincrement, uid  BIGINT not null ,tigid integer,tagname text )");
		// 新建生日提醒表
		db.execSQL("create table uu_birthdaymind (fid integer not null ,usertype integer, username text, workid text, birthday text, mind integer default 0,primary key(fid))");
		db.execSQL("create table uu_birthdaymindhistory (_id integer primary key autoincrement, fid integer not null ,usertype integer, username text, workid text, birthday text, description text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS uu_blacklist (myoapid INTEGER NOT NULL, uid INTEGER NOT NULL, PRIMARY KEY (myoapid , uid))");
		db.execSQL("create table uu_jmclass (_id integer, classid integer  ,classname text ,shortname text ,gid integer ,usercount integer, manager1 integer, manager2 integer, orgver integer , classver integer,  constraint pk_t3 primary key (classid))");
		db.execSQL("create table uu_jmclassrelation (_id integer , classid integer ,userver integer ,fid integer , constraint pk_t3 primary key (fid, classid  ))");
		db.execSQL("create table uu_version (_id integer primary key autoincrement, orgver integer,classver integer, userver integer )");
		
		db.execSQL("CREATE INDEX uu_grouprelation_INDEX1 ON uu_grouprelation(gid)");
		db.execSQL("CREATE INDEX uu_depart_INDEX1 ON uu_depart(unitid,deptid)");
		db.execSQL("CREATE INDEX uu_user_INDEX1 ON uu_user(fid,unitid)");
		db.execSQL("CREATE INDEX uu_user_INDEX2 ON uu_user(fid,username)");
		db.execSQL("CREATE INDEX uu_friendrelation_INDEX1 ON uu_friendrelation(fid,fgid)");
		db.execSQL("CREATE INDEX uu_classrelation_INDEX1 ON uu_classrelation(fid,classid)");
		db.execSQL("CREATE INDEX uu_header_INDEX1 ON uu_header(uid)");
		db.execSQL("CREATE INDEX uu_unitrelation_INDEX1 ON uu_unitrelation(fid,unitid)");
		db.execSQL("CREATE INDEX uu_appupdatetime_INDEX1 ON uu_appupdatetime(code)");
		db.execSQL("CREATE INDEX uu_unitrelation_INDEX2 ON uu_unitrelation(deptid,unitid)");
		db.execSQL("CREATE INDEX uu_classrelation_INDEX2 ON uu_classrelation(type,classid)");
		
		//护照照片表
		db.execSQL(PassportPhotoTable.CREATE_TABLE.toString());
		// The message and SMS query detail tables take their statements from their table classes,
		// and onUpgrade recreates the SMS table with the same statement.
		db.execSQL(MessageInfoTable.CREATE_TABLE);
		db.execSQL(SmsQueryDetailTable.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A stored version of 0 or below takes the else branch, which drops the tables listed in
		// dropAllTables and rebuilds the schema through onCreate.
		if(oldVersion>0){
		    switch(oldVersion)
		    {
		    // This case has no break, so an upgrade from version 1 also runs the case 2 step. For
		    // example, going from 1 to 3 adds uid to uu_ability if it is missing and then
		    // recreates the SMS query detail table, while going from 2 to 3 does only the second
		    // step.
		    case 1:
		        // The column check keeps this step from failing when uu_ability already has uid.
		        if(!SqlStringHelper.isExistColumn(db, "uu_ability", "uid")){
		            
                    String sql = SqlStringHelper.getAlterColumnString("uu_ability", "uid", "LONG");
                    db.execSQL(sql);
                    
                }
		    case 2:
		        // Both tables are dropped and only the SMS table is recreated, empty, so its
		        // earlier rows are lost.
		        db.execSQL("DROP TABLE IF EXISTS uu_visitor");
		        db.execSQL("DROP TABLE IF EXISTS uu_smsquerydetail");
		        db.execSQL(SmsQueryDetailTable.CREATE_TABLE);
		    }
		}else{
			dropAllTables(db);
			onCreate(db);
		}
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/*
	 * 初始化数据库
	 */
	public void createDataBase() throws IOException {
		// A file that opens read-only is left alone; a missing file, or one that fails to open, is
		// replaced by the template when a template name is set.
		boolean dbExist = checkDataBase();

		if (!dbExist) {
			try {
				if (!TextUtils.isEmpty(ASSETS_NAME)){//不空说明有模板db 需要复制
					// Only after a successful copy is a preference flag set to true, keyed by the
					// current user id plus "-isContactDBInit".
					copyDataBase();
					// 表示Assets的DB已经初始化到数据库中
                    SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).saveBooleanKey(ApplicationVariable.INSTANCE.getOapUid() + "-isContactDBInit", true);
				}
			} catch (IOException e) {
				// The IOException becomes an Error carrying a localized message, so callers that
				// catch IOException, such as the NDDatabase constructor, do not catch a failed
				// copy.
				throw new Error(mContext.getResources().getString(R.string.copy_db_fail));

			}
		}
	}

	public SQLiteDatabase getSQLiteDatabase() {
		// Returns the handle left by checkDataBase: null if no file was found or it could not be
		// opened, otherwise a database that is already closed.
		return myDataBase;
	}
	
	public boolean checkDataBase() {		
		// Probes the file by opening it read-only and returns true only if the file exists and
		// SQLite opened it. A failed open is printed and reported as false.
		boolean rt = true;
		String myPath = DB_PATH + DB_NAME;
		try {
			File dbf = new File(DB_PATH + DB_NAME);
			if (dbf.exists()) {
				myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// The probe connection is closed at once, before SQLiteOpenHelper opens its own.
		if (myDataBase != null) myDataBase.close();
		rt = (myDataBase == null ? false : true);
		
		return rt;
	}

	private void copyDataBase() throws IOException { 
		// Copies the asset to DB_PATH plus DB_NAME in 1024-byte chunks, replacing any file there.
		// If the databases directory does not exist yet, FileOutputStream throws
		// FileNotFoundException, which is an IOException.
		InputStream myInput = mContext.getAssets().open(ASSETS_NAME);

		// Path to the target db
		String outFileName = DB_PATH + DB_NAME;

		// Open the target db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	private void dropAllTables(SQLiteDatabase db) {
		// Drops each listed table if present; only the else branch of onUpgrade calls it, just
		// before onCreate.
		db.execSQL("DROP TABLE IF EXISTS uu_userInfoandunit");
		db.execSQL("DROP TABLE IF EXISTS uu_friendgroup");
		db.execSQL("DROP TABLE IF EXISTS uu_group");
		db.execSQL("DROP TABLE IF EXISTS uu_grouprelation");
		db.execSQL("DROP TABLE IF EXISTS uu_userInfoandunit");
		db.execSQL("DROP TABLE IF EXISTS uu_depart");
		db.execSQL("DROP TABLE IF EXISTS uu_user");
		db.execSQL("DROP TABLE IF EXISTS uu_friendrelation");
		db.execSQL("DROP TABLE IF EXISTS uu_class");
		db.execSQL("DROP TABLE IF EXISTS uu_classrelation");
		db.execSQL("DROP TABLE IF EXISTS uu_header");
		db.execSQL("DROP TABLE IF EXISTS uu_unitrelation");
		db.execSQL("DROP TABLE IF EXISTS uu_app");
		db.execSQL("DROP TABLE IF EXISTS uu_app_type");
		db.execSQL("DROP TABLE IF EXISTS uu_appupdatetime");
		db.execSQL("DROP TABLE IF EXISTS uu_smsquerydetail");
		db.execSQL("DROP TABLE IF EXISTS uu_ability");
		db.execSQL("DROP TABLE IF EXISTS uu_visitor");
		db.execSQL("DROP TABLE IF EXISTS uu_blacklist");
	}
	
	private boolean hasModleDB() {
		// Tests for a file named after the asset template in the databases directory, not for the
		// user's database file.
		boolean rt = false;
		String modlePath = DB_PATH + ContactDBHelper.ASSETS_NAME;
		File file = new File(modlePath);
		if (file.exists()) {
			rt  = true;			
		}
		return rt;
	}
}
