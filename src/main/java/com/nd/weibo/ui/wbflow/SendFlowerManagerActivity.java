/*
 * Hosts three swipeable pages in a pager, with a title indicator above it and a header that can
 * slide in and out. onCreate takes the user id from the "uid" extra, or the logged-in user when
 * the extra is missing or 0. It then builds the pages inside initComponent (through initData),
 * wires the listeners, and only after that starts each page's data load. One Handler is shared by
 * the indicator and the pages: page-switch messages show or hide the sort button, and count
 * messages feed the adapter so the titles show numbers. The sort mode is kept in private
 * preferences and applies to the first page only.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.view.TopRankView;
import com.nd.android.u.cloud.view.widge.waterfall.OnHeaderScrollListener;
import com.nd.android.u.widget.CompatibleViewPager;
import com.nd.weibo.R;
import com.viewpagerindicator.TitlePageIndicatorExl;

import java.util.ArrayList;

public class SendFlowerManagerActivity extends BaseActivity implements View.OnClickListener, OnHeaderScrollListener{
	private Button btnByTime;
    public static final String SEND_FLOWER_PREFERENCES = "SendFlowerPrefsFile";
    private SendFlowerToMeView mFirstView;
    private TopRankListByTimeView mSecondView;
    private SurplusFlowerView mThirdView;
    /**
     * 0 means no user was passed in; onCreate replaces it before any page is built, because the
     * pages copy it when created.
     */
    private long mUid = 0; 
	
	private CompatibleViewPager pager;
	private TitlePageIndicatorExl indicator;
	protected RelativeLayout headerLayout;
    private ArrayList<String> mTitleList;
    private ArrayList<View> mListViews;
    
    protected SendFlowerPagerAdapter waterfallAdapter;
    
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Holds SendFlowerToMeView.DISPLAY_BY_SUM (1) or DISPLAY_BY_TIME (0); onClick flips it and
     * stores it under the key below.
     */
    private int mRankDisplay = 1;
    /**
     * Built from the logged-in user's id, not mUid, so each account keeps one sort choice for
     * every user's ranking it opens.
     */
    private String SEND_FLOWER_PREFS_RANKTYPE_KEY = "rank_type"+ApplicationVariable.INSTANCE.getOapUid();
    public static final String FIRST_INTENT_TAG = "first";
    public static final String SECOND_INTENT_TAG = "second";
    public static final String THIRD_INTENT_TAG = "third";
    private Button mHeaderLeftBtn;
    /**
     * These values match page indices: they are page-switch message codes in the handler and
     * adapter positions in setCount.
     */
    public static final int FIRST_VIEW = 0;
    public static final int SECOND_VIEW = 1;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        mUid = this.getIntent().getLongExtra("uid", 0);
        if( mUid == 0 )
        	mUid = ApplicationVariable.INSTANCE.getOapUid();
        setContentView(R.layout.sendflower);
        initComponent();
        initEvent();

        // Data loads start only here, after initComponent built all pages and initEvent attached
        // the button listeners.
        if (mFirstView != null)
        	mFirstView.initData();
        if (mSecondView != null)
        	mSecondView.initData();
        if (mThirdView != null)
        	mThirdView.init();
    }
    /**
     * Both commands refresh the first two pages; the third page is not refreshed by them.
     */
    @Override
    public void handler_CMD_30010(){
    	super.handler_CMD_30010();
        if (mFirstView != null)
        	mFirstView.refresh();
        if (mSecondView != null)
        	mSecondView.refresh();
    }
    @Override
    public void handler_CMD_30011(){
    	super.handler_CMD_30011();
        if (mFirstView != null)
        	mFirstView.refresh();
        if (mSecondView != null)
        	mSecondView.refresh();
    }
    @Override
    public void onResume() {
    	// Only the second page reloads on every return to the screen.
    	super.onResume();
        if (mSecondView != null)
        	mSecondView.refresh();
    }
    @Override
    protected void initComponent() {
    	headerLayout = (RelativeLayout) findViewById(R.id.sendflower_layout_header);
        mHeaderLeftBtn		= (Button) findViewById(R.id.header_btn_left);
        btnByTime = (Button) findViewById(R.id.btnByTime);
    	btnByTime.setVisibility(View.VISIBLE);
    	// Must follow the btnByTime lookup, because initData sets that button's label, and must
    	// come before the adapter, which takes the lists that initData fills.
    	initData();
        waterfallAdapter = new SendFlowerPagerAdapter(mListViews, mTitleList);
    	pager		= (CompatibleViewPager)findViewById(R.id.sendflower_layout_pager);
		pager.setAdapter(waterfallAdapter);
		
    	indicator = (TitlePageIndicatorExl) findViewById(R.id.sendflower_indicator);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; 
		if (screenWidth > 0){
			// Scales the title text with screen width, with integer division truncating toward
			// zero: 480 gives 19, 720 gives 240/40+19 = 25, and 320 gives -160/40+19 = 15.
			int textSize = (screenWidth - 480)/40 + 19;
			indicator.setTextSize(textSize);
		}
		
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);

		// Hands the same handler the pages use to the indicator, so the indicator's messages also
		// reach handleMessage below.
		indicator.setmHandler(handler);
		// An optional "tab" extra picks the starting page; 0 is used only if the extra exists but
		// cannot be read as an int.
		if(getIntent().hasExtra("tab"))
		{
        	int tabIndex = getIntent().getIntExtra("tab", 0);
        	pager.setCurrentItem(tabIndex);
		}
    }
    /**
     * biz 初始化界面要用到的资源
     */
    public void initData()
    {
        mTitleList = new ArrayList<String>();
        mTitleList.add(getString(R.string.flowers_contribution_list));
        mTitleList.add(getString(R.string.i_send_a_who));
        mTitleList.add(getString(R.string.qita));
        
        mListViews = new ArrayList<View>();
         
        //头部3个tab的子布局
        Display display = getWindowManager().getDefaultDisplay();  
        
        mSharedPreferences = this.getSharedPreferences(SEND_FLOWER_PREFERENCES, Context.MODE_PRIVATE);
        // With nothing stored yet, the default 1 selects the by-sum mode.
        mRankDisplay = mSharedPreferences.getInt(SEND_FLOWER_PREFS_RANKTYPE_KEY, 1);
        // The label chosen for each mode matches the one onClick sets after a toggle, so the
        // button reads the same after a restart.
        if (mRankDisplay == SendFlowerToMeView.DISPLAY_BY_SUM)
        	btnByTime.setText(this.getResources().getString(R.string.top_rank_head_right_btn_latest));
        else
        	btnByTime.setText(this.getResources().getString(R.string.top_rank_head_right_btn_most));
        
        mFirstView = new SendFlowerToMeView(this, display.getWidth(), handler);
        mFirstView.setTag(FIRST_INTENT_TAG);
        // The mode must be set before initView, which decides from it which child ranking to
        // build.
        mFirstView.setDisplay(mRankDisplay);
        mFirstView.setUid(mUid);
        mFirstView.initView();
        mListViews.add(mFirstView);
        
        mSecondView = new TopRankListByTimeView(this, TopRankListByTimeView.HAVESENDFLOWER_RANK, handler);
        mSecondView.setTag(SECOND_INTENT_TAG);
        mSecondView.setUid(mUid);
        mListViews.add(mSecondView);
        
        mThirdView = new SurplusFlowerView(this);
        mThirdView.setTag(THIRD_INTENT_TAG);
        mThirdView.setParentHandler(handler);
        mListViews.add(mThirdView);
    }
    
    @Override
    protected void initEvent() {
    	super.initEvent();
        mHeaderLeftBtn.setOnClickListener(this);
        btnByTime.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy()
    {
        // Each page is matched by type and asked to release its resources; a page of none of the
        // three types is skipped.
        if (mListViews != null){
            for (View view : mListViews){
                if (view instanceof SendFlowerToMeView)
                	((SendFlowerToMeView)view).onDestroy();
                else if (view instanceof SurplusFlowerView)
                	((SurplusFlowerView)view).onDestroy();
                else if (view instanceof TopRankView)
                	((TopRankView)view).onDestroy();
            }
        }
        
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Only the third page is told the activity paused.
        if (mThirdView != null)
        	mThirdView.onPause();
    }

    /**
     * header scrollview的动画
     * @param headerLayout
     */
    private void translateHeaderAnimation(RelativeLayout  headerLayout){
		// Toggles only when no animation is attached. Both animations clear themselves when done,
		// so extra scroll calls during the 400 ms slide are ignored. A visibility of 0 is
		// View.VISIBLE.
		if (headerLayout != null) {
	    	Animation anim = headerLayout.getAnimation();
			if (anim == null) {
				int visibity = headerLayout.getVisibility();
				if (visibity == 0) {
					hideHeader();
				} else
					showHeader();
			}
		}
	}
   /**
    * 显示header
    */
    @Override
	public void showHeader() {
		// The header is made visible first so it is drawn while it slides down from one header
		// height above into place.
		if (headerLayout.getVisibility() == View.GONE) {
			headerLayout.setVisibility(View.VISIBLE);
			int heigh = headerLayout.getHeight();
			TranslateAnimation ta = new TranslateAnimation(0, 0, -heigh, 0);
			ta.setInterpolator(new AccelerateInterpolator());
			ta.setDuration(400);
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the finished animation makes getAnimation return null again, which
					// lets translateHeaderAnimation accept the next toggle.
					headerLayout.clearAnimation();
				}
			});
			headerLayout.startAnimation(ta);
		}
	}
    /**
     * 隐藏header
     */
    @Override
	public void hideHeader() {
		if (headerLayout.getVisibility() == View.VISIBLE) {
			int heigh = headerLayout.getHeight();
			// Slides the header up by its own height. The listener is attached right after
			// startAnimation in the same call, before the animation plays on a later frame.
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -heigh);
			ta.setInterpolator(new AccelerateInterpolator());
			ta.setDuration(400);
			headerLayout.startAnimation(ta);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The header becomes GONE only when the slide ends, so it stays visible while
					// it moves.
					headerLayout.setVisibility(View.GONE);
					headerLayout.clearAnimation();
				}
			});
		}
    }
  
    /**
     * 切换header的显示/隐藏
     */
    @Override
    public void startScroll() {
		translateHeaderAnimation(headerLayout);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnByTime)
		{
			// The editor is created on the first toggle; mSharedPreferences was already set in
			// initData.
			if(mEditor == null)
				mEditor = mSharedPreferences.edit();
			// Flips the mode. 1 becomes 0 and the label becomes "most"; 0, or any other value,
			// becomes 1 and the label becomes "latest".
			if(mRankDisplay == 1){
				mRankDisplay = 0;
				btnByTime.setText(this.getResources().getString(R.string.top_rank_head_right_btn_most));
			}
			else{
				mRankDisplay = 1;
				btnByTime.setText(this.getResources().getString(R.string.top_rank_head_right_btn_latest));
			}
			// The new mode is written to storage at once with commit, before the page redraws.
			mEditor.putInt(SEND_FLOWER_PREFS_RANKTYPE_KEY, mRankDisplay).commit();
			// Only the first page follows the sort mode; the other pages are left as they are.
			mFirstView.changeDisplay(mRankDisplay);
		}
		else if (id == R.id.header_btn_left)
		{
			finish();
		}
	}
	
    /**
     * Message codes 0 and 1 mean the pager is on the first or second page, and 2 means the third.
     * The sort button is visible only on the first page, the only page it affects. The other codes
     * carry counts for titles or just ask for a redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FIRST_VIEW:
            	if (mFirstView != null)
            		mFirstView.requestFocus();
            	btnByTime.setVisibility(View.VISIBLE);
            	break;
            case SECOND_VIEW:
        		if (mSecondView != null)
        			mSecondView.requestFocus();
            	btnByTime.setVisibility(View.GONE);
        		break;
            case 2:
            	btnByTime.setVisibility(View.GONE);
            	break;
            case 200:
            	// msg.arg1 is the count; it goes into adapter slot 0, and getTitle then shows it
            	// as "(n)" after the first title.
            	waterfallAdapter.setCount(FIRST_VIEW, msg.arg1);
                // The indicator draws titles from getTitle, so it must be redrawn to show the new
                // count.
                indicator.postInvalidate();
            	break;
            case TopRankListByTimeView.MSG_HAVESENDFLOWER:
            	waterfallAdapter.setCount(SECOND_VIEW, msg.arg1);
            	indicator.postInvalidate();
            	break;
            case 99:
            	indicator.postInvalidate();
            	break;
            }
        }
    };
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Any touch while some view has focus first hides the soft keyboard.
        if (getCurrentFocus() != null) {  
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);          
        }  
        boolean handled = false;  
        // An IllegalArgumentException thrown while the touch is dispatched is caught, and the
        // event is then reported as not handled.
        try {
            handled = super.dispatchTouchEvent(ev);  
        } catch(IllegalArgumentException e) {  
        }
        return handled;  
    } 
}
