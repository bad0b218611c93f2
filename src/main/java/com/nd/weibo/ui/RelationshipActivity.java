/*
 * Shows two relationship lists for one user in a ViewPager, with a title indicator underlining the
 * current page. The uid and the starting page both come from the launching Intent, and each page
 * is a RelationshipFragment built for that uid. Leaving through the on-screen back control or the
 * hardware back key sets RESULT_OK before finishing.
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.nd.weibo.R;
import com.viewpagerindicator.TitlePageIndicatorExl;
import com.viewpagerindicator.TitleProvider;

public class RelationshipActivity extends FragmentActivity implements View.OnClickListener {

    private long mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A uid of 0 means the extra was absent, and finish is requested in that case.
        mUid = getIntent().getLongExtra("uid", 0);
        if (mUid == 0) {
            finish();
        }

        setContentView(R.layout.relationship);
        ViewPager pager = (ViewPager) findViewById(R.id.relationship_pager);
        pager.setAdapter(new RelationshipFragmentPagerAdapter(getSupportFragmentManager()));

        TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.relationship_indicator);
        indicator.setViewPager(pager);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);

        findViewById(R.id.back).setOnClickListener(this);

        // The pos extra picks the page to show first; without it the pager opens on page 0.
        int pos = getIntent().getIntExtra("pos", 0);

        pager.setCurrentItem(pos);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            doBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats while the key is held. Returning
        // true consumes it, so the default back handling does not run as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every exit path goes through here, so the caller always gets RESULT_OK.
     */
    private void doBack() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class RelationshipFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

        public RelationshipFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment for that position exists in the
         * manager yet, so page fragments are built at most once each there.
         */
        @Override
        public Fragment getItem(int index) {
            // relationship types are 1-based: 1 = following, 2 = followers
            return RelationshipFragment.newInstance(mUid, index + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getTitle(int position) {
            // Page 0 is titled with the following string and any other page with the follower
            // string.
            return position == 0 ? getResources().getString(R.string.following) : getResources().getString(
                    R.string.follower);
        }
    }
}
