/*
 * Callbacks that report upload failure, byte progress and the final file key.
 */
package com.nd.android.u.chat.business.httpcom;

public interface IUploadListener
{
    public void onFail(String msg, int errCode);
    public void onProgressed(long cur, long total);
    public void onSuccess(String fkey);
}
