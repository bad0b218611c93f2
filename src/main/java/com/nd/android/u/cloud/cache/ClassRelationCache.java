/*
 * Process-wide cache that maps a (uid, classid) pair, keyed by Node, to a comma-joined string of
 * course names. Reads fall back to the class-relation DAO and remember only non-empty results, put
 * appends to any existing entry, and clear empties the shared static map.
 */
package com.nd.android.u.cloud.cache;

import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 班级教师科目缓存
 * com.nd.android.u.cloud.cache.ClassRelationCache
 */
public class ClassRelationCache {
    private static Map<Node,String> mCache = new HashMap<Node, String>();
    private static ClassRelationCache instance = new ClassRelationCache();
    private ClassRelationCache() {
        
    }
    
    public static ClassRelationCache getInstance() {
        return instance;
    }
    
    /**
     * Appends the course to any earlier courses, joined by commas.
     */
    public void put(long uid,int classid,String courseName) {
        Node node = new Node(uid,classid);
        String str = mCache.get(node);
        StringBuffer classNameBuf = null;
        // A missing or empty entry is replaced by courseName alone; an existing "Math" plus
        // "Physics" is stored as "Math,Physics".
        if(str!=null&&!"".equals(str)) {
            classNameBuf = new StringBuffer(str).append(",").append(courseName);
        }
        mCache.put(node, classNameBuf != null ? classNameBuf.toString() : courseName);
    }
    
    public String get(long uid,int classid) {
        String courseName = null;
        Node node = new Node(uid,classid);
        // A key that is already present returns its stored value directly, without querying the
        // DAO again.
        if(mCache.containsKey(node)) {
            courseName = mCache.get(node);
        }
        else  {
            courseName =  ContactDaoFactory.getImpl(OapClassRelationDao.class).getClassRelationCourseName(uid, classid);
            // Only non-empty DAO results are cached, and an empty string comes back as null, so a
            // miss is retried against the DAO on every call.
            if(courseName!=null&&!"".equals(courseName)){
                mCache.put(new Node(uid,classid), courseName);
            }
            else{
                courseName = null;
            }
        }
        return courseName;
    }
    
    
    
    public void clear() {
        mCache.clear();
    }
}
