/*
 * Shows the user's followed public accounts in a grid. It first loads the list cached in the local
 * database, then fetches it from the server while SysParam.obtainPspGroup is still 0, or again
 * whenever a menu item is picked. The background task, and the message observer on subscribe,
 * unsubscribe or init state changes, replace mPspList. refreshAdapter then pushes that list into
 * the adapter and switches between the grid and a prompt text when the list is empty. The request
 * observer rewrites one visible cell when fresh account info arrives. EventBus events drive the
 * unfollow dialog result and hide the delete button that a long-press revealed.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.dialog.GroupOpDailog;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.IMessageObserverNew;
import com.nd.android.u.controller.observer.IRequstResultObserver;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.controller.observer.RequestResultNotifier;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Description: psp列表界面</p>
 */
@SuppressLint("ValidFragment")
public class PspListFragment extends Fragment implements PspListFragmentAdapter.DelBtnListener {
	/**
	 * String posted on EventBus that makes onEventMainThread hide the visible delete button.
	 */
	public static final String EVENT_BUS_HIDE_PSP_DEL_BTN = "hide_psp_del_btn";

	/**
	 * Set true when a long-press reveals a delete button and cleared by hidedelBtn; being static,
	 * it is shared by every instance of this fragment.
	 */
	public static boolean HAS_DEL_PSP_ID = false;

	private GridView gridView;
	private PspListFragmentAdapter adapter;
	/**
	 * Replaced wholesale by SynPspInfoTask off the main thread and by observerNew, and read on the
	 * main thread; volatile makes each new reference visible across threads.
	 */
	private volatile ArrayList<PublicNumberInfo> mPspList;
	private View view;
	private LinearLayout mpspPromptlv;
	private TextView mpspPrompttv;

	private ProgressDialog mdialog;
	private GenericTask synPspInfoTask;
	private GroupOpDailog mDissDialog = null;

	/**
	 * Read by synAppInfoTaskListener.onPreExecute to decide whether the current sync shows a
	 * progress dialog.
	 */
	private boolean mshowDialog = false;
	public static PspListFragment newInstance() {
		return new PspListFragment();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat_psp_gridlist, container, false);

		// initView must run first because initEvent uses gridView, and init may overwrite the
		// prompt text that initEvent set.
		initView();
		initEvent();
		init();
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		return view;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item never appears.
		setHasOptionsMenu(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(getResources().getString(R.string.refresh)).setIcon(R.drawable.refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is not checked, so any menu item reaching this fragment starts a sync with a
		// progress dialog.
		synPspInfo(true);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mpspPromptlv = (LinearLayout) view.findViewById(R.id.psp_prompt_lv);
		mpspPrompttv = (TextView) view.findViewById(R.id.psp_prompt_tv);

		gridView = (GridView) view.findViewById(R.id.pspplug_grid);
	}

	/**
	 * 刷新适配器
	 */
	private void refreshAdapter(boolean waitForReflesh, boolean notifyDataChange) {
		// Created on the first call and bound to the grid; later calls reuse the same adapter.
		if (adapter == null) {
			adapter = new PspListFragmentAdapter(getActivity(), this);
			gridView.setAdapter(adapter);
		}

		// A null or empty list hides the grid and shows the prompt; waitForReflesh picks the
		// "waiting for refresh" text, used before the first sync, over the "no data" text.
		if (mPspList != null && !mPspList.isEmpty()) {
			adapter.setPspList(mPspList);

			// When false, the adapter holds the new list but the grid is not told to redraw; the
			// failed-sync path passes false.
			if (notifyDataChange) {
				adapter.notifyDataSetChanged();
			}

			gridView.setVisibility(View.VISIBLE);
			mpspPromptlv.setVisibility(View.GONE);
		} else {
			gridView.setVisibility(View.GONE);
			mpspPromptlv.setVisibility(View.VISIBLE);

			if (waitForReflesh) {
				mpspPrompttv.setText(getString(R.string.waiting_for_refresh));
			} else {
				mpspPrompttv.setText(getString(R.string.no_data_now));
			}
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicNumberInfo pspinfo = (PublicNumberInfo) parent.getAdapter().getItem(position);

				if (pspinfo != null) {
					// 跳转到公共账号界面
					Intent it = new Intent(getActivity(), PspMainFragmentActivity.class);
					Bundle b = new Bundle();
					// The account id is passed as a string under the key "phpid".
					b.putString("phpid", pspinfo.pspid + "");
					it.putExtras(b);
					startActivity(it);
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder is the cell's default tag, set by the adapter's getView.
				PspListFragmentAdapter.Holder hold = (PspListFragmentAdapter.Holder) view.getTag();

				PublicNumberInfo pspinfo = (PublicNumberInfo) parent.getAdapter().getItem(position);

				// Accounts whose subway equals 2 never get the delete button; a warning toast is
				// shown instead.
				if (pspinfo.subway != 2) {
					hold.delImgrv.setVisibility(View.VISIBLE);
					HAS_DEL_PSP_ID = true;
				} else {
					hold.delImgrv.setVisibility(View.GONE);
					ToastUtils.display(getString(R.string.force_follow_cancel_warn));
				}


				// Returning true consumes the long-press, so the item click does not also fire.
				return true;
			}
		});

		// The database copy is shown at once, with the waiting prompt if it is empty, before any
		// server sync from init.
		mPspList = PublicNumberController.getMyFocusPublicNumberFromDb();

		refreshAdapter(true, true);

		RequestResultNotifier.INSTANCE.registObserver(observer);

		// Type 5 must match the type used in unregistObserver in onDestroyView.
		MessageDispatcherNew.getInstance().registObserver(5, observerNew);
	}

