/*
 * Keeps the local class tables in line with the server, either by a full reload of the class list
 * or by an incremental sync from the newest stored update time. After that, each class's students,
 * guardians and masters are fetched and written as relation rows. Network calls in the member
 * loaders are retried up to COUNT times, and a 405 from the incremental sync falls back to a full
 * reload. Relation rows are typed by the loader that writes them: 1 for masters, 2 for students, 3
 * for guardians. getClassCourse reads these tables back to build a display string.
 */
package com.nd.android.u.cloud.manager;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class OapClassManager {
	private static final String TAG = "OapClassManager";
	
	/**
	 * Created eagerly, and the class has no instance fields, so this object carries no state
	 * between calls.
	 */
	private static OapClassManager instance = new OapClassManager();
	/** 最大尝试次数 */
	private static final int COUNT = 3;
	
	public static OapClassManager getInstance() {
		return instance;
	}
	
	/**
	 * 初始化班级信息
	 */
	public void initOapClassInfo(int unitid,long uid){
		// Nothing happens without a logged-in user. An empty local class table leads to a full
		// load; otherwise only changes are synced.
		if(ApplicationVariable.INSTANCE.getCurrentUser() ==null) return;
		
		try {
			List<OapClass> classList = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
			if (classList == null || classList.size() == 0){
				
				 getInstance().loadOapClass(uid);
				
			}else{
				 
				getInstance().synUpdateClass(classList, unitid, uid);
				
			}
		} catch (HttpException e) {
			e.printStackTrace();
			
			// synUpdateClass passes on only a 405, and that status triggers a full reload instead;
			// for any other status nothing more is done.
			switch (e.getStatusCode()) {
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				getInstance().loadOapClass(uid);
				break;
			default:
				break;
			}
		}
	}
	 
	/**
	 * 加载班级信息
	 */
	public void loadOapClass(long uid) {
		List<OapClass> classList = null;
		if (ApplicationVariable.INSTANCE.getCurrentUser() == null ||
				ApplicationVariable.INSTANCE.getCurrentUser().getUnitid() == 0)
			return;
		
		// Up to three attempts are made. The stored classes and all relation rows are cleared only
		// after a fetch succeeds, so a failed attempt leaves the old data in place; after three
		// failures classList stays null and no members are loaded.
		for(int i = 0; i< COUNT; i++) {
			try {
				classList = ContactOapComFactory.getInstance().getOapClassCom()
						.getOapClasses(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(),-1,uid);
				ContactDaoFactory.getImpl(OapClassDao.class).deleteOapClass();
				ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation();
				ContactDaoFactory.getImpl(OapClassDao.class).insertOapClass(classList);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				continue;
			}
		}
		// Members load per class in the order students, guardians, masters; the student loader
		// also clears type 3 rows, which the guardian loader then refills.
		if (classList != null) {
			for(OapClass cls : classList) {
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(), uid);
				loadOapClassMasters(cls.getClassid(), uid);
			}
		}
	}
	
	public void synUpdateClass(List<OapClass> classList,int unitid ,long uid) throws HttpException{
		List<Integer> classIdList = new ArrayList<Integer>();
		// Filled from the local table's newest update time and sent with every page request.
		int updatetime = 0;
		try {
		
				updatetime = ContactDaoFactory.getImpl(OapClassDao.class).getMaxUpdatetime();
				
				Log.i(TAG,"同步班级列表");
				// Paging example: with total 25 and pages of 10, start goes 0, 10, 20, then 25,
				// which ends the loop. total starts at 1 so the first request always goes out, and
				// its reply sets the real total.
				int start = 0;
				int total = 1;
				boolean exitFalg = true;
				// Stops when start reaches total, a page comes back null or a page has no classes.
				while(start < total && exitFalg){
					JSONObject json = ContactOapComFactory.getInstance().getOapClassCom().getClassListUpdate(unitid, updatetime,start ,-1);
					
					if(json != null){
						
						total= JSONObjecthelper.getInt(json, "total");
						
						JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
						
						if(jsonarray != null){
							
							for(int i = 0; i< jsonarray.length();i++){
								
								JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
								
								if(jsontemp != null){	
											
									int type = JSONObjecthelper.getInt(jsontemp, "type");
									int id = JSONObjecthelper.getInt(jsontemp, "id");
									
									// Type 1 entries are removed from both the in-memory list and
									// the table; every other entry's id is kept so the class can
									// be fetched again.
									if(type == 1){
										deleteClass(classList,id);
									}else{
										classIdList.add(JSONObjecthelper.getInt(jsontemp, "id"));
									}
								}
							}
							// The offset moves by the number of entries received; a "classes"
							// array that is missing or empty ends the paging.
							start +=jsonarray.length();
						}
						if(jsonarray == null || jsonarray.length() == 0) exitFalg = false;
					}else exitFalg = false;
					
				}
				
		} catch (HttpException e) {
			// Only a 405 leaves this method, and initOapClassInfo turns it into a full reload.
			// Other failures are logged, and the ids gathered so far are still applied below.
			switch (e.getStatusCode()) {
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				
				throw e;
			default:
				e.printStackTrace();
				break;
			}
		}
		
		//同步相关班级列表
		updateClassList(classList,classIdList,uid);
	}
	/**
	 * The second argument is compared against the class id, and only the first
	 * match is removed from the list and the table.
	 */
	private static void deleteClass(List<OapClass> list,int unitid){
		if(list != null){
			for(OapClass oapclass : list){
				if(oapclass.getClassid() == unitid){
					list.remove(oapclass);
					ContactDaoFactory.getImpl(OapClassDao.class).deleteOapClass(oapclass.getClassid());
					return;
				}
			} 
			
		} 
	}
	/**
	 * Each class whose id is in updateList is fetched again and swapped in at the same index, or
	 * added when it is new, then members are reloaded for every class in classList.
	 */
	private void updateClassList(List<OapClass> classList,List<Integer> updateList,long uid){
		// When no class id was collected, nothing is fetched and members are not reloaded either.
		if(classList != null && updateList != null && updateList.size() !=0){
			 
			for(Integer classid : updateList){
				
				try {
							OapClass oapclass = ContactOapComFactory.getInstance().getOapClassCom().getOapClass(classid);
							
							// The fetched class is tagged with the caller's uid before it is
							// stored.
							oapclass.setUid(uid);
							
							int i = 0;
							for(; i < classList.size(); i++){
								
								OapClass classtemp = classList.get(i);
								
								if(classtemp.getClassid() == oapclass.getClassid()){
									
									// Removing and then adding at i keeps the class at its old
									// position in the list.
									classList.remove(i);
									
									classList.add(i,oapclass);
									
									ContactDaoFactory.getImpl(OapClassDao.class).updateOapClass(oapclass);
									
									break;
								}
								
							}
							// A class not stored yet is new on the server: it is added.
							if(i == classList.size()){
								classList.add(oapclass);
								ContactDaoFactory.getImpl(OapClassDao.class).insertOapClass(oapclass);
							}

				} catch (HttpException e) {
					// A 403 or 404 skips just this class; the loop goes on with the next id and
					// the stored copy stays as it was.
					switch (e.getStatusCode()) {
					case HttpStatus.SC_FORBIDDEN:
					case HttpStatus.SC_NOT_FOUND:
						//被踢出班级或被删除班级
						break;
					
					default:
						e.printStackTrace();
						break;
					}
					
				}
					
			}
			
			// Members are reloaded for every class in the list, changed or not, once any change
			// was seen.
			for(OapClass cls : classList) {
			    	
				loadOapClassStudend(cls.getClassid(), uid);
				loadOapClassGuardian(cls.getClassid(),uid);
				loadOapClassMasters(cls.getClassid(), uid);
			    		
			}
				
		}
		
	}
	
	/**
	 * 加载班级学生信息
	 */
	public List<OapUser> loadOapClassStudend(int clssid,long uid) {
		List<OapUser> listTemp = new ArrayList<OapUser>();
		List<OapUser> userList = null;
		// If all three attempts fail, userList stays null, yet the deletes below still run.
		for(int i = 0; i< COUNT; i++) {
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getOapClassMembers(clssid,uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				continue;
			}
		}
		// Clears both type 2 and type 3 rows for this class; callers run loadOapClassGuardian
		// after this to put the type 3 rows back.
		ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(clssid, 2);
		ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(clssid, 3);
		// One relation object is reused for every insert, and only fid and type are set per row.
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(clssid);
		if (userList != null) {
			for(OapUser user : userList) {
				ContactDaoFactory.getImpl(OapUserDao.class).insertFriend(user);
				cm.setFid(user.getFid());
				cm.setType(2);
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(cm);
			}
			
		}
		
		return listTemp;
	}

	public void loadOapClassMasters(int classid, long uid) {
		List<OapUser> userList = null;
		for(int i = 0; i< COUNT; i++) {
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getClassSource(classid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				continue;
			}
		}
		// Runs even when every attempt failed, which leaves this class with no type 1 rows.
		ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(classid, 1);
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList != null) {
			for(OapUser user : userList) {
				// Users are stored under the logged-in user's uid, while the relation row keeps
				// the uid passed in.
				user.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				ContactDaoFactory.getImpl(OapUserDao.class).insertFriend(user);
				cm.setCourse_name(user.getCourse_name());
				cm.setCourseid(user.getCourseid());
				
				cm.setCourse_name(user.getCourse_name());
				cm.setFid(user.getFid());
				cm.setCourseid(user.getCourseid());
				cm.setType(1);
				
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(cm);
			}
		}
	}
	
	public void loadOapClassGuardian(int classid,long uid) {
		List<OapUser> userList = null;
		for(int i = 0; i< COUNT; i++) {
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getGuardian(classid,uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
				continue;
			}
		}
		ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(classid, 3);
		OapClassRelation cm = new OapClassRelation();
		cm.setUid(uid);
		cm.setClassid(classid);
		if (userList != null) {
			for(OapUser user : userList) {
				user.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				ContactDaoFactory.getImpl(OapUserDao.class).insertFriend(user);
				cm.setCourse_name(user.getCourse_name());
				cm.setCourseid(user.getCourseid());
				cm.setCourse_name(user.getCourse_name());
				
				cm.setFid(user.getFid());
				cm.setType(3);
				
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(cm);
			}
		}
	}

	public String getClassCourse(long fid){
		StringBuffer classCourseStr = new StringBuffer();
		List<OapClassRelation> list = ContactDaoFactory.getImpl(OapClassRelationDao.class).searchClassRelation(fid);
		// Example: relations to class A with course Math and to class B with no course give
		// "A-Math" followed by the teacher2 string and ";". B is skipped because its course name
		// is empty or the text "null".
		if(list!= null&& list.size()>0){
			for(OapClassRelation oapClassRelation : list){
				OapClass tempClass = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss(oapClassRelation.getClassid());
				if(tempClass!=null&&tempClass.getClassname()!=null
						&&oapClassRelation.getCourse_name()!=null&&
						!"".equals(oapClassRelation.getCourse_name())
						&&!"null".equals(oapClassRelation.getCourse_name())){
					classCourseStr.append(tempClass.getClassname());
					classCourseStr.append("-"+oapClassRelation.getCourse_name()+OapApplication.getInstance().getResources().getString(R.string.teacher2));
					classCourseStr.append(";");
				}
			}
			return classCourseStr.toString();
		}
		// An fid with no relation rows yields an empty string.
		return "";
	}
	
}
