/*
 * Checks the server for a newer build of this app behind a progress dialog and, if one exists,
 * asks the user whether to download it. getVerInfo runs on the worker thread through doProcedure
 * and fills four StringBuffers that doSuccess then reads on the UI thread. Accepting the dialog
 * checks external storage and starts a DownloadModule. That module is kept for later calls to
 * stopCurrent, isDownloading or a repeated download.
 */
package com.nd.android.u.cloud.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

public class GetNewVersionProgress extends DoWithProgress { 
    private static final String TAG = "GetNewVersionProgress";

    private Handler handler;
    
    private DownloadModule mDownloadModule;
    
    /**
     * The buffers are cleared and refilled in place by getVerInfo rather than replaced, so these
     * fields stay non-null.
     */
    private StringBuffer versonCode;
    private StringBuffer versonName;
    private StringBuffer notes;
    private StringBuffer url;
    
    private String downPath;

    public GetNewVersionProgress(Activity active, Handler handler, int resId) {
        super(active, resId);
        this.handler = handler;
        
        versonCode = new StringBuffer();
        versonName = new StringBuffer();
        notes = new StringBuffer();
        url = new StringBuffer();
    }

    @Override 
    public int doProcedure() {
        return getVerInfo();
    }

    @Override
    public void doSuccess() {
        super.doSuccess();
        Log.v(TAG, "versonCode:"+versonCode+"  versonName:"+versonName+" url"+url);
        // Example: server code "13" against installed 12 gives 1 and shows the dialog; "12" gives
        // 0 and shows the newest-version toast, as does an empty url.
        if (url == null || url.length() <= 0 || CommUtil.parseInt(versonCode.toString()) - PubFunction.getAppVersionCode(mContext) <= 0) {
            ToastUtils.display(mContext,
                    PubFunction.getResourcesString(R.string.newest_version));
            return;
        }
        
        // The caller's handler gets what 1 before the update dialog is built.
        handler.sendEmptyMessage(1);      
                // 显示一个对话框，提示用户是否需要更新
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setIcon(R.drawable.dialog_icon);
        dialog.setTitle(R.string.new_version_update);
        String message = mContext.getResources().getString(R.string.find_latest_version) + versonName.toString();
        if (notes.length() > 0) {
            message += mContext.getResources().getString(R.string.update_content) + notes;
        }
        message += mContext.getResources().getString(R.string.download_and_update_now);
        dialog.setMessage(message);

        dialog.setPositiveButton(com.nd.album.R.string.update_now, new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The url buffer is read when the button is clicked, not when the dialog was
                // built.
                downloadFile(url.toString());
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.update_late, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialog.create();
        dialog.show(); 

    }

    private void downloadFile(String url) {
        // 先要判断SDcard是否存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.v(TAG, "请装SD卡后更新版本");
            Toast.makeText(mContext, mContext.getResources().getString(R.string.install_sdcard_for_update), Toast.LENGTH_LONG).show();
            return;
        }else {
            // downPath is only read by startDownload when it first creates the module, so values
            // computed later do not reach it.
            downPath = FileHelper.getDownloadFilePath();
            startDownload(url);
        }    
        
    }
    
    private void startDownload(String url){
        
        // Only the first call configures the module, including its url and directory. Later calls
        // restart that same module, or show a toast instead if it is already downloading.
        if (null == mDownloadModule) {
            mDownloadModule = new DownloadModule(mContext);
            mDownloadModule.setSoftName(XYExtentConfig.MAIN_APP_NAME);
            mDownloadModule.setDownloadDirPath(downPath);
            mDownloadModule.setDownloadFileName(PubFunction
                    .getResourcesString(com.nd.album.R.string.app_name));
            mDownloadModule.setIntentClassName(null);
            mDownloadModule.setSoftUrl(url);
            mDownloadModule.setDownloadIco(Configuration.NOTIFICATION_ICON);
            mDownloadModule.setSoftUid(10001);
            mDownloadModule.startChapterDownload();
        } else {
            if (mDownloadModule.isDownloading()) {
                ToastUtils.display(mContext, R.string.file_downloading);
            } else {
                mDownloadModule.startChapterDownload();
            }
        } 
    }
    
    private int getVerInfo() {
        int ireturn = R.string.connect_server_error;
        try {
            // Clearing first keeps values from an earlier check out of this one.
            versonCode.delete(0, versonCode.length());
            versonName.delete(0, versonName.length());
            notes.delete(0, notes.length());
            url.delete(0, url.length());
            
            OapApp oapapp = OapRequestProcessImpl.getInstance().getAppByAppid(
                    Configuration.MYAPPID, Configuration.MYPRODUCT);
            versonCode.append(oapapp.getVer());
            versonName.append(oapapp.getVername());
            notes.append(oapapp.getNotes());
            url.append(oapapp.getDown_url());
            ireturn = 0;
        } catch (HttpException e) {
            e.printStackTrace();
            if(!CommUtil.JudgeNetWorkStatus(OapApplication.getInstance())) {
                ireturn = R.string.connect_server_error;
            } else {
                ireturn = 0;
            }
        }
        return ireturn;
    }
    
    /**
     * 下载停止
     */
    public void stopCurrent(){
        // Does nothing before the first download has created the module.
        if(null != mDownloadModule){
            mDownloadModule.stopCurrent();
        }
    }
    
    /**
     * 是否此时正在下载
     */
    public boolean isDownloading(){
        // Returns false before any download has created the module.
        return (null != mDownloadModule)? mDownloadModule.isDownloading(): false;
    }
}
