/*
 * Map key for ClassRelationCache that identifies a user within a class by the pair of uid and
 * classid.
 */
package com.nd.android.u.cloud.cache;

class Node {
    int  classid;
    long uid;
   
    public Node(long uid,int classid) {
        this.classid = classid;
        this.uid = uid;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof Node) {
            Node node = (Node) o;
            if(classid==node.classid&&uid==node.uid){
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Only classid feeds the hash, so different uids in one class share a bucket while equals
        // still tells them apart.
        return classid;
    }
}
