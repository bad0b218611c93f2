/*
 * Hosts two swipeable ranking pages, flowers at index 0 and secret love at index 1, in a pager
 * with a title indicator. Each page keeps its own filter, which is opened from the header's right
 * button. The selected page index comes from saved state or the launching intent and goes into
 * initComponent, where only that page receives the intent's time and gender. A single handler
 * takes page-selection messages 0 and 1 and filter message 100 from the filter dialog, and every
 * path refreshes the button label.
 */
package com.nd.android.u.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.RankFilterInfo;
import com.nd.android.u.cloud.view.TopRankView;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.TopRankPagerAdapter;
import com.nd.android.u.contact.dialog.RankFilterDialog;
import com.nd.android.u.contact.view.TopRankFlowerView;
import com.nd.android.u.contact.view.TopRankHiddenLoveView;
import com.nd.android.u.widget.CompatibleViewPager;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;

public class TopRankActivity extends HeaderActivity {
	public static final String PARAM_TOPTYPE = "topType";
	public static final String PARAM_TIME = "time";
	public static final String PARAM_GENDER = "gender";
	
	private int mListTitle[] = new int[] {R.string.flowers_rank
			, R.string.secretlove_rank};
	private ArrayList<View> mListView = new ArrayList<View>();
	private CompatibleViewPager mpager = null;
	private TitlePageIndicatorExl mindicator = null;
	private TopRankPagerAdapter mPagerAdapter = null;
	
	//0：鲜花榜;1：秘爱榜
	private int mCurrentSel = 0;
	private int mScreenWidth = 0;
	private RankFilterDialog mFilterDialog = null;

	//鲜花榜View
	private TopRankFlowerView mFlowerTopView = null;
	//秘爱榜View
	private TopRankHiddenLoveView mSecretLoveTopView = null;
	
	protected final boolean _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);

		setContentView(R.layout.top_rank_activity);
		
		// Screen width is read before initComponent because both rank views are built with it.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// Saved state wins over the intent so a recreated activity returns to the page last shown;
		// for example, rotating while on page 1 keeps page 1.
		if (savedInstanceState != null) {
			mCurrentSel = savedInstanceState.getInt(PARAM_TOPTYPE);
		} else {
			mCurrentSel = getIntent().getIntExtra(PARAM_TOPTYPE, 0);
		}
		
		initComponent();
		initEvent();

		setActivityTitle(R.string.top_rank);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.nd.android.u.chat.ui.HeaderActivity#initComponent()
	 */
	@Override
	protected final void initComponent() {
		super.initComponent();
		
		mFlowerTopView = new TopRankFlowerView(this, 0, mScreenWidth);
		mSecretLoveTopView = new TopRankHiddenLoveView(this, 1, mScreenWidth);
		
		// Time and gender default to 0 and are applied only to the page named by mCurrentSel,
		// before init runs; the other page keeps its own defaults.
		int timeSel = getIntent().getIntExtra(PARAM_TIME, 0);
		int genderSel = getIntent().getIntExtra(PARAM_GENDER, 0);
		
		if (mCurrentSel == 0) {
			mFlowerTopView.setTimeSelect(timeSel);
			mFlowerTopView.setGender(genderSel);			
		} else {
			mSecretLoveTopView.setTimeSelect(timeSel);
			mSecretLoveTopView.setGender(genderSel);
		}
		
		mFlowerTopView.init();
		mSecretLoveTopView.init();
		
		// Order of adds fixes page indices: the flower view must be 0 and secret love 1, to match
		// mListTitle, mCurrentSel and the handler's cases.
		mListView.add(mFlowerTopView);
		mListView.add(mSecretLoveTopView);
		
		mPagerAdapter = new TopRankPagerAdapter(this
				, mListView, mListTitle); 
		mpager = (CompatibleViewPager) findViewById(R.id.top_layout_pager);
		mindicator = (TitlePageIndicatorExl) findViewById(R.id.top_indicator);
		mpager.setAdapter(mPagerAdapter);
		
		mindicator.setViewPager(mpager);
		mindicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		// mhandl is built by a field initializer during construction, so it already exists here
		// although it is declared further down.
		mindicator.setmHandler(mhandl);
		mindicator.setCurrentItem(mCurrentSel);
		
		rightBtn.setVisibility(View.VISIBLE);
		
		setFilterBtnText();
	}

	/* (non-Javadoc)
	 * @see com.nd.android.u.chat.ui.HeaderActivity#rightBtnHandle()
	 */
	@Override
	protected final void rightBtnHandle() {
		// A new dialog is built on each click and preloaded with the current page's filter; it is
		// given mhandl, through which a chosen filter arrives as message 100.
		mFilterDialog = new RankFilterDialog(this, mhandl);
		mFilterDialog.setFilterValue(getCurrentFilter());
		mFilterDialog.create();
		mFilterDialog.show();
	}

	/* (non-Javadoc)
	 * @see com.nd.android.u.chat.ui.HeaderActivity#onDestroy()
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();

		// Each page that is a TopRankView gets its own onDestroy call.
		for (View view : mListView) {
			if (view instanceof TopRankView) {
				((TopRankView) view).onDestroy();
			}
		}
	}
	
	/**
	 * The label shows the plain screen text while the current page's filter is default, and the
	 * filter-applied text otherwise.
	 */
	private void setFilterBtnText() {
		if (getCurrentFilter().isDefault()) {
			rightBtn.setText(R.string.photoscreen);
		} else {
			rightBtn.setText(R.string.filter_ready);
		}
	}
	
	private RankFilterInfo getCurrentFilter() {
		return mCurrentSel == 0 ? mFlowerTopView.getFilter()
				: mSecretLoveTopView.getFilter();
	}
	
	private Handler mhandl = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mCurrentSel = 0;
				setFilterBtnText();
				break;
			case 1:
				mCurrentSel = 1;
				setFilterBtnText();
				break;
				
			case 100:
				{
					// A null filter returns before super.handleMessage, leaving the current filter
					// and label untouched.
					RankFilterInfo newFilter = (RankFilterInfo)msg.obj;
					if (newFilter == null)
						return ;
					
					if (mCurrentSel == 0) {
						mFlowerTopView.setFilter(newFilter);
					} else {
						mSecretLoveTopView.setFilter(newFilter);
					}
					setFilterBtnText();
				}
				break;
			}

			super.handleMessage(msg);
		};
	};
	
	@Override protected final void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// Acts only once a dialog has been created; unit id and department id default to 0
			// when the result lacks them.
			if (mFilterDialog != null && resultCode == RESULT_OK && data != null) {
				mFilterDialog.setUnitValue(data.getIntExtra("unitid", 0)
						, data.getIntExtra("departid", 0)
						, data.getStringExtra("nodename"));
			}
			break;
		}		
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		outState.putInt(PARAM_TOPTYPE, mCurrentSel);
		
		super.onSaveInstanceState(outState);
	}
}
