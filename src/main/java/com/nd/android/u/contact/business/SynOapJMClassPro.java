/*
 * Synchronizes school classes, their students and, for student users, class managers between the
 * remote services from ContactOapComFactory and the local DAO tables. loadOapJMClass does a full
 * reload: it takes version info whose skeleton tree supplies class ids and student uids, fetches
 * classes and students for them, and writes classes, users and class relations.
 * incrementUpdateJMClass uses that full reload when the per-user "-isContactDBInit" preference is
 * true; otherwise it compares stored and remote org, class and user versions and applies only the
 * deltas. Both paths retry up to COUNT times when HttpException or JSONException is thrown.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dao.VersionDao;
import com.nd.android.u.contact.dataStructure.JMClass;
import com.nd.android.u.contact.dataStructure.JMClassUpdateInfos;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.dataStructure.Skeleton;
import com.nd.android.u.contact.dataStructure.VersionInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SynOapJMClassPro {
	/**
	 * Created eagerly; the class keeps no mutable fields, so callers share one stateless instance.
	 */
	private static SynOapJMClassPro instance=new SynOapJMClassPro();
	public static SynOapJMClassPro getInstance(){
		return instance;
	};
	
	private static final String TAG="SynOapJMClassPro";
	
	/**
	 * Attempts per retry loop; an attempt is repeated only when an HttpException or JSONException
	 * escapes it, and other exceptions leave the method.
	 */
	private static final int COUNT = 3;
	
	/**
	 * 加载班级
	 */
	public void loadOapJMClass(){
		BindUser bindUser=ApplicationVariable.INSTANCE.getCurrentUser();
		// With no current user or a unit id of 0, nothing is fetched or deleted.
		if(bindUser==null || bindUser.getUnitid()==0){
			return;
		}
		
		// When the contact database was already imported for this user, the old class data is
		// cleared once the version data has arrived, so a failed fetch leaves the old data in
		// place. The relations are read first because their fids are needed to delete the
		// students after the relation table is emptied.
		boolean isContactDBInit=SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).loadBooleanKey(ApplicationVariable.INSTANCE.getCurrentUser().getUid()+"-isContactDBInit", false);
		
		// Each attempt starts over from the version fetch, so a retry repeats the clearing step
		// too.
		for (int i = 0; i < COUNT; i++) {
			try {
				// 版本数据
				VersionInfo versionInfo=ContactOapComFactory.getInstance().getOapJMClassCom().getClassCache(1);
				// The clearing runs whenever the flag is set, even when versionInfo came back
				// null.
				if(isContactDBInit){
					ContactDaoFactory.getImpl(VersionDao.class).deletVersion();// 删除版本数据
					// 删除后重新插入学生和班级关联数据时 需要关联的学生fid
					List<OapJMClassRelation> classRelations = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).searchClassRelation();
					ContactDaoFactory.getImpl(OapJMClassRelationDao.class).deleteClassRelation();// 删除班级和学生的关联关系
					ContactDaoFactory.getImpl(OapJMClassDao.class).deleteOapClass(); // 删除老班级
					ContactDaoFactory.getImpl(OapUserDao.class).deleteUserByFid(classRelations);// 删除学生
				}
				if(versionInfo!=null){
					// 更新班级的版本号
					ContactDaoFactory.getImpl(VersionDao.class).insertVersion(versionInfo);
				}
				
				StringBuilder sBuilder = new StringBuilder();
				List<Skeleton> skeletons = null;
				if (null != versionInfo) {
					skeletons = versionInfo.getSkeletons();
					if(skeletons != null){
						getclassids(skeletons, sBuilder);
					}
				}
				
				// The id list ends with a trailing comma that the substring removes, e.g. "5,7,8,"
				// becomes "5,7,8". An empty builder (no version info or no skeletons) skips all
				// fetching but still ends the loop at the break.
				if(null != sBuilder && sBuilder.length() > 0){
					String classids = sBuilder.toString().substring(0, sBuilder.toString().length()-1);
					// 班级数据
					List<OapJMClass> oapJMclasses=ContactOapComFactory.getInstance().getOapJMClassCom().getOapJMClasses(classids);
					
					// Only for student users with a non-empty class list: each class's nonzero
					// manager1 is fetched, stored as a user and given a unit relation built from
					// its fid, unitid and updatetime, and the relations are inserted as one batch
					// after the loop.
					if(ApplicationVariable.INSTANCE.getIdentity()==ApplicationVariable.IDENTITY.STUDENT && oapJMclasses!=null && oapJMclasses.size()>0){
						// 如果是学生 就插入班主任
						List<OapUnitRelation> moOapUnitRelations=new ArrayList<OapUnitRelation>();
						for (OapJMClass oapJMClass : oapJMclasses) {
							if(oapJMClass.getManager1()!=0){
								OapUser userInfo=ContactOapComFactory.getInstance().getOapUserCom().getUserInfo(oapJMClass.getManager1());
								if(userInfo!=null){
									OapUnitRelation mOapUnitRelation=new OapUnitRelation();
									mOapUnitRelation.setFid(userInfo.getFid());
									mOapUnitRelation.setUnitid(userInfo.getUnitid());
									mOapUnitRelation.setUpdatetime(userInfo.getUpdatetime());
									moOapUnitRelations.add(mOapUnitRelation);
									// 插入班主任
									ContactDaoFactory.getImpl(OapUserDao.class).insertUser(userInfo);
								}
							}
						}
						// 班主任关系数据
						ContactDaoFactory.getImpl(OapUnitRelationDao.class).insertUnitRelation(moOapUnitRelations);
					}
					
					// 插入班级
					ContactDaoFactory.getImpl(OapJMClassDao.class).insertOapClass(oapJMclasses);
					// 所有学生ID
					String uids = montageUids(skeletons);
					// Students are requested by the uids montageUids collected from the skeletons,
					// which is null when no skeleton has uids.
					List<OapJMClassRelation> classRelations  = new ArrayList<OapJMClassRelation>();
					// 学生列表服务获取学生所在班级信息并关联到班级
					List<OapUser> users = ContactOapComFactory.getInstance().getOapJMClassCom().getStudentlist(-1, -1, -1, uids);
					// Each returned student yields one relation with the classid, fid and userver
					// the service reported for it.
					for (OapUser user : users) {
						OapJMClassRelation mClassRelation = new OapJMClassRelation();
						mClassRelation.setClassid(user.getClassid());
						mClassRelation.setFid(user.getFid());
						mClassRelation.setUserver(user.getUserver());
						classRelations.add(mClassRelation);
					}
					// 插入学生
					ContactDaoFactory.getImpl(OapUserDao.class).insertUser(users);
					// 插入学生关联班级数据
					ContactDaoFactory.getImpl(OapJMClassRelationDao.class).insertClassRelation(classRelations);
				}
				// Reached only when the attempt threw nothing.
				break;
			} catch (HttpException e) {
				// The attempt is printed and retried; after COUNT failures the method returns with
				// no signal to the caller.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 获取班级数据
	 */
	private void getclassids(List<Skeleton> skeletons,
			StringBuilder sBuilder) {
		// Walks the tree depth-first, writing each skeleton id before the ids of its classes, e.g.
		// skeleton 5 with classes 7 and 8 gives "5,7,8,".
		if(skeletons != null){
			for (Skeleton mSkeleton : skeletons) {
				sBuilder.append(mSkeleton.getId()+",");
				if(mSkeleton.getClasses() != null){
					getclassid(mSkeleton.getClasses(), sBuilder);
				}
			}
		}
	}
	
	/*
	 * 获取班级数据
	 */
	private void getclassid(List<JMClass> classes,
			StringBuilder sBuilder) {
		// Recurses into nested classes to any depth, appending each id with a trailing comma.
		if(classes != null){
			for (JMClass mJmClass : classes) {
				sBuilder.append(mJmClass.getId()+",");
				if(mJmClass.getClasses() != null){
					getclassid(mJmClass.getClasses(), sBuilder);
				}
			}
		}
	}

	/**
	 * 增量更新班级
	 */
	public boolean incrementUpdateJMClass(){
		// The flag is read for the current user, so the choice between full reload and incremental
		// update is per user.
		boolean isContactDBInit=SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).loadBooleanKey(ApplicationVariable.INSTANCE.getCurrentUser().getUid()+"-isContactDBInit", false);
		if(!isContactDBInit){
			return incrementUpdateJMClassOld();
		}
		else {
			// loadOapJMClass returns nothing, so this branch reports true even when nothing
			// changed or every attempt failed.
			loadOapJMClass();
			
			// 返回更新以后的值是不是变化了
			return true;
		}
	}
	
	/**
	 * 增量更新班级  仅针对没有导入数据库升级上来的用户适用
	 */
	private boolean incrementUpdateJMClassOld(){
		
		// Set only in the org-version branch; class and student field updates leave it false.
		boolean isChange=false; // 返回更新以后的值是不是变化了
		
		for (int i = 0; i < COUNT; i++) {
			try {
				// A null result neither breaks nor throws, so the loop tries again and returns
				// false after COUNT nulls.
				VersionInfo newVersionInfo = ContactOapComFactory.getInstance().getOapJMClassCom().getClassCache(0);
				if(newVersionInfo!=null){
					VersionInfo localVersionInfo=ContactDaoFactory.getImpl(VersionDao.class).findVersion();
					// Without a stored version no delta is applied; only the new version is
					// written.
					if(localVersionInfo!=null){
						// When all three versions match, the loop ends without writing anything
						// and isChange stays false.
						if((localVersionInfo.getOrgver()==newVersionInfo.getOrgver()) && (localVersionInfo.getClassver()==newVersionInfo.getClassver())
								&& (localVersionInfo.getUserver()==newVersionInfo.getUserver())){
							break;
						}
						
						// 增量更新班级
						if(localVersionInfo.getOrgver()<newVersionInfo.getOrgver()){
							// Fetches change records after the stored org version; the second
							// argument is 100.
							List<JMClassUpdateInfos> mClassUpdateInfos=ContactOapComFactory.getInstance().getOapJMClassCom().getUpdateInfos(localVersionInfo.getOrgver(), 100);
							if(mClassUpdateInfos!=null && mClassUpdateInfos.size()>0){
								// 班级增加的ID串
								String classids = null;
								StringBuilder builder;
								// 班级增加的集合
								List<Integer> incrementClassids = new ArrayList<Integer>();
								// 班级删除的集合
								List<Integer> deleteClassids = new ArrayList<Integer>();
								// 学生增加的集合
								List<Integer> incrementStudentFids = new ArrayList<Integer>();
								// 学生删除的集合
								List<Integer> deleteStudentFids = new ArrayList<Integer>();
								
								for (JMClassUpdateInfos classUpdateInfo : mClassUpdateInfos) {
									// Records whose object is neither 1 nor 2 fall through the
									// switch and are ignored.
									switch(classUpdateInfo.getObject()){
									case 1: // 班级
										// 增加
										if(classUpdateInfo.getOpt() == 1){
											incrementClassids.add(classUpdateInfo.getObjectid());
										} // 删除
										else if(classUpdateInfo.getOpt() == 2){
											deleteClassids.add(classUpdateInfo.getObjectid());
										}
										break;
									case 2: // 学生
										// 换班
										if(classUpdateInfo.getOpt() == 6){
											OapJMClassRelation classRelation = new OapJMClassRelation();
											classRelation.setClassid(classUpdateInfo.getClass_id());
											classRelation.setFid(classUpdateInfo.getObjectid());
											// A class change is written at once, while additions
											// and removals are collected and applied after the
											// loop.
											ContactDaoFactory.getImpl(OapJMClassRelationDao.class).updateClassRelation(classRelation);
										} // 忽略
										else if(classUpdateInfo.getOpt() == 7) {
											// Skips to the next record; nothing follows the
											// switch, so this acts like the breaks.
											continue;
										} // 新入班级
										else if(classUpdateInfo.getOpt() == 1){
											incrementStudentFids.add(classUpdateInfo.getObjectid());
										} // 移出班级
										else if(classUpdateInfo.getOpt() == 2 || classUpdateInfo.getOpt() == 3){
											deleteStudentFids.add(classUpdateInfo.getObjectid());
										}
										break;
									}
								}
								
								// 班级的增加
								if(incrementClassids.size() > 0){
									// Joins ids with commas and strips the last one, e.g. [12, 15]
									// gives "12,15".
									builder = new StringBuilder();
									for (Integer incrementClassid : incrementClassids) {
										builder.append(incrementClassid + ",");
									}
									classids = builder.toString().substring(0, builder.toString().length()-1);
									
									List<OapJMClass> jmClasses = ContactOapComFactory.getInstance().getOapJMClassCom().getOapJMClasses(classids);
									ContactDaoFactory.getImpl(OapJMClassDao.class).insertOapClass(jmClasses);
								}
								
								// 学生的增加
								if(incrementStudentFids.size() > 0){
									builder = new StringBuilder();
									for (Integer mIncrementStudentFid : incrementStudentFids) {
										builder.append(mIncrementStudentFid + ",");
									}
									
									String studentFids = builder.toString().substring(0, builder.toString().length()-1);
									
									// 学生列表服务获取学生所在班级信息并关联到班级
									List<OapUser> oapUsers = ContactOapComFactory.getInstance().getOapJMClassCom().getStudentlist(-1, -1, -1, studentFids);
									List<OapJMClassRelation> classRelations  = new ArrayList<OapJMClassRelation>();
									for (OapUser user : oapUsers) {
										OapJMClassRelation mClassRelation = new OapJMClassRelation();
										mClassRelation.setClassid(user.getClassid());
										mClassRelation.setFid(user.getFid());
										mClassRelation.setUserver(user.getUserver());
										classRelations.add(mClassRelation);
									}
									// 插入学生
									ContactDaoFactory.getImpl(OapUserDao.class).insertUser(oapUsers);
									// 插入班级学生关联
									ContactDaoFactory.getImpl(OapJMClassRelationDao.class).insertClassRelation(classRelations);
								}
								
								// Relations are removed first, then the users with the same fids.
								if(deleteStudentFids.size() > 0){ // 删除班级学生关联
									ContactDaoFactory.getImpl(OapJMClassRelationDao.class).deleteClassRelation(deleteStudentFids);
									ContactDaoFactory.getImpl(OapUserDao.class).deleteUser(deleteStudentFids);
								}
								
								// Each deleted class loses its row and its relations one id at a
								// time; its students are not deleted here.
								if(deleteClassids.size() > 0){
									for (Integer deleteClassid : deleteClassids) {
										ContactDaoFactory.getImpl(OapJMClassDao.class).deleteOapClass(deleteClassid.intValue());
										ContactDaoFactory.getImpl(OapJMClassRelationDao.class).deleteClassRelation(deleteClassid.intValue());
									}
								}
								// Set whenever any change records arrived, even if all of them
								// were ignored.
								isChange=true;
							}
						}
						
						// 增量更新班级数据
						if(localVersionInfo.getClassver()<newVersionInfo.getClassver()){
							// 修改班级
							List<OapJMClass> oapJMClasses=ContactOapComFactory.getInstance().getOapJMClassCom().getUpdateJmClasses(localVersionInfo.getClassver(), -1);
							for (OapJMClass oapJMClass : oapJMClasses) {
								ContactDaoFactory.getImpl(OapJMClassDao.class).updateOapClass(oapJMClass);
							}
						}

						// 增量更新学生数据
						if(localVersionInfo.getUserver()<newVersionInfo.getUserver()){
							// 修改学生
							List<OapUser> oapUsers=ContactOapComFactory.getInstance().getOapJMClassCom().getUpdateStudents(localVersionInfo.getUserver(), -1, -1);
							for (OapUser oapUser : oapUsers) {
								// The unit id is replaced with the application's before the user
								// row is updated.
								oapUser.setUnitid(ApplicationVariable.INSTANCE.getUnitid());
								ContactDaoFactory.getImpl(OapUserDao.class).updateUser(oapUser);// 更新学生
								// This overload takes the user itself, so its class relation
								// follows the class data the update returned.
								ContactDaoFactory.getImpl(OapJMClassRelationDao.class).updateClassRelation(oapUser);// 更新学生对应班级关系
							}
						}
					}
					// 更新班级的版本号
					ContactDaoFactory.getImpl(VersionDao.class).updateVersion(newVersionInfo);
					// The new version is written only after all deltas succeed, so an exception
					// earlier leaves the old numbers and the next attempt reapplies from them.
					break;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// False when versions matched, every attempt failed, or only class or student data
		// changed.
		return isChange;
	}
	
	/**
	 * 拼接所有学生ID
	 */
	private String montageUids(List<Skeleton> skeletons) {
		// Collects only the skeleton-level uids, in skeleton order; nested classes are not read,
		// e.g. [3,4] and [9] give "3,4,9".
		StringBuilder sBuilder = new StringBuilder();
		for (Skeleton mSkeleton : skeletons) {
			int[] arr = mSkeleton.getUids();
			for (int mUid : arr) {
				sBuilder.append(mUid + ",");
			}
		}
		
		// Returns null instead of an empty string when no uid was appended.
		return null != sBuilder && sBuilder.length() > 0 ? sBuilder.toString().substring(0, sBuilder.toString().length()-1) : null;
	}
	
}
