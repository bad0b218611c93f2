/*
 * Carries one skeleton entry as a plain bean, set through its setters, with no checks on ids or
 * contents.
 */
package com.nd.android.u.contact.dataStructure;

import java.util.Arrays;
import java.util.List;

/**
 * One entry of the "skeleton" array of the class snapshot: its id, parent id, member uids and the
 * nested class tree.
 */
public class Skeleton {

	private int id;
	private int pid;
	private int uids[];
	private List<JMClass> classes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int[] getUids() {
		return uids;
	}

	public void setUids(int[] uids) {
		this.uids = uids;
	}

	public List<JMClass> getClasses() {
		return classes;
	}

	public void setClasses(List<JMClass> classes) {
		this.classes = classes;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the uid values themselves, or null when uids is unset.
		return "Skeleton [id=" + id + ", pid=" + pid + ", uids=" + Arrays.toString(uids)
				+ ", classes=" + classes + "]";
	}
}
