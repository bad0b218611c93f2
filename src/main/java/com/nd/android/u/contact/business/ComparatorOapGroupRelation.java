/*
 * Orders group members so the current user comes first whenever their connect state is nonzero.
 * All other pairs are ordered by grade, highest first.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.OapGroupRelation;

import java.util.Comparator;

class ComparatorOapGroupRelation implements Comparator<OapGroupRelation>{
    /**
     * These are scratch fields reset on every compare. One instance shared across threads would
     * mix the values of concurrent calls.
     */
    int status1 = 0;
    int status2 = 0;
    
    @Override
    public int compare(OapGroupRelation ogr1, OapGroupRelation ogr2) {
        int comparatorResult = 1;
        status1 = 0;
        status2 = 0;
        // 当前用户取连接状态，其他成员视为 0
        if(ogr1.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
            status1 = IMSStateManager.getInstance().getConnectState();
        }
        
        if(ogr2.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
            status2 = IMSStateManager.getInstance().getConnectState();
        }
        // Only the current user can get a nonzero status, so unequal statuses mean that user is
        // connected and sorts first. Equal statuses fall to grade: grades 5 and 3 give 3 - 5 = -2,
        // so grade 5 comes first.
        if(status1 != status2) {
            if((status1 == 0 && status2 != 0) ) {
                comparatorResult = 1;
            }else if(status1 != 0 && status2 == 0) {
                comparatorResult = -1;
            }
        } else {
            comparatorResult = ogr2.getGrade() - ogr1.getGrade();
        }
        return comparatorResult;
    }
}
