/*
 * Hosts the identity-check screen for a PersonInfo passed in the intent under PERSON_INFO. A
 * missing intent or a missing or invalid PersonInfo ends the activity right away. Otherwise a
 * CheckFragment built from it is placed in the container.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.u.cloud.activity.fragment.CheckFragment;
import com.nd.android.u.cloud.activity.fragment.CheckIDFragment;
import com.nd.android.u.oap.xy.R;

public class CheckActivity extends FragmentActivity {

    public static final String PERSON_INFO = "person_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_check);
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        CheckIDFragment.PersonInfo personInfo = intent.getParcelableExtra(PERSON_INFO);
        // Validity is left to isObjectValid, and an invalid object closes the screen before any
        // fragment is added.
        if (personInfo == null || !personInfo.isObjectValid()){
            finish();
            return;
        }
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            // Added only on the first create; a recreated activity keeps its restored fragment.
            fragmentTransaction.add(R.id.fragment_container, CheckFragment.newInstance(personInfo));
            fragmentTransaction.commit();
        }
    }
}
