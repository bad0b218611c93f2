/*
 * Shows a fixed rules page from the hidden_love_rule layout; its back control is the only
 * listener, and any click on it closes the screen.
 */
package com.nd.android.u.contact.activity;

import android.os.Bundle;
import android.view.View;

import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.contact.R;

/**
 * The rules of the secret love ("hidden love") game, opened from HiddenLoveManageActivity.
 */
public class HiddenLoveRuleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_love_rule);
		// The back control is the only view wired to onClick, so onClick needs no id check.
		findViewById(R.id.hidden_love_rule_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
