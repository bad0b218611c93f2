package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.OapClass;

import java.util.List;

/**
 * Class records keyed by an int class id.
 */
public interface OapClassDao {
	/**
	 * 增加班级。
	 * @param image
	 */
	long insertOapClass(OapClass image);
	
	/**
	 * Batch form of the single insert above; it returns nothing.
	 */
	void insertOapClass(List<OapClass> image);

	/**
	 * 更新班级。
	 * @param image
	 */
	void updateOapClass(OapClass image);

	/**
	 * 删除班级。
	 * @param classId
	 * @return
	 */
	boolean deleteOapClass(int classId);
	
	/**
	 * 删除班级。
	 * @return
	 */
	boolean deleteOapClass();
	
	/**
	 * 根据Id查找班级。
	 * @param classId
	 * @return
	 */
	OapClass searchOapClasss(int classId);
	
	/**
	 * 获取所有班级。
	 * @return
	 */
	List<OapClass> searchOapClasss();
	
	/**
	 * 获取班级名字
	 * @param classId
	 * @return
	 */
	String getClassName(long classId);
	
	/**
	 * Checks whether a class with this id is stored.
	 */
	boolean isExists(int classId);
	
	/**
	 * Highest stored update time, returned as an int.
	 */
	int getMaxUpdatetime();
	/**
	 * 获取课程班列表
	 * @return List<String>
	 * @param uid 
	 */
	List<String> getCourseClasses(long uid);
}
