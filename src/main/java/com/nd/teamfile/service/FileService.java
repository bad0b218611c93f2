/*
 * Runs file downloads and uploads for the current group as a bound and started Android service,
 * and reports progress to at most one listener of each kind. A download intent records the file id
 * in the download map and hands the transfer to TeamFile with a per-file listener. An upload
 * intent records each FileInfo key and starts one AsyncTask per file. Completion callbacks remove
 * their key and call AllFinish once a map is empty, and getUploadDownloadStatus reads which maps
 * are non-empty. An identity-change broadcast clears both maps and drops both listeners.
 */
package com.nd.teamfile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.TeamFile;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FileService extends Service {
    private static final String TAG = "FileService";

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    // map with downLoad
    private HashMap<String,  Integer> mapDownloadProgress = new HashMap<String, Integer>();
    // map with upLoad
    private HashMap<String,  Integer> mapUploadProgress = new HashMap<String, Integer>();

    /**
     * Setting a listener replaces the previous one; while a listener is null its callbacks are
     * skipped.
     */
    private IDownloadProgressUpdateListener dl;
    private IUploadProgressUpdateListener ul;

    public static final  String ACTION_DOWNLOAD_FILE = "com.nd.teamfile.ACTION_DOWNLOAD_FILE";
    public static final String ACTION_UPLOAD_FILE = "com.nd.teamfile.ACTION_UPLOAD_FILE";
    public static final String ACTION_CHANGE_IDENTIFY = "com.nd.android.teamlab.ACTION_CHANGE_IDENTIFY";

    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOAD = 1;
    public static final int STATUS_UPLOAD = 2;
    /**
     * STATUS_UPLOAD_DOWNLOAD is 3, which equals STATUS_DOWNLOAD (1) plus STATUS_UPLOAD (2), for
     * the case where both maps hold entries.
     */
    public static final int STATUS_UPLOAD_DOWNLOAD = 3;
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_CHANGE_IDENTIFY);
        // The receiver is registered only with LocalBroadcastManager, so only broadcasts sent
        // through it in this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(new ChangeIdentity(), filter);
    }
    public class  ChangeIdentity extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Transfers still running are forgotten here; when they finish, they remove keys that
            // are already gone.
            FileService.this.mapDownloadProgress.clear();
            FileService.this.mapUploadProgress.clear();
            FileService.this.ul = null;
            FileService.this.dl = null;
        }
    }

    public class LocalBinder extends Binder {
        public FileService getService() {
            // Return this instance so clients can call public methods
            return FileService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The system passes a null intent when it restarts a killed service; with no action, no
        // work is started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        if (ACTION_DOWNLOAD_FILE.equals(action)) {
            String fid = intent.getStringExtra("fid");
            String name = intent.getStringExtra("name");
            // The fid is recorded before the transfer starts so the status and AllFinish checks
            // count it; a repeated fid shares one entry.
            mapDownloadProgress.put(fid, 0);
            // The group id and category come from the static Env fields at start time, not from
            // the intent.
            downLoadFie(Env.gid, fid, name, Env.category);
        }else if (ACTION_UPLOAD_FILE.equals(action)) {
            ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
            // The freshly built list is replaced; an intent without the extra yields null, which
            // the check below skips.
            fileInfos = (ArrayList<FileInfo>)intent.getSerializableExtra("fileInfos");
            if (fileInfos != null && fileInfos.size() > 0) {
                for (FileInfo fileInfo : fileInfos) {
                    String keyId = String.valueOf(fileInfo.getKeyId());
                    mapUploadProgress.put(keyId, 0);
                    new UploadFileTask(Env.gid, fileInfo.getFilepath(), Env.category, fileInfo).execute();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the live map, so callers see, and can change, the service's own state.
     */
    public HashMap<String, Integer> getMapDownloadProgress(){
        return this.mapDownloadProgress;
    }
    /**
     * Example: one upload and no downloads gives STATUS_UPLOAD (2); both maps non-empty gives 3;
     * both empty stays STATUS_NONE.
     */
    public int getUploadDownloadStatus(){
        int status = STATUS_NONE;
        if(this.mapUploadProgress.size() != 0 && this.mapDownloadProgress.size() != 0){
            status = STATUS_UPLOAD_DOWNLOAD;
        }else if(this.mapUploadProgress.size() != 0 && this.mapDownloadProgress.size() == 0){
            status = STATUS_UPLOAD;
        }else if(this.mapUploadProgress.size() == 0 && this.mapDownloadProgress.size() != 0){
            status = STATUS_DOWNLOAD;
        }
        return  status;
    }
    public HashMap<String, Integer> getMapUploadProgress(){
        return this.mapUploadProgress;
    }
    private void downLoadFie(long gid, String fid, String name, int category) {

        TeamFile.getInstance(this).downloadFile(gid, fid, name, category, new FileDownloadListener(fid));
    }

    private class FileDownloadListener implements HttpRequest.DownloadListener{
        private String fid;
        private FileDb fileDb;

        public FileDownloadListener(String fid) {
            this.fid = fid;
            fileDb = FileDb.getInstance(FileService.this);
        }

        @Override
        public void updateStatus(int status) {
            if ( dl != null) {
                dl.onProgressUpdate(fid, status);
            }
        }

        @Override
        public void finish(String path) {
            // A null path means the download failed: no database update, toast or onFinish
            // happens, but the entry is still removed below.
            if (path != null) {
                fileDb.setLocalPath(fid, path);
                ToastUtils.display(FileService.this, String.format(getString(R.string.down_success_path),path));
                if (dl != null) {
                    dl.onFinish(fid, path);
                }
            }
            else {
                Log.w(TAG, "download " + path + " failure");
            }

            // Removal happens on success and failure alike, so AllFinish fires once the last
            // tracked download ends either way.
            mapDownloadProgress.remove(fid);
            if (mapDownloadProgress.size() == 0){
                if (dl != null) {
                    dl.AllFinish();
                }
            }
        }
    }

    /**
     * onFinish fires only for successful downloads; AllFinish fires after the last tracked
     * download ends, whatever its outcome.
     */
    public interface IDownloadProgressUpdateListener {
        public void onProgressUpdate(String fid, int progress);
        public void onFinish(String fid, String dstPath);
        public void AllFinish();
    }

    public void setDownloadProgressUpdateListener(IDownloadProgressUpdateListener l) {
        dl = l;
    }

    public void unsetDownloadProgressUpdateListener() {
        dl = null;
    }

    private class UploadFileTask extends AsyncTask<Void, Integer, FileInfo> {
        public long gid;
        public String path;
        public int category;
        public String fid = "";
        private FileInfo mFileInfo;
        private FileDb fileDb;
        private StringBuilder mEsg;
        /**
         * errType records progress through doInBackground: 0 means the source was missing or a
         * directory, -1 that the upload call was reached, and 1 that the upload returned a fid.
         */
        private int errType=0;

        public UploadFileTask(long gid, String path, int category, FileInfo fileInfo) {
            this.gid = gid;
            this.path = path;
            this.category = category;
            this.mFileInfo = fileInfo;
            fileDb = FileDb.getInstance(FileService.this);
        }

        @Override
        protected FileInfo doInBackground(Void... arg0)  {
            try {
                File file = new File(path);
                // A missing file or a directory returns null without an exception, so
                // onPostExecute shows the generic retry toast.
                if (file.exists() == false || file.isDirectory()) {
                    return null;
                }

                errType=-1;
                // The returned fid is used to fetch the server's full record, which then receives
                // the local-only fields before it is saved.
                fid = TeamFile.getInstance(FileService.this).uploadFile(gid, file, category);
                errType=1;
                FileInfo retinfo = TeamFile.getInstance(FileService.this).getFileInfo(fid, category);

                // 拷贝到本地缓存目录
                FileUtil fu = new FileUtil();
                File cacheDir = fu.prepareCacheDirectory(new AndroidFileContext(FileService.this));
                File cacheFile = new File(cacheDir, file.getName());
                fu.copy(file, cacheFile);

                UserInfo info = ApplicationVariable.INSTANCE.getLastLoginUser();
                retinfo.setCreaterUid(info.getOapUid());
                retinfo.setCreateUsername(info.getUserName());
                retinfo.setState(1);
                retinfo.setLocalCachePath(cacheFile.getPath());
                retinfo.setId(fid);

                // The server record overwrites the local row named by the original key id, linking
                // the pending local entry to the uploaded fid.
                fileDb.updateFileInfo(retinfo, mFileInfo.getKeyId());
                // Progress is published once, as 100, and only after every step above has
                // succeeded.
                publishProgress(100);
                return retinfo;
            }catch(UnsupportedEncodingException e1){
                e1.printStackTrace();
            }catch(TeamFileException e2){
                e2.printStackTrace();
                // Only code 409 keeps the exception message for the failure toast; other codes are
                // just logged.
                if (e2.getCode() == 409){
                    mEsg = new StringBuilder();
                    mEsg.append(e2.getMessage());
                }else {
                    Log.e("UploadFileTask", "TeamFileException msg=" + e2.getMessage());
                }

            }catch(JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Upload progress is reported by source path rather than by key id.
            int progress = values[0];
            if ( ul != null) {
                ul.onProgressUpdate(path, progress);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(FileInfo result) {
            // 修改状态
            if (result != null) {

                mapUploadProgress.remove(mFileInfo.getKeyId()+"");
                Log.d(TAG, "upload thread:" + mapUploadProgress.size());

                if ( ul != null) {
                    ul.onFinish(result, path);
                }
            }
            else {
                // An errType of -1 logs an upload failure; any other value logs a failure to fetch
                // the complete file information.
                Log.e(TAG, "upload " + path + " failure"+",errType = "+(errType==-1?"上传失败":"获取完整信息失败"));
                // mEsg is set only by a 409 TeamFileException, so the server's message appears in
                // that case and the generic retry string otherwise.
                if (mEsg != null){
                    Toast.makeText(FileService.this, mEsg.toString(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(FileService.this, R.string.try_again_for_upload_fail, Toast.LENGTH_SHORT).show();
                }

                if ( ul != null) {
                    ul.onError(mFileInfo);
                }
            }

            // This runs after both outcomes, so a failed upload also leaves the map and can
            // trigger AllFinish; removing an absent key does nothing.
            mapUploadProgress.remove(String.valueOf(mFileInfo.getKeyId()));
            if (mapUploadProgress.size() == 0) {
                if(ul != null)
                    ul.AllFinish();
            }

            Log.d(TAG, "upload thread:" + mapUploadProgress.size());

            super.onPostExecute(result);
        }

    }

    /**
     * These callbacks are made from AsyncTask's onProgressUpdate and onPostExecute, so they run on
     * the main thread; onError receives the original FileInfo.
     */
    public interface IUploadProgressUpdateListener {
        public void onProgressUpdate(String path, int progress);
        public void onFinish(FileInfo fileInfo, String path);
        public void onError(FileInfo path);
        public void AllFinish();
    }

    public void setUploadProgressUpdateListener(IUploadProgressUpdateListener l) {
        ul = l;
    }

    public void unsetUploadProgressUpdateListener() {
        ul = null;
    }

}
