/*
 * Lets the user pick contacts and add them as members of the group passed in the "group" intent
 * extra. A background task first loads one page of all contacts plus the total count, and the list
 * then pages in more rows, filtered by the search text, when the user stops scrolling at the
 * bottom. Typing filters through the adapter; the handler takes the new result count and resets
 * paging. The confirm button collects the selected contacts' fids, checks network and online
 * state, and starts the add-member operation. The base activity tracks that operation through the
 * stored key and calls back with success or failure.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.adapter.SelectRecipientAdapter;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity中对联系人列表进行过滤浏览，及选择联系人.
 */
public class SelectRecipientActivity extends GroupOpActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
	/**
	 * maxSize is both the page size and the count above which the "more" footer is shown;
	 * maxListSize caps paging, so once the last visible row index passes 500 the footer is removed
	 * and no more pages load.
	 */
	private static final String TAG = "SelectRecipientActivity";
	/**
	 * 载入的数据总数最大值
	 */
	private static final int maxListSize = 500;
	/**
	 * 查询搜索好友每页最大记录数
	 */
	private static final int maxSize = 20;
	/**
	 * 更多页面View
	 */
	private LinearLayout getMoreView;
	/**
	 * 好友总数
	 */
	private int total = 0;
	/**
	 * 当前页号
	 */
	private int pageNo = 0;
	/**
	 * 结束位置
	 */
	private final int pos = maxSize;
	/**
	 * 文本输入框
	 */
	private EditText editText;
	/**
	 * 清空按钮
	 */
	private ImageView clearbtn;
	/**
	 * 输入法按钮
	 */
	private ImageView inputbtn;
	/**
	 * 输入法按钮容器
	 */
	private LinearLayout inputly;
	/**
	 * 输入法管理对象
	 */
	private InputMethodManager imm;
	/**
	 * 联系人列表
	 */
	private ListView listView;
	/**
	 * 联系人适配器
	 */
	private SelectRecipientAdapter adapter;
	/**
	 * 联系人列表
	 */
	private List<SearchContract> contractList;
	/**
	 * 已选择联系人列表
	 */
	private ArrayList<SearchContract> selectcontractlist = new ArrayList<SearchContract>();
	/**
	 * 是否取消显示底部提示
	 */
	private boolean isfootviewcancel = false;
	/**
	 * 是否正在加载
	 */
	private boolean isloading = false;
	/**
	 * 刷新标志
	 */
	private boolean freshflag;
	/**
	 * 进度条
	 */
	private ProgressDialog init_dialog;
	/**
	 * 搜索进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 空列表提示padding
	 */
	private LinearLayout no_user_list_foot_layout;
	/**
	 * Read from the intent in _onCreate; when absent the activity finishes before any view is
	 * built.
	 */
	private OapGroup group;
	private String groupkey;
	/**
	 * Current members of the group, handed to every adapter instance built here.
	 */
	private List<OapGroupRelation> grouplist;
	/**
	 * grouptype and groupkey are the arguments that identify the group to ImsGroupAddMember.
	 */
	private int grouptype;

	/**
	 * Handler.
	 */
	private Handler handler = new Handler() {
		// Receives result counts in msg.what from whoever holds the handler; it is passed into
		// each SelectRecipientAdapter.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				total = msg.what;
				// A new count means a new result set, so paging restarts from the first page.
				pageNo = 0; // 归零
				Log.v(TAG, "handler'total:" + total);
				if (0 == total) {
					no_user_list_foot_layout.setVisibility(View.VISIBLE);
				} else {
					listView.setSelection(0);
					no_user_list_foot_layout.setVisibility(View.GONE);
				}

				// With total 20 the footer is removed because one page holds everything; with
				// total 21 it stays so a second page can be requested.
				if (total < maxSize + 1) { // 如果少于每页最大记录数，那么不需要显示真正尾部
					Log.v(TAG, "footview取消");
					listView.removeFooterView(getMoreView);
					adapter.notifyDataSetChanged();
					isfootviewcancel = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 构造.
	 */
	public SelectRecipientActivity() {
		super();
	}

	@Override
	public final boolean _onCreate(final Bundle savedInstanceState) {
		// 群发群组加成员
		setGroupOpMsg(getResources().getString(R.string.send_addfriend)); // 群发消息
		// The operation message is set before the base class runs, and the screen is built only
		// when the base _onCreate succeeds.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.selectrecipient);
			group = (OapGroup) this.getIntent().getSerializableExtra("group");
			if (group == null) {
				finish();
				return false;
			}
			grouplist = OapGroupPro.getInstance().getGroupMemberList(group);

			groupkey = group.getGroupKey();
			grouptype = group.getChatGroupType();
			initComponent();
			super.initComponentValue();
			// contractList is still null on a fresh create, so the first unfiltered page is always
			// requested here.
			if (contractList == null) {
				searchUser(false);
			}

			initEvent();

		}
		return true;
	}

	@Override
	public final void initComponent() {

		super.initComponent();
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.ok);
		rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
		titleText.setText(getString(R.string.selectrecipient_title));
		editText = (EditText) findViewById(R.id.local_search_edit);
		editText.addTextChangedListener(textWatcher);

		clearbtn = (ImageView) findViewById(R.id.local_search_bt_clear);
		inputbtn = (ImageView) findViewById(R.id.local_search_bt_input);
		inputly = (LinearLayout) findViewById(R.id.local_search_bt_input_ly);
		listView = (ListView) findViewById(R.id.local_search_result_list);
		listView.setCacheColorHint(0);

		listView.setDivider(null);

		final LayoutInflater inflate = LayoutInflater.from(this);

		// The footer is only inflated here; it is attached after the first load when total exceeds
		// maxSize, or re-attached when a filter or scroll needs it.
		getMoreView = (LinearLayout) inflate.inflate(
				R.layout.search_more_list_foot, null);
		progressBar = (ProgressBar) getMoreView
				.findViewById(R.id.head_progressBar);

		no_user_list_foot_layout = (LinearLayout) findViewById(R.id.no_user_list_foot_layout);
	}

	@Override
	public final void initEvent() {

		super.initEvent();
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setDivider(null);
		inputbtn.setOnClickListener(this);
		inputly.setOnClickListener(this);
		clearbtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		listView.setOnScrollListener(onScrollListener);
	}

	@Override
	public final void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every window focus change, gaining and losing alike, and reopens the keyboard on
		// the search box each time.
		editText.requestFocus();
		// Cached here and reused by onClick to toggle the keyboard.
		imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * Filter监听.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {

			// Typing can start before the first load finishes, so an adapter is built over an
			// empty list and the listener later fills it with setList.
			if (null == adapter) {
				if (null == contractList) {
					contractList = new ArrayList<SearchContract>();
				}
				adapter = new SelectRecipientAdapter(SelectRecipientActivity.this,
						contractList, handler, selectcontractlist, grouplist);
				listView.setAdapter(adapter);
			}

			no_user_list_foot_layout.setVisibility(View.GONE);

			if (isfootviewcancel) {
				Log.v(TAG, "添加footview");
				listView.addFooterView(getMoreView);
				// The adapter is set again right after adding the footer, so the list is rebuilt
				// with the footer included.
				listView.setAdapter(adapter);
				isfootviewcancel = false;
			}

			// The filter runs asynchronously; the count that follows reaches the handler, which
			// decides whether the footer stays.
			adapter.getFilter().filter(s);
		}

		@Override
		public void afterTextChanged(final Editable s) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}
	};

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {

	}

	// 更多好友的检索方法
	public final void searchUser(final boolean freshflag) {
		// Kept in a field because both the background task and the post-execute listener branch on
		// it: true loads the next filtered page, false loads the first unfiltered page.
		this.freshflag = freshflag;

		// A request made while a search is running is dropped rather than queued.
		if (mSearchUserTask == null
				|| mSearchUserTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSearchUserTask = new SearchUserTask();
			mSearchUserTask.setListener(mSearchUserTaskListener);
			TaskParams params = new TaskParams();
			mSearchUserTask.execute(params);
		}
	}

	/**
	 * 输入法按钮监听
	 */
	@Override
	public final void onClick(final View v) {

		if (v.getId() == R.id.local_search_bt_input
				|| v.getId() == R.id.local_search_bt_input_ly) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} else if (v.getId() == R.id.local_search_bt_clear) {// 清除按钮
			// Setting empty text fires onTextChanged, which refilters with an empty string.
			editText.setText("");

		} else if (v.getId() == R.id.header_btn_right) {// 确定按钮
			sendMessage2C();

		}
	}

	/**
	 * 批量邀请好友进临时群组
	 */
	public final void sendMessage2C() {
		// 选择通讯人为空
		if (selectcontractlist == null
				|| selectcontractlist.size() == 0) {
			ToastUtils.display(this, R.string.not_select);
			return;
		}
		final int len = selectcontractlist.size();
		if (len > 0) {

			final long[] uids = new long[len];

			for (int i = 0; i < len; i++) {
				// Only fids are sent; for three selected contacts uids holds their three fids in
				// selection order.
				uids[i] = selectcontractlist.get(i).getFid();
			}

			// 网络异常
			if (!IMSStateManager.getInstance().isNetworkAvailable()) {
				ToastUtils.display(
						ApplicationVariable.INSTANCE.applicationContext,
						R.string.network_error_to_set_network);

				return;
			}

			// 判断是否在线
			if (!IMSStateManager.getInstance().isOnline()) {

				// 操作失败
				ToastUtils.display(
						ApplicationVariable.INSTANCE.applicationContext,
						R.string.option_fail);
				// 登录提醒
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(
						CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061,
						null);
				return;
			}
			
			// The group operation is started before the request is sent; if no key comes back it
			// is closed again with dismissDialog.
			startGroupOp();
	    	// 添加群成员
	    	String mGenKey = ContactCallOtherModel.ChatEntry.ImsGroupAddMember(grouptype, groupkey, uids);
	    	if(mGenKey != null) {
	    		// The stored key lets the base class match the later result to this request.
	    		setGenKey(mGenKey);
	    	}
	    	else {
	    		dismissDialog();
	    	}
		}
	}

	/**
	 * 列表滑动监听
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		int start_index;
		int end_index;

		@Override
		public void onScroll(final AbsListView view,
				final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {

			start_index = firstVisibleItem;
			// end_index is one past the last visible row, then clamped. Example: first 15, visible
			// 6, totalItemCount 21 (20 rows plus footer) gives 21, clamped to 20.
			end_index = firstVisibleItem + visibleItemCount;
			// 有时totalItemCount获得的长度包括footview的长度.
			if (end_index >= totalItemCount) {
				end_index = totalItemCount - 1;
			}
		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				if (!isloading) {
					// Past maxListSize rows the footer is dropped for good and no further page is
					// requested.
					if (end_index > maxListSize) { // 当前页面超过最初maxListSize条数据
						if (!isfootviewcancel) {
							listView.removeFooterView(getMoreView);
							adapter.notifyDataSetChanged();
							isfootviewcancel = true;
						}

					} else { // 否则
						// With the footer, end_index 20 equals adapter count 20. Without it, 20
						// rows clamp to 19, and 19 + 1 equals 20, so both cases mean the bottom is
						// reached.
						if (null != adapter && (end_index == adapter.getCount() // 当前列表未过滤且滑到最后一行
								|| (isfootviewcancel  // 当前处于过滤状态且最后一行可见
										&& end_index + 1 == adapter.getCount()))) {
							Log.v(TAG, "加载数据");
							Log.v(TAG, total + " 总数> ?<: " + (pageNo * maxSize + maxSize) );
							// Example: total 45 and pageNo 1 gives 40 < 45, so another page loads;
							// at pageNo 2, 60 >= 45, so the footer is removed and loading stops.
							if ((!isloading)
									&& pageNo * maxSize + maxSize >= total) {
								Log.v(TAG, "footview取消");
								listView.removeFooterView(getMoreView);
								adapter.notifyDataSetChanged();
								isfootviewcancel = true;
								break;
							} else if (!isloading && isfootviewcancel) {
								Log.v(TAG, "添加footview");
								listView.addFooterView(getMoreView);
								listView.setAdapter(adapter);
								isfootviewcancel = false;
							}

							// Sets isloading first, so later idle scroll events skip this block
							// until the task's listener clears it.
							moresearchFriend();
						}
					}

				}
				break;
			}
			default: {
				break;
			}
			}
		}

	};

	/**
	 * Task.
	 */
	private class SearchUserTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(final TaskParams... params) {

			// Runs off the UI thread and writes total and the list fields, which the listener
			// reads once the task finishes.
			if (freshflag) {
				final String filestr = TextHelper
						.getFliteStr(editText.getText().toString());
				final List<SearchContract> contractListtemp = ContactDaoFactory
						.getImpl(OapUserDao.class).searchContracByKey(
								pageNo + 1, maxSize, filestr);
				total = ContactDaoFactory.getImpl(OapUserDao.class)
						.getSearchContracByKeySize(filestr);

				if (contractListtemp == null) { // 注意解决当返回值为null时，adpter不再可用
					return TaskResult.FAILED;
				}

				moreContractList = contractListtemp;

			} else {
				// The first load ignores the search text and counts all contacts for total.
				contractList = ContactDaoFactory.getImpl(OapUserDao.class)
						.searchContracByKey(0, maxSize, "");
				total = ContactDaoFactory.getImpl(OapUserDao.class)
						.getsearchContractSize();
				Log.d(TAG, "总数: " + total);
			}

			return TaskResult.OK;
		}
	}

	private GenericTask mSearchUserTask;

	/**
	 * 后台加载的下一页联系人
	 */
	private List<SearchContract> moreContractList;

	private TaskListener mSearchUserTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(final GenericTask task,
				final TaskResult result) {

			if (result == TaskResult.OK) {
				if (freshflag) {
					isloading = false;
					// pageNo advances only after a successful page load, and the new rows are
					// appended to the shared list.
					pageNo++;
					contractList.addAll(moreContractList);
					adapter.setList(contractList);
					adapter.notifyDataSetChanged();
				} else {
					// Zero results shows the empty hint, more than one page attaches the footer,
					// and otherwise the footer is marked as absent.
					if (total == 0) {
						no_user_list_foot_layout.setVisibility(View.VISIBLE);
					} else if (total > maxSize) {
						no_user_list_foot_layout.setVisibility(View.GONE);
						Log.v(TAG, "第一次添加footview");
						listView.addFooterView(getMoreView);
						isfootviewcancel = false;
					} else {
						isfootviewcancel = true;
					}
					if (adapter == null) {
						Log.v(TAG, "adapter null");
						adapter = new SelectRecipientAdapter(
								SelectRecipientActivity.this, contractList,
								handler, selectcontractlist, grouplist);
						listView.setAdapter(adapter);
					} else {
						adapter.setList(contractList);
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// On failure an adapter is still ensured so typing and filtering keep working, and
				// a failed page load clears isloading so scrolling can retry.
				if (adapter == null) {
					adapter = new SelectRecipientAdapter(
							SelectRecipientActivity.this, contractList,
							handler, selectcontractlist, grouplist);
					listView.setAdapter(adapter);
				}
				if (freshflag) {
					isloading = false;
				}
			}
		}
	};

	@Override
	protected final void onDestroy() {
		if (init_dialog != null) {
			init_dialog.cancel();
		}

		// A running search is cancelled so it does not touch views after the activity is
		// destroyed.
		if (mSearchUserTask != null
				&& mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchUserTask.cancel(true);
		}

		super.onDestroy();
	}

	public final void moresearchFriend() {

		isloading = true;
		searchUser(true);
	}

	@Override
	protected final void setGroupOpMsg(final String groupOpMsg) {
		// Stored in the base-class field that the group operation shows.
		mGroupOpmessage = groupOpMsg;
	}

	@Override
	protected final void groupOpMsgFail() {
		ToastUtils.display(this, R.string.add_error);
	}

	@Override
	protected final void groupOpMsgSuccess() {
		ToastUtils.display(this, R.string.add_success);
		// After a successful add the screen closes; on failure it stays open so the user can
		// retry.
		finish();
	}

	@Override
	protected final void setGenKey(final String key) {
		mGenKey = key;
	}

}
