/*
 * Shows a list of version notes under a header bar. `_onCreate` lets the header base class set up
 * first, then inflates the layout, builds the list and sets the title. The list comes from a flat
 * string list from `InitDiffProductUtils`, which `getVerSionList` turns into `VersionResumeInfo`
 * items for `VersionResumeAdapter`.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.VersionResumeInfo;
import com.nd.android.u.cloud.helper.InitDiffProductUtils;
import com.nd.android.u.cloud.ui.adapter.VersionResumeAdapter;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;

public class VersionResumeActivity extends HeaderActivity {
	private ListView mListView;
	private VersionResumeAdapter mVersionResumeAdapter;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		boolean isSucc = true;
		// If the base setup fails, nothing is inflated and the false result is passed straight
		// back to the caller.
		isSucc = super._onCreate(savedInstanceState);
		if (isSucc) {
			setContentView(R.layout.version_resume);
			initComponent();
			setActivityTitle(getString(R.string.version_resume));
			super.initEvent();
		}
		return isSucc;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (ListView) findViewById(R.id.version_listview);
		mListView.setDividerHeight(0);
		// The list is built before the adapter is made, so the adapter gets its whole data set
		// once.
		mVersionResumeAdapter = new VersionResumeAdapter(this, getVerSionList());
		mListView.setAdapter(mVersionResumeAdapter);
	}

	private ArrayList<VersionResumeInfo> getVerSionList() {
		ArrayList<VersionResumeInfo> versionList = new ArrayList<VersionResumeInfo>();
		ArrayList<String> versionArray = InitDiffProductUtils.getVersionResume(this);
		// A null result from the helper leaves the list empty, so the screen shows no rows.
		if (versionArray != null) {
			// entries come in pairs: version code, then version text
			for (int i = 0; i + 1 < versionArray.size(); i += 2) {
				VersionResumeInfo versionInfo = new VersionResumeInfo();
				versionInfo.version_code = versionArray.get(i);
				versionInfo.version_text = versionArray.get(i + 1);
				versionList.add(versionInfo);
			}
		}
		return versionList;
	}
}
