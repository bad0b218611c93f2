/*
 * Refreshes the current user's black list from the network, then clears and logs any interrupt
 * flag raised during the call.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.util.Log;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.contact.business.OapUserManager;

public class UpdateBlackListRable extends NdAbstractTask
{

    @Override
    public final void run()
    {
        OapUserManager.getInstance().updateMyBlackListFromNet();
        if (Thread.interrupted())
        {
            Log.e("DYF", "UpdateBlackListRable interrupted");
        }

    }
}
