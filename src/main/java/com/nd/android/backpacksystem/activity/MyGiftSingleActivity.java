/*
 * Hosts the backpack fragment on its own and keeps a reference to it for other screens.
 */
package com.nd.android.backpacksystem.activity;

import android.os.Bundle;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.fragment.BackpackMainFragment;

/**
 * My gifts alone, to give one back to the user_id of the intent (fragment_type 259): the backpack
 * screen's fragment in that type.
 */
public class MyGiftSingleActivity extends BackpackBaseActivity {

	public BackpackMainFragment mMyGiftSingleFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backpack_main);
		// MyGiftFragment reaches the fragment through this field to reload items; until onCreate
		// has run the field is null.
		mMyGiftSingleFragment = (BackpackMainFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment);
	}
}
