/*
 * Serializable key that pairs an app id with a code string; two marks are equal when they share
 * appid and have equal non-null codes.
 */
package com.nd.android.u.cloud.cache;

import java.io.Serializable;

/**
 * 角标实体
 * com.nd.android.u.cloud.cache.CornerMark
 */
@SuppressWarnings("serial")
class CornerMark implements Serializable {
    public int appid;
    public String code;
    
    public CornerMark() {}
    
    public CornerMark(int appid,String code) {
        this.appid = appid;
        this.code = code;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof CornerMark) {
            CornerMark cm = (CornerMark) o;
            // A mark with a null code never equals anything, not even another mark with a null
            // code or itself.
            if(appid==cm.appid&&code!=null&&code.equals(cm.code)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Hashing on appid alone stays consistent with equals, because equal marks always share
        // appid.
        return appid;
    }
}