	private void init() {
		// 0代表没有获取过，1代表已经获取过了
		if (SysParam.getInstance().obtainPspGroup == 0) {
			// The first automatic fetch runs without a progress dialog.
			synPspInfo(false);
		} else {
			// Replaces the "waiting for refresh" prompt that initEvent set, since no sync will
			// follow.
			mpspPrompttv.setText(getString(R.string.no_data_now));
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the running sync keeps its listener from touching views of a destroyed
		// fragment.
		if (synPspInfoTask != null && synPspInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			synPspInfoTask.cancel(true);
		}
		if (mDissDialog != null) {
			mDissDialog.dismissDialog();
		}
		if (mdialog!=null) {
			mdialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Observers are removed together with the view, so that no later callback reaches views
		// that are gone and onCreateView can register them again.
		RequestResultNotifier.INSTANCE.unregistObserver(observer);
		MessageDispatcherNew.getInstance().unregistObserver(5, observerNew);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * 网络获取psp信息
	 */
	private void synPspInfo(boolean showDialog) {
		mshowDialog = showDialog;
		// If a sync is already running, the call only updates mshowDialog and starts nothing.
		if (synPspInfoTask == null || synPspInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
			synPspInfoTask = new SynPspInfoTask();
			synPspInfoTask.setListener(synAppInfoTaskListener);
			TaskParams param = new TaskParams();

			synPspInfoTask.execute(param);
		}
	}


	/**
	 * greenrobot EventBus delivers events to this method on the main thread. A dialog result with
	 * iRet 0 is passed to the open unfollow dialog as success; a matching String event hides the
	 * delete button.
	 */
	public final void onEventMainThread(Object param) {
		if (param instanceof GroupOpDailog.Params) {
			if (mDissDialog != null) {
				GroupOpDailog.Params par = (GroupOpDailog.Params) param;
				mDissDialog.onReceveEvent(par.iRet == 0);
			}
		} else if (param instanceof String) {
			if (param.equals(EVENT_BUS_HIDE_PSP_DEL_BTN)) {
				hidedelBtn();
			}
		}
	}

	private IRequstResultObserver observer = new IRequstResultObserver() {

		@Override
		public void onRequstResult(int type, long id, String idStr, String message) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			// Fresh info for the account is looked up by id; if there is none, the callback ends.
			final PublicNumberInfo mNewPublicNumberInfo = PublicNumberController.getPublicNumberInfo(id);

			if (mNewPublicNumberInfo == null) {
				return;
			}

			// Matching entries are updated in place. The adapter's list holds the same object
			// references, so later rebinds also show the new name, logo, auth and status values.
			Iterator<PublicNumberInfo> ite = mPspList.iterator();

			while (ite.hasNext()) {
				PublicNumberInfo mPublicNumberInfo = ite.next();

				if (mPublicNumberInfo.pspid == id) {
					mPublicNumberInfo.name = mNewPublicNumberInfo.name;
					mPublicNumberInfo.logo_url = mNewPublicNumberInfo.logo_url;
					mPublicNumberInfo.auth = mNewPublicNumberInfo.auth;
					mPublicNumberInfo.status = mNewPublicNumberInfo.status;
					mPublicNumberInfo.sub_status = mNewPublicNumberInfo.sub_status;
				}
			}

			// Only cells currently attached to the grid are checked, matched by the pspid tag the
			// adapter stores under R.id.psp_icon. The first match is rebound and the callback
			// returns.
			int count = gridView.getChildCount();

			for (int i = 0; i < count; i++) {
				View childView = gridView.getChildAt(i);

				Object tagObj = childView.getTag(R.id.psp_icon);

				if (tagObj instanceof Long) {
					long pspid = (Long) childView.getTag(R.id.psp_icon);

					if (pspid == id) {
						final PspListFragmentAdapter.Holder hold = (PspListFragmentAdapter.Holder) childView.getTag();
						// runOnUiThread runs the rebinding directly when already on the main
						// thread, and otherwise posts it there.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hold.setData(mNewPublicNumberInfo);
							}
						});
						return;
					}
				}
			}
		}
	};

	private IMessageObserverNew observerNew = new IMessageObserverNew() {

		@Override
		public void onSendNewMessage(IMessageInterface message) {

		}

		@Override
		public void onReceiveMessage(IMessageInterface message) {

		}

		@Override
		public void onMessageStateChanged(IMessageInterface message, int state) {
			// Only these three states reload the full list from the database; every other state is
			// ignored.
			switch (state) {
				case MessageConst.MessageState.SUB_PSP:
				case MessageConst.MessageState.UNSUB_PSP:
				case MessageConst.MessageState.INIT_PSP:
					// The list is replaced before the activity check, so the field holds the
					// reloaded list even when no redraw follows.
					mPspList = ChatDaoFactory.getInstance().getPublicNumberInfoDao().getPublicNumberInfos();

					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}

					// The redraw goes through handler; an empty reloaded list then shows the "no
					// data" prompt.
					handler.sendEmptyMessage(0);
					break;
			}

		}

		@Override
		public void onOtherMessageNotify(Message message) {

		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d("CHAT","notifyDataSetChanged:"+mPspList.size());

			refreshAdapter(false, true);
		}
	};

	/**
	 * 网络获取关注的psp列表
	 */
	private class SynPspInfoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Runs off the main thread. The flag is set to 1 whatever the server returned, so
			// later views skip the automatic sync in init.
			mPspList = PublicNumberController.getMyFocusPublicNumberFromServer();
			SysParam.getInstance().obtainPspGroup = 1;

			return TaskResult.OK;
		}

	}

	private TaskListener synAppInfoTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			if (mshowDialog) {
				PspListFragment.this.onBegin(null, getString(R.string.waiting_for_refresh));
			}
			super.onPreExecute(task);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed whether or not this run showed it.
			if (mdialog != null) {
				mdialog.dismiss();
			}
			if (result == TaskResult.OK) {
				refreshAdapter(false, true);
			} else {
				refreshAdapter(false, false);
			}

			if (synPspInfoTask != null && synPspInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				synPspInfoTask.cancel(true);
			}
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void delBtnClick(PublicNumberInfo mInfo) {

		// Any previous unfollow dialog is dismissed so only one stays open. The new one shows the
		// name, or the id when the name is empty. Its outcome arrives later through
		// onEventMainThread.
		if (mInfo != null) {
			if (mDissDialog != null) {
				mDissDialog.dismissDialog();
			}

			if (!TextUtils.isEmpty(mInfo.name)) {
				mDissDialog = new GroupOpDailog(getActivity(), mInfo.pspid + "", mInfo.name, GroupOpDailog.OPTTYPEUNFOLLOW, null);
			} else {
				mDissDialog = new GroupOpDailog(getActivity(), mInfo.pspid + "", mInfo.pspid + "", GroupOpDailog.OPTTYPEUNFOLLOW, null);
			}
			mDissDialog.create().show();
		}
	}

	private void hidedelBtn() {
		// Only the first visible cell with a shown delete button is hidden and the flag cleared,
		// so each event hides at most one button.
		int count = gridView.getChildCount();

		for (int i = 0; i < count; i++) {
			View childView = gridView.getChildAt(i);

			PspListFragmentAdapter.Holder hold = (PspListFragmentAdapter.Holder) childView.getTag();

			if (hold.delImgrv.isShown()) {
				hold.delImgrv.setVisibility(View.GONE);
				HAS_DEL_PSP_ID = false;
				break;
			}
		}
	}

	private void onBegin(String title, String msg) {
		// Kept in mdialog so the task listener and onDestroy can dismiss it.
		mdialog = ProgressDialog.show(getActivity(), title, msg, true);
		mdialog.setCancelable(true);
		mdialog.show();

	}
}
