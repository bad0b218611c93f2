/*
 * Receives upload and download progress and completion results, with code, fkey, size, local path
 * and URL.
 */
package com.nd.android.u.chat.manager;

public interface UploadDownloadCallback
{
    void progressCallback(long currentsize,long totalsize);
    
    void uploadCallback(int code, String fkey, long size, String path,String url);
    void downloadCallback(int code, String fkey, long size, String path,String url);

}
