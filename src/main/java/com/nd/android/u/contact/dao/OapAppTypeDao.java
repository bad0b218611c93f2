/*
 * Declares calls on app-type records keyed by a type-code string: list, name lookup, insert,
 * existence check and deletes.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.OapAppType;

import java.util.Vector;

public interface OapAppTypeDao {	
	Vector<OapAppType> getOapAppTypeList();
	
	String getTypenameByTypecode(String typecode);
	
	void insertOapAppType(OapAppType app);
	
	boolean deleteOapApp(String typecode);
	
	boolean deleteOapAppType();
	
	boolean isExists(String typecode);
}
