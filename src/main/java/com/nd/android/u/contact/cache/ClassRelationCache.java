/*
 * Caches course names per pair of user id and class id in one static map shared by the single
 * instance. get checks the map first and on a miss loads the name from OapClassRelationDao,
 * caching it only when it is non-empty. put merges names into a comma-separated list, so repeated
 * puts for one pair accumulate rather than replace.
 */
package com.nd.android.u.contact.cache;

import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.HashMap;
import java.util.Map;

public final class ClassRelationCache {
	private ClassRelationCache() {
		
	}
	
	private static ClassRelationCache	instance;
	/**
	 * Keyed by Node, whose equality needs both uid and classid to match.
	 */
	private static Map<Node, String>	mCache = new HashMap<Node, String>();
	
	static {
		instance = new ClassRelationCache();
	}
	
	public static ClassRelationCache getInstance() {
		return instance;
	}
	
	public void put(long uid, int classid, String courseName) {
	    Node node               = new Node(uid, classid);
	    String oldCourseName    = mCache.get(node);
	    // Appends instead of overwriting: after put(7, 3, "Math") and put(7, 3, "Art") the entry
	    // reads "Math,Art"; a null or empty old value is replaced outright.
	    if (oldCourseName != null && !"".equals(oldCourseName)) {
            courseName = oldCourseName + "," + courseName;
        }
        mCache.put(node, courseName);
	}
	
	public String get(long uid, int classid) {
		String courseName = null;
		Node node = new Node(uid, classid);
		
		if(mCache.containsKey(node)){
			courseName = mCache.get(node);
		}
        // 如果缓存不存在, 去取数据库
        else{
    		courseName = ContactDaoFactory.getImpl(OapClassRelationDao.class).getClassRelationCourseName(uid, classid);;
    		// Empty database results are not cached, so the next get for the pair queries the
    		// database again; they are returned as null.
    		if((courseName != null) && (!"".equals(courseName))){
    			mCache.put(new Node(uid, classid), courseName);
    		} else {
    			courseName = null;
    		}
        }
		
		return courseName;
	}
	
	public void clear() {
		mCache.clear();
	}
}
