/*
 * Immutable-in-practice map key pairing a user id with a class id, compared on both fields.
 */
package com.nd.android.u.contact.cache;

class Node {
	
	int classid;
	long uid;


	public Node(long uid, int classid) {
		this.classid = classid;
		this.uid = uid;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean isequals = false;
		
		if (obj instanceof Node) {
			Node node = (Node) obj;
			isequals = (classid == node.classid && uid == node.uid);
		}
		
		return isequals;
	}
	
	@Override
	public int hashCode() {
		// Uses classid alone; this stays consistent with equals because equal nodes always share
		// classid.
		return classid;
	}
}
