/*
 * Shows one user's tags and, when that user is the current user, lets them be edited. onCreate
 * decides the mode, fills the catalogue in the user's own mode, and starts GetTagsTask, which
 * stores the user's tags in mUserTags. Its listener then calls showTags, even when loading fails,
 * and showTags builds the list and ticks the tags the user already has. Saving joins the ticked
 * tag ids into one string and runs SaveTagsTask. Loading and saving share the single mTask slot,
 * so a save is refused while a load or an earlier save still runs, and onDestroy cancels whichever
 * task is running.
 */
package com.nd.android.u.contact.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.util.Taghelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;

/**
 * A user's personality tags (extra OAP_ID), read from the server. For the current user the whole
 * catalogue of Taghelper is listed with the user's tags ticked, and saving sends the ticked tag
 * ids and ends with RESULT_OK; for anyone else a tap on a tag opens the users carrying it.
 */
public class TagDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * User whose tags are shown; 0 when the intent carries no OAP_ID extra.
	 */
	private long mOapId;
	/**
	 * True only when a current user exists and its uid equals mOapId; this chooses edit mode or
	 * browse mode for the whole screen.
	 */
	private boolean mIsSelf;
	private ListView mTagList;
	private Button mSaveBtn;
	/**
	 * Rows of the list, index for index with the adapter's names. In edit mode this is the full
	 * catalogue; in browse mode showTags replaces it with mUserTags.
	 */
	private final ArrayList<TagInfo> mTags = new ArrayList<TagInfo>();
	/**
	 * Written on the background thread by GetTagsTask. It stays null until a load succeeds and
	 * stays null when the load fails.
	 */
	private ArrayList<TagInfo> mUserTags;
	/**
	 * Holds the last task started, either the load or the save. onClick and onDestroy check its
	 * status.
	 */
	private GenericTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_detail);
		mOapId = getIntent().getLongExtra("OAP_ID", 0);
		// With no current user the screen always opens in browse mode.
		mIsSelf = ApplicationVariable.INSTANCE.getCurrentUser() != null
				&& ApplicationVariable.INSTANCE.getCurrentUser().getUid() == mOapId;
		mTagList = (ListView) findViewById(R.id.tag_detail_list);
		mSaveBtn = (Button) findViewById(R.id.tag_detail_save);
		findViewById(R.id.tag_detail_back).setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mSaveBtn.setVisibility(mIsSelf ? View.VISIBLE : View.GONE);
		// Multiple choice is what makes getCheckedItemPositions in checkedTagIds return ticks; in
		// browse mode taps only open tag pages.
		mTagList.setChoiceMode(mIsSelf ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		mTagList.setOnItemClickListener(this);
		if (mIsSelf) {
			Taghelper helper = Taghelper.getInstance();
			// Tags are added group by group in getGroupNames order, so list positions follow that
			// order.
			for (String groupName : helper.getGroupNames()) {
				mTags.addAll(helper.getTagMaps().get(groupName));
			}
		}
		mTask = new GetTagsTask();
		mTask.setListener(mGetTagsListener);
		mTask.execute(new TaskParams());
	}

	@Override
	protected void onDestroy() {
		// Only a running task is cancelled; a finished one is left alone.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tag_detail_save) {
			// A tap while the load or an earlier save is still running is ignored rather than
			// queued.
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new SaveTagsTask();
				mTask.setListener(mSaveTagsListener);
				TaskParams params = new TaskParams();
				params.put("tids", checkedTagIds());
				mTask.execute(params);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap only toggles the row's tick, which the list's choice mode handles
		// itself.
		if (!mIsSelf) {
			Intent intent = new Intent(this, PersonalityTagActivity.class);
			// The position is valid for mTags because showTags built the adapter's names from
			// mTags in the same order.
			intent.putExtra("tag", mTags.get(position));
			startActivity(intent);
		}
	}

	/** The ticked tag ids joined by commas. */
	private String checkedTagIds() {
		// For example, ticked rows 0 and 2 holding tag ids 5 and 9 give "5,9". No ticks, or no
		// check array at all, give "".
		StringBuilder tids = new StringBuilder();
		SparseBooleanArray checked = mTagList.getCheckedItemPositions();
		for (int i = 0; i < mTags.size(); i++) {
			if (checked != null && checked.get(i)) {
				if (tids.length() > 0) {
					tids.append(',');
				}
				tids.append(mTags.get(i).getTagid());
			}
		}
		return tids.toString();
	}

	private void showTags() {
		// In browse mode the list is just the loaded tags. When loading failed, mUserTags is null
		// and the list is left empty.
		if (!mIsSelf) {
			mTags.clear();
			if (mUserTags != null) {
				mTags.addAll(mUserTags);
			}
		}
		ArrayList<String> names = new ArrayList<String>();
		for (TagInfo tag : mTags) {
			names.add(tag.getTagname());
		}
		mTagList.setAdapter(new ArrayAdapter<String>(this,
				mIsSelf ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
		// Ticks each catalogue row that mUserTags contains, so the match depends on TagInfo
		// equality. After a failed load no row is ticked.
		if (mIsSelf && mUserTags != null) {
			for (int i = 0; i < mTags.size(); i++) {
				mTagList.setItemChecked(i, mUserTags.contains(mTags.get(i)));
			}
		}
	}

	private class GetTagsTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Assigns the shared field from the worker thread; showTags reads it later on the
				// UI thread from onPostExecute.
				mUserTags = ContactOapComFactory.getInstance().getOapTagCom().getUserTagsList(mOapId);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private class SaveTagsTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				ContactOapComFactory.getInstance().getOapTagCom().userChangeTags(params[0].getString("tids"));
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private final TaskListener mGetTagsListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result != TaskResult.OK) {
				// The failure toast does not stop showTags, so the catalogue (edit mode) or an
				// empty list (browse mode) still appears.
				ToastUtils.display(TagDetailActivity.this, R.string.contact_tag_load_fail);
			}
			showTags();
		}
	};

	private final TaskListener mSaveTagsListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// RESULT_OK and closing happen only on success. After a failure the screen stays
				// open, so the user can save again.
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.display(TagDetailActivity.this, R.string.option_fail);
			}
		}
	};
}
