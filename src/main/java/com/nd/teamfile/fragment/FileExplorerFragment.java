/*
 * Lets the user pick local files by walking the folder tree under a start folder passed in the
 * activity intent. showDir rebuilds mItems from the disk and refreshes the adapter; onItemClick
 * either descends through showDir or toggles a file in mSelected; onBack climbs through showDir
 * until it reaches the start folder. mSelected outlives folder changes, so files ticked in one
 * folder stay ticked when the user comes back, and OK returns the whole list.
 */
package com.nd.teamfile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.adapter.FileListAdapter;
import com.nd.teamfile.helper.FileIconHelper;
import com.nd.teamfile.sdk.type.FileExplorerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses the folders under the activity's CUR_PATH: a tap opens a folder or ticks a file, back
 * goes up until the start folder, and the OK button returns the ticked paths as "paths".
 */
public class FileExplorerFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * The start folder from the intent; onBack compares the current folder against it to know when
	 * to stop climbing.
	 */
	private String mRootPath;
	private File mCurDir;
	private final ArrayList<FileExplorerInfo> mItems = new ArrayList<FileExplorerInfo>();
	/**
	 * Paths ticked across every visited folder; showDir reads it to restore ticks, and the OK
	 * button returns it.
	 */
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private FileListAdapter mAdapter;
	private TextView mTvPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.file_explorer_fragment, container, false);
		mTvPath = (TextView) root.findViewById(R.id.tvPath);
		ListView listView = (ListView) root.findViewById(R.id.lvFiles);
		mAdapter = new FileListAdapter(getActivity(), mItems, new FileIconHelper());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		root.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("paths", mSelected);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		// Read only after mTvPath and mAdapter exist, because showDir writes to both; a missing
		// CUR_PATH extra makes new File throw NullPointerException.
		mRootPath = getActivity().getIntent().getStringExtra("CUR_PATH");
		showDir(new File(mRootPath));
		return root;
	}

	private void showDir(File dir) {
		mCurDir = dir;
		mTvPath.setText(dir.getPath());
		mItems.clear();
		// listFiles gives null for an unreadable path or a non-folder, which leaves the list empty
		// instead of failing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isHidden()) {
					continue;
				}
				FileExplorerInfo info = new FileExplorerInfo();
				info.fileName = file.getName();
				info.filePath = file.getPath();
				info.IsDir = file.isDirectory();
				info.ModifiedDate = file.lastModified();
				if (info.IsDir) {
					// Only the child count is needed, so the list of names is enough; null, for an
					// unreadable folder, counts as 0.
					String[] children = file.list();
					info.Count = children == null ? 0 : children.length;
				} else {
					info.fileSize = file.length();
					// Restores the tick of a file chosen before the user left this folder.
					info.Selected = mSelected.contains(info.filePath);
				}
				mItems.add(info);
			}
		}
		// folders first, then by name
		Collections.sort(mItems, new Comparator<FileExplorerInfo>() {
			@Override
			public int compare(FileExplorerInfo a, FileExplorerInfo b) {
				if (a.IsDir != b.IsDir) {
					return a.IsDir ? -1 : 1;
				}
				return a.fileName.compareToIgnoreCase(b.fileName);
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileExplorerInfo info = mItems.get(position);
		if (info.IsDir) {
			showDir(new File(info.filePath));
		} else {
			// The row flag and mSelected are changed together so that a redraw and the returned
			// list agree.
			info.Selected = !info.Selected;
			if (info.Selected) {
				mSelected.add(info.filePath);
			} else {
				mSelected.remove(info.filePath);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/** Goes up one folder; false at the start folder, so the activity closes. */
	public boolean onBack() {
		if (mCurDir == null || mCurDir.getPath().equals(new File(mRootPath).getPath())) {
			return false;
		}
		showDir(mCurDir.getParentFile());
		return true;
	}
}
