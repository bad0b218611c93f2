/*
 * Compares the installed package's versionCode with the version the server reports for this app,
 * and tells a Handler whether an update is available. checkUpdate runs the lookup on the calling
 * thread. It stores the package info and the server record in shared fields that getVerInfo and
 * CheckUpdateTask also write.
 */
package com.nd.android.u.cloud.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

/**
 * 云 版本检查类
 *
 */
public class CheckForUpdateUtils {
    private static final String TAG = "CheckForUpdateUtils";

    private Handler handler;

    private PackageInfo pinfo;
    private OapApp mOapapp;
    private GenericTask mcheckUpdateTask;

    public CheckForUpdateUtils(Handler handler) {
        super();
        this.handler = handler;
    }

    public void checkUpdate() {
        if (CommUtil.JudgeNetWorkStatus(OapApplication.getInstance())) {
            try {
                pinfo = OapApplication.getInstance().getPackageManager().getPackageInfo(GlobalVariable.getInstance().getPackagename(),
                        PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }

            // getVerInfo returns 0 only after the server record was fetched; Thread.interrupted()
            // here also clears the thread's interrupt status.
            int ireturn = getVerInfo();
            if (ireturn == 0 && pinfo != null && mOapapp != null && !Thread.interrupted()) {
                // Example: installed 5, server ver 7, coercever 6 sends what 2 with the record;
                // installed 6 sends an empty what 1; installed 7 or more sends nothing.
                if (pinfo.versionCode < mOapapp.getVer()) {
                    if (pinfo.versionCode < mOapapp.coercever) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = mOapapp;

                        handler.sendMessage(msg);

                    } else {

                        handler.sendEmptyMessage(1);
                    }

                }

            }
        }
    }

    /**
     * On HttpException the result stays connect_server_error and mOapapp keeps whatever it held
     * before.
     */
    private int getVerInfo() {
        int ireturn = R.string.connect_server_error;
        try {
            mOapapp = OapRequestProcessImpl.getInstance().getAppByAppid(Configuration.MYAPPID, Configuration.MYPRODUCT);
            Log.v(TAG, "versonCode:" + mOapapp.getVer() + ", coercever:"+ mOapapp.coercever);
            ireturn = 0;
        } catch (HttpException e) {

        }
        return ireturn;
    }

    /**
     * Performs the same package lookup and server fetch as checkUpdate, but reports FAILED or OK
     * instead of messaging the handler.
     */
    private class CheckUpdateTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                pinfo = OapApplication.getInstance().getPackageManager().getPackageInfo(GlobalVariable.getInstance().getPackagename(),
                        PackageManager.GET_CONFIGURATIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return TaskResult.FAILED;
            }

            int ireturn = getVerInfo();
            if (ireturn != 0) {
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }
    }
}
