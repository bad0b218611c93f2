/*
 * Shows a paged list of users with their name, signature, avatar id and department or class label,
 * plus a name search and a filter dialog. When the filter order is 0, InitTask loads every uid for
 * the current filter into mAllUidList, and its listener then starts GetNextPageTask, which turns
 * up to 20 uids per call into PhotoWallItem objects. For any other order, pages come from a
 * flower-rank query keyed by mRankNum instead. Typing runs SearchUserTask, whose hits fill the
 * drop-down and, once the search control button is pressed, become the paging source. The handler
 * given to the filter dialog reloads the list and refreshes the header on message 100.
 */
package com.nd.android.u.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.adapter.AutoTextAdapter;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.ui.adapter.SendFlowerListAdapter;
import com.nd.android.u.cloud.view.PagingLoadListView;
import com.nd.android.u.cloud.view.widge.waterfall.PhotoWallItem;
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
import com.nd.android.u.oap.xy.R;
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

public class SendFlowerTaskActivity extends BaseActivity implements View.OnClickListener, PagingLoadListView.IListViewNextPageListener {
	/**
	 * Key under which doSearch stores the typed text in TaskParams and SearchUserTask reads it
	 * back.
	 */
	public static final String PARAM_NAME_PRE = "strNamePre";

	private PagingLoadListView mSendFlowerListView = null;
	private SendFlowerListAdapter mSendFlowerListAdapter = null;

	private RelativeLayout mHeaderLayout;
	private ImageView mHeaderBackBtn;
	private RelativeLayout mSearchLayout;
	private Button mSearchBtn;
	private Button mFilterBtn;
	private ImageView mFilterSelectIv;

	private AutoCompleteTextView mInputSearchNameTv;
	private Button clearInputBtn;
	private Button searchCtlBtn;

	/**
	 * Uids that GetNextPageTask pages through in order-0 mode; replaced by InitTask results or,
	 * after a search, by mSearchUidList itself.
	 */
	private ArrayList<Long> mAllUidList = new ArrayList<Long>();
	private ArrayList<Long> mSearchUidList = new ArrayList<Long>();
	/**
	 * Next ranking to request in ranked mode; set to 1 by initPhotoWallData and moved to one past
	 * the last returned ranking after each ranked page.
	 */
	private int mRankNum = 1;

	/**
	 * True while the list shows search results, so cancelling with an empty box knows the full
	 * list must be reloaded.
	 */
	private boolean bolSearchFlag;

	protected GenericTask mInitTask;
	protected GenericTask mGetNextPageTask;
	protected GenericTask mSearchUserTask;
	private AutoTextAdapter autoCompleteAdapter;

	protected Dialog mDialog;

	protected PhotoScreenDialog mBuilder;

