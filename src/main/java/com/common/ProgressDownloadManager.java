/*
 * Downloads one URL into a local file on the calling thread and reports progress, failure or
 * success through an optional listener. startDownload registers a network-state observer, deletes
 * and recreates the target file, applies any extra request headers, and copies the response in 4
 * KB chunks under a file lock. Before each chunk it checks two flags, one set by the observer when
 * the network drops and one set by cancelDownload. The finally block disconnects, closes the input
 * and unregisters the observer once the copy has been tried.
 */
package com.common;

import com.common.commonInterface.IMSStateManager;
import com.common.commonInterface.IStateObserver;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProgressDownloadManager
{
    public interface onDonwloadListener
    {
        public void onProgress(long downloadsize, long totalsize);

        public void onSuccess(File savedfile);

        public void onFail(int resid, String message);
    }

    private onDonwloadListener mListener;

    private boolean mIsDisconnected = false;

    private boolean mShowProgress = true;

    private boolean mCancelDownload = false;

    private Map<String, String> mRequestPropertyHashMap;

    /**
     * The first value given for a key is kept and later calls with that key are ignored. The map
     * lives across downloads, so headers added once apply to every later startDownload.
     */
    public void addRequestProperty(String key, String value)
    {
        if (mRequestPropertyHashMap == null)
        {
            mRequestPropertyHashMap = new HashMap<String, String>();
        }
        if (!mRequestPropertyHashMap.containsKey(key))
        {
            mRequestPropertyHashMap.put(key, value);
        }
    }

    private IStateObserver observer = new IStateObserver()
    {

        @Override
        public void onOnlineStateChanged(int state)
        {

        }

        @Override
        public void onNetworkStateChanged(int state)
        {
            // 0 means the network has been lost
            if (state == IMSStateManager.NETWORK_STATE_DISCONNECT)
            {
                // Only sets the flag; the copy loop notices it before writing the next chunk, and
                // startDownload clears it on the next start.
                mIsDisconnected = true;
            }
        }

        @Override
        public void onConnectStateChanged(int state)
        {
        }
    };

    public void setOnDownloadListener(onDonwloadListener listener)
    {
        this.mListener = listener;
    }

    public void showProgress(boolean isshow)
    {
        this.mShowProgress = isshow;
    }

    public void startDownload(String urlpath, File downloadfile)
    {
        IMSStateManager.getInstance().registStateObserver(observer);
        long notifysize = 0;
        // Both flags are reset here, so a cancel or disconnect from an earlier run does not stop
        // this one.
        mIsDisconnected = false;
        mCancelDownload = false;
        if (downloadfile == null)
        {
            if (mListener != null)
            {
                mListener.onFail(R.string.fail_file_notfound, "");
            }
            return;
        }

        HttpURLConnection urlConnect = null;
        BufferedInputStream input = null;
        int bytesRead = 0;
        FileOutputStream out = null;

        try
        {
            // The file is deleted and recreated up front, so a failed download leaves an empty or
            // partial file rather than the old content.
            if (downloadfile.exists())
            {
                downloadfile.delete();
            }
            downloadfile.createNewFile();
            URL downloadurl = new URL(urlpath);
            urlConnect = (HttpURLConnection) downloadurl.openConnection();
            if (mRequestPropertyHashMap != null && mRequestPropertyHashMap.size() > 0)
            {
                Iterator<?> iter = mRequestPropertyHashMap.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    urlConnect.addRequestProperty(key, val);
                }
            }
            input = new BufferedInputStream(urlConnect.getInputStream(), 8192);
            long currentsize = 0;
            long totalsize = urlConnect.getContentLength();
            // A non-positive length, as when the server sends no Content-Length, falls back to the
            // total in Content-Range; if that is also missing it stays 0 and no progress is
            // reported.
            if (totalsize <= 0)
            {
                totalsize = getContentLength(urlConnect);
            }
            FileOutputStream fos = new FileOutputStream(downloadfile.getPath());
            FileChannel fc = fos.getChannel();
            // tryLock returns null when another holder has the file locked; then nothing is
            // written and onFail is reported.
            FileLock fl = fc.tryLock();
            if (fl != null && fl.isValid())
            {
                byte buf[] = new byte[4096];
                int len;
                while ((len = input.read(buf)) > 0)
                {
                    if (mIsDisconnected)
                    {
                        Log.d("debug", "network disconnected");
                        fos.close();
                        if (mListener != null)
                        {
                            mListener.onFail(R.string.fail_disconnect, "");
                        }
                        // Returning inside try still runs the finally block; onSuccess below is
                        // reached only when the loop ends normally.
                        return;
                    }
                    // Cancelling releases the lock and reports a failure, not success with the partial file.
                    if (mCancelDownload)
                    {
                        fl.release();
                        fos.close();
                        if (mListener != null)
                        {
                            mListener.onFail(0, "");
                        }
                        return;
                    }
                    fos.write(buf, 0, len);
                    if (totalsize > 0)
                    {
                        currentsize += len;
                        // Shifting left by 4 multiplies by 16, so progress fires once more than a
                        // sixteenth of the total has arrived since the last report. With a
                        // 160000-byte total and each read filling the 4096-byte buffer, the first
                        // report comes at 12288 bytes, since 12288 * 16 = 196608 > 160000.
                        boolean showBar = (((currentsize - notifysize) << 4) > totalsize);
                        if (showBar && mShowProgress)
                        {
                            if (mListener != null)
                            {
                                mListener.onProgress(currentsize, totalsize);
                            }
                            notifysize = currentsize;
                        }
                    }
                }
                fl.release();
                fos.close();
            }
            else
            {
                fos.close();
                if (mListener != null)
                {
                    mListener.onFail(0, "");
                }
                return;
            }
        }
        catch (FileNotFoundException e)
        {

            // A FileNotFoundException, for example from getInputStream on a 404 response or from a
            // target path that cannot be opened, deletes the target file before reporting.
            if (downloadfile != null && downloadfile.exists())
            {
                downloadfile.delete();
            }
            if (mListener != null)
            {
                mListener.onFail(R.string.fail_file_notfound, "");
            }
            return;
        }
        catch (Exception e)
        {
            // Any other failure, such as a malformed URL or an I/O error, reports code 0 with the
            // exception message.
            if (mListener != null)
            {
                mListener.onFail(0, e.getMessage());
            }
            return;
        }
        finally
        {
            if (urlConnect != null)
            {
                urlConnect.disconnect();
            }
            try
            {
                if (bytesRead != 0)
                {
                    out.close();
                }
                if (input != null)
                {
                    input.close();
                }
            }
            catch (Exception e)
            {
                ;
            }
            IMSStateManager.getInstance().unrigestStateObserver(observer);
        }
        if (mListener != null)
        {
            mListener.onSuccess(downloadfile);
        }
    }

    /**
     * Takes the instance length after the slash in Content-Range, so bytes 0-99/1000 gives 1000. A
     * missing header or a non-numeric length such as * gives 0.
     */
    private long getContentLength(HttpURLConnection op)
    {
        long contentLength = 0;
        String contentRange = op.getHeaderField("Content-Range");
        if (contentRange == null)
        {
            return contentLength;
        }
        String[] rangeParts = contentRange.split("/");
        try
        {
            contentLength = Long.parseLong(rangeParts[1]);
        }
        catch (NumberFormatException e)
        {
            Log.d("debug", String.format("The HttpResponse contains an invalid instance-length: %s", contentRange));
        }
        return contentLength;
    }

    /**
     * Takes effect at the next chunk read by a running startDownload; the flag is cleared when the
     * next download starts.
     */
    public void cancelDownload()
    {
        mCancelDownload = true;
    }
}
