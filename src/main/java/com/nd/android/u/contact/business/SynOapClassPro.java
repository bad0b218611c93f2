/*
 * Keeps the local class store in step with the server for the current user. initOapClassInfo runs
 * a full reload (loadOapClass) when no classes are stored and an incremental sync (synUpdateClass)
 * otherwise. When the incremental call ends in status 405, it falls back to the full reload. Both
 * paths end by refetching students, guardians and masters for the classes, each replacing one
 * relation type (2, 3, 1) for that class. Network calls go through ContactOapComFactory and
 * storage through ContactDaoFactory DAOs; getClassCourse reads the stored relations back into a
 * display string.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SynOapClassPro {
	private static final String TAG = "SynOapClassPro";
	private static SynOapClassPro instance = new SynOapClassPro();
	public static SynOapClassPro getInstance(){
		return instance;
	}
	/**
	 * Attempts each network fetch gets. Member loaders retry only after a thrown HttpException;
	 * loadOapClass also retries after a null list.
	 */
	private static final int COUNT = 3;
	/**
	 * Returns true when a full reload ran or any incremental reply arrived. Returns false when no
	 * current user is set or the sync threw something other than 405. unitid and uid only reach
	 * the incremental path; the full reload reads both from the current user.
	 */
	public boolean initOapClassInfo(int unitid, long uid){
		List<OapClass> list = null;
		boolean isChange = false;
		try {
			if(ApplicationVariable.INSTANCE.getCurrentUser()!=null){
				list = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
				if(list == null || list.size() == 0){
					getInstance().loadOapClass();
					isChange = true;
				}else{
					isChange = getInstance().synUpdateClass(list, unitid, uid);
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
			// Status 405 from the incremental sync falls back to a full reload, and the result
			// then reports a change.
			switch(e.getStatusCode()){
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				getInstance().loadOapClass();
				isChange = true;
				break;
			default:
				break;
			}
		}
		return isChange;
	}
	
	/**
	 * Does nothing when there is no current user or its unitid is 0. On the first non-null class
	 * list it wipes all stored classes and every class relation, inserts the new classes, then
	 * loads each class's members with fid set to that class's own unitid. After three failed
	 * attempts the store is left as it was.
	 */
	public void loadOapClass(){
		BindUser mBindUser = ApplicationVariable.INSTANCE.getCurrentUser();
		if (mBindUser == null || mBindUser.getUnitid() == 0) return;
		long uid = mBindUser.getUid();
		for(int i = 0; i < COUNT; i++){
			List<OapClass> list = null;
			try {
				list = ContactOapComFactory.getInstance().getOapClassCom().getOapClasses(mBindUser.getUnitid(), -1, uid);
				if(list != null){
					ContactDaoFactory.getImpl(OapClassDao.class).deleteOapClass();
					ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation();
					ContactDaoFactory.getImpl(OapClassDao.class).insertOapClass(list);
					
					for(OapClass oapClass : list){
						int fid = oapClass.getUnitid();
						loadOapClassStudend(oapClass.getClassid(), uid, fid);
						loadOapClassGuardian(oapClass.getClassid(), uid, fid);
						loadOapClassMasters(oapClass.getClassid(), uid, fid);
					}
					break;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新全部班级信息
	 * @param unitid
	 * @param uid
	 * @throws HttpException
	 */
	public  boolean synUpdateClass(List<OapClass> list, int unitid, long uid) throws HttpException {
		// Pages through class changes since the highest stored updatetime. beginPage counts
		// entries received, not pages: with total 45 and replies of 20, 20 and 5 it goes 0, 20,
		// 40, 45 and stops. Type-1 entries are removed at once; other ids are fetched in full
		// afterwards by updateClassList. Status 405 is rethrown before any update is applied;
		// other HttpExceptions end paging, but the ids gathered so far are still applied.
		boolean isChange = false;
		List<Integer> updateList = new ArrayList<Integer>();
		int total = 1;
		int beginPage = 0;
		try {
			int updatetime = ContactDaoFactory.getImpl(OapClassDao.class).getMaxUpdatetime();
			boolean exitFlag = true;
			while (beginPage < total && exitFlag) {
				JSONObject json = ContactOapComFactory.getInstance().getOapClassCom().getClassListUpdate(unitid,
						updatetime, beginPage, -1);
				// Any non-null reply, even one with no classes, makes the method report a change.
				if (json != null) {
					if(!isChange){
						isChange = true;
					}
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonArray = JSONObjecthelper.getJSONArray(json, "classes");
					JSONObject jsonTemp = null;
					// If a reply has no "classes" array or an empty one, beginPage cannot advance,
					// so paging stops.
					if (jsonArray == null || jsonArray.length() == 0) {
						exitFlag = false;
					}
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonTemp = JSONObjecthelper.getJSONObject(jsonArray, i);
							if (jsonTemp != null) {
								int type = JSONObjecthelper.getInt(jsonTemp, "type");
								int classid = JSONObjecthelper.getInt(jsonTemp, "id");
								if(type == 1){//操作类型    1：删除
									deleteClass(list, classid);
								}else{
									updateList.add(JSONObjecthelper.getInt(jsonTemp, "id"));
								}
								
							}
						}
						beginPage += jsonArray.length();
					}
				} else {
					exitFlag = false;
				}
			}
		} catch (HttpException e) {
			switch(e.getStatusCode()){
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				throw e;
			default:
				e.printStackTrace();	
			}
		}
		
		updateClassList(list, updateList, uid);
		return isChange;
	}
	/**
	 * 删除过期班级
	 * @param classid
	 */
	private static void deleteClass(List<OapClass> list, int classid){
		if(list != null){
			for(OapClass oapclass : list){
				if(oapclass.getClassid() == classid){
					list.remove(oapclass);
					ContactDaoFactory.getImpl(OapClassDao.class).deleteOapClass(oapclass.getClassid());
					break;
				}
			}
		}
	}
	/**
	 * 更新班级，增加的班级，以及删除的过滤掉了
	 * @param list
	 * @param uid
	 */
	private void updateClassList(List<OapClass> list, List<Integer> updateList, long uid){
		// Does nothing when updateList is empty, so a sync with only deletions refreshes no
		// members. Each id is fetched in full and stamped with uid. A matching class is replaced
		// at the same index and updated in the database; otherwise it is appended and inserted.
		// Status 403 and 404 skip that id silently. Afterwards members are reloaded for every
		// class in list, changed or not.
		if(list != null && updateList != null && updateList.size()!=0){
			for(Integer classid : updateList){
				try {
					OapClass oapclass = ContactOapComFactory.getInstance().getOapClassCom().getOapClass(classid);
					oapclass.setUid(uid);
					int i = 0;
					for(; i < list.size(); i++){
						OapClass _oapclass = list.get(i);
						if(_oapclass.getClassid() == oapclass.getClassid()){
							list.remove(i);
							list.add(i, oapclass);
							ContactDaoFactory.getImpl(OapClassDao.class).updateOapClass(oapclass);
							break;
						}
					}
					// A class not stored yet is new on the server: it is added.
					if(i == list.size()){
						list.add(oapclass);
						ContactDaoFactory.getImpl(OapClassDao.class).insertOapClass(oapclass);
					}
				
				} catch (HttpException e) {
					switch(e.getStatusCode()){
					case HttpStatus.SC_FORBIDDEN:
					case HttpStatus.SC_NOT_FOUND:
						break;
					default:
						e.printStackTrace();
					}
				}
			}
			for(OapClass oapclass : list){
				int fid = oapclass.getUnitid();
				loadOapClassStudend(oapclass.getClassid(), uid, fid);
				loadOapClassGuardian(oapclass.getClassid(), uid, fid);
				loadOapClassMasters(oapclass.getClassid(), uid, fid);
			}
		}
	}
	
	/**
	 * 加载班级的学生
	 * @param clssid
	 */
	public List<OapUser> loadOapClassStudend(int clssid, long uid, int fid){
		if(ApplicationVariable.INSTANCE.getCurrentUser()!=null && ApplicationVariable.INSTANCE.getCurrentUser().getType() ==3){
			return null;
		}
		List<OapUser> userList = null;
		ArrayList<OapUser> arrayList = new ArrayList<OapUser>();
		for(int i = 0; i < COUNT; i++){
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getOapClassMembers(clssid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		// Old type-2 relations are deleted only once a member list has arrived, so after a
		// failure the stored students stay.
		if(userList != null){
			ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(clssid, 2);
			// One relation object serves every insert; only fid and type are set per user.
			OapClassRelation relation = new OapClassRelation();
			relation.setUid(uid);
			relation.setClassid(clssid);
			
			for(OapUser user : userList){
				user.setUnitid(fid);
				ContactDaoFactory.getImpl(OapUserDao.class).insertUser(user);
				relation.setFid(user.getFid());
				relation.setType(2);
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(relation);
			}
		}
		
		return arrayList;
	}
	/**
	 * 加载班级的教师（科目）
	 * @param classid
	 */
	public void loadOapClassMasters(int classid, long uid, int fid){
		List<OapUser> userList = null;
		for(int i = 0; i < COUNT; i++){
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getClassSource(classid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		// Type 1 marks master relations. They are cleared before insert only when the fetch
		// returned a list.
		if(userList != null){
			ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(classid, 1);
			OapClassRelation relation = new OapClassRelation();
			relation.setUid(uid);
			relation.setClassid(classid);
			
			for(OapUser user : userList){
				user.setUnitid(fid);
				user.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				ContactDaoFactory.getImpl(OapUserDao.class).insertUser(user);
				relation.setCourse_name(user.getCourse_name());
				relation.setCourseid(user.getCourseid());
				relation.setFid(user.getFid());
				relation.setType(1);
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(relation);
			}
		}
	}
	/**
	 * 加载班级家长
	 * @param classid
	 */
	public void loadOapClassGuardian(int classid, long uid, int fid){
		if(ApplicationVariable.INSTANCE.getCurrentUser()!=null && ApplicationVariable.INSTANCE.getCurrentUser().getType() ==2){
			return;
		}
		List<OapUser> userList = null;
		for(int i = 0; i < COUNT; i++){
			try {
				userList = ContactOapComFactory.getInstance().getOapClassCom().getGuardian(classid, uid);
				break;
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		if(userList != null){
			ContactDaoFactory.getImpl(OapClassRelationDao.class).deleteClassRelation(classid, 3);
			OapClassRelation relation = new OapClassRelation();
			relation.setUid(uid);
			relation.setClassid(classid);
			
			for(OapUser user : userList){
				user.setUnitid(fid);
				user.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
				ContactDaoFactory.getImpl(OapUserDao.class).insertUser(user);
				
				relation.setFid(user.getFid());
				relation.setType(3);
				relation.setCourse_name(user.getCourse_name());
				relation.setCourseid(user.getCourseid());
				relation.setStudentId(user.getStudentid());
				ContactDaoFactory.getImpl(OapClassRelationDao.class).insertClassRelation(relation);
			}
		}
	}
	/**
	 * 获取用户的班级及班级中的科目（教师）
	 * 
	 * @param userUid
	 * @return
	 */
	public String getClassCourse(long userUid) {
		StringBuffer classCourseStr = new StringBuffer();
		List<OapClassRelation> classRelationList = ContactDaoFactory
				.getImpl(OapClassRelationDao.class).searchClassRelation(userUid);
		if (classRelationList != null && classRelationList.size() > 0) {
			for (OapClassRelation classRelation : classRelationList) {
				OapClass onapClass = ContactDaoFactory.
						getImpl(OapClassDao.class).searchOapClasss(
								classRelation.getClassid());
				if(onapClass != null && onapClass.getClassname() != null && classRelation.getCourse_name()!=null 
						&& !"".equals(classRelation.getCourse_name()) 
						&& !"null".equals(classRelation.getCourse_name())){
					classCourseStr.append(onapClass.getClassname());
					classCourseStr.append("-"+classRelation.getCourse_name()+ApplicationVariable.INSTANCE
							.applicationContext.getResources()
							.getString(R.string.teacher));
					classCourseStr.append(";");
				}
			}
			return classCourseStr.toString();
		}else{
			return "";
		}
	}
}
