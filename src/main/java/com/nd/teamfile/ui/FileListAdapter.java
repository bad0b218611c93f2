/*
 * Shows a FileInfoList in shared_file_list_item rows. Download state lives in two places, each
 * FileInfo's downloading flag and mProgress keyed by file id, and a progress bar appears only when
 * both agree. The mutators change data only and never call notifyDataSetChanged, so the caller
 * must call it after setData, addItem, deleteItem or a progress change.
 */
package com.nd.teamfile.ui;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.util.Util;

import java.util.HashMap;

/**
 * The group's shared files with their download progress. A row waiting for upload (state 0)
 * says so; a downloaded row's icon sends what=1 with its path to the handler, to open it.
 */
public class FileListAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private FileInfoList mData = new FileInfoList();
	/**
	 * Percent per server file id; setDownloadFinish removes the entry.
	 */
	private HashMap<String, Integer> mProgress = new HashMap<String, Integer>();

	public FileListAdapter(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setData(FileInfoList data) {
		// The given list is kept, not copied, so later addItem and deleteItem calls also change
		// the caller's list; null becomes an empty list.
		mData = data == null ? new FileInfoList() : data;
	}

	/** Marks the file fid as downloading at progress %; false when it is not in the list. */
	public boolean setDonwloadProgress(String fid, int progress) {
		for (FileInfo info : mData) {
			// Only the first row with this id is marked, and a null fid never matches.
			if (fid != null && fid.equals(info.getId())) {
				info.setDownloading(true);
				mProgress.put(fid, progress);
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the progress for fid, then ends downloading and records the path on every row with
	 * that id; isDownloaded turns true only if that path exists.
	 */
	public void setDownloadFinish(String fid, String path) {
		mProgress.remove(fid);
		for (FileInfo info : mData) {
			if (fid != null && fid.equals(info.getId())) {
				info.setDownloading(false);
				info.setLocalCachePath(path);
			}
		}
	}

	public void deleteItem(int keyId) {
		// Walks backward so that removing a row does not shift rows still to be checked; every row
		// with that keyId is removed.
		for (int i = mData.size() - 1; i >= 0; i--) {
			if (mData.get(i).getKeyId() == keyId) {
				mData.remove(i);
			}
		}
	}

	/** New uploads go on top, where the newest files are. */
	public void addItem(FileInfo info) {
		mData.add(0, info);
	}

	/** True when a file of the same name as path's is already in the list. */
	public boolean checkExist(String path) {
		String name = Util.getFilePathName(path);
		for (FileInfo info : mData) {
			// Names are compared exactly, case included: "/sdcard/a.txt" matches a row named
			// "a.txt" but not one named "A.txt".
			if (name.equals(info.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shared_file_list_item, parent, false);
		}
		final FileInfo info = mData.get(position);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvFileName);
		TextView tvSize = (TextView) convertView.findViewById(R.id.tvFileSize);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvModifiedTime);
		ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pbDownload);

		tvName.setText(info.getName());
		// The creator follows two spaces, e.g. "1.5K  name"; with no creator the size stands
		// alone.
		String creator = info.getCreateUsername() == null ? "" : "  " + info.getCreateUsername();
		tvSize.setText(Util.getSize(info.getSize()) + creator);
		if (info.getState() == 0) {
			tvTime.setText(R.string.wait_for_uploading);
		} else {
			tvTime.setText(DateFormat.format("yyyy-MM-dd kk:mm", info.getCreateTime()));
		}
		Integer progress = mProgress.get(info.getId());
		if (info.isDownloading() && progress != null) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(progress);
		} else {
			pb.setVisibility(View.GONE);
		}
		ivIcon.setImageResource(info.isDownloaded() ? R.drawable.file_icon : R.drawable.bt_download);
		// Set on every bind, because a recycled convertView would otherwise keep the listener of
		// the file it showed before.
		ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at tap time, since the cached file may have gone since the row was
				// drawn.
				if (info.isDownloaded() && mHandler != null) {
					mHandler.obtainMessage(1, info.getLocalCachePath()).sendToTarget();
				}
			}
		});
		return convertView;
	}
}
