/*
 * Keeps contact rows in the uu_user SQLite table and answers the lookups and searches declared by
 * OapUserDao. Single-row writes and fid lookups go through the shared sqliteTemplate, built on the
 * writable database. Batch inserts, per-fid deletes and most reads call NDDatabase directly. Two
 * converters decide which columns a write touches: userAllToValues for full rows and
 * friendToValues for the friend subset. UserMapper turns a full row back into an OapUser. The
 * search methods build SQL text themselves, escaping key text with '/' and doubling quotes, and
 * some join the unit, friend and class relation tables chosen by Configuration.PRODUCT.
 */
package com.nd.android.u.contact.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

public  class OapUserDaoImpl implements OapUserDao {
	
	private static final String TAG = "OapUserDaoImpl";
	/**
	 * Bound once, when the DAO is built, to the writable database; insertUser, insertFriend,
	 * updateUser, findOapUser, searchUserByKeyExceptSelf, deleteUnitRelation and deleteUser(int)
	 * all go through it.
	 */
	private SqliteTemplate      sqliteTemplate = new SqliteTemplate(NDDatabase.getInstance().getDb(true));

	/**
	 * Upserts by fid. An existing row gets all columns overwritten and the method returns -1. A
	 * new row is inserted and the id reported by sqliteTemplate.insert is returned. A caller can
	 * therefore treat -1 as "updated, not created".
	 */
	@Override
	public long insertUser(OapUser user) {
		long id=-1;
		if(isExists(user.getFid())){
			updateUser(user);
		}else{
			Query query = new Query();
			query.into("uu_user").values(userAllToValues(user));
			id = sqliteTemplate.insert(query);
		}
		return id;
	}
	/**
	 * Selects only _ID on the readable database, since just the presence of a row matters. A null
	 * cursor counts as "not found". The cursor is closed before returning so repeated upsert
	 * checks do not leak it.
	 */
	@Override
	public boolean isExists(long fid) {
		Query query = new Query(NDDatabase.getInstance().getDb(false));
        query.from("uu_user", new String[]{
                BaseColumns._ID
        });
        query.where("fid = ?",fid);
        Cursor cursor = query.select();
        boolean isExists;
        if (cursor != null && cursor.getCount() > 0) {
            isExists = true;
        } else isExists = false;
        if (cursor != null) {
            cursor.close();
        }
        return isExists;
	}

	@Override
	public void updateUser(OapUser user) {
		updateUser(user, userAllToValues(user));
	}
	
	/**
	 * Applies the given values to every row whose fid matches. It reports true when
	 * sqliteTemplate.upload returns a count above zero. The public update methods drop this
	 * result.
	 */
	private boolean updateUser(OapUser user, ContentValues values) {
		Query query = new Query();
		query.setTable("uu_user");
		query.where("fid = ?", user.getFid()).values(values);
		long s_id = sqliteTemplate.upload(query);
		return s_id > 0;
	}

	/**
	 * Updates only the friend columns from friendToValues, so unit, department and contact details
	 * already stored for this fid stay as they are.
	 */
	@Override
	public void updateFriend(OapUser user) {
		updateUser(user, friendToValues(user));
	}

