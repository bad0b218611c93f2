/*
 * Downloads one audio file at a time on a background thread through a ProgressDownloadManager and
 * reports the outcome to a Handler as MSG_SUCCESS or MSG_FAIL. mIsDownloading is set on start and
 * cleared by either callback, and calls made while it is set are ignored.
 */
package com.nd.android.u.cloud.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.common.ProgressDownloadManager;
import com.nd.android.u.Configuration;

import java.io.File;

public class DownloadAudioHelper implements ProgressDownloadManager.onDonwloadListener {
    private ProgressDownloadManager mDownloadMgr;
    
    public Handler mHandler;
    public boolean mIsDownloading = false;
    
    public static final int MSG_SUCCESS = 100;
    public static final int MSG_FAIL = 101;
    
    public DownloadAudioHelper(Handler handler) {
        mHandler = handler;
    }
    
    
    public void startDownload(final String url, final String filePath) {
        if(!mIsDownloading) {
            mIsDownloading = true;
            // The manager is built once, with the CLOUDID header when Configuration.CLOUNDID is
            // non-empty, and reused for later downloads.
            if (null == mDownloadMgr) {
                mDownloadMgr = new ProgressDownloadManager();
                if (!TextUtils.isEmpty(Configuration.CLOUNDID)) {
                    mDownloadMgr.addRequestProperty( "CLOUDID",Configuration.CLOUNDID);
                }
                mDownloadMgr.setOnDownloadListener(this);
                
            }
            
            new Thread() {
                @Override
                public void run() {
                    mDownloadMgr.startDownload(url, new File(filePath));
                }
            }.start();
        }
    }
    
    /**
     * Does nothing before the first download has created the manager.
     */
    public void stopDownload() {
        if(null != mDownloadMgr) {
            mDownloadMgr.cancelDownload();
        }
    }
    
    @Override
    public void onSuccess(File file) {
        mIsDownloading = false;
        if(null != mHandler) {
            mHandler.sendEmptyMessage(MSG_SUCCESS);
        }
    }
    @Override
    public void onFail(int res, String reason) {
        mIsDownloading = false;
        if(null != mHandler) {
            mHandler.sendEmptyMessage(MSG_FAIL);
        }
    }
    /**
     * Progress is not forwarded to the handler.
     */
    @Override
    public void onProgress(long cur, long total) {
        
    }

}
