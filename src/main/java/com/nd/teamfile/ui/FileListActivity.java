/*
 * Shows a group's shared files in a pull-to-refresh list and lets the user download and open,
 * upload or delete them through a bound FileService. onCreate stores the group identifiers in the
 * static Env fields, builds the views and binds the service; onServiceConnected registers progress
 * listeners and runs the first forced RefreshTask, which loads capacity and the file list.
 * Downloads and uploads run in the service, which reports back through the two listener classes,
 * while deletions run in DeleteFileTask. Both tasks rely on mManager being set by a RefreshTask,
 * and RefreshTask reads mService, so loading starts only after the service connects.
 */
package com.nd.teamfile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.common.audio.AudioPlayer;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;
import com.nd.teamfile.Env;
import com.nd.teamfile.R;
import com.nd.teamfile.activity.FMLocalFileActivity;
import com.nd.teamfile.db.FileDb;
import com.nd.teamfile.manager.TeamFileManager;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.FileType;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.service.FileService;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.nd.teamfile.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileListActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * Request code for the local file picker; onActivityResult acts only when it comes back with
     * this code.
     */
    private static final int REQUEST_PICK = 0;
    private FileService mService;
    /**
     * Makes RefreshTask fetch the group manager list at most once per activity instance, even
     * across repeated pull-to-refresh calls.
     */
    private boolean hasGetManager = false;
    private PullToRefreshListView listView;
    private FileListAdapter mAdapter;
    private TeamFileManager mManager;

    private TextView mUsageTextView;
    private ProgressBar mUsageProgressBar;
    private TextView no_file_header;
    private ImageView mBtnAddUploadFile;
    private ImageView mBtnHome;

    private OpenFileHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras go into static Env fields that the refresh and delete tasks read later, so
        // they must be set before any task runs; missing extras default to 0.
        Env.gid = getIntent().getLongExtra("gid", 0);
        Env.category = getIntent().getIntExtra("category", 0);
        Env.qid = getIntent().getLongExtra("qid", 0);
        setContentView(R.layout.activity_shared_file_list);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView)(findViewById(R.id.tvTitle))).setText(title);
        }
        mUsageProgressBar = (ProgressBar) findViewById(R.id.capacity);
        mUsageTextView = (TextView) findViewById(R.id.capacity_usage);
        View header = LayoutInflater.from(this).inflate(R.layout.list_view_header, null);
        no_file_header = (TextView) header.findViewById(R.id.no_file);
        mBtnAddUploadFile = (ImageView) findViewById(R.id.add_upload_file);
        mBtnAddUploadFile.setOnClickListener(this);
        mBtnHome = (ImageView) findViewById(R.id.home);
        mBtnHome.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.file_list_view);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        // The adapter gets the handler so it can post open-file messages back here; see
        // OpenFileHandler.
        mAdapter = new FileListAdapter(this);
        mHandler = new OpenFileHandler(this);
        mAdapter.setHandler(mHandler);
        // The header is added with null data and not selectable, so its list position yields a
        // null item, which the click handlers ignore.
        listView.getRefreshableView().addHeaderView(header, null, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        Intent intent = new Intent(this, FileService.class);
        // Binding is asynchronous: the list stays empty until onServiceConnected starts the first
        // refresh.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are cleared after unbinding so the service stops calling into this finished
        // activity; mService is null if the service never connected.
        unbindService(mConnection);
        if (mService != null) {
            mService.unsetDownloadProgressUpdateListener();
            mService.unsetUploadProgressUpdateListener();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the header-wrapping adapter, so position already counts the
        // header row.
        adapterToFileList(((Adapter) parent.getAdapter()).getItem(position));
    }
    private void adapterToFileList(Object object) {
        if (object != null) {
            if (!IMSStateManager.getInstance().isNetworkAvailable()) {
                ToastUtils.display(R.string.network_error_to_set_network);
                return;
            }
            FileInfo fileInfo = (FileInfo) object;
            // Three cases: not yet fetched starts a download, already downloaded opens the cached
            // copy, and a file that is downloading does nothing.
            if (!fileInfo.isDownloaded() && !fileInfo.isDownloading()) {
                FileUtil fileUtil = new FileUtil();
                // Checks free space against the file's size before asking the service to download,
                // so a full device shows a toast instead.
                if (!fileUtil.checkStorage(new AndroidFileContext(this), fileInfo.getSize())) {
                    Toast.makeText(this, R.string.release_spase_for_download, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                Intent intent = new Intent(this, FileService.class);
                intent.setAction("com.nd.teamfile.ACTION_DOWNLOAD_FILE");
                intent.putExtra("fid", fileInfo.getId());
                intent.putExtra("name", fileInfo.getName());
                startService(intent);
                // Progress is set to 0 at once so the row shows a download in progress before the
                // service sends its first update.
                mAdapter.setDonwloadProgress(fileInfo.getId(), 0);
                mAdapter.notifyDataSetChanged();
            } else if (fileInfo.isDownloaded()) {
                openFile(fileInfo.getLocalCachePath());
            }
        }
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        doItemLongClick(((Adapter) parent.getAdapter()).getItem(position));
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * A null or empty founder list means nobody counts as a manager; otherwise the uid must match
     * one entry exactly.
     */
    private boolean checkIsManager(long userId) {
        if (Env.founderUids == null || Env.founderUids.size() == 0) {
            return false;
        }
        for (long founderUid : Env.founderUids) {
            if (userId == founderUid) {
                return true;
            }
        }
        return false;
    }
    private void doItemLongClick(Object object) {
        if (object != null) {
            final FileInfo fileInfo = (FileInfo) object;
            long userId = ApplicationVariable.INSTANCE.getOapUid();
            // Only the file's creator or a group manager may delete it; everyone else gets a toast
            // and no dialog.
            if (fileInfo == null || (fileInfo.getCreaterUid() != userId && !checkIsManager(userId))) {
                Toast.makeText(this, R.string.no_right_to_delete, Toast.LENGTH_SHORT).show();
                return;
            }
            // The service keys upload progress by the file's key id as a string, so a file that is
            // still uploading cannot be deleted.
            if (mService.getMapUploadProgress().containsKey(fileInfo.getKeyId() + "")) {
                Toast.makeText(this, R.string.delete_uploading, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The dialog has a single entry, so index 0 is the only choice that starts a
                // deletion.
                String[] items = new String[] {
                    getResources().getString(R.string.delete)
                };
                new AlertDialog.Builder(this).
                setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            fileInfo.getState();
                            new DeleteFileTask().execute(fileInfo);
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Deletes files off the UI thread, then refetches server capacity so the usage bar reflects
     * the freed space.
     */
    private class DeleteFileTask extends AsyncTask<FileInfo, Void, HashMap<Integer, Boolean>> {
        private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        private long usageSize;
        private long totalSize;

        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(FileListActivity.this,
                    FileListActivity.this.getString(R.string.in_the_process),
                    FileListActivity.this.getString(R.string.deleteing), true);
            super.onPreExecute();
        }
        @SuppressLint("UseSparseArrays")
        @Override
        protected HashMap<Integer, Boolean> doInBackground(FileInfo... params) {
            // Results are keyed by key id, so if the same file is passed twice only its last
            // result is kept.
            HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>();

            for (FileInfo fileInfo : params) {
                // Runs on the background thread; mManager must already be set by a RefreshTask's
                // onPreExecute.
                boolean ret = mManager.deleteFile(fileInfo);
                results.put(fileInfo.getKeyId(), ret);
                fileList.add(fileInfo);
            }

            ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
            if (capacity != null) {
                totalSize = capacity.getCapacity();
                usageSize = capacity.getUsedSize();
            }

            return results;
        }
        @Override
        protected void onPostExecute(HashMap<Integer, Boolean> result) {
            // Each successful deletion removes its row by key id; each failed one shows its own
            // toast, so several failures show several toasts.
            Iterator<Map.Entry<Integer, Boolean>> ite = result.entrySet().iterator();

            while (ite.hasNext()) {
                Map.Entry<Integer, Boolean> entry = ite.next();
                if (entry.getValue()) {
                    mAdapter.deleteItem(entry.getKey().intValue());
                } else {
                    Toast.makeText(FileListActivity.this, R.string.delete_fail,Toast.LENGTH_LONG).show();
                }
            }

            // A zero total means capacity was not fetched; skipping the bar also avoids division
            // by zero. For example 30 used of 120 gives 30 * 100 / 120 = 25 percent, computed in
            // long before the int cast.
            if (totalSize != 0) {
                String usageString = Util.getSize(usageSize) + "/" + Util.getSize(totalSize);
                mUsageTextView.setText(usageString);
                mUsageProgressBar.setProgress((int) (usageSize * 100 / totalSize));
            }

            mAdapter.notifyDataSetChanged();
            // The empty-list header follows the adapter's count after the removals.
            if (mAdapter.getCount() == 0) {
                no_file_header.setVisibility(View.VISIBLE);
            } else {
                no_file_header.setVisibility(View.GONE);
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the manager list, the storage capacity and the file list in the background, then
     * rebuilds the adapter and reapplies any download progress the service is tracking.
     */
    private class RefreshTask extends AsyncTask<Void, Void, FileInfoList> {
        /**
         * Passed to getFileInfoList; it is true for the first load and for pull-to-refresh, false
         * for the reload after an upload finishes.
         */
        private boolean force;
        private long usageSize;
        private long totalSize;

        public RefreshTask(boolean force){
            this.force = force;
        }

        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            // mManager is assigned here, on the UI thread, and later used by both background
            // tasks.
            mManager = TeamFileManager.getInstance(FileListActivity.this);
            dialog = ProgressDialog.show(FileListActivity.this,
                    FileListActivity.this.getString(R.string.in_the_process),
                    FileListActivity.this.getString(R.string.wait_for_getting_shared_data), true);
            super.onPreExecute();
        }

        @Override
        protected FileInfoList doInBackground(Void... params) {
            if (!hasGetManager) {
                BaseCommonStruct msg = new BaseCommonStruct();
                // The group id goes in lPara, and the call returns the manager uids in obj2, which
                // becomes the shared Env.founderUids used by checkIsManager.
                msg.lPara = Env.gid;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_GROUPMANAGER_LIST_10314, msg);
                Env.founderUids = (ArrayList<Long>) msg.obj2;
                hasGetManager = true;
            }

            ServerCapacity capacity = mManager.getServerCapacity(Env.gid, Env.category);
            if (capacity != null) {
                totalSize = capacity.getCapacity();
                usageSize = capacity.getUsedSize();
            }else{
                Log.e("FileListActivity", "capacity is null");
                return null;
            }
            return mManager.getFileInfoList(Env.gid, force, Env.category);
        }

        @Override
        protected void onPostExecute(FileInfoList result) {
            if (totalSize != 0) {
                String usageString = Util.getSize(usageSize) + "/" + Util.getSize(totalSize);
                mUsageTextView.setText(usageString);
                mUsageProgressBar.setProgress((int) (usageSize * 100 / totalSize));
            } else {
                mUsageTextView.setText("0/0");
                mUsageProgressBar.setProgress(0);
            }
            // setData replaces the rows, which clears per-row progress, so the service's current
            // download progress is copied back in below.
            mAdapter.setData(result);

            // mService is set here because this task is only started once the service has
            // connected.
            HashMap<String, Integer> mapDownloadProgress = mService.getMapDownloadProgress();
            Iterator<Map.Entry<String, Integer>> ite = mapDownloadProgress.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, Integer> entry = ite.next();
                mAdapter.setDonwloadProgress(entry.getKey(), entry.getValue());
            }
            mAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh spinner whether or not the load produced data.
            listView.onRefreshComplete();
            if (result == null || result.size() == 0) {
                no_file_header.setVisibility(View.VISIBLE);
            } else {
                no_file_header.setVisibility(View.GONE);
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Callback to receive download progress from the FileService.
     */
    private class DownloadProgressUpdateListener implements
        FileService.IDownloadProgressUpdateListener {

        @Override
        public void onProgressUpdate(String fid, int progress) {
            // The adapter reports whether a row for this fid took the value, and the list is
            // redrawn only then.
            if (mAdapter.setDonwloadProgress(fid, progress)) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void AllFinish() {
        }

        @Override
        public void onFinish(String fid, String path) {
            // A finished download is marked on its row and then opened straight away.
            mAdapter.setDownloadFinish(fid, path);
            mAdapter.notifyDataSetChanged();
            openFile(path);
        }
    }
    private class UploadProgressUpdateListener implements
        FileService.IUploadProgressUpdateListener {
        @Override
        public void onProgressUpdate(String path, int progress) {
        }

        @Override
        public void onFinish(FileInfo fileInfo, String path) {
            // A finished upload triggers a non-forced reload so the new file appears as the server
            // lists it.
            new RefreshTask(false).execute();
        }

        @Override
        public void AllFinish() {
        }

        @Override
        public void onError(FileInfo fileInfo) {
            // A failed upload is removed both from the local database and from the list, so it
            // does not return on the next load.
            FileDb.getInstance(FileListActivity.this).deleteFile(fileInfo.getKeyId());
            mAdapter.deleteItem(fileInfo.getKeyId());
            mAdapter.notifyDataSetChanged();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // The two listener objects are created once with the connection and registered each time
        // the service connects.
        private DownloadProgressUpdateListener dl = new DownloadProgressUpdateListener();
        private UploadProgressUpdateListener ul = new UploadProgressUpdateListener();

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FileService.LocalBinder binder = (FileService.LocalBinder) service;
            mService = binder.getService();

            mService.setDownloadProgressUpdateListener(dl);
            mService.setUploadProgressUpdateListener(ul);

            // The pull-to-refresh listener is installed only now, so a refresh cannot start before
            // mService is set.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    new RefreshTask(true).execute();
                }
            });

            new RefreshTask(true).execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // On an unexpected disconnect the service stops calling the listeners; mService keeps
            // its last value.
            mService.unsetDownloadProgressUpdateListener();
            mService.unsetUploadProgressUpdateListener();
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.add_upload_file) {
            // The picker needs at least one storage root; with none the user gets a toast and no
            // picker.
            HashMap<Integer, String> pathList = FileHelper.getStorageDirectories(this);
            if (pathList != null && pathList.size() > 0) {
                Intent i = new Intent(this, FMLocalFileActivity.class);
                i.putExtra("PATH_DIRS", pathList);
                startActivityForResult(i, REQUEST_PICK);
            } else {
                ToastUtils.display(this, R.string.chat_no_file_dir);
            }
        } else if (viewId == R.id.home) {
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 from the picker counts as a selection; anything else just
        // reaches the superclass.
        if (requestCode == REQUEST_PICK && resultCode == 1) {
            if (data == null) {
                return;
            }
            ArrayList<String> result = new ArrayList<String>();
            result = data.getStringArrayListExtra("paths");
            if (result == null || result.size() == 0) {
                return;
            }
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            for(String path: result){
                //检查当前主版本下是否有相同名称的文件
                if(mAdapter!=null && mAdapter.checkExist(path)){
                    String sameFile=getString(R.string.canot_upload_same_filename, path);
                    ToastUtils.display(sameFile);
                    continue;
                }
                File file = new File(path);
                if(file.exists()){
                    long size = file.length();
                    // Empty files are rejected, and so are files larger than 209715200 bytes (200
                    // × 1024 × 1024).
                    if(size == 0){
                        Toast.makeText(FileListActivity.this, R.string.canot_upload_null_file, Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    if(size > 209715200L){
                        Toast.makeText(FileListActivity.this, R.string.canot_upload_over_2m, Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    FileInfo uploadFileInfo = createUploadFileInfo(Env.gid, path);
                    // The new record is stored, then read back as the last stored entry, and that
                    // copy is what the list shows and the upload request carries.
                    FileDb.getInstance(FileListActivity.this).addFileInfo(uploadFileInfo);
                    uploadFileInfo = FileDb.getInstance(FileListActivity.this).getLastFileInfo();
                    fileList.add(uploadFileInfo);
                    mAdapter.addItem(uploadFileInfo);
                }else{
                    Toast.makeText(FileListActivity.this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                }
            }
            // The header is hidden and the upload request sent even if every picked path was
            // skipped, in which case the request carries an empty list.
            no_file_header.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            Intent intent = new Intent(FileListActivity.this, FileService.class);
            intent.setAction("com.nd.teamfile.ACTION_UPLOAD_FILE");
            intent.putExtra("fileInfos",fileList);
            startService(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a local record for a file before it is uploaded: empty server id, state 0, the
     * current user as creator, and a create time of Long.MAX_VALUE, above any real timestamp.
     * Returns null if the path does not exist.
     */
    private FileInfo createUploadFileInfo(long gid, String path){
        File file = new File(path);
        FileInfo fileInfo = null;
        if (file.exists()) {
            fileInfo = new FileInfo();
            fileInfo.setId("");
            fileInfo.setCreaterUid(ApplicationVariable.INSTANCE.getOapUid());
            fileInfo.setDownloading(false);
            fileInfo.setGid(gid);
            fileInfo.setName(Util.getFilePathName(path));
            fileInfo.setSize(file.length());
            fileInfo.setState(0);
            fileInfo.setCreateTime(Long.MAX_VALUE);
            fileInfo.setFilepath(path);
        }
        return fileInfo;
    }

    /**
     * Opens the file with the intent FileType picks for it; if there is none, .amr files are
     * played in the app, and any other type, or any exception, gives a "cannot open" toast.
     */
    private void openFile(String path) {
        try{
            FileType type = new FileType(new File(path));
            Intent intent = type.getIntent();
            if (intent != null) {
                startActivity(intent);
            } else if (path.endsWith(".amr")) {
                AudioPlayer.getInstance().play(new File(path), this);
            } else {
                Toast.makeText(this, R.string.canot_open_this_type_file, Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Toast.makeText(this, R.string.canot_open_this_type_file, Toast.LENGTH_SHORT).show();
        }
    }

    // 当activity被回收时的处理类
    static class OpenFileHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the activity alive; messages that
         * arrive after it has been collected are dropped.
         */
        private final WeakReference<FileListActivity> mFileListActivity;

        public OpenFileHandler(FileListActivity fileListActivity) {
            mFileListActivity = new WeakReference<FileListActivity>(fileListActivity);
        }
        @Override
        public void handleMessage (Message msg) {
            FileListActivity fileListActivity=mFileListActivity.get();
            if (fileListActivity == null) {
                return;
            }
            // what == 1: open the file whose path is in obj
            if (msg.what == 1) {
                // msg.obj must be non-null; its string form is used as the file path.
                fileListActivity.openFile(msg.obj.toString());
            }
        }
    };

}
