/*
 * On creation, reads a CheckIDFragment.PersonInfo from the launching intent and closes at once if
 * it is missing or reports itself invalid. Otherwise, on first creation only, it places an
 * AuthFragment built from that info into the fragment container.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.u.cloud.activity.fragment.AuthFragment;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment;
import com.nd.android.u.oap.xy.R;

public class AuthActivity extends FragmentActivity {
    /**
     * Intent extra key under which callers must put a Parcelable PersonInfo. Without it, or if it
     * fails isObjectValid, the activity finishes.
     */
    public static final String PERSON_INFO = "person_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_auth);
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}else{
            CheckIDFragment.PersonInfo personInfo = intent.getParcelableExtra(PERSON_INFO);
            if(personInfo == null || !personInfo.isObjectValid()){
                finish();
            }else if(savedInstanceState == null){
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // This runs only on the first create; after recreation the saved fragment state
                // restores the AuthFragment in the container.
                fragmentTransaction.add(R.id.fragment_container, AuthFragment.newInstance(personInfo));
                fragmentTransaction.commit();
            }
		}
	}
	
}
