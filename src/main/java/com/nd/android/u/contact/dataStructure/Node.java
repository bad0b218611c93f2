/*
 * Holds one entry of the contact tree: a kind code plus the unit, department, user (fid), class
 * and virtual ids that can locate it. The full constructor also stamps the uid of the current
 * user. equals compares only the ids that matter for the entry's kind. hashCode returns the kind
 * alone, so equal nodes always hash alike while all nodes of one kind share a bucket.
 */
package com.nd.android.u.contact.dataStructure;

import com.common.ApplicationVariable;

import java.io.Serializable;

public class Node implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled from the current user by the seven-argument constructor. equals, hashCode and
	 * toString ignore it.
	 */
	private long muid;
	private int munitid;
	private int mdeptid;
	private long mfid;
	private int mclassid;
	private int mvirtualid;
	private int mclassType;
	/*
	 * 0:代表单位
	 * 1:代表部门
	 * 2：代表人
	 * 3：代表班级
	 * 4：代表部门虚拟
	 */
	private int mtype;
	/**
	 * Neither constructor sets it, so it stays 0 until setUserCount. equals and toString ignore
	 * it.
	 */
	private int muserCount;

	public Node() {}
	
	/**
	 * Dereferences ApplicationVariable.INSTANCE.getCurrentUser(), so a current user must be set
	 * before this is called.
	 */
	public Node(int unitid, int deptid, long fid,int classid,int virtualid, int type, int classType) {
		this.muid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
		this.munitid = unitid;
		this.mdeptid = deptid;
		this.mfid = fid;
		this.mtype = type;
		this.mclassid = classid;
		this.mvirtualid = virtualid;
		this.mclassType = classType;
	}

	public final int getUnitid() {
		return munitid;
	}

	public final void setUnitid(int unitId) {
		this.munitid = unitId;
	}

	public final int getDeptid() {
		return mdeptid;
	}

	public final void setDeptid(int deptId) {
		this.mdeptid = deptId;
	}

	public final long getFid() {
		return mfid;
	}

	public final void setFid(long fid) {
		this.mfid = fid;
	}

	public final int getType() {
		return mtype;
	}

	public final void setType(int type) {
		this.mtype = type;
	}
	
	/**
	 * Nodes match only when their kinds match, and then only on that kind's ids. Two unit nodes
	 * with unitid 5 are equal whatever their deptid or fid. Two user nodes with the same fid but
	 * deptid 1 and 2 are not equal. A kind outside the five listed cases gives false.
	 */
	@Override
	public final boolean equals(Object other) {
		
		if(other instanceof Node){
			Node node = (Node)other;
			if(node.mtype == this.mtype){
				switch(mtype){
				case TreeNode.OAPUNITNODETYPE:
					return node.munitid == this.munitid;
				case TreeNode.OAPDEPARTNODETYPE:
					return node.mdeptid == this.mdeptid;
				case TreeNode.OAPUSERNODETYPE:
					return node.mfid == this.mfid
						&& node.mdeptid == this.mdeptid
						&& node.mclassType == this.mclassType
						&& node.mclassid == this.mclassid;
				case TreeNode.OAPCLASSTYPE:
					return node.mclassid == this.mclassid;
				case TreeNode.VIRTUALTYPE:
					return (node.mvirtualid == this.mvirtualid)&&(node.mclassid == this.mclassid);
				default:
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public final String toString() {
		return String.format("unitid=%s,deptid=%s,fid=%s,classid=%s,virtualid=%s,type=%s", munitid, mdeptid, mfid, mclassid, mvirtualid, mtype);
	}
	
	/**
	 * Returning only the kind keeps this consistent with equals, because equal nodes must share
	 * mtype.
	 */
	@Override
	public final int hashCode() {
		return mtype;
	}

	public final int getClassid() {
		return mclassid;
	}

	public final void setClassid(int classid) {
		this.mclassid = classid;
	}

	public final void setVirtualid(int virtualid) {
		this.mvirtualid = virtualid;
	}

	public final int getVirtualid() {
		return mvirtualid;
	}

	public final int getUserCount() {
		return muserCount;
	}

	public final void setUserCount(int userCount) {
		this.muserCount = userCount;
	}

	public final long getUid() {
		return muid;
	}

	public final void setUid(long uid) {
		this.muid = uid;
	}
}
