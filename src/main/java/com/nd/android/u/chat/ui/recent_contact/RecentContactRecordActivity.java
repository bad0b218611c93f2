package com.nd.android.u.chat.ui.recent_contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;

import de.greenrobot.event.EventBus;

/**
 * 消息页(主界面的聊天标签)：有最近会话时显示会话列表，没有时显示引导页，输入搜索词时显示搜索页。
 * 带 "repost_data" 启动时是转发消息的目标选择页(repost_fid/repost_gid 为原会话，repost_type 为消息类型)。
 */
public class RecentContactRecordActivity extends BaseActivity implements SearchBarWidget.OnSearchListener {
	/** 搜索词，以粘性事件交给 RecentContactSearchFragment */
	public static class SearchParam {
		public String mSearchText;

		public SearchParam(String searchText) {
			mSearchText = searchText;
		}
	}

	private int mContainerId;
	private ForwardingParam mForwardingParam;
	private boolean mSearching;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		mContainerId = View.generateViewId();
		container.setId(mContainerId);
		setContentView(container);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("repost_data")) {
			mForwardingParam = new ForwardingParam();
			mForwardingParam.mGenerateId = extras.getString("repost_data");
			mForwardingParam.mId = extras.containsKey("repost_fid") ? extras.getLong("repost_fid") : extras.getLong("repost_gid");
			mForwardingParam.mMsgType = extras.getInt("repost_type");
		}
		showContacts();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this, String.class);
		if (!mSearching) {
			showContacts();
		}
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this, String.class);
		super.onPause();
	}

	/**
	 * 最后一个会话被删除后换成引导页，新会话到来时换成会话列表
	 */
	public void onEventMainThread(String event) {
		if (("recent_contact_update_ui".equals(event) || RecentContactRecords.UNREAD_COUNT_CHANGED.equals(event)) && !mSearching) {
			showContacts();
		}
	}

	@Override
	public void onSearchChange(String search) {
		if (TextUtils.isEmpty(search)) {
			return;
		}
		if (!mSearching) {
			mSearching = true;
			show(RecentContactSearchFragment.newInstance(mForwardingParam, search));
		}
		EventBus.getDefault().postSticky(new SearchParam(search));
	}

	@Override
	public void onSearchCancel() {
		mSearching = false;
		showContacts();
	}

	private void showContacts() {
		Fragment current = getSupportFragmentManager().findFragmentById(mContainerId);
		if (RecentContactRecords.INSTANCE.isEmpty() && mForwardingParam == null) {
			if (!(current instanceof NoContactRecordFragment)) {
				show(NoContactRecordFragment.newInstance());
			}
		} else if (!(current instanceof RecentContactListFragment)) {
			show(RecentContactListFragment.newInstance(mForwardingParam));
		}
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(mContainerId, fragment).commitAllowingStateLoss();
	}
}
