/*
 * Runs the birthday reminder processing unless the SysParam flag already holds 1, then sets that
 * flag to 0 and clears the thread's interrupt flag when processing succeeded.
 */
package com.nd.android.u.contact.business.backgroundRable;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.business.BirthdayRemindPro;

/**
 * 同步生日提醒的后台任务
 * 
 *
 */
public class UpdateBirthdayRemindRable extends NdAbstractTask
{

    @Override
    public final void run()
    {
        boolean processNewRemind = true;
        if (SysParam.getInstance().getObtainupdatebirthdayremind() != 1)
        {
            processNewRemind = BirthdayRemindPro.processNewRemind();
            SysParam.getInstance().setObtainupdatebirthdayremind(0);
            if(processNewRemind)
            {
                // 清除线程的中断标志
                Thread.interrupted();
            }
        }

    }
}
