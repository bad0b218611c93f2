/*
 * Shows a paged wall of user photos, either as a waterfall list or as a grid that share one
 * adapter, with a ranking panel that slides with scrolling, a name search and a filter dialog.
 * InitTask first rebuilds mAllUidList from the shared PhotoScreenCondition; in ranked order it
 * clears the list instead, because pages then come from the flower ranking. On success
 * GetNextPageTask builds up to 20 PhotoWallItems per page for whichever view mDisplayMode selects.
 * Typing runs SearchUserTask, which fills mSearchUidList and the autocomplete names, and the
 * search button then swaps that list into mAllUidList. Each task kind is restarted only when its
 * previous run is no longer RUNNING.
 */
package com.nd.android.u.contact.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.adapter.AutoTextAdapter;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.AllCommonUtils;
import com.nd.android.u.cloud.ui.event.TabUIRefresh;
import com.nd.android.u.cloud.view.PagingLoadListView;
import com.nd.android.u.cloud.view.widge.waterfall.PhotoWallItem;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.PhotoWallListAdapter;
import com.nd.android.u.contact.anim.Rotate3dAnimation;
import com.nd.android.u.contact.business.HREntryItem;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.OapUnitManager;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.dialog.PhotoScreenDialog;
import com.nd.android.u.contact.view.RankingListRelativeLayout;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header controls and as the paging callback for both views,
 * and supplies the TabUIRefresh hooks used when the logged-in user changes.
 */
public class PhotoWallActivity extends BaseActivity implements View.OnClickListener, PagingLoadListView.IListViewNextPageListener, TabUIRefresh {

	public static final byte DISPLAY_MODE_WATERFALL = 0; //瀑布流
	public static final byte DISPLAY_MODE_GRID      = 1; //九宫格
	/**
	 * Chooses which paging view receives pages and paging resets. It is read from background tasks
	 * and is copied into the adapter's mode in SwapViews.
	 */
	private byte mDisplayMode = DISPLAY_MODE_WATERFALL;

	/**
	 * 照片墙列表视图
	 */
	private PagingLoadListView mPhotoWallListView = null;
	/**
	 * 照片墙网格视图
	 */
	private PagingLoadListView mPhotoWallGridView = null;
	/**
	 * 照片墙适配器
	 */
	private PhotoWallListAdapter mPhotoWallListAdapter = null;

	/**
	 * 用户UID列表，主要在初始化时使用
	 */
	private ArrayList<Long> mAllUidList = new ArrayList<Long>();

	/**
	 * 搜索的用户UID列表
	 */
	private ArrayList<Long> mSearchUidList = new ArrayList<Long>();

	/**
	 * 排序增长的开始名次
	 */
	private int mRankNum = 1;

	// head
	private RelativeLayout mHeaderLayout;
	private ImageView mHeaderBackBtn;
	private Button mSearchBtn,mFilterBtn;
	private ImageView mFilterSelectIv;

	// search
	private RelativeLayout mSearchLayout;
	private AutoCompleteTextView mInputSearchNameTv;
	private Button clearInputBtn;
	private Button searchCtlBtn;
	private AutoTextAdapter autoCompleteAdapter;

	/**
	 * 排行榜界面
	 */
	private RankingListRelativeLayout mRankingListLayout;

	/**
	 * Measured once in onCreate and used as the slide distance in slideRankListView; it stays 0
	 * until then.
	 */
	private int mRankingListHeight;

	/**
	 * The parent that is rotated when switching between waterfall and grid.
	 */
	protected ViewGroup mContainer;
	/**
	 * Key under which doSearch passes the typed prefix to SearchUserTask.
	 */
	public static final String PARAM_NAME_PRE = "strNamePre";
	/**
	 * Both tasks are kept so that a new run starts only when the previous one is not RUNNING.
	 */
	protected GenericTask mInitTask;
	protected GenericTask mGetNextPageTask;

	/**
	 * A running search is cancelled whenever a newer keystroke starts another one.
	 */
	protected SearchUserTask mSearchUserTask;

	/**
	 * 筛选框
	 */
	protected PhotoScreenDialog mBuilder;
	/**
	 * A new dialog is built on every filter click, and its builder is given the shared handler.
	 */
	protected Dialog mDialog;
	/**
	 * 是否在搜索结果显示
	 */
	private boolean bolSearchFlag;