	/**
	 * Writes the whole list inside one transaction with SQLiteDatabase.replace, so rows are not
	 * checked first as insertUser does. A list of null or zero size returns 0 without opening a
	 * transaction. The return value is always the list size, not a count of rows actually written.
	 */
	@Override
	public int insertUser(List<OapUser> list) {
		if (list == null || list.size()==0 ) {
			return 0;
		}
		SQLiteDatabase database = NDDatabase.getInstance().getDb(true);
		database.beginTransaction();
		try {
			for (OapUser user : list) {
				String tablename = "uu_user";
				ContentValues values = userAllToValues(user);
				database.replace(tablename, null, values);
			}
			// Only reached when no exception escaped the loop. If it is skipped, endTransaction in
			// the finally block rolls back every row replaced so far.
			database.setTransactionSuccessful();
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return list.size();
	}

	/**
	 * Same upsert as insertUser(OapUser), but limited to friend columns. A newly created row gets
	 * only those columns, and its other columns take the table defaults.
	 */
	@Override
	public long insertFriend(OapUser user) {
		long id = -1;
		if (isExists(user.getFid())) {
			updateFriend(user);
		} else {
			Query query = new Query();
			query.into("uu_user").values(friendToValues(user));
			id = sqliteTemplate.insert(query);
		}

		return id;
	}

	/**
	 * A null projection selects every column, which UserMapper needs because it looks up all 32
	 * user columns by name.
	 */
	@Override
	public OapUser findOapUser(long fid) {
	    Query query = new Query();
	    query.from("uu_user", null).where("fid = ?", fid);
	    return sqliteTemplate.queryForObject(query, new UserMapper());
	}
	/**
	 * Pages through contacts matching key. The key is matched in username, note, spell1 and
	 * spell2, plus an exact fid match when it is numeric. An empty key after trimming adds no
	 * where clause, so every user is returned.
	 */
	@Override
	public 	List<SearchContract> searchContracByKey(int groupindex,int childindex,String key){
		key=key.trim();
		List<SearchContract> listucontacts = new ArrayList<SearchContract>();
		// Builds the SQLite "offset,count" limit text. For example, groupindex 2 and childindex 20
		// give "40,20", which skips 40 rows and returns the next 20.
		String limitpar = new StringBuilder().append(groupindex * childindex).append(",").append(childindex).toString();
		StringBuffer strbuf = new StringBuffer();
		// The left joins produce one row per relation. group_concat, together with the group by
		// fid further down, folds them into a single row per user, with department and class ids
		// as comma-joined strings.
		strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,uu_user.signature as signature,uu_friendrelation.fgid as fgid,group_concat(uu_unitrelation.deptid) as deptid");
		// Only the PRODUCT_5IUP and PRODUCT_91XY configurations add a classid column, each from
		// its own class relation table. Other configurations select no classid column.
		if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_5IUP){
			strbuf.append(",group_concat(uu_classrelation.classid) as classid from uu_user");
			strbuf.append(" left join uu_classrelation on (uu_user.fid=uu_classrelation.fid)");
		}else if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_91XY){
			strbuf.append(",group_concat(uu_jmclassrelation.classid) as classid from uu_user");
			strbuf.append(" left join uu_jmclassrelation on (uu_user.fid=uu_jmclassrelation.fid)");
		}else{
			strbuf.append(" from uu_user");
		}
		strbuf.append(" left join uu_friendrelation on (uu_user.fid = uu_friendrelation.fid)");
		strbuf.append(" left join uu_unitrelation on (uu_user.fid=uu_unitrelation.fid)");
		// Escapes LIKE wildcards with '/', matching the escape '/' clauses below. '/' is doubled
		// first so the escapes added next are not doubled again. For example, "a_%" becomes
		// "a/_/%". Quotes are doubled because the key sits inside a quoted SQL literal.
		if (!"".equals(key)) {
			if(key.contains("/")){
				key = key.replaceAll("/", "//");
			}
			if(key.contains("%")){
				key = key.replaceAll("%", "/%");
			}
			if(key.contains("_")){
				key = key.replaceAll("_", "/_");
			}
			if(key.contains("'")){
				key = key.replaceAll("'", "''");
			}
			strbuf.append(" where ( uu_user.username like'%" + key + "%' escape '/'");
			// A numeric key also matches a fid exactly. If parseInt still rejects it, for example
			// a digit string beyond int range, the fid test is simply left out.
			if(CommUtil.isNumeric(key)){
				try {
					int fid = Integer.parseInt(key);
					strbuf.append(" or uu_user.fid = "+ fid);
				} catch (NumberFormatException e) {					
					e.printStackTrace();
				}
			}
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/' )");
		}
		strbuf.append(" group by uu_user.fid ");
		// Sorts by the length of spell2 first, then by spell1. A null or empty spell1 makes the
		// CASE fall through to 'zzzzzz', which places those rows behind spell1 values that sort
		// lower.
		strbuf.append("  order by length(uu_user.spell2),(CASE WHEN length(uu_user.spell1)> 0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		
		// A childindex of -1 turns paging off and returns every match.
		if (-1 != childindex) {
			strbuf.append(" limit " + limitpar);
		}		
		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(strbuf.toString(), null);	  
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchContract bean = new SearchContract();
				bean.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
				bean.setUapuid(cursor.getLong(cursor.getColumnIndex("uapuid")));
				bean.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				bean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				// fgid is null when the user has no friend relation row, because the join is a
				// left join. In that case setFgid is not called.
				String fgid=cursor.getString(cursor.getColumnIndex("fgid"));
				if(fgid!=null){
					// 分组0按分组1处理
					if ("0".equals(fgid)) {
						fgid="1";
					}
					bean.setFgid(CommUtil.parseInt(fgid));
				}						
				// deptid and classid hold comma-joined id lists, or null when there are no
				// relation rows.
				bean.setDeptid(cursor.getString(cursor.getColumnIndex("deptid")));
				bean.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                bean.setNote(cursor.getString(cursor.getColumnIndex("note"))); 
				
				listucontacts.add(bean);				
				cursor.moveToNext();				
			}
		}
		if(cursor != null){
			cursor.close();		
		}
		return listucontacts;
	}
	/**
	 * Counts distinct users that pass the same key filter as searchContracByKey. The relation
	 * joins are left out because they do not change which fids match. It gives the total needed to
	 * page through that search.
	 */
	@Override
  public 	int getSearchContracByKeySize(String key){
  	int groupsize=0;
  	key=key.trim();

		StringBuffer strbuf = new StringBuffer();
		strbuf.append("select count(*) from( select uu_user.fid from uu_user");
		if (!"".equals(key)) {
			if(key.contains("/")){
				key = key.replaceAll("/", "//");
			}
			if(key.contains("%")){
				key = key.replaceAll("%", "/%");
			}
			if(key.contains("_")){
				key = key.replaceAll("_", "/_");
			}
			if(key.contains("'")){
				key = key.replaceAll("'", "''");
			}
			strbuf.append(" where ( uu_user.username like'%" + key + "%' escape '/'");
			if(CommUtil.isNumeric(key)){
				try {
					int fid = Integer.parseInt(key);
					strbuf.append(" or uu_user.fid = "+ fid);
				} catch (NumberFormatException e) {					
					e.printStackTrace();
				}
			}
			strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
			strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
		}
		// The inner query yields one row per fid, so the outer count(*) is the number of distinct
		// matching users. It returns 0 when the cursor is null or empty.
		strbuf.append(" group by uu_user.fid )");
		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(strbuf.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				groupsize =cursor.getInt(0);
				cursor.close(); 
			}else{
				if (cursor != null) {
					cursor.close();
				}
			}
		}else{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groupsize;
  }
	@Override
	public int getsearchContractSize(){
		int count=0;
		String querySql ="select count(*) from ( select uu_user.fid from uu_user group by uu_user.fid )";		
		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(querySql,null);
		if(cursor!=null && cursor.getCount()>0){
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
				cursor.close();
				}else{
					if(cursor!=null)
					{cursor.close();}
				}
		}else{
				if(cursor!=null)
				{cursor.close();}
		}		
		return count;
	}
	 /**
	 * 根据关键字查询单位内用户的fid
	 */
	@Override
	public ArrayList<Long> searchUserIdByKey(long uid, int unitid,String key) {
		// The key is trimmed and run through sqliteEscape before being placed in the LIKE
		// patterns. Besides names and spellings, workid is also matched here.
		key = sqliteEscape(key .trim()); 
		StringBuffer sqlStr = new StringBuffer();
		// In the PRODUCT_91XY configuration, candidate fids come from both the class relation and
		// the unit relation tables. UNION ALL keeps duplicates, and select distinct removes a user
		// listed in both. Candidates are then narrowed to the given unitid and the key.
		if(Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY){
    	sqlStr.append("select distinct u.fid from (SELECT jmc.fid FROM uu_jmclassrelation jmc UNION ALL "
  		             +" SELECT r.fid  FROM uu_unitrelation r) as t1, ");
    	sqlStr.append(" uu_user as u where u.fid=t1.fid and u.unitid = "+ unitid); 
    	sqlStr.append( " and (u.username like '%"+key+"%' or u.spell1 like '%"+key+"%' or u.spell2 like '%"+key+"%' or u.workid like '%"+key+"%')");
		}else{
		// Other configurations match directly against uu_user rows of the unit, without any
		// relation table.
		sqlStr.append(" select uu_user.fid from uu_user where unitid = "+unitid); 		
 		sqlStr.append( " and (username like '%"+key+"%' ");
 		sqlStr.append(" or spell1 like '%"+key+"%'");
 		sqlStr.append(" or spell2 like '%"+key+"%'");
 		sqlStr.append(" or workid like '%"+key+"%')");
		}
		
 		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
 		ArrayList<Long>  list = new ArrayList<Long>();
 		if(cursor!=null && cursor.getCount()>0){
 			cursor.moveToFirst();
 			while (!cursor.isAfterLast()) {
 				list.add(cursor.getLong(0));
 				cursor.moveToNext();
 			}
 		}
 		if(cursor != null){
 			cursor.close();
    }
		
		return list;
	}
	 
	 
	 
	 /**
	  * Returns null for null input. It uses literal String.replace, so no regex is involved. '/'
	  * is doubled first so the '/' added by later replacements is kept single. Quotes are doubled,
	  * and [ ] % & _ ( ) each get a '/' in front. For example, "a_(b)" becomes "a/_/(b/)".
	  */
	 private String sqliteEscape(String keyWord){  		
  		if (keyWord == null) {
			return null;
		}
		 keyWord = keyWord.replace("/", "//"); 
		 keyWord = keyWord.replace("'", "''"); 
		 keyWord = keyWord.replace("[", "/["); 
		 keyWord = keyWord.replace("]", "/]"); 
		 keyWord = keyWord.replace("%", "/%"); 
		 keyWord = keyWord.replace("&", "/&");
		 keyWord = keyWord.replace("_", "/_"); 
		 keyWord = keyWord.replace("(", "/("); 
		 keyWord = keyWord.replace(")", "/)"); 
		
		
		return keyWord;
  	
  } 
	 /* (non Javadoc)
	 * @Description: 返回搜索除userid外的满足条件的联系人
	 * @see com.nd.android.u.contact.dao.OapUserDao#searchUserByKeyExceptSelf(long, int, java.lang.String)
	 */
	    @Override
	    public List<OapUser> searchUserByKeyExceptSelf(long ouefid,int unitid, String key) {
	            // Only quotes are doubled here, so % and _ in the key still act as LIKE wildcards.
	            key=key.trim().replace("'", "''");

	        Query query = new Query();
	        // Limits results to the unit, drops the row whose fid equals ouefid, and matches the
	        // key in username, spell1, spell2 or workid.
	        query.from("uu_user",null).where("unitid = ?",unitid)
	                                  .where("fid  !=   ?",ouefid)
	                                  .where("(username like '%"+key+"%'  or spell1 like '%"+key+"%' or spell2 like '%"+key+"%' or workid like '%"+key+"%')");

	        return sqliteTemplate.queryForList(query, new UserMapper());
	        
	     }

	    //将该单位联系人的单位信息重置为-1
	    @Override
	    public void deleteUnitRelation(int unitid) {

	        Query query = new Query();
	        // No rows are deleted here. Every user of the unit keeps its row, but unitid and depts
	        // are set to '-1'. The unit id is turned into text for the %s slot.
	        String unitSql = String.format("UPDATE uu_user SET unitid = '-1',depts= '-1' WHERE unitid= %s",unitid + "");

	        query.from("uu_userInfoandunit", null);
	        // The UPDATE text is handed to queryForCursor together with the query, whose table is
	        // set just above.
	        sqliteTemplate.queryForCursor(query,unitSql);
	    }
		@Override
		public ArrayList<Long> searchUserByDeptids(int unitid,String deptids, int gender) {
			StringBuffer sqlStr = new StringBuffer();

			// The left join to uu_user is there so the optional gender filter can test
			// uu_user.gender.
			sqlStr.append("select uu_unitrelation.fid from uu_unitrelation left join uu_user on(uu_unitrelation.fid = uu_user.fid) ");
			
			List<String> deptArgs = new ArrayList<String>();
			StringBuilder placeholders = new StringBuilder();
			// Turns the comma list into bound parameters and skips blank pieces. For example, " 3,
			// ,5" gives placeholders "?,?" and args ["3","5"]. A null or all-blank list leaves an
			// empty IN list, which SQLite accepts and which matches no row.
			if (deptids != null) {
				for (String part : deptids.split(",")) {
					String deptid = part.trim();
					if (deptid.length() == 0) {
						continue;
					}
					if (placeholders.length() > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					deptArgs.add(deptid);
				}
			}
			sqlStr.append(" where uu_unitrelation.deptid in( "+placeholders+") ");		
			sqlStr.append(" and uu_unitrelation.unitid = '"+unitid+"'");
			// A gender of 0 means no gender filter.
			if( gender != 0){
				sqlStr.append(" and uu_user.gender = '"+gender+"'");
			}
			// random() ordering returns the same set of fids in a new order on each call.
			sqlStr.append(" order by random() ");

	 		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), deptArgs.toArray(new String[deptArgs.size()]));
	 		ArrayList<Long>  list = new ArrayList<Long>();
	 		if(cursor!=null && cursor.getCount()>0){
	 			cursor.moveToFirst();
	 			while (!cursor.isAfterLast()) {
	 				list.add(cursor.getLong(0));
	 				cursor.moveToNext();
	 			}
	 		}
	 		if(cursor != null){
	 			cursor.close();
	         }
	         return list;
		}
		@Override
		public ArrayList<Long> searchUserByUnitid(int unitid, int gender) {
			StringBuffer sqlStr = new StringBuffer();
			// In the PRODUCT_91XY configuration, candidates are all fids found in the class or
			// unit relation tables, and this branch does not narrow them by unitid. Both branches
			// leave out the current user's uid.
			if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {		
				sqlStr.append(" select distinct t1.fid from (SELECT jmc.fid FROM uu_jmclassrelation jmc UNION ALL ");
				sqlStr.append(" SELECT r.fid  FROM uu_unitrelation r) as t1, uu_user as u where t1.fid=u.fid ");
				sqlStr.append(" and u.fid != "+ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				if(gender != 0){
					sqlStr.append(" and u.gender = '"+gender+"'");
				}
				sqlStr.append(" order by random() ");
			} else {
				sqlStr.append(" select uu_user.fid from uu_user where uu_user.unitid = "+unitid); 
				sqlStr.append(" and uu_user.fid != " + ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				if(gender != 0){
					sqlStr.append(" and uu_user.gender = '"+gender+"'");
				}
				sqlStr.append(" order by random() ");
			}
			Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
			ArrayList<Long>  list = new ArrayList<Long>();
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(cursor.getLong(0));
					cursor.moveToNext();
				}
			}
			if(cursor != null){
				cursor.close();
			}
			return list;
			
		}
		/**
		 * notes:把联系人中所有属于该单位的联系人删除
		 */
	    @Override
	    public boolean deleteUser(int groupId) {
	    	// Deletes every user whose unitid equals groupId. It returns whatever
	    	// sqliteTemplate.delete reports.
	    	Query query = new Query();
	    	query.from("uu_user").where("unitid="+groupId);
	        return sqliteTemplate.delete(query);
	    }
	    
	    /*
	    (non Javadoc)
		 * @Description: 返回搜索除某些好友外的满足条件的联系人
		 */
		@Override
	 	public List<SearchContract> searchFilterContracByKey(int groupindex,int childindex,String key,ArrayList<Long> filterfids){
			 // Works like searchContracByKey but without friend data, and it leaves out every fid
			 // in filterfids. The limit is always applied here, with no -1 case.
			 key=key.trim();
			 List<SearchContract> listucontacts = new ArrayList<SearchContract>();
			 String limitpar = new StringBuilder().append(groupindex * childindex).append(",").append(childindex).toString();
			 StringBuffer strbuf = new StringBuffer();
			 strbuf.append("select uu_user.fid as fid,uu_user.uap_uid as uapuid,uu_user.sysavatar as sysavatar,uu_user.note as note,uu_user.username as username,group_concat(uu_unitrelation.deptid) as deptid");
			 if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_5IUP){
					strbuf.append(",group_concat(uu_classrelation.classid) as classid from uu_user");
					strbuf.append(" left join uu_classrelation on (uu_user.fid=uu_classrelation.fid)");
			}else if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_91XY){
					strbuf.append(",group_concat(uu_jmclassrelation.classid) as classid from uu_user");
					strbuf.append(" left join uu_jmclassrelation on (uu_user.fid=uu_jmclassrelation.fid)");
			}else{
					strbuf.append(" from uu_user");
			}
			 strbuf.append(" left join uu_unitrelation on (uu_user.fid=uu_unitrelation.fid)");
			 // " where" is always written, so each branch below must supply a complete condition.
			 // For example, filterfids [5,7] with an empty key yields "where uu_user.fid not in
			 // (5,7) and  1=1".
			 strbuf.append(" where");
			 if(filterfids!=null){
				 int len=filterfids.size();
				 if(len>0){
					 // Writes the fids separated by commas, closes the list after the last one,
					 // then adds " and " so the key condition or "1=1" can follow.
					 strbuf.append(" uu_user.fid not in (");
					 for(int i=0;i<len;i++){
						 strbuf.append(filterfids.get(i));
						 if(i==(len-1)){
							 strbuf.append(")");
						 }else{
							 strbuf.append(",");
						 }						 
					 }
					 strbuf.append(" and ");					 
				 }
			 }
			 if (!"".equals(key)) {
		            if (key.contains("/")) {
		                key = key.replaceAll("/", "//");
		            }
		            if (key.contains("%")) {
		                key = key.replaceAll("%", "/%");
		            }
		            if (key.contains("_")) {
		                key = key.replaceAll("_", "/_");
		            }
	                if (key.contains("'")) {
		                key = key.replaceAll("'", "''");
		            }
		            strbuf.append(" ( uu_user.username like'%" + key + "%' escape '/'");
		            if (CommUtil.isNumeric(key)) {
		                try {
		                    int fid = Integer.parseInt(key);
		                    strbuf.append(" or uu_user.fid = "+ fid);
		                } catch (NumberFormatException e) {
		                    e.printStackTrace();
		                }
		            }
		            strbuf.append(" or  uu_user.note like'%" + key + "%' escape '/'");
		            strbuf.append(" or  uu_user.spell1 like'%" + key + "%' escape '/'");
		            strbuf.append(" or  uu_user.spell2 like'%" + key + "%' escape '/' )");
		            
		        } else {
		            strbuf.append(" 1=1");
		        }
			 strbuf.append(" group by uu_user.fid ");
			 strbuf.append("  order by  length(uu_user.spell2),(CASE WHEN length(uu_user.spell1)> 0  THEN uu_user.spell1 ELSE 'zzzzzz' END) ");
		     strbuf.append(" limit " + limitpar);
		     Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(strbuf.toString(), null);
		     
		     // Only fid, uapuid, sysavatar, username and note are copied into each SearchContract.
		     if (cursor != null && cursor.getCount() > 0) {
		         cursor.moveToFirst();
		         while (!cursor.isAfterLast()) {
		             SearchContract bean = new SearchContract();
		             bean.setFid(cursor.getLong(cursor.getColumnIndex("fid")));
		             bean.setUapuid(cursor.getLong(cursor.getColumnIndex("uapuid")));
		             bean.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
		             bean.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		             bean.setNote(cursor.getString(cursor.getColumnIndex("note")));
		             listucontacts.add(bean);
		             cursor.moveToNext();
		         }
		     }
		     if(cursor != null){
		         cursor.close();
		     }
	         return listucontacts;
	    }
		
		@Override
		public  ArrayList<String>  getHundredUserNameByGender(int gender){
			StringBuffer sqlStr = new StringBuffer();
			sqlStr.append("select username from uu_user");
			if(gender != 0){
				sqlStr.append(" where gender = '"+gender+"'");
			}
			sqlStr.append(" order by random() limit 200");  //选择200条数据
			Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
			ArrayList<String>  list = new ArrayList<String>();
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			if(cursor != null){
				cursor.close();
			}
			
			return list;
					
		}
	
	/**
	 * func:联系人转成ContentValues。(好友表的列)
	 * 
	 * @return ContentValues
	 */
	private ContentValues friendToValues(OapUser user) {

		// Writes only identity, display and spelling columns plus isactive and updatetime. Unit,
		// department and contact details are not included, so an update through updateFriend
		// leaves them alone.
		ContentValues v = new ContentValues();
		v.put("fid", user.getFid());
		v.put("nickname", user.getNickname());
		v.put("signature", user.getSignature());
		v.put("uap_uid", user.getUap_uid());
		v.put("updatetime", user.getUpdatetime());
		v.put("username", user.getUserName());
		v.put("note", user.getNote());
		v.put("spell1", user.getSpell1());
		v.put("spell2", user.getSpell2());
		v.put("sysavatar", user.getSysavatar());		
		v.put("sysavatar", user.getSysavatar());
		v.put("isactive",user.getIsactive());
		return v;
	}

	/**
	 * func:联系人转成ContentValues。(所有字段)
	 * 
	 * @return ContentValues
	 */
	private ContentValues userAllToValues(OapUser user) {

		// Writes the same 32 columns that UserMapper reads back, including unitid and depts, which
		// the unit and department searches filter on.
		ContentValues v = new ContentValues();
		v.put("depts", user.getDepts());
		v.put("email", user.getEmail());
		v.put("fid", user.getFid());
		v.put("gender", user.getGender());
		v.put("joindate", user.getJoindate());
		v.put("mobilehone", user.getMobilehone());
		v.put("nickname", user.getNickname());
		v.put("signature", user.getSignature());
		v.put("telephone", user.getTelephone());
		v.put("uap_uid", user.getUap_uid());
		v.put("unitid", user.getUnitid());
		v.put("updatetime", user.getUpdatetime());
		v.put("username", user.getUserName());
		v.put("note", user.getNote());
		v.put("workid", user.getWorkid());
		v.put("type", user.getType());
		v.put("duty", user.getDuty());

		v.put("isactive", user.getIsactive());

		v.put("sysavatar", user.getSysavatar());

		v.put("unitname", user.getUnitName());
		v.put("birthday", user.getBirthday());
		v.put("site", user.getSite());
		v.put("description", user.getDescription());
		v.put("fax", user.getFax());
		v.put("addr", user.getAddress());
		v.put("postcode", user.getPostcode());
		v.put("spell1", user.getSpell1());
		v.put("spell2", user.getSpell2());
		v.put("studentid", user.getStudentid());
		v.put("contact_open", user.getContactOpen());
		v.put("province", user.getProvince());
		v.put("city", user.getCity());
		return v;
	}

	/*
	@说明：根据用户名获取fid
	*/	
	@Override
	public long getUidByName(String sName)
	{
		// Returns the fid of the first row whose username equals sName exactly, or 0 when none
		// matches. Quotes are doubled for the SQL literal. A null name becomes the text "null"
		// through String.valueOf.
		long lUid = 0;
		
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select fid from uu_user");
		sqlStr.append(" where username='"+String.valueOf(sName).replace("'", "''")+"';");

		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);

		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				lUid = cursor.getLong(0);
				break;
			}
		}
		
		if(cursor != null)
			cursor.close();
		
		return lUid;
	}

	@Override
    public ArrayList<OapUserSimple> searchUsersByDeptid(long unitid,int deptid) {
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select uu_user.fid, uu_user.username, uu_user.signature, uu_user.sysavatar from uu_user left join uu_unitrelation on(uu_unitrelation.fid = uu_user.fid) ");
		sqlStr.append(" where uu_user.unitid = "+unitid);
		sqlStr.append(" and uu_unitrelation.deptid = "+deptid);
		sqlStr.append(" order by random();");
		
		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
		ArrayList<OapUserSimple> list = new ArrayList<OapUserSimple>();
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OapUserSimple user = new OapUserSimple();
				user.signature = cursor.getString(cursor.getColumnIndex("signature"));
				user.username = cursor.getString(cursor.getColumnIndex("username"));
				user.fid = cursor.getLong(cursor.getColumnIndex("fid"));
				user.sysavatar = cursor.getInt(cursor.getColumnIndex("sysavatar"));
				list.add(user);
				cursor.moveToNext();
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return list;
	}
	@Override
	public void deleteUserByFid(List<OapJMClassRelation> deleteStudents) {
		for(OapJMClassRelation item:deleteStudents){
			NDDatabase.getInstance().getDb(true).delete("uu_user", "fid=?"
				, new String[]{item.getFid()+""});
		}	
	}
	
	@Override
	public void deleteUser(List<Integer> deleteStudentFids)  {
		for(Integer item:deleteStudentFids){
			NDDatabase.getInstance().getDb(true).delete("uu_user", "fid=?"
				, new String[]{""+item});
		}			
	}
	/** 
	 * @Description: 返回根据classid查找的班级学生，带班主任
	 * @return ArrayList<OapUserSimple>    返回类型 
	 */
	@Override
    public ArrayList<OapUserSimple> searchUsersByClassid(long unitid,int classid) {
		// Lists users of the unit that are linked to classid in the class relation table, in
		// random order.
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("select uu_user.fid, uu_user.username, uu_user.signature, uu_user.sysavatar from uu_user left join uu_jmclassrelation on(uu_jmclassrelation.fid = uu_user.fid) ");
		sqlStr.append(" where uu_user.unitid = "+unitid); 		
		sqlStr.append(" and uu_jmclassrelation.classid = "+classid);
		sqlStr.append(" order by random();");		
		Cursor cursor = NDDatabase.getInstance().getDb(false).rawQuery(sqlStr.toString(), null);
		ArrayList<OapUserSimple> list = new ArrayList<OapUserSimple>();		
		// Loads the class through ContactDaoFactory. When the class exists and either manager id
		// is nonzero, the user for getManager1 is looked up. If found, that user goes first in the
		// list, with a fixed suffix appended to the name.
		OapJMClass  oapJMClass=ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss(classid);		
		if(null !=oapJMClass &&  (oapJMClass.getManager1()!=0 ||oapJMClass.getManager2()!=0)){
			OapUser oapUser=findOapUser(oapJMClass.getManager1());
			if(oapUser != null){
			OapUserSimple  	  std = new OapUserSimple();			
				std.signature=oapUser.getSignature();
				std.username = oapUser.getUserName()+"(辅导员)";
				std.fid=oapUser.getFid();
				std.sysavatar=oapUser.getSysavatar();
				list.add(std);
			}
		}
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
			OapUserSimple  	  user = new OapUserSimple();
			user.signature = cursor.getString(cursor.getColumnIndex("signature"));
			user.username = cursor.getString(cursor.getColumnIndex("username"));
			user.fid = cursor.getLong(cursor.getColumnIndex("fid"));
			user.sysavatar = cursor.getInt(cursor.getColumnIndex("sysavatar"));
				list.add(user);
				cursor.moveToNext();
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return list;
	}
	
    /**
     * RowMapper:用户
     */
    public static final class UserMapper implements RowMapper<OapUser> {

    	
        @Override
        public OapUser mapRow(Cursor cursor, int index) {
        	OapUser user = new OapUser();
        	if(cursor != null && cursor.getCount() > 0){
				user.setFid(cursor.getInt(cursor.getColumnIndex("fid")));
				user.setDepts(cursor.getString(cursor.getColumnIndex("depts")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				user.setJoindate(cursor.getString(cursor.getColumnIndex("joindate")));
				user.setMobilehone(cursor.getString(cursor.getColumnIndex("mobilehone")));
				user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				user.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
				user.setUap_uid(cursor.getInt(cursor.getColumnIndex("uap_uid")));
				user.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
				user.setUnitid(cursor.getInt(cursor.getColumnIndex("unitid")));
				user.setNote(cursor.getString(cursor.getColumnIndex("note")));
				user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				user.setWorkid(cursor.getString(cursor.getColumnIndex("workid")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				user.setDuty(cursor.getString(cursor.getColumnIndex("duty")));
				user.setIsactive(cursor.getInt(cursor.getColumnIndex("isactive")));
				user.setSysavatar(cursor.getInt(cursor.getColumnIndex("sysavatar")));
				user.setUnitName(cursor.getString(cursor.getColumnIndex("unitname")));
                user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                user.setSite(cursor.getString(cursor.getColumnIndex("site")));
                user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                user.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                user.setAddress(cursor.getString(cursor.getColumnIndex("addr")));
                user.setPostcode(cursor.getString(cursor.getColumnIndex("postcode")));
                user.setSpell1(cursor.getString(cursor.getColumnIndex("spell1")));
                user.setSpell2(cursor.getString(cursor.getColumnIndex("spell2")));
                user.setStudentid(cursor.getString(cursor.getColumnIndex("studentid")));
                user.setContactOpen(cursor.getInt(cursor.getColumnIndex("contact_open")));
                user.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                user.setCity(cursor.getString(cursor.getColumnIndex("city")));
        	}
            return user;
        }

    }

}
