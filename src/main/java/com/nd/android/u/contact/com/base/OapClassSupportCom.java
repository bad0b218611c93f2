/*
 * Builds GET URLs on the OAP service base for class, grade, teacher, student and guardian data,
 * and returns each reply as a JSONObject. Optional integer arguments use -1 to mean "leave this
 * parameter out", and a few also skip 0. No method catches HttpException, so every network failure
 * reaches the caller. Paging names differ by endpoint: some send pos and others send start, so
 * check the method before changing what a caller passes.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;

import org.json.JSONObject;

public class OapClassSupportCom extends OapSupportCom {

	//班级卡片URL
	private static final String CLASSESURL = "unit/classes";
	// 各年级班级url
	private static final String CLASSGRADES = "unit/classgrades";
	//班级分类
	private static final String CLASSTYPESURL = "unit/classtypes";	
	//班级某班动态数据
	private static final String CLASSLISTUPDATEURL = "user/classlistupdate";	
	//某班或者全部班级的某班级成员资料
	private static final String CLASSMEMBERSURL = "unit/classmembers";
	//某班级的班主任资料
	private static final String CLASSMASTERSURL = "unit/classmasters";	
	//所有的小朋友信息
	private static final String STUDENTSURL = "unit/students";
	//老师班主任身份班级
	private static final String MASTERCLASSESURL = "unit/masterclasses";
	//某班级的家长信息
	private static final String GUARDIANURL = "unit/guardian";
	//某班级所有数据或者某年级数据的变化情况(不包括完全没有变化的班级)(班级，班级分类，老师，可搜索的家长)
	private final static String MATELISTUPDATEURL = "user/matelistupdate"; 
	
	/**
	 * 搜索班级
	 */
	private static final String SEARCHCLASSURL = "unit/searchclass";
	//班级的课程表
	private static final String CLASSCOURSE = "class/classcourse";
	
	/**
	 * 
	 * @Description 查找支持班级信息
	 * @param unitid
	 * @param year
	 * @param pos
	 * @param size
	 * @return
	 * @throws HttpException
	 */
	public final JSONObject searchSupportClass(int unitid, int year, int pos, int size) throws HttpException {
		
		// unitid is always sent and starts the query, so the later optional parameters can all use
		// "&".
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl())); 
		strbuf.append(SEARCHCLASSURL);
		strbuf.append("?unitid=" + unitid);	
		
		if(year != -1) strbuf.append("&year=" + year);
		
		// pos is left out at both -1 and 0, so the first page sends no pos; e.g. unitid 5, year
		// -1, pos 0, size 20 gives "...searchclass?unitid=5&size=20".
		if(pos != -1 && pos != 0) strbuf.append("&pos=" + pos);
		
		if (size != -1) {
			strbuf.append("&size=" + size);
		}
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	//班级分类
	public final JSONObject getClassType(int unitid) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   

		strbuf.append(CLASSTYPESURL);
		strbuf.append("?unitid=");
		// Only unitid is sent, and it is always present.
		strbuf.append(unitid);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 获取班级资料
	 * @param classid
	 * @return
	 */
	public final JSONObject getSupportOapClass(int classid) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl())); 

		// This uses the same classes path as getSupportOapClasses, but keyed by classid to fetch a
		// single class.
		strbuf.append(CLASSESURL);

		strbuf.append("?classid=");

		strbuf.append(classid);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * 批量获取班级资料
	 * @param unitid
	 * @param typeid
	 * @param start
	 * @param size
	 * @return
	 */
	public final JSONObject getSupportOapClasses(int unitid, int typeid, int start, int size) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl())); 
		strbuf.append(CLASSESURL);
		strbuf.append("?unitid=");
		strbuf.append(unitid);
		// typeid -1 leaves out the type filter, so classes of all types in the unit are requested.
		if (typeid != -1) {
			strbuf.append("&typeid=");
			strbuf.append(typeid);			
		}
		// size is clamped: values 1 to 50 pass through, and anything else, such as 0, -1 or 80,
		// sends size=50.
		if (size > 0 && size <= 50) {
			strbuf.append("&size=");
			strbuf.append(size);		
		}else{
			strbuf.append("&size=50");	
		}
		
		
		// pos is always sent, even when start is -1, because there is no sentinel check here.
		strbuf.append("&pos=");
		strbuf.append(start);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	//班级某班动态数据
	public final JSONObject getClassListUpdate(int unitid, int updatetime, int start, int size) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl())); 
		strbuf.append(CLASSLISTUPDATEURL);
		// updatetime is always sent; the page offset goes out as pos here, while the member and
		// guardian calls name it start.
		strbuf.append("?updatetime=" + updatetime);
		if(unitid != -1) strbuf.append("&unitid=" + unitid);		
		if(start != -1 ) strbuf.append("&pos=" + start);
		if(size != -1 ) strbuf.append("&size=" + size);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * 某班级或所有成员资料
	 * @param classid
	 * @param start
	 * @param size
	 * @param isgender
	 * @param istel
	 * @param ismob
	 * @param isemail
	 * @return
	 */
	public final JSONObject getSupportOapClassMembers(int classid, int start, int size, int isgender, 
												int istel, int ismob, int isemail) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   

		strbuf.append(CLASSMEMBERSURL);
		// classid is always sent; each of the six optional values after it is added only when it
		// is not -1, in this fixed order.
		strbuf.append("?classid=" + classid);
		if(isgender != -1 ) strbuf.append("&isgender=" + isgender);
		if(start != -1 ) strbuf.append("&start=" + start);
		if(size != -1 ) strbuf.append("&size=" + size);
		if(istel != -1 ) strbuf.append("&istel=" + istel);
		if(ismob != -1 ) strbuf.append("&ismob=" + ismob);
		if(isemail != -1 ) strbuf.append("&isemail=" + isemail);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * 检查业务圈的被老师修改信息的情况
	 * @param updatetime
	 * @param start
	 * @param size
	 * @param classes
	 * @return
	 */
	public final JSONObject getMatelListUpdate(int updatetime, int start, int size, int classes) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));  
		strbuf.append(MATELISTUPDATEURL);
		// updatetime is always sent, while start, size and classes each drop out when they are -1.
		strbuf.append("?updatetime=" + updatetime);		
		
		if(start != -1 ) strbuf.append("&start=" + start);
		if(size != -1 ) strbuf.append("&size=" + size);
		if(classes != -1 ) strbuf.append("&classes=" + classes);
		
		return oapApi.get(strbuf.toString()).asJSONObject();
	}

	/**
	 * 某班的老师资料
	 * @param classid
	 * @param masterid
	 * @param type
	 * @return
	 */
	public final JSONObject getSupportClassMasters(int classid, int masterid, int type) throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl())); 
		strbuf.append(CLASSMASTERSURL);
		// masterid and type are optional filters that are dropped at -1; classid is always sent.
		strbuf.append("?classid=" + classid);
		if (masterid != -1) {
			strbuf.append("&masterid=" + masterid);	
		}
		if (type != -1) {
			strbuf.append("&type=" + type);	
		}	

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	//获取所有的小朋友信息
	public final JSONObject getStudents()throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));   

		// No query parameters are sent; the reply depends only on the path and the client's
		// session.
		strbuf.append(STUDENTSURL);
		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	//老师班主任身份班级
	public final JSONObject getMasterClasses(long uid)throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));  
		// uid is a long here, while the other IDs in this class are int.
		strbuf.append(MASTERCLASSESURL);
		strbuf.append("?uid=");
		strbuf.append(uid);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 某班级的家长信息
	 * @param classid
	 * @param start
	 * @param size
	 * @return
	 */
	public final JSONObject getSupportGuardian(int classid, int start,
			int size)throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));  

		strbuf.append(GUARDIANURL);
		strbuf.append("?classid=" + classid);
		// start is left out at both -1 and 0, so an offset of 0 and no offset produce the same
		// URL.
		if(start != -1 && start != 0) strbuf.append("&start=" + start);
		if(size != -1 ) strbuf.append("&size=" + size);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 各年级班级数量
	 * @param year
	 * @return
	 */
	public final JSONObject getClassGradesJson(int year)throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));  

		strbuf.append(CLASSGRADES);
		
		// The "?" is added only together with year, so year -1 requests the bare path with no
		// query at all.
		if(year != -1) strbuf.append("?year=" + year);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
	
	/**
	 * 获取班级的课单ID
	 * 
	 * @param classid
	 *            班级ID
	 * 
	 * */
	public final JSONObject getClasscourse(int classid)throws HttpException
	{
		StringBuffer strbuf = new StringBuffer(String.valueOf(Configuration.getOAPServiceUrl()));

		strbuf.append(CLASSCOURSE);
		// classid is always sent, and there are no optional parameters.
		strbuf.append("?classid=" + classid);

		return oapApi.get(strbuf.toString()).asJSONObject();
	}
}