	/**
	 * On OK the first page is loaded. OK also covers ranked order, where the UID list was cleared
	 * on purpose. Any other result hands null to both views, the same signal that an empty page
	 * sends.
	 */
	public TaskListener mInitTaskListener = new TaskAdapter(){

		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK ){
				getNextPageData();
			} else {
				mPhotoWallListView.handleData(null);
				mPhotoWallGridView.handleData(null);
			}
		}
	};
	 /**
	  * Shared with the ranking layout and the filter dialog. what 100 reloads the data and updates
	  * the header icons for the current filter, and what 300 pages the ranking panel. It is
	  * created with the activity, so its messages run on the UI thread.
	  */
	 Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch(msg.what) {
                case 100:
					//重新刷新数据
					initPhotoWallData();
					//刷新头显示
					controlHeaderShown();
					break;
				case 300:
					//排行榜翻到下一页
					mRankingListLayout.moveToNextPage();
					break;
	            }
	        }
	 };

	/**
	 * A non-empty page goes only to the view of the current mode, and an empty page sends null to
	 * both. Non-OK results are ignored, although GetNextPageTask only ever returns OK.
	 */
	public TaskListener mGetNextPageListener = new TaskAdapter(){

		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK ){
				// The cast holds because this listener is attached only to GetNextPageTask
				// instances.
				ArrayList<Object> itemList = ((GetNextPageTask)task).list;
				if(itemList!=null&&itemList.size()>0) {

					if (mDisplayMode == DISPLAY_MODE_WATERFALL) {
						mPhotoWallListView.handleData(itemList);
					} else {
						mPhotoWallGridView.handleData(itemList);
					}
				} else {
					mPhotoWallListView.handleData(null);
					mPhotoWallGridView.handleData(null);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photowall);

		// 初始化筛选条件
		PhotoScreenCondition.getInstance().init();

		// Views must exist before initPhotoWallData, because InitTask.onPreExecute resets the
		// visible view's paging. PhotoScreenCondition is initialised first because InitTask reads
		// it.
		initComponent();
		initEvent();

		//显示瀑布流列表
		initPhotoWallData();

		// Measured after the views are bound, so that the slide animations know how far the
		// ranking panel travels.
		mRankingListHeight = getRankingListHeight();

		FlurryAgent.onEvent("照片墙校友tab");
	}

	@Override
	protected void initComponent() {

		// Both paging views use this one adapter, so the adapter's mode field decides how its
		// items are laid out.
		mPhotoWallListView = (PagingLoadListView)findViewById(R.id.photowall_list);
		mPhotoWallListAdapter = new PhotoWallListAdapter(this);

		mPhotoWallListView.setAdapter(mPhotoWallListAdapter);
		mPhotoWallListView.setPauseOnScrollListener(ImageLoader.getInstance(), this, mPhotoWallListAdapter);
		mPhotoWallListView.setOnItemClickListener(mPhotoWallListAdapter);
		// Scrolling up slides the ranking panel in if it is hidden, and scrolling down slides it
		// out if it is visible. The visibility checks stop a repeated direction from starting a
		// second slide.
		mPhotoWallListView.setOnScrollDirectionListener(new PagingLoadListView.IScrollDirectionListener() {

			@Override
			public void onScrollUp() {
				if (mRankingListLayout.getVisibility() == View.GONE) {
					slideRankListView(View.VISIBLE);
				}
			}

			@Override
			public void onScrollDown() {
				if (mRankingListLayout.getVisibility() == View.VISIBLE) {
					slideRankListView(View.GONE);
				}
			}
		});
		// The grid is wired the same way, so either view can take over after a rotation.
		mPhotoWallGridView = (PagingLoadListView)findViewById(R.id.photowall_grid);
		mPhotoWallGridView.setAdapter(mPhotoWallListAdapter);
		mPhotoWallGridView.setPauseOnScrollListener(ImageLoader.getInstance(), this, mPhotoWallListAdapter);
		mPhotoWallGridView.setOnItemClickListener(mPhotoWallListAdapter);
		mPhotoWallGridView.setOnScrollDirectionListener(new PagingLoadListView.IScrollDirectionListener() {

			@Override
			public void onScrollUp() {
				if (mRankingListLayout.getVisibility() == View.GONE) {
					slideRankListView(View.VISIBLE);
				}
			}

			@Override
			public void onScrollDown() {
				if (mRankingListLayout.getVisibility() == View.VISIBLE) {
					slideRankListView(View.GONE);
				}
			}
		});

		mHeaderLayout = (RelativeLayout)findViewById(R.id.waterfall_layout_header);
		mHeaderBackBtn = (ImageView)findViewById(R.id.header_btn_left);

		//云校不需要返回箭头按钮
		if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {
			// The back arrow is hidden for this product.
			mHeaderBackBtn.setVisibility(View.GONE);
		}

		mSearchBtn = (Button) findViewById(R.id.header_btn_search);
		mFilterBtn = (Button) findViewById(R.id.header_btn_filter);
		mFilterSelectIv = (ImageView)findViewById(R.id.header_iv_filt_Already);
		mSearchLayout = (RelativeLayout)findViewById(R.id.waterfall_layout_search);
		mInputSearchNameTv = ((AutoCompleteTextView)findViewById(R.id.header_text_search));
		clearInputBtn = (Button) findViewById(R.id.header_btn_clear_input);
		searchCtlBtn = (Button) findViewById(R.id.header_btn_search_control);
		mContainer = (ViewGroup) findViewById(R.id.container);
		// Keeps the container's drawing cache across animations for the 3D rotation.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		autoCompleteAdapter = new AutoTextAdapter(this);
		mInputSearchNameTv.setAdapter(autoCompleteAdapter);

		mRankingListLayout = (RankingListRelativeLayout)findViewById(R.id.ranking_relative);

		// Lets the ranking panel post messages back to this activity's handler.
		mRankingListLayout.setHandler(handler);
		//显示瀑布流Header
		showTitleHeader();

		// The title text also takes clicks, and tapping it toggles between the waterfall and grid
		// modes.
		mHeaderBackBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mFilterBtn.setOnClickListener(this);
		mInputSearchNameTv.addTextChangedListener(textWatcher);
		clearInputBtn.setOnClickListener(this);
		searchCtlBtn.setOnClickListener(this);
		findViewById(R.id.header_text_title).setOnClickListener(this);
	}

	/***
	 * 显示瀑布流时，数据的刷新方法
	 */
	public void initPhotoWallData(){

		// A load already running is left alone. Otherwise mRankNum goes back to 1, so ranked
		// paging restarts from the top.
		if(mInitTask==null || mInitTask.getStatus() != AsyncTask.Status.RUNNING) {
			// 重置起始位置
			mRankNum = 1;
			mInitTask = new InitTask();
			mInitTask.setListener(mInitTaskListener);
			TaskParams params = new TaskParams();

			mInitTask.execute(params);
		}
	}
	/***
	 * 回到页面时检查是否切换了用户
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Passes this activity both as the Activity and as the TabUIRefresh implementation whose
		// hooks are below.
		AllCommonUtils.tabActivityCheckUserSwitch(this, this);
	}


	/***
	 * 处理所有控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_search) {
			FlurryAgent.onEvent("照片墙查找");
			showSearchHeader();
		} else if (v.getId() == R.id.header_btn_clear_input) {
			// Emptying the box also fires the text watcher, which sets the same cancel label.
			mInputSearchNameTv.setText("");
			searchCtlBtn.setText(getString(R.string.search_cancel));
		} else if (v.getId() == R.id.header_btn_search_control){
			// This button doubles as cancel. With empty text it restores the title header and, if
			// search results were showing, drops them and reloads the full list. With text it uses
			// the mSearchUidList that SearchUserTask already filled while typing and starts no new
			// lookup.
			String strNameToSearch = mInputSearchNameTv.getText().toString();

			//如果为空字串或者是null,那么按照参数恢复按照瀑布流的全部数据进行显示
			if( strNameToSearch == null || strNameToSearch.length() == 0){
				showTitleHeader();
				//如果上一次过滤条件中是searchUserID，则搜索UserID被清空
				if (bolSearchFlag) {
					//清空上次搜索到的列表
					mSearchUidList.clear();
					//进行初始化
					bolSearchFlag = false;

					//刷新原有数据
					initPhotoWallData();
				}
			}else{
				//1.去除输入法
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard before showing results.
				imm.hideSoftInputFromWindow(mInputSearchNameTv.getWindowToken(), 0);
				//2.重置listview参数,包括当前页数
				resetPhotoWallViewParams();
				//3.将标志设为true
				bolSearchFlag = true;

				//如果按照userID搜索结果不为空
				if(mSearchUidList != null && mSearchUidList.size() != 0) {
					//赋值给allUid
					mAllUidList = mSearchUidList;
					//刷新搜索出的人员数据
					getNextPageData();
				} else {
					//搜索内容为空
					mAllUidList.clear();
					//弹出提示信息
					ToastUtils.display(PhotoWallActivity.this,R.string.noneuser);
				}
			}

		} else if (v.getId() == R.id.header_text_title){
			// If the list is hidden the grid is on screen, so the rotation goes to waterfall;
			// otherwise it goes to grid. Both start with the 0 to 90 degree half.
			if (mPhotoWallListView.getVisibility() == View.GONE){
				FlurryAgent.onEvent("照片墙瀑布流显示");
				applyRotation(DISPLAY_MODE_WATERFALL, 0, 90);
			}else{
				FlurryAgent.onEvent("照片墙九宫格显示");
				applyRotation(DISPLAY_MODE_GRID, 0,  90);
			}
		}else if(v.getId()==R.id.header_btn_filter){
			FlurryAgent.onEvent("照片墙条件过滤");
			// The dialog is recreated on every click and receives the shared handler.
			mBuilder = new PhotoScreenDialog(this,handler);
			mDialog  = mBuilder.create();
			mDialog.show();

		} else if (v.getId() == R.id.header_btn_left) {
		    finish();
		}
	}

	/****
	 * 处理是否头部按钮显示
	 */
	private void controlHeaderShown(){
		//默认条件下显示查找按钮并且隐藏显示筛选条件图标
		if(PhotoScreenCondition.getInstance().isDefaultCondition()){
			// Under the default filter the search button is shown and the filter mark is hidden.
			// Any other filter shows the mark and hides search.
			mSearchBtn.setVisibility(View.VISIBLE);
			mFilterSelectIv.setVisibility(View.GONE);
		}else{
			//非默认条件则显示筛选条件图标，隐藏查找按钮
			mSearchBtn.setVisibility(View.GONE);
			mFilterSelectIv.setVisibility(View.VISIBLE);
		}
	}



	/****
	 * 重置当前显示视图的分页参数
	 */
	private void  resetPhotoWallViewParams(){
		// Only the visible view is reset. The hidden view receives the paging state through
		// cloneParam when the modes are swapped.
		if (mDisplayMode == DISPLAY_MODE_WATERFALL) {
			mPhotoWallListView.resetParams();
		} else {
			mPhotoWallGridView.resetParams();
		}
	}


	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position the display mode to switch to
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// The rotation pivots about the container's centre.
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		// The first half lasts 500 ms and accelerates. fillAfter holds the container at 90
		// degrees, edge-on, until SwapViews starts the second half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Chains to SwapViews when this first half ends, carrying the target mode.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that swaps the views.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * The display mode to switch to once the first half finishes.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to the container's message queue instead of running it
			// inside the animation callback.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Swaps the views when the container is rotated 90 degrees and thus invisible,
	 * then runs the second half of the rotation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Sets the mode, shows the target view, hides the other and copies the paging
			// parameters across, so paging continues from the same count.
			if (mPosition == DISPLAY_MODE_WATERFALL) {
				mDisplayMode = DISPLAY_MODE_WATERFALL;

				mPhotoWallListView.setVisibility(View.VISIBLE);
				mPhotoWallListView.cloneParam(mPhotoWallGridView);
				mPhotoWallGridView.setVisibility(View.GONE);
				// Both branches run the same second half, from 90 back to 0 degrees, while the new
				// view is in place.
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			} else {
				mDisplayMode = DISPLAY_MODE_GRID;

				mPhotoWallListView.setVisibility(View.GONE);
				mPhotoWallGridView.setVisibility(View.VISIBLE);
				mPhotoWallGridView.cloneParam(mPhotoWallListView);
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}
			// The shared adapter must know the new mode so that it renders items for the view now
			// shown.
			mPhotoWallListAdapter.mode = mDisplayMode;

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// Decelerates to mirror the accelerating first half, so the whole flip takes about one
			// second.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * 切换到显示列表模式
	 */
	private void showTitleHeader() {
		//隐藏键盘
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			// Only hides the keyboard when a focused view with a window token exists.
			InputMethodManager	imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}

		//显示标题栏
		if (mHeaderLayout!=null&&mSearchLayout!=null) {
			//内容按钮
			mHeaderLayout.setVisibility(View.VISIBLE);
			//去除搜索框内的输入字串
			mInputSearchNameTv.setText("");
			//搜索框
			mSearchLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * 在瀑布流中显示搜索框
	 */
	private void showSearchHeader() {
	// Clearing the text fires the watcher, which resets the button to its cancel label.
	if(mHeaderLayout!=null&&mSearchLayout!=null) {
			//内容
			mHeaderLayout.setVisibility(View.GONE);
			//去除输入内容
			mInputSearchNameTv.setText("");
			//搜索框
			mSearchLayout.setVisibility(View.VISIBLE);
		}
		// Focuses the box so that the toggled keyboard types into it.
		mInputSearchNameTv.requestFocusFromTouch();
		//显示键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}



	/***
	 * 得到下一页用户
	 */
	public void getNextPageData(){
		// Only one page load runs at a time; a next-page callback that arrives during a load is
		// dropped.
		if(mGetNextPageTask == null || mGetNextPageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetNextPageTask = new GetNextPageTask();
			mGetNextPageTask.setListener(mGetNextPageListener);
			TaskParams params = new TaskParams();
			mGetNextPageTask.execute(params);
		}
	}

	/**
	 * Rebuilds the UID list for the current filter. Its listener then requests the first page.
	 */
	public class InitTask extends GenericTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the visible view's paging before the list is rebuilt.
			resetPhotoWallViewParams();
		}
		/**
		 * 在子线程去获取总数据，只获取所用人的UID
		 */
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			try{
				// A non-zero order means ranked paging. The UID list is cleared and OK is
				// returned, so that the listener fetches ranked pages.
				if(PhotoScreenCondition.getInstance().getOrder()!=0) {
					//按捧花排序，数据按页获取
					mAllUidList.clear();
					return TaskResult.OK;
				}

				//如果学校和筛选条件相同 且部门 条件为默认条件，即部门全部
				if (PhotoScreenCondition.getInstance()!=null && ApplicationVariable.INSTANCE.getCurrentUser()!=null
						&& (ApplicationVariable.INSTANCE.getCurrentUser().getUnitid()==PhotoScreenCondition.getInstance().getUnitid())
						&&PhotoScreenCondition.getInstance().getDeptid()==0x0){
					// When the filter is the current user's own unit and department 0, all users
					// of the unit matching the gender come straight from the user DAO. Any other
					// filter goes through the child-department search.
					mAllUidList =
							ContactDaoFactory.getImpl(OapUserDao.class)
									.searchUserByUnitid(PhotoScreenCondition.getInstance().getUnitid(), PhotoScreenCondition.getInstance().getGender());

				} else {
					//通过部门条件拿到子部门的用户
					mAllUidList = OapUnitManager.getInstance().searchChildsDeptid(ApplicationVariable.INSTANCE.getCurrentUser().getUid()
							, PhotoScreenCondition.getInstance().getUnitid(), PhotoScreenCondition.getInstance().getDeptid(), PhotoScreenCondition.getInstance().getGender());
				}
			}catch(Exception e){
				// Any exception is reported as FAILED, so the listener empties both views.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			// An empty list counts as FAILED, which hands null to both views.
			return mAllUidList.size()>0 ? TaskResult.OK : TaskResult.FAILED;
		}
	}


	public class GetNextPageTask extends GenericTask{
		/**
		 * Filled on the background thread and read by the listener after the task completes.
		 */
		ArrayList<Object> list = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// Unranked: the page holds up to 20 UIDs starting at the visible view's current total.
			// With a total of 40 and 45 UIDs, indices 40 to 44 give five items, and the loop
			// breaks at index 45.
			if(PhotoScreenCondition.getInstance().getOrder()==0) {

				for (int i = 0; i < 20; i++) {
					//得到列表索引值
					int index = 0;
					if (mDisplayMode == DISPLAY_MODE_WATERFALL) {
						index = mPhotoWallListView.getCurrentTotalNumber() + i;
					} else {
						index = mPhotoWallGridView.getCurrentTotalNumber() + i;
					}

					if (index >= mAllUidList.size()) {
						break;
					}
					long uid = mAllUidList.get(index);
					list.add(createPhotoWallItem(uid));
				}
			}else{
				//按照捧花排名获取用户信息
				ArrayList<RankInfo> rankInfoList = ContactCallOtherModel.WeiboEntry.
						getFlowerRank(0, PhotoScreenCondition.getInstance().getDeptid(),
								PhotoScreenCondition.getInstance().getGender(), 20, mRankNum);
				//如果信息不为空
				if (rankInfoList!=null){
					// Ranked: 20 entries are fetched starting at mRankNum, which then becomes the
					// last ranking plus one. Ranks 1 to 20 therefore leave mRankNum at 21. A null
					// or empty reply adds nothing.
					int rankSize = rankInfoList.size();
					if (rankSize > 0) {
						//更新排序增长值
						mRankNum = rankInfoList.get(rankSize-1).ranking+1;
						//将对象变为PhotoWallItem
						for (RankInfo info: rankInfoList) {
							long uid = info.uid;
							list.add(createPhotoWallItem(uid));
						}
					}
				}
			}

			// Only for PRODUCT_91UND, and only on the first non-empty page of a filtered (not
			// searched) list, where the visible view's total is 0. A photo-recognition entry with
			// up to 6 UIDs is then put at index 0 and flagged on the adapter.
			if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND &&
					//不是搜索结果，是筛选结果
					!bolSearchFlag && list !=null && list.size() > 0) {
				//第一次刷新
				if ((mDisplayMode == DISPLAY_MODE_WATERFALL && mPhotoWallListView.getCurrentTotalNumber() == 0) ||
						(mDisplayMode == DISPLAY_MODE_GRID      && mPhotoWallGridView.getCurrentTotalNumber() == 0) ) {

					HREntryItem item = createHRRecognizeItem(getHREntryUidList(6));
					if (item!=null) {
						list.add(0, item);
						mPhotoWallListAdapter.setHRRecognizeItemFlag();
					}
				}
			}
			// Always returns OK, and an empty page is signalled by an empty list. Items are built
			// synchronously, one cache and DAO lookup per UID.
			return TaskResult.OK;
		}
	}
	/**
	 * 根据uid创建照片墙条目
	 * @param uid
	 * @return PhotoWallItem
	 */
	public PhotoWallItem createPhotoWallItem(long uid) {
		// Name, signature and system avatar come from a synchronous cache lookup. Workers get
		// their department name, or the current user's unit name when that name is "". Students
		// get the class of their first class relation, and everyone else gets the unit name.
		PhotoWallItem item = new PhotoWallItem();
		item.uid = uid;
		OapUser user = UserCacheManager.getInstance().synGetUser(uid);
		item.userNameStr = user.getComment();
		item.signStr = user.getSignature();
		item.sysAvatarId = user.getSysavatar();

		// Workers are checked first, so a UID in both relations is labelled with its department.
		boolean bWorker = ContactDaoFactory.getImpl(OapUnitRelationDao.class).isExists(uid) ;
		if(bWorker) {
			int deptid = OapDepartManager.getInstance().getDeptid(uid);
			String strDept = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);
			if(strDept.equals("")) {
				item.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
			} else {
				item.depNameStr = strDept;
			}
		} else {
			boolean bStudent = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).isExists(uid);
			if(bStudent) {
				List<OapJMClassRelation> list = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).searchClassRelation(uid);
				if(list != null && list.size()>0) {
					// Only the first class relation is used.
					OapJMClassRelation relation = list.get(0);
					OapJMClass jmClass = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss(relation.getClassid());
					if(jmClass==null) {
						item.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
					} else {
						item.depNameStr = jmClass.getClassname();
					}
				} else {
					item.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
				}
			} else {
				item.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
			}
		}
		return item;
	}

	/**
	 * 获取照片识人uid列表
	 * @return
	 */
	public ArrayList<Long> getHREntryUidList(int number) {
		//照片识人
		BaseCommonStruct msg = new BaseCommonStruct();
		//设置请求标识
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.HRSR_MODELID , CIConst.HRSR_GET_TEST_SCEOPE_60001 , msg);
		// The common-interface call fills msg.obj2 with the configured test-scope UIDs.
		ArrayList<Long> hrTestScopeList = (ArrayList)msg.obj2;
		//创建一个新的用于HR条目的重新进行赋值
		ArrayList<Long> hrEntryList = new ArrayList<>();
		//如果没有配置相应的人员，进行默认赋值
		if (hrTestScopeList==null || hrTestScopeList.isEmpty()) {
			// Falls back to the UIDs currently being paged when no scope is configured.
			hrTestScopeList = mAllUidList;
		}
		if (hrTestScopeList==null || hrTestScopeList.isEmpty()) return hrEntryList;

		//获取最大索引值
		int iMax = Math.min(number, hrTestScopeList.size());
		// Copies the first min(number, size) UIDs. With number 6 and 4 UIDs, all 4 are copied.
		for(int index = 0; index < iMax ; ++index) {
			hrEntryList.add(hrTestScopeList.get(index));
		}

		return hrEntryList;
	}

	/**
	 * 创建照片识人项目
	 * @param uidList
	 * @return HREntryItem
	 */
	public HREntryItem createHRRecognizeItem(ArrayList<Long> uidList) {
		HREntryItem item = null;

		// A null or empty list gives null, so the caller inserts no entry.
		if (uidList != null && uidList.size() !=0 ) {
			item = new HREntryItem();
			item.uids = uidList;
			item.depNameStr = "";
			item.userNameStr = "照片识人";
		}

		return item;
	}

	/*****
	 * 进行搜索
	 * @param strNameToSearch
	 */
	private void doSearch(String strNameToSearch){
		// A cancelled AsyncTask does not deliver onPostExecute, so an older prefix cannot
		// overwrite the dropdown.
		if (mSearchUserTask!=null&&mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING){
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask();
		TaskParams params = new TaskParams();
		// The prefix is read from the box itself, which is the same text the watcher passes as the
		// argument.
		params.put(PARAM_NAME_PRE,mInputSearchNameTv.getText().toString());
		mSearchUserTask.execute(params);
	}


	/**
	 * Empty text switches the button to cancel. Non-empty text switches it to search and starts a
	 * fresh lookup on every change.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			if(s.length()==0){
				searchCtlBtn.setText(getString(R.string.search_cancel));
			}else{
				searchCtlBtn.setText(getString(R.string.begin_to_search));
				doSearch(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 按照搜索的字符串，获取相关的搜索数据
	 * @return
	 */
	protected class SearchUserTask extends AsyncTask<TaskParams, Void, Object> {

		@Override
		protected Object doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			Object ret = null;
			try{
			if (ApplicationVariable.INSTANCE.getCurrentUser()!=null){
				// Matches the prefix within the current user's unit. Names are gathered in UID
				// order, so dropdown rows line up with mSearchUidList. No current user, or any
				// exception, returns null and leaves the dropdown unchanged.
				mSearchUidList = ContactDaoFactory.getImpl(OapUserDao.class).searchUserIdByKey(ApplicationVariable.INSTANCE.getCurrentUser()
						.getUid(), ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(), param.getString(PARAM_NAME_PRE));
				//得到名字数组
					ArrayList<String> cacheName = new ArrayList<String>();
					//获取相关的名字
					for (Long uid : mSearchUidList){
						cacheName.add(UserCacheManager.
								getInstance().getUser(uid).getComment());
					}
					ret = cacheName;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return ret;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Object result) {
			// More than four names get a fixed 222 dp dropdown; otherwise the height is 48 dp per
			// name plus 12, so three names give 156 dp. No match clears the adapter and sets the
			// height to 0.
			if (result != null) {
				//判断结果不为空
				if(mSearchUidList != null && mSearchUidList.size() != 0) {
					//将搜索到的用户名字设置给下拉框
					ArrayList<String> list = (ArrayList<String>)result;
					autoCompleteAdapter.setStringArray(list);
					//查询框
					int iSize = list.size();
					if (iSize > 4){
						mInputSearchNameTv.setDropDownHeight(DisplayUtil.dip2px(PhotoWallActivity.this, 222f));
					} else {
						mInputSearchNameTv.setDropDownHeight(DisplayUtil.dip2px(PhotoWallActivity.this, 48 * iSize + 12));
					}
					//刷新数据
					autoCompleteAdapter.notifyDataSetChanged();
				} else {
					//清除数据
					autoCompleteAdapter.setStringArray(null);
					mInputSearchNameTv.setDropDownHeight(0);
					autoCompleteAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resumes ImageLoader so that a pause set by the scroll listeners does not persist.
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 瀑布流列表滑到底部下一页的回调
	 * @param page
	 */
	@Override
	public void onNextPage(int page) {

		// The page number is not used. The position comes from the view's current total or from
		// mRankNum.
		getNextPageData();
	}

	private int getRankingListHeight() {

		// UNSPECIFIED specs measure the panel's natural height without parent constraints.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mRankingListLayout.measure(w, h);
		return mRankingListLayout.getMeasuredHeight();
	}

	private void slideRankListView(final int vis) {

		// A slide starts only when no animation is attached. Both listeners clear their animations
		// at the end, so a request made during a slide is dropped.
		Animation animation = mRankingListLayout.getAnimation();

		if (animation == null) {
			TranslateAnimation translate1, translate2;

			if (vis == View.VISIBLE) {
				// Showing moves the panel from -height to 0 and the list from 0 to +height. Hiding
				// moves both from 0 to -height.
				translate1 = new TranslateAnimation(0, 0, -mRankingListHeight, 0);
				translate2 = new TranslateAnimation(0, 0, 0, mRankingListHeight);
			} else {

				translate1 = new TranslateAnimation(0, 0, 0, (-mRankingListHeight));
				translate2 = new TranslateAnimation(0, 0, 0, (-mRankingListHeight));
			}

			translate1.setDuration(300);
			translate2.setDuration(300);
			translate1.setInterpolator(new AccelerateDecelerateInterpolator());
			translate2.setInterpolator(new AccelerateDecelerateInterpolator());

			translate1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// After the fill-after slide the real visibility is set and the held transform
					// is cleared, so later slides see no animation.
					new Handler().post(new Runnable() {
						public void run() {
							if (vis == View.VISIBLE) {
								mRankingListLayout.setVisibility(View.VISIBLE);
							} else {
								mRankingListLayout.setVisibility(View.GONE);
							}
							mRankingListLayout.clearAnimation();
						}
					});
				}
			});

			translate2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					new Handler().post(new Runnable() {
						public void run() {
							// Clears the transform held on whichever view is visible.
							if (mDisplayMode ==DISPLAY_MODE_WATERFALL) {
								mPhotoWallListView.clearAnimation();
							} else {
								mPhotoWallGridView.clearAnimation();
							}
						}
					});
				}
			});

			// Removes old transforms before the new pair starts.
			mRankingListLayout.clearAnimation();
			if (mDisplayMode == DISPLAY_MODE_WATERFALL) {
				mPhotoWallListView.clearAnimation();
			} else {
				mPhotoWallGridView.clearAnimation();
			}
			translate1.setFillAfter(true);
			translate2.setFillAfter(true);

			mRankingListLayout.startAnimation(translate1);

			if (mDisplayMode == DISPLAY_MODE_WATERFALL) {
				mPhotoWallListView.startAnimation(translate2);
			} else {
				mPhotoWallGridView.startAnimation(translate2);
			}
		}
	}


	/**
	 * 获取当前Tab页标识
	 */
	@Override
	public SwitchUserReloadManager.TabIdentifier getTabIdentifier() {
		// Identifies this tab to the user-switch reload logic.
		return SwitchUserReloadManager.TabIdentifier.TAB_WATER_FALL;
	}

	/**
	 * 清除页面上旧的用户数据
	 */
	@Override
	public void clearOldAccountUI()
	{
		//显示瀑布流Header
		showTitleHeader();
		//如果上一次过滤条件中是searchUserID，则搜索UserID被清空
		if (bolSearchFlag) {
			//清空上次搜索到的列表
			mSearchUidList.clear();
			//进行初始化
			bolSearchFlag = false;
		}
	}

	/**
	 * Nothing is preloaded for this tab.
	 */
	@Override
	public void loadDataToMemory() {

	}

	/**
	 * 切换用户后刷新页面
	 */
	@Override
	public void refreshWhenSwitchUser() {
		// 切换用户之后将刷新条件转至初始条件
		PhotoScreenCondition.getInstance().init();

		//初始化瀑布流Layout
		initPhotoWallData();

		// The view exists only after initComponent. Once the filter and photo data are reset, the
		// ranking data is refreshed for the new user.
		if(mRankingListLayout != null) {
			//切换用户后面刷新排名数据
			mRankingListLayout.refresh();
		}

	}

}
