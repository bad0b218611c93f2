/*
 * Background task that fetches the current user's flower messages once and then records success so
 * that later runs skip the work. It reads and writes the fetch flag in SysParam and stamps the
 * update time in DataUpdateManager under "flower_msg_update".
 */
package com.nd.android.u.cloud.business.backgroundRable;

import android.util.Log;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

/**
 * 后台更新鲜花消息线程
 * com.nd.android.u.cloud.business.backgroundRable.UpdateFlowerMsgRable
 */
public class UpdateFlowerMsgRable extends NdAbstractTask{

    public void run(){
        // The fetch is skipped once the flag equals ALREADY_GET, and this code sets that only
        // after a successful, uninterrupted run.
        if (SysParam.getInstance().getObtainupdateflowermsg() != SysParam.ALREADY_GET) {
            boolean result = true;
            try {
                // Both message kinds, 1 and then 2, are requested in order; if either call throws
                // WeiBoException, the run counts as failed.
                NdWeiboManager.getInstance(OapApplication.getInstance()).getFlowerMessage(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 1);
                NdWeiboManager.getInstance(OapApplication.getInstance()).getFlowerMessage(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 2);
            } catch (WeiBoException e) {
                e.printStackTrace();
                result = false;
            }
            // Thread.interrupted() also clears the interrupt status; an interrupted or failed run
            // leaves the flag unset, so a later run fetches again.
            if (Thread.interrupted()){
                Log.e("DYF", "UpdateFlowerMsgRable interrupted");
            } else {
                if (result){
                    SysParam.getInstance().setObtainupdateflowermsg(SysParam.ALREADY_GET);
                    DataUpdateManager.getInstance().save("flower_msg_update",System.currentTimeMillis());
                }
            }
        }

    }
}
