/*
 * Declares listing and deleting visitor info by uid, plus single and list inserts that return a
 * long.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.VisitorInfo;

import java.util.List;

public interface VisitorDao {
	List<VisitorInfo> findVisitor(long uid);
	long insertVisitor(VisitorInfo visitorInfo);
	long insertVisitorList(List<VisitorInfo> visitorInfo);
	boolean deleteVisitor(long uid);
}
