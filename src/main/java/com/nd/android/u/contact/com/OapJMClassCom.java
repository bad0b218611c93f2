/*
 * Fetches class data from the base class's endpoints and converts the replies into model objects.
 * It covers a versioned snapshot with a tree of skeletons and nested classes, the sub-classes of a
 * class, student lists, and incremental class, organisation and student changes since a given
 * version number. Most list methods return an empty list, never null, when the reply is missing or
 * has no items. getClassCache and getClassByFid can return null.
 */
package com.nd.android.u.contact.com;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.com.base.OapJMClassSupportCom;
import com.nd.android.u.contact.dataStructure.JMClass;
import com.nd.android.u.contact.dataStructure.JMClassUpdateInfos;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.Skeleton;
import com.nd.android.u.contact.dataStructure.VersionInfo;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapJMClassCom extends OapJMClassSupportCom{

	String TAG = "OapJMClassCom";
	/**
	 * 获取课堂的综合信息
	 * @return
	 * @throws HttpException 
	 */
	public VersionInfo getClassCache(int userver) throws HttpException{
		// Returns null when there is no reply. The class, org and user versions are copied from
		// the reply. skeletons stays null when the reply has no "skeleton" array, and becomes a
		// list, possibly empty, when it does.
		JSONObject json = getSupportSnapshotver(userver);
		VersionInfo versionInfo=null;
		if(json!=null){
			versionInfo = new VersionInfo();
			versionInfo.setClassver(JSONObjecthelper.getInt(json, "classver"));
			versionInfo.setOrgver(JSONObjecthelper.getInt(json, "orgver"));
			versionInfo.setUserver(JSONObjecthelper.getInt(json, "userver"));
			JSONArray jsonArray = JSONObjecthelper.getJSONArray(json, "skeleton");
			List<Skeleton> skeletons = null;
			
			if(jsonArray!=null){
				skeletons = new ArrayList<Skeleton>();
				JSONObject jsontemp;
				for(int i = 0; i<jsonArray.length(); i++){
					try {
						jsontemp = jsonArray.getJSONObject(i);
						if(jsontemp==null)
							continue;
						Skeleton mSkeleton = new Skeleton();
						mSkeleton.setId(JSONObjecthelper.getInt(jsontemp, "id"));
						mSkeleton.setPid(JSONObjecthelper.getInt(jsontemp, "pid"));
						JSONArray uidArray = JSONObjecthelper.getJSONArray(jsontemp, "uids");
						// Assumes every skeleton carries a "uids" array; its values are copied one
						// by one into an int array.
						int[] uids = new int[uidArray.length()];
						for (int j = 0; j < uids.length; j++) {
							uids[j] = uidArray.getInt(j);
						}
						mSkeleton.setUids(uids);
						// The skeleton is added before its classes are parsed. If the recursion
						// throws JSONException, the skeleton stays in the list with no classes
						// set, and the loop moves on to the next one.
						skeletons.add(mSkeleton);
						List<JMClass> jmClasses = new ArrayList<JMClass>();
						//解析循环的部分
						initRecursionSkeletonValue(jmClasses, jsontemp);
						mSkeleton.setClasses(jmClasses);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}
			versionInfo.setSkeletons(skeletons);
		}
		return versionInfo;
		
	}
	
	
	/**
	 * 解析骨架树,解析内部递归部分
	 * @param jmClasses
	 * @param jsontemp
	 * @throws JSONException
	 */
	private void initRecursionSkeletonValue(List<JMClass> jmClasses, JSONObject jsontemp) throws JSONException{
		if(jsontemp==null)
			return;
		JSONArray jsonArray = JSONObjecthelper.getJSONArray(jsontemp, "classes");
		if(jsonArray == null)
			return;
		JMClass jmClass = null;
		for(int j = 0; j<jsonArray.length(); j++){
			jsontemp = jsonArray.getJSONObject(j);
			if(jsontemp!=null)
				jmClass = new JMClass(jsontemp);
			List<JMClass> subClasses = new ArrayList<JMClass>();
			initRecursionSkeletonValue(subClasses, jsontemp);
			jmClass.setClasses(subClasses);
			// Each child class is added in order; an empty array adds nothing.
			jmClasses.add(jmClass);
		}
	}
	
	/**
	 * 获取下级课堂
	 * @param classid 课堂ID
	 * @return 课堂列表
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public List<OapJMClass> getOapJMClasses(String classid) throws HttpException, JSONException {
		// The reply's "total" is read and ignored. The size of the list comes only from the
		// "classes" array.
		List<OapJMClass> classList = new ArrayList<OapJMClass>();
		JSONObject json = getSupportClassInfos(classid);
		if(json!=null){
			JSONObjecthelper.getInt(json, "total");
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
			if(jsonarray == null || jsonarray.length() ==0)
				return classList;
			int size = jsonarray.length();
			JSONObject jsontemp;
			for(int i = 0; i<size; i++){
				jsontemp = jsonarray.getJSONObject(i);
				OapJMClass oapJMClass=new OapJMClass(jsontemp);
				classList.add(oapJMClass);
			}
		}
		return classList;
	}
	
	/**
	 * 获取student columns 对应的学生信息
	 * @param classid 班级id
	 * @param offset 开始的位置
	 * @param count 结果集个数
	 * @param uids 学生id列表
	 * @return
	 * @throws HttpException
	 * @throws JSONException 
	 */
	public List<OapUser> getStudentlist(int classid,int offset, int count,String uids) throws HttpException, JSONException{
		// Each student is marked with type 2 and with the unit of the current user held in
		// ApplicationVariable. That user must already be set before this call. studentid is taken
		// from the "workid" field.
		OapUser oapUser;
		List<OapUser> userInfos = new ArrayList<OapUser>();
		JSONObject json = getSupportStudentlist(classid,offset,count,uids);
		if(json!=null){
			JSONObjecthelper.getInt(json, "total");	
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "students");
			
			if(jsonarray == null || jsonarray.length() ==0)
				return userInfos;
		
			int size = jsonarray.length();
			JSONObject jsontemp;
			for(int i = 0; i<size; i++){
				jsontemp = jsonarray.getJSONObject(i);
				oapUser=new OapUser(jsontemp);
				oapUser.setStudentid(JSONObjecthelper.getString(jsontemp, "workid"));
				oapUser.setType(2);//2代表学生
				oapUser.setUnitid(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid());
				userInfos.add(oapUser);
			}
		}
		return userInfos;
	}	
	
	/**
	 * 获取变动的课堂
	 * @param startorgver 开始版本号
	 * @param count 个数
	 * @return 课堂更新信息列表
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public List<JMClassUpdateInfos> getUpdateInfos(int startorgver,int count) throws HttpException, JSONException{
		// Parses the organisation changes that start from startorgver. At most count items are
		// requested, and each array entry becomes one JMClassUpdateInfos.
		JMClassUpdateInfos updateInfo;
		List<JMClassUpdateInfos> updateInfos = new ArrayList<JMClassUpdateInfos>();
		JSONArray jsonArray = getSupportClassOrgUpdate(startorgver, count);
		if(jsonArray==null||jsonArray.length()==0){
			return updateInfos;
		}
		int size = jsonArray.length();
		JSONObject jsontemp;
		for(int i = 0; i<size; i++){
			jsontemp = jsonArray.getJSONObject(i);
			updateInfo=new JMClassUpdateInfos(jsontemp);
			updateInfos.add(updateInfo);
		}
		return updateInfos;
	}
	
	/**
	 * 获取变动的课堂
	 * @param startclassver 开始版本号
	 * @param count 个数
	 * @return 课堂信息列表
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public List<OapJMClass> getUpdateJmClasses(int startclassver,int count) throws HttpException, JSONException{
		// Same pattern as getUpdateInfos, but for class changes from startclassver. Each array
		// entry becomes an OapJMClass.
		OapJMClass oapJMClass;
		List<OapJMClass> classList = new ArrayList<OapJMClass>();
		JSONArray jsonarray = getSupportClassesUpdate(startclassver, count);
		if(jsonarray == null || jsonarray.length()==0)
			return classList;
		int size = jsonarray.length();
		JSONObject jsontemp;
		for(int i = 0; i<size; i++){
			jsontemp = jsonarray.getJSONObject(i);
			oapJMClass=new OapJMClass(jsontemp);
			classList.add(oapJMClass);
		}
		return classList;
	}
	
	/**
	 * 根据开始的版本号获取学生列表
	 * @param startver 开始版本号
	 * @param classid
	 * @param count
	 * @return
	 * @throws HttpException
	 * @throws JSONException 
	 */
	public List<OapUser> getUpdateStudents(int startver,int classid,int count) throws HttpException, JSONException{
		// Unlike getStudentlist, these users get no type, unit or student id set beyond what the
		// OapUser constructor reads from the JSON.
		OapUser oapUser;
		List<OapUser> userInfos = new ArrayList<OapUser>();
		JSONArray jsonArray = getSupportStudentsUpdate(startver,classid,count);
		if(jsonArray==null||jsonArray.length()==0){
			return userInfos;
		}
		int size = jsonArray.length();
		JSONObject jsontemp;
		for(int i = 0; i<size; i++){
			jsontemp = jsonArray.getJSONObject(i);
			oapUser=new OapUser(jsontemp);
			userInfos.add(oapUser);
		}
		return userInfos;
	}
	
	/**
	 * 获取某个学生的信息
	 * @param uid
	 * @return
	 * @throws HttpException
	 */
	public OapUser getStudentInfo(int uid) throws HttpException{
		// The reply is passed to OapUser as is, without checking for null.
		JSONObject json = getSupportStudentInfo(uid);
		return new OapUser(json);
	}
	
	/**
	 * 获取家长所在班级的信息
	 * @param fid
	 * @return
	 * @throws HttpException
	 * @throws JSONException 
	 */
	public OapJMClass getClassByFid(int fid) throws HttpException, JSONException{
		// Takes two requests. First it reads "class_id" from the student info for fid, then it
		// fetches that class's info.
		JSONObject json = getSupportStudentInfo(fid);
		int classid=JSONObjecthelper.getInt(json, "class_id");
		json = getSupportClassInfos(classid+"");
		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
		if(jsonarray == null || jsonarray.length() ==0)
			return null;
		OapJMClass oapJMClass = null;
		int size = jsonarray.length();
		JSONObject jsontemp;
		// Each pass overwrites oapJMClass, so only the last entry of "classes" is returned.
		for(int i = 0; i<size; i++){
			jsontemp = jsonarray.getJSONObject(i);
			oapJMClass=new OapJMClass(jsontemp);
		}
		return oapJMClass;
	}
	
}
