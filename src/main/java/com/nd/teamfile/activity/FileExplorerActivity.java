/*
 * Hosts the FileExplorerFragment declared in its layout and lets it handle back presses first: the
 * activity closes only when the fragment's onBack returns false.
 */
package com.nd.teamfile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.teamfile.R;
import com.nd.teamfile.fragment.FileExplorerFragment;

public class FileExplorerActivity extends FragmentActivity{
	
	private FileExplorerFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);

		if (mFragment == null) {
			mFragment = (FileExplorerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		}

	}

	public Fragment getFragment(int tabIndex) {
		// tabIndex is ignored, and the single fragment is returned.
		return mFragment;
	}

	
	@Override
	public void onBackPressed() {
		if (!mFragment.onBack()) {
			super.onBackPressed();
		}
	}

}
