/*
 * Lets the user pick a gift recipient. It reads the gift item id from the launching intent, builds
 * a tabbed ViewPager of person pages with a title indicator, and listens on the default EventBus
 * for a String event that closes it. The item id is saved in the instance state so it survives
 * recreation.
 */
package com.nd.android.backpacksystem.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.adapter.SelectPersonTabContentAdapter;
import com.viewpagerindicator.TitlePageIndicatorExl;

import de.greenrobot.event.EventBus;

public class SelectGiftPersonActivity extends BackpackBaseActivity {

    public static final String GIFT_ITEM_ID = "itemId";

    public long mSendGiftItemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id defaults to 0 when the intent lacks the extra.
        getData();

        setContentView(R.layout.activity_backpack_select_gift_person);
        ViewPager pager = (ViewPager) findViewById(R.id.vpContent);
        pager.setAdapter(new SelectPersonTabContentAdapter(getSupportFragmentManager(), this));
        ((TitlePageIndicatorExl) findViewById(R.id.tpiPersonTab)).setViewPager(pager);
        // Registered for String events only; onDestroy unregisters so no event reaches a destroyed
        // activity.
        EventBus.getDefault().register(this, String.class);
    }

    private void getData() {
        mSendGiftItemId = getIntent().getLongExtra(GIFT_ITEM_ID, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(GIFT_ITEM_ID, mSendGiftItemId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved value replaces the one read from the intent.
        mSendGiftItemId = savedInstanceState.getLong(GIFT_ITEM_ID);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Closes this activity when the finish event is posted
    public void onEventMainThread(String msg) {
        // Only this exact text closes the activity; other strings are ignored.
        if (!TextUtils.isEmpty(msg) && msg.equals("send_finish_select_gift_person_activity")) {
            finish();
        }
    }
}
