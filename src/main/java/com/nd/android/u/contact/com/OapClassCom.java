/*
 * Pages through class, member and guardian lists from the inherited request helpers and converts
 * each JSON entry into OapClass, OapUser or OapGrade objects. The paged loops ask for 50 rows at a
 * time. They take the total from each reply and advance the offset by the rows received, stopping
 * on a null reply or an empty page. Results are tagged with the caller's uid, and classes also
 * with the unit id. Most list methods return null when nothing was parsed; getOapClasses returns
 * an empty list instead.
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.com.base.OapClassSupportCom;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapClassCom extends OapClassSupportCom {

	private static final String TAG = "OapClassCom";

	/*
	 * 搜索班级
	 */
	public final List<OapClass> searchOapClass(int unit_id, long uid) throws HttpException {
		// Convenience form of the four-argument search, passing -1 for both grade_id and pos.
		return searchOapClass(unit_id, -1, -1, uid);
	}
	
	/**
	 * Null when there is no reply for the class id.
	 */
	public final OapClass getOapClass(int classid) throws HttpException{
		OapClass oapclass=null;
		JSONObject json = getSupportOapClass(classid);
		if (json!=null) {
			oapclass=new OapClass(json);
		}
		return oapclass;
	}

	/*
	 * 搜索班级
	 */
	public final List<OapClass> searchOapClass(int unit_id, int grade_id, int pos, long uid) throws HttpException {
		List<OapClass> classList = null;
		// total starts at 1 so the first request always runs, then the server's total replaces it.
		// For example, a total of 120 fetches offsets 0, 50 and 100, and the last page of 20 rows
		// brings the offset to 120 and ends the loop.
		int total = 1;
		JSONArray jsonarray;
		// The offset advances by the page length. An empty page, a null array or a null
		// response breaks out.
		for (int i = 0; i < total; i += jsonarray.length()) {
			JSONObject json = this.searchSupportClass(unit_id, grade_id, i, 50);
			if (json == null) {
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
			if (jsonarray == null || jsonarray.length() == 0) {
				break;
			}
			for (int j = 0; j < jsonarray.length(); j++) {
				// An entry that fails to parse is skipped but still counted in the offset, because
				// the offset advances by the full array length.
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(j);
					// The list is created only when the first entry arrives, so no classes means a
					// null result.
					if (classList == null) {
						classList = new ArrayList<OapClass>();
					}
					OapClass oapclass = new OapClass(jsontemp);
					oapclass.setUid(uid);
					oapclass.setUnitid(unit_id);
					classList.add(oapclass);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return classList;
	}
	

	public final List<OapClass> getOapClasses(int unitid,int classgradeid, long uid) throws HttpException{
		List<OapClass> classList=new ArrayList<OapClass>();
		int total = 1;
		// The offset is advanced explicitly at the end of each page instead of in the loop header.
		for (int i = 0; i < total;) {
			JSONObject json = this.getSupportOapClasses(unitid,classgradeid, i, 50);
			if (json == null) {
				break;
			} else {
				total = JSONObjecthelper.getInt(json, "total");
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classes");
				if (jsonarray == null || jsonarray.length() == 0) {
					break;
				} else {
					int length = jsonarray.length();
					for (int j = 0; j < length; j++) {
							// The helper's getJSONObject is used here instead of the throwing one,
							// so this loop needs no try block.
							JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, j);
							OapClass oapClass=new OapClass(jsontemp);
							oapClass.setUid(uid);
							oapClass.setUnitid(unitid);
							classList.add(oapClass);
					}
					i = i + length;
				}
			}
		}
		return classList;
	}
	

	/**
	 * Asks for a single row at offset 0 and reads only "total", so true means the server reports
	 * at least one class.
	 */
	public final boolean getHasOapClasses(int unitid,int classgradeid, long uid) throws HttpException{
		JSONObject json = this.getSupportOapClasses(unitid,classgradeid, 0, 1);
			if (json == null||JSONObjecthelper.getInt(json, "total")<1) {
				return false;
			}else {
					return true;
			}
	}
	
	
	/*
	 * 获取班级成员列表
	 */
	public final List<OapUser> getOapClassMembers(int class_id, long uid) throws HttpException {
		List<OapUser> classMembersList = null;
		int total = 1;
		JSONArray jsonarray;
		for (int i = 0; i < total; i += jsonarray.length()) {
			// The member request keeps its trailing arguments fixed at 1, -1, -1, -1 on every
			// page; only the offset changes.
			JSONObject json = this.getSupportOapClassMembers(class_id, i, 50, 1, -1, -1, -1);
			if (json == null) {
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "mates");
			if (jsonarray == null || jsonarray.length() == 0) {
				break;
			}
			for (int j = 0; j < jsonarray.length(); j++) {
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(j);
					if (classMembersList == null) {
						classMembersList = new ArrayList<OapUser>();
					}
					OapUser oapuser = new OapUser(jsontemp);
					// Built from the same JSON twice: once by the constructor, then again through
					// initValueByStudent.
					oapuser.initValueByStudent(jsontemp);
					oapuser.setUid(uid);
					classMembersList.add(oapuser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return classMembersList;
	}

	/*
	 * 获取班级课程列表
	 */
	public final List<OapUser> getClassSource(int class_id, long uid) throws HttpException {
		List<OapUser> classMastersList = null;
		int total = 1;
		JSONArray jsonarray;
		for (int i = 0; i < total; i += jsonarray.length()) {
			// The course request takes no offset, so the same response would come back on every
			// pass. Only one pass is made.
			JSONObject json = this.getClasscourse(class_id);
			if (json == null) {
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "courses");
			// Unlike the other loops, an empty array does not break early; it simply adds nothing
			// before the single pass ends.
			if (jsonarray == null) {
				break;
			}
			for (int j = 0; j < jsonarray.length(); j++) {
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(j);
					if (classMastersList == null) {
						classMastersList = new ArrayList<OapUser>();
					}
					String course_name = JSONObjecthelper.getString(jsontemp, "course_name");
					int courseid = JSONObjecthelper.getInt(jsontemp, "course_id");
					// Each course becomes its teacher's user object, with the course name and id
					// copied onto it.
					OapUser oapuser = new OapUser(JSONObjecthelper.getJSONObject(jsontemp, "teacher"));
					oapuser.setCourse_name(course_name);
					oapuser.setCourseid(courseid);
					oapuser.setUid(uid);
					classMastersList.add(oapuser);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return classMastersList;
	}

	public final List<OapGrade> getClassGrades(int unitID) throws HttpException {
		// Stays null when there is no reply, no "classgrades" array, or an empty array, since the
		// list is created on the first grade.
		List<OapGrade> list = null;
		JSONObject json = this.getClassGradesJson(unitID);
		if (json != null) {
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "classgrades");
			if (jsonarray != null) {
				for (int j = 0; j < jsonarray.length(); j++) {
					OapGrade grade = new OapGrade();
					grade.initJSONValue(JSONObjecthelper.getJSONObject(jsonarray, j));
					if (list == null) {
						list = new ArrayList<OapGrade>();
					}
					list.add(grade);
				}
				return list;
			} else {
				return list;
			}
		} else {
			return list;
		}
	}

	/*
	 * 获取班级家长列表
	 */
	public final List<OapUser> getGuardian(int class_id, long uid) throws HttpException {
		List<OapUser> classMembersList = null;
		int total = 1;
		JSONArray jsonarray;
		for (int i = 0; i < total; i += jsonarray.length()) {
			// Guardians are fetched 50 at a time from the current offset. The list stays null if
			// the first page is missing or empty.
			JSONObject json = this.getSupportGuardian(class_id, i, 50);
			if (json == null) {
				break;
			}
			total = JSONObjecthelper.getInt(json, "total");
			jsonarray = JSONObjecthelper.getJSONArray(json, "guardians");
			if (jsonarray == null || jsonarray.length() == 0) {
				break;
			}
			for (int j = 0; j < jsonarray.length(); j++) {
				try {
					JSONObject jsontemp = jsonarray.getJSONObject(j);
					if (classMembersList == null) {
						classMembersList = new ArrayList<OapUser>();
					}
					OapUser oapuser = new OapUser(jsontemp);
					oapuser.setUid(uid);
					classMembersList.add(oapuser);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return classMembersList;
	}

}
