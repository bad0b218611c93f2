/*
 * Enum singleton that holds one SchoolInfoDBHelper and offers the app its school and college
 * lookups. openDatabase must run with a Context before any lookup. Until then, every method
 * returns an empty list, an empty string or a blank object.
 */
package com.nd.android.u.cloud.readschoolinfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public enum  SchoolInfoHandle
{
	INSTANCE;
	/**
	 * Null until openDatabase has been called.
	 */
	private SchoolInfoDBHelper helper;
    
    /**
     * 打开数据库，首次调用时会从assets复制数据库文件
     * @param ctx
     */
    public void openDatabase(Context ctx) {
    	// Later calls keep the existing helper, so the asset copy is normally done once for the
    	// life of the enum.
    	if(helper==null){
    		synchronized(SchoolInfoDBHelper.class){
    			helper=new SchoolInfoDBHelper(ctx);
    		}
    	}
    }
    
    /**
     * 根据名称前缀获取所有学校名字
     * @param subSchoolName
     * @return
     */
    public List<HighSchoolInfo> getSchoolInfoBySubName(String subSchoolName)
    {
    	if (helper == null){
			return new ArrayList<HighSchoolInfo>();
    	}
		return helper.querySchoolBySubName(subSchoolName);
    }
    
    /**
     * Returns an empty string when there is no helper or the code matches no valid school.
     */
    public String getSchoolNameByCode(String schoolCode){
    	if (helper != null){
    		HighSchoolInfo schoolInfo = helper.querySchoolByCode(schoolCode);
    		if(schoolInfo.isObjectValid()){
    			return schoolInfo.getSchoolName();
    		}    		
    	}
    	return "";
    }
    
    /**
     * 根据学校名获取对象
     * @param schoolName
     * @return
     */
    public HighSchoolInfo getSchoolInfoByName(String schoolName){
    	if(helper != null)
    		return helper.querySchoolByName(schoolName);
    	else
    		return new HighSchoolInfo();
    }
	
	public List<CollegeInfo> getCollegeInfos(){
		if(helper==null){
			return new ArrayList<CollegeInfo>();
		}
		return helper.queryCollege();
	}
	
	/**
	 * Returns the college's unit name for a code, or an empty string when there is no helper or
	 * the match is invalid.
	 */
	public String getCollegeNameByCode(String collegeCode){
		if(helper!=null){
			CollegeInfo college=helper.queryCollegeByCode(collegeCode);
			if(college.isObjectValid())
				return college.getUnitName();
		}
		return "";
	}
	
	/**
	 * Before openDatabase this returns a blank CollegeInfo, which fails isObjectValid.
	 */
	public CollegeInfo getCollegeInfoByName(String collegeName)
	{
		if(helper != null)
			return helper.queryCollegeByName(collegeName);
		
		return new CollegeInfo();
	}
}
