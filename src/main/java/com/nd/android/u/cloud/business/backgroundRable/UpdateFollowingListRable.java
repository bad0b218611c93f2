/*
 * Background task that asks the weibo manager to update the idol list for the uid held in
 * GlobalSetting, then logs if the thread was interrupted.
 */
package com.nd.android.u.cloud.business.backgroundRable;

import android.util.Log;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.cloud.OapApplication;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

/**
 * 后台修改关注列表线程
 * com.nd.android.u.cloud.business.backgroundRable.UpdateFollowingListRable
 */
public class UpdateFollowingListRable extends NdAbstractTask{

    public void run(){
            NdWeiboManager.getInstance(OapApplication.getInstance()).updateIdolList(GlobalSetting.getUid());
            // The check runs only after the update call returns, so an interrupt produces just a
            // log line and does not stop the update.
            if (Thread.interrupted()){
                Log.e("DYF", "UpdateFollowingListRable interrupted");
            }
    }
}