	/**
	 * OK means a non-empty uid list in order 0, or any ranked reload, so the first page is
	 * fetched; otherwise the list gets null as its data.
	 */
	public TaskListener mInitTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				getNextPageData();
			} else {
				mSendFlowerListView.handleData(null);
			}
		}
	};
	/**
	 * Message 100 reloads from page one under the current filter and then updates the header
	 * buttons to match that filter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				initPhotoWallData();
				controlHeaderShown();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * An empty or null page reaches the list as null, as a failed init does; a non-OK result
	 * passes nothing to the list.
	 */
	public TaskListener mGetNextPageListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				ArrayList<Object> itemList = ((GetNextPageTask) task).list;
				if (itemList != null && itemList.size() > 0) {
					mSendFlowerListView.handleData(itemList);
				} else {
					mSendFlowerListView.handleData(null);
				}
			}
		}
	};

	/**
	 * Each change that leaves text in the box starts a fresh search; an empty box relabels the
	 * control button so that pressing it cancels search mode.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				searchCtlBtn.setText(getString(R.string.search_cancel));
			} else {
				searchCtlBtn.setText(getString(R.string.begin_to_search));
				doSearch(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	protected TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				if (mSearchUidList == null || mSearchUidList.size() == 0) {
					autoCompleteAdapter.setStringArray(null);
					mInputSearchNameTv.setDropDownHeight(0);
					autoCompleteAdapter.notifyDataSetChanged();
				} else {
					ArrayList<String> strId = new ArrayList<String>();
					OapUser user = new OapUser();
					for (Long id : mSearchUidList) {
						// Each hit is looked up in the user cache, so the drop-down names keep the
						// same order as mSearchUidList.
						user = UserCacheManager.getInstance().getUser(id.longValue());

						strId.add(user.getComment());
					}
					autoCompleteAdapter.setStringArray(strId);
					int iSize = strId.size();
					// The drop-down stops growing past four rows at 222dp; otherwise it is 48dp
					// per row plus 12, e.g. 3 hits give 3*48+12 = 156dp.
					if (iSize > 4) {
						mInputSearchNameTv.setDropDownHeight(DisplayUtil.dip2px(SendFlowerTaskActivity.this, 222.0F));//设为4行的高度
					} else {
						mInputSearchNameTv.setDropDownHeight(DisplayUtil.dip2px(SendFlowerTaskActivity.this, (iSize * 48) + 12));
					}
					autoCompleteAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_flower_task);

		// Filter conditions are initialized here because initPhotoWallData reads them straight
		// away.
		PhotoScreenCondition.getInstance().init();
		initComponent();
		initEvent();
		initPhotoWallData();
		FlurryAgent.onEvent("照片墙校友tab");
	}

	@Override
	protected void initComponent() {
		mSendFlowerListView = (PagingLoadListView) findViewById(R.id.photowall_list);

		mSendFlowerListAdapter = new SendFlowerListAdapter(this);
		mSendFlowerListView.setAdapter(mSendFlowerListAdapter);
		mSendFlowerListView.setPauseOnScrollListener(ImageLoader.getInstance(), this, mSendFlowerListAdapter);
		mSendFlowerListView.setOnItemClickListener(mSendFlowerListAdapter);

		mHeaderLayout = (RelativeLayout) findViewById(R.id.waterfall_layout_header);
		mHeaderBackBtn = (ImageView) findViewById(com.nd.rj.common.R.id.header_btn_left);
		mSearchBtn = (Button) findViewById(R.id.header_btn_search);
		mFilterBtn = (Button) findViewById(R.id.header_btn_filter);
		mFilterSelectIv = (ImageView) findViewById(R.id.header_iv_filt_Already);

		mSearchLayout = (RelativeLayout) findViewById(R.id.waterfall_layout_search);
		mInputSearchNameTv = (AutoCompleteTextView) findViewById(R.id.header_text_search);
		clearInputBtn = (Button) findViewById(R.id.header_btn_clear_input);
		searchCtlBtn = (Button) findViewById(R.id.header_btn_search_control);

		autoCompleteAdapter = new AutoTextAdapter(this);
		mInputSearchNameTv.setAdapter(autoCompleteAdapter);
		// The screen starts in title mode with the search bar hidden.
		showTitleHeader();

		mHeaderBackBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mFilterBtn.setOnClickListener(this);

		mInputSearchNameTv.addTextChangedListener(textWatcher);
		clearInputBtn.setOnClickListener(this);
		searchCtlBtn.setOnClickListener(this);
		findViewById(com.nd.album.R.id.header_text_title).setOnClickListener(this);
	}

	/**
	 * init Photo Wall Data
	 */
	public void initPhotoWallData() {
		// A load still running is left alone rather than restarted; mRankNum goes back to 1 so
		// ranked paging starts from the top.
		if (mInitTask == null || mInitTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRankNum = 1;
			mInitTask = new InitTask();
			mInitTask.setListener(mInitTaskListener);
			TaskParams params = new TaskParams();
			mInitTask.execute(params);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.header_btn_search) {//搜索
			FlurryAgent.onEvent("照片墙查找");
			showSearchHeader();
		} else if (v.getId() == R.id.header_btn_search || v.getId() == R.id.header_btn_clear_input) {//清楚输入
			mInputSearchNameTv.setText("");
			searchCtlBtn.setText(getString(R.string.search_cancel));
		} else if (v.getId() == R.id.header_btn_search_control) {//取消
			// The same button cancels when the box is empty and searches when it holds text.
			String strNameToSearch = mInputSearchNameTv.getText().toString();
			if (strNameToSearch == null || strNameToSearch.length() == 0) {
				showTitleHeader();
				// Only after a search was shown is the full list reloaded; cancelling a search
				// that never ran just restores the title header.
				if (bolSearchFlag) {
					mSearchUidList.clear();
					bolSearchFlag = false;
					initPhotoWallData();
				}
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mInputSearchNameTv.getWindowToken(), 0); // 强制隐藏键盘
				// The list view is reset before the new uids are paged, since GetNextPageTask
				// takes its start offset from the view's current total.
				resetPhotoWallViewParams();
				bolSearchFlag = true;
				if (mSearchUidList == null || mSearchUidList.size() == 0) {
					// With no hits the paging source is emptied and a toast is shown; no page is
					// loaded.
					mAllUidList.clear();
					ToastUtils.display(this, com.nd.album.R.string.noneuser);
				} else {
					// From here mAllUidList and mSearchUidList are the same list object, not
					// copies.
					mAllUidList = mSearchUidList;
					getNextPageData();
				}
			}
		} else if (v.getId() == R.id.header_btn_filter) {//过滤筛选
			FlurryAgent.onEvent("照片墙条件过滤");
			mBuilder = new PhotoScreenDialog(this, handler);
			mDialog = mBuilder.create();
			mDialog.show();

		} else if (v.getId() == com.nd.rj.common.R.id.header_btn_left) {//返回

			finish();
		}
	}

	/**
	 * 判断是否需要展示筛选按钮
	 */
	private void controlHeaderShown() {
		// With the default filter the search button shows; any other filter hides it and shows a
		// marker that a filter is applied.
		if (PhotoScreenCondition.getInstance().isDefaultCondition()) {
			mSearchBtn.setVisibility(View.VISIBLE);
			mFilterSelectIv.setVisibility(View.GONE);
		} else {
			mSearchBtn.setVisibility(View.GONE);
			mFilterSelectIv.setVisibility(View.VISIBLE);
		}
	}

	private void resetPhotoWallViewParams() {
		mSendFlowerListView.resetParams();
	}

	private void showTitleHeader() {
		// The keyboard is hidden only when some view has focus and is attached to a window.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (mHeaderLayout == null || mSearchLayout == null) {
			return;
		}
		mHeaderLayout.setVisibility(View.VISIBLE);
		mInputSearchNameTv.setText("");
		mSearchLayout.setVisibility(View.GONE);
	}

	private void showSearchHeader() {
		if (mHeaderLayout != null && mSearchLayout != null) {
			mHeaderLayout.setVisibility(View.GONE);
			mInputSearchNameTv.setText("");
			mSearchLayout.setVisibility(View.VISIBLE);
		}

		// Focus moves to the search box and the keyboard is toggled so typing can start at once.
		mInputSearchNameTv.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 获取下一页数据 */
	public void getNextPageData() {
		// Same guard as initPhotoWallData: a page request that arrives while a fetch is running is
		// dropped.
		if (mGetNextPageTask == null || mGetNextPageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetNextPageTask = new GetNextPageTask();
			mGetNextPageTask.setListener(mGetNextPageListener);
			TaskParams params = new TaskParams();
			mGetNextPageTask.execute(params);
		}
	}

	public class GetNextPageTask extends GenericTask {
		/**
		 * Filled on the background thread and read by mGetNextPageListener after completion; each
		 * task instance builds one page.
		 */
		ArrayList<Object> list = new ArrayList<Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			long uid;
			// Example: with 40 items already shown and 50 uids, indices 40 to 49 are added and the
			// loop stops at 50.
			if (PhotoScreenCondition.getInstance().getOrder() == 0) {
				for (int i = 0; i < 20; i++) {
					int index = mSendFlowerListView.getCurrentTotalNumber() + i;
					if (index >= mAllUidList.size()) {
						break;
					}
					uid = mAllUidList.get(index);
					list.add(createPhotoWallItem(uid));
				}
			} else {
				// Requests 20 entries starting at mRankNum; if the last entry has ranking 20, the
				// next call starts at 21. A null or empty reply adds nothing and leaves mRankNum
				// unchanged.
				ArrayList<RankInfo> rankInfoList = ContactCallOtherModel.WeiboEntry.getFlowerRank(0, PhotoScreenCondition.getInstance().getDeptid(), PhotoScreenCondition.getInstance().getGender(),
						20, mRankNum);
				if (rankInfoList != null) {
					int rankSize = rankInfoList.size();
					if (rankSize > 0) {
						mRankNum = rankInfoList.get(rankSize - 1).ranking + 1;
						for (RankInfo info : rankInfoList) {
							uid = info.uid;
							list.add(createPhotoWallItem(uid));
						}
					}
				}
			}

			// The task reports OK even when the page is empty; the listener then passes null to
			// the list.
			return TaskResult.OK;
		}
	}

	/**
	 * Runs on the background thread with a synchronous cache lookup. The label comes from the unit
	 * relation's department, else the first class relation's class, else the current user's unit
	 * name.
	 */
	public PhotoWallItem createPhotoWallItem(long uid) {
		PhotoWallItem pItem = new PhotoWallItem();
		pItem.uid = uid;
		OapUser user = UserCacheManager.getInstance().synGetUser(uid);
		pItem.userNameStr = user.getComment();
		pItem.signStr = user.getSignature();
		pItem.sysAvatarId = user.getSysavatar();

		/* 是否行政关系 */
		int orgId;
		boolean bWorker = ContactDaoFactory.getImpl(OapUnitRelationDao.class).isExists(uid);
		if (bWorker) {
			orgId = OapDepartManager.getInstance().getDeptid(uid);

			String strDept = OapDepartManager.getInstance().getDepartNameByDeptId(orgId);
			// A blank department name falls back to the current user's unit name.
			if (strDept.equals("")) {
				pItem.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
			} else {
				pItem.depNameStr = strDept;
			}

		} else {
			// 教服关系
			boolean bStudent = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).isExists(uid);
			if (bStudent) {
				List<OapJMClassRelation> list = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).searchClassRelation(uid);
				if (list != null && list.size() > 0) {
					// Only the first class relation is used when a user has several.
					OapJMClassRelation rl = list.get(0);
					OapJMClass cls = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss(rl.getClassid());
					if (cls == null) {
						pItem.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
					} else {
						pItem.depNameStr = cls.getClassname();
					}

				} else {
					pItem.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
				}
			} else {
				pItem.depNameStr = ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
			}
		}
		return pItem;
	}

	private void doSearch(String strNameToSearch) {
		// A search still running is cancelled before the next one starts, so at most one search
		// task is active at a time.
		if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}
		mSearchUserTask = new SearchUserTask();
		mSearchUserTask.setListener(mSearchUserTaskListener);
		TaskParams params = new TaskParams();
		params.put(PARAM_NAME_PRE, mInputSearchNameTv.getText().toString());
		mSearchUserTask.execute(params);
	}

	public class InitTask extends GenericTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the list view is reset there before the
			// background load starts.
			resetPhotoWallViewParams();
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			try {
				// Ranked mode needs no uid list; returning OK lets the listener fetch the first
				// ranked page.
				if (PhotoScreenCondition.getInstance().getOrder() != 0) {
					mAllUidList.clear();
					return TaskResult.OK;
				} else {
					// When the filter targets the current user's own unit with no department,
					// every user of that unit of the chosen gender is taken; otherwise
					// OapUnitManager resolves uids from unit, department and gender.
					if (PhotoScreenCondition.getInstance() != null && ApplicationVariable.INSTANCE.getCurrentUser() != null
							&& ApplicationVariable.INSTANCE.getCurrentUser().getUnitid() == PhotoScreenCondition.getInstance().getUnitid()
							&& PhotoScreenCondition.getInstance().getDeptid() == 0) {
						mAllUidList = ContactDaoFactory.getImpl(OapUserDao.class).searchUserByUnitid(PhotoScreenCondition.getInstance().getUnitid(),
								PhotoScreenCondition.getInstance().getGender());
					} else {
						mAllUidList = OapUnitManager.getInstance().searchChildsDeptid(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), PhotoScreenCondition.getInstance().getUnitid(),
								PhotoScreenCondition.getInstance().getDeptid(), PhotoScreenCondition.getInstance().getGender());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}

			// An empty uid list counts as FAILED, which the listener turns into handleData(null).
			return mAllUidList.size() > 0 ? TaskResult.OK : TaskResult.FAILED;
		}

	}

	protected class SearchUserTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				// Without a current user the search reports OK and leaves mSearchUidList as it
				// was.
				if (ApplicationVariable.INSTANCE.getCurrentUser() == null) {
					return TaskResult.OK;
				}
				// A fresh list is set before the query, so the old list, which mAllUidList may
				// now share, is left untouched.
				mSearchUidList = new ArrayList<Long>();
				mSearchUidList = ContactDaoFactory.getImpl(OapUserDao.class).searchUserIdByKey(ApplicationVariable.INSTANCE.getCurrentUser().getUid(),
						ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(), param.getString(PARAM_NAME_PRE));
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNextPage(int page) {
		getNextPageData();
	}

}
