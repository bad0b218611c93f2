/*
 * Holds one class-membership row as read and written by OapClassRelationDaoImpl, with plain
 * getters and setters and no checks on the values.
 */
package com.nd.android.u.contact.dataStructure;

/**
 * One row of uu_classrelation: a member (fid) of a class with the member's type there
 * (1 master or teacher, 2 student, 3 guardian), the course taught and, for a guardian, the student.
 */
public class OapClassRelation {

	/**
	 * Not among the columns that OapClassRelationDaoImpl writes.
	 */
	private long uid;
	private int classid;
	private long fid;
	private int type;
	private int courseid;
	private String course_name;
	private String studentId;
	private String studentName;

	public OapClassRelation() {}

	/**
	 * Copies only classid and fid; type and courseid stay 0 and the strings stay null until set.
	 */
	public OapClassRelation(OapJMClassRelation jmClassRelation) {
		classid = jmClassRelation.getClassid();
		fid = jmClassRelation.getFid();
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}
