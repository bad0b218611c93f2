/*
 * Shows the storage roots passed in the PATH_DIRS extra as a list and lets the user pick one to
 * browse. Each root becomes a FileInfo whose path, label and icon come from its map key. A tap
 * opens FileExplorerActivity at that path through CUR_PATH. When the explorer finishes with
 * RESULT_OK, its result Intent is passed back to this activity's caller with result code 1.
 */
package com.nd.teamfile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.teamfile.R;
import com.nd.teamfile.adapter.FMLocalFileAdapter;
import com.nd.teamfile.sdk.type.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 共享->本地文件->选择文件
 *
 */
public class FMLocalFileActivity extends HeaderActivity {

	private final int SECOND_REQUEST_CODE = 2;

	private ArrayList<FileInfo> mInfoList = new ArrayList<FileInfo>();

	/**
	 * Keys 256 and 257 get fixed labels and icons, and every other key is shown as a numbered
	 * external card.
	 */
	private HashMap<Integer, String> mPathDirs;

	//打开所选存储位置的文件浏览
	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			FileInfo info = (FileInfo) ((Adapter) a.getAdapter()).getItem(position);

			Intent intent = new Intent();
			intent.putExtra("CUR_PATH", info.getFilepath());
			intent.setClass(FMLocalFileActivity.this, FileExplorerActivity.class);
			startActivityForResult(intent, SECOND_REQUEST_CODE);
		}
	};

	// 文件路径存储
	public static final String PATH_DIRS = "PATH_DIRS";

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.fm_localfile);

			getIntentData();

			initComponent();

			setActivityTitle(this.getString(R.string.file_local_file));

			super.initEvent();
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		Intent intent = getIntent();

		if (intent.getExtras() != null) {
			mPathDirs = (HashMap<Integer, String>) intent.getSerializableExtra(PATH_DIRS);
		}

		// finish only schedules closing, so _onCreate still goes on and builds an empty list.
		if (mPathDirs == null || mPathDirs.size() == 0) {
			Toast.makeText(this, R.string.get_file_failure, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		if (mPathDirs.containsKey(256)) {// 手机内存
			FileInfo fiPhoneMemory = new FileInfo();
			fiPhoneMemory.setFilepath(mPathDirs.get(256));
			fiPhoneMemory.setName(this.getString(R.string.file_phone_memory));
			fiPhoneMemory.setState(R.drawable.file_phone_memory);
			mInfoList.add(fiPhoneMemory);

			// Removing handled keys leaves only the remaining roots for the numbered loop below.
			mPathDirs.remove(Integer.valueOf(256));
			if (mPathDirs.size() == 0) {
				return;
			}
		}

		if (mPathDirs.containsKey(257)) {// SD卡(内置)内存
			FileInfo fiPhoneMemory = new FileInfo();
			fiPhoneMemory.setFilepath(mPathDirs.get(257));
			fiPhoneMemory.setName(this.getString(R.string.file_sd_memory));
			fiPhoneMemory.setState(R.drawable.file_sd_memory);
			mInfoList.add(fiPhoneMemory);

			mPathDirs.remove(Integer.valueOf(257));
			if (mPathDirs.size() == 0) {
				return;
			}
		}

		// Order follows HashMap iteration, not key order; with two remaining roots the labels are
		// formatted with 1 and 2.
		Object[] exsdDirs = mPathDirs.values().toArray();// SD卡(外置)内存
		for (int i = 0, exsdNum = exsdDirs.length; i < exsdNum; i++) {
			String dir = (String) exsdDirs[i];

			FileInfo fiExsdMemory = new FileInfo();
			fiExsdMemory.setFilepath(dir);
			fiExsdMemory.setName(String.format(this.getString(R.string.file_exsd_memory), i + 1));
			fiExsdMemory.setState(R.drawable.file_exsd_memory);
			mInfoList.add(fiExsdMemory);
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();

		ListView mListView = (ListView) findViewById(R.id.fm_localfile_lv);
		// A cache color hint of 0 keeps the list background transparent while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setAdapter(new FMLocalFileAdapter(this, mInfoList));
		mListView.setOnItemClickListener(listviewItemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SECOND_REQUEST_CODE && resultCode == RESULT_OK) {
			// Passes the explorer's data upward with result code 1, not RESULT_OK.
			setResult(1, data);
			finish();
		} else {
			// With a single root there is nothing else to choose, so returning from the explorer
			// without a result closes this screen too.
			if (mInfoList == null || mInfoList.size() == 1)
				finish();

		}
	}
}
