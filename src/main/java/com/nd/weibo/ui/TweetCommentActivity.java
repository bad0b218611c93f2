/*
 * Lets the user write a comment on a tweet and either hand it back to the calling screen or post
 * it through PostTweetService. A TextLengthWatcher updates the counter as the user types, and the
 * send button runs a SendTask. That task's doInBackground checks the text and returns a code,
 * doFail turns codes 1 to 3 into messages, and doSuccess returns or posts the text and closes the
 * screen. The @ button opens ContactListActivity for a result, and onActivityResult inserts the
 * chosen name. The smiley panel and the soft keyboard are toggled so that only one of them is open
 * at a time.
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.smiley.SmileyView;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.SpenEditText;
import com.nd.android.u.widget.WbAtView;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;
import com.nd.weibo.buss.PostTweetService;
import com.nd.weibo.util.Utils;

@SuppressWarnings("deprecation")
public class TweetCommentActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "TweetCommentActivity";
	/**
	 * Limit on the text as typed, used by the counter and by the first length check. The 255 limit
	 * below is checked only after Utils.replaceAllInputAt has rewritten the @ names, so text
	 * within 140 can still be rejected with code 3 if the rewrite makes it longer.
	 */
	private static final int MAX_SIZE_OF_TWEET = 140;
	private static final int MAX_POST_SIZE_OF_TWEET = 255;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int AT_FRIEND_WITH_NAME = 103;
	private static final int BIND_WEIBO = 104;
	private String mContent;
	private TextView mWords;
	private WbAtView mWbAtView;
	private SpenEditText mEdtContent;
	private long mTweetId;
	private long mRid;
	/**
	 * Read from the "isFromOutside" extra; in doSuccess it chooses between returning the text to
	 * the caller and starting PostTweetService directly.
	 */
	private boolean isFromOutside = false;
	private boolean isOnlySina = false;
	private CheckBox composeMore;
	private SmileyView mSmileyView;
	/**
	 * Kept so that send() can refuse to start a second task while one is still running.
	 */
	private SendTask sendTask;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.at) {
			atFriend();
		} else if (id == R.id.content) {
			mSmileyView.setVisibility(View.GONE);
		} else if (id == R.id.smiley) {
			// Opening the smiley panel hides the keyboard, and closing it shows the keyboard
			// again, so the two never cover each other.
			if (mSmileyView.getVisibility() == View.GONE) {
				mSmileyView.setVisibility(View.VISIBLE);
				ToastUtils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
			} else {
				mSmileyView.setVisibility(View.GONE);
				ToastUtils.showSoftInputMethod(this, mEdtContent);
			}

		} else if (id == R.id.right_btn) {
			ToastUtils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
			send();

		} else if (id == R.id.back) {
			ToastUtils.collapseSoftInputMethod(this, mEdtContent.getWindowToken());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_compose);
		// The "comment" extra pre-fills the editor; when it is null or empty, a hint is shown
		// instead.
		mContent = this.getIntent().getStringExtra("comment");

		mEdtContent = (SpenEditText) findViewById(R.id.content);
		mEdtContent.addTextChangedListener(new TextLengthWatcher());
		mEdtContent.setOnClickListener(this);
		mWords = (TextView) findViewById(R.id.word_length);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.sync_sina).setVisibility(View.GONE);
		
		findViewById(R.id.photo).setVisibility(View.GONE);
		
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText(R.string.post_new_comment);

		composeMore = (CheckBox) findViewById(R.id.composeMore);
		composeMore.setText(R.string.compose_more_retweet);

		mSmileyView = (SmileyView) findViewById(R.id.commentSmileyView);
		mSmileyView.setParam(mEdtContent, 1);
		mSmileyView.hideCatagory(3);
		mSmileyView.hideCatagory(0);

		mSmileyView.setShow(false);
		mSmileyView.showSelection(1);

		View toucheView = findViewById(R.id.scroll_view);
		// Touches on the scroll area are handed to Utils.ShowInputTouchListener, together with the
		// editor and the smiley panel.
		toucheView.setOnTouchListener(new Utils.ShowInputTouchListener(this, mEdtContent, mSmileyView));

		mWbAtView = new WbAtView(this, mEdtContent);

		findViewById(R.id.back).setOnClickListener(this);

		Button send = (Button) findViewById(R.id.right_btn);
		send.setOnClickListener(this);
		send.setText(getResources().getString(R.string.send));
		send.setVisibility(View.VISIBLE);

		mEdtContent.requestFocus();
		if (TextUtils.isEmpty(mContent)) {
			mEdtContent.setHint(getResources().getString(R.string.input_comment_content));
		} else {
			mEdtContent.setText(mContent);
			// After setText the @ names are styled again as spans sized to the editor's text size,
			// and the cursor moves to the end of the text.
			WbAtView.setSpanAtName(this, mEdtContent.getEditableText(), (int) mEdtContent.getTextSize());
			mEdtContent.setSelection(mContent.length());
		}

		// The counter starts as a bare "140"; the first text change switches it to the "used/140"
		// form.
		mWords.setText(String.valueOf(MAX_SIZE_OF_TWEET));

		isFromOutside = getIntent().getBooleanExtra("isFromOutside", false);
		// Missing extras default to -1; doSuccess treats a tweet id below 1 as no target and posts
		// nothing.
		mTweetId = getIntent().getLongExtra("tweet_id", -1);
		isOnlySina = getIntent().getBooleanExtra("is_only_sina", false);
		mRid = getIntent().getLongExtra("rid", -1);
		// The warning is only informational, and sending is still allowed; doSuccess checks the
		// network again.
		if (!CommUtil.JudgeNetWorkStatus(this)) {
			Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is reopened on resume unless the smiley panel is showing.
		if (mSmileyView == null || !mSmileyView.isShowing()) {
			ToastUtils.showSoftInputMethod(this, mEdtContent);
		}
	}

	private void send() {
		// Only a task that is still RUNNING blocks a new send; a finished task is replaced by a
		// fresh one, because an AsyncTask can run only once.
		if (sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING) {
			sendTask = new SendTask(this, R.string.wait);
			sendTask.execute();
		}
	}

	private void atFriend() {
		Intent intent = new Intent(this, ContactListActivity.class);
		startActivityForResult(intent, AT_FRIEND_WITH_NAME);
	}

	private class TextLengthWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			float[] words = Utils.getWordCount(s.toString(), false);
			// Example: a count of 12.5 leaves 127.5, so the counter shows "12/140" in black. A
			// count of 150 leaves -10, so it shows words_limit formatted with 10 in red.
			float leftWords = MAX_SIZE_OF_TWEET - words[0];
			if (leftWords >= 0) {
				mWords.setTextColor(Color.BLACK);
				mWords.setText(new StringBuilder().append((int) Math.floor(words[0])).append("/").append(MAX_SIZE_OF_TWEET)
								.toString());
			} else {
				mWords.setTextColor(Color.RED);
				mWords.setText(String.format(getResources().getString(R.string.words_limit), -(int) Math.floor(leftWords)));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("cq", "onActivityResult");
		// A cancelled result is ignored for both request codes.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case AT_FRIEND_WITH_NAME:
			if (null == data) {
				return;
			}
			// Only a non-empty "name" is inserted as an @ mention at the editor's position.
			String atName = data.getStringExtra("name");
			if (!TextUtils.isEmpty(atName)) {
				WbAtView.insertAtName(this, atName, mEdtContent);
			}
			return;
		case BIND_WEIBO:
			// Switches the sync button image to its selected state.
			ImageButton tvSyncSina = (ImageButton) findViewById(R.id.sync_sina);
			tvSyncSina.setImageResource(R.drawable.btn_sync_sina_selected);
			return;
		}
	}

	private class SendTask extends ProgressTask {
		private String content;

		public SendTask(Context ctx, int progress) {
			super(ctx, progress);
		}

		@Override
		protected void doSuccess() {
			// Called with content already checked and @-replaced by doInBackground.
			if (!isFromOutside) {
				Intent intent = new Intent();
				intent.putExtra("content", content);
				intent.putExtra("can_send", CommUtil.JudgeNetWorkStatus(TweetCommentActivity.this));
				intent.putExtra("compose_more", composeMore.isChecked());
				// The caller gets the text, whether the network is up, the checkbox state and the
				// rid it passed in.
				intent.putExtra("rid", mRid);
				setResult(Activity.RESULT_OK, intent);
			} else {
				// With no network or no tweet id, this returns before finish(), so the screen
				// stays open with the text intact.
				if (!CommUtil.JudgeNetWorkStatus(TweetCommentActivity.this)) {
					Toast.makeText(TweetCommentActivity.this, R.string.net_warn_no_network, Toast.LENGTH_SHORT).show();
					return;
				}
				if (mTweetId < 1) {
					return;
				}
				Intent intent = new Intent(TweetCommentActivity.this, PostTweetService.class);
				intent.putExtra("retweet_id", mTweetId);
				intent.putExtra("compose_more", composeMore.isChecked());
				intent.putExtra("content", content);
				intent.putExtra("is_only_sina", isOnlySina);
				intent.putExtra("isFromOutside", true);
				intent.putExtra("weiboActionType", PostTweetService.WeiboActionType.POST_COMMENT);
				startService(intent);
			}
			// Both paths that reach here close the screen after handing the text on.
			finish();

		}

		@Override
		protected void doFail(int result) {
			// Codes come from doInBackground: 1 for empty or blank text, 2 for more than 140 as
			// typed, 3 for more than 255 after @ replacement.
			switch (result) {
			case 1:
				Toast.makeText(TweetCommentActivity.this, R.string.weibo_comment_content_not_null, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(TweetCommentActivity.this, String.format(getResources().getString(R.string.weibo_content_max), MAX_SIZE_OF_TWEET),
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(TweetCommentActivity.this, String.format(getResources().getString(R.string.weibo_content_max), MAX_SIZE_OF_TWEET),
						Toast.LENGTH_LONG).show();
				// For code 3 the editor is refilled with the rewritten text, and the @ spans are
				// applied again.
				mEdtContent.setText(content);
				WbAtView.setSpanAtName(TweetCommentActivity.this, mEdtContent.getEditableText(), (int) mEdtContent.getTextSize());
				break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = 0;
			// Stored in the field so that doSuccess and doFail work on the same text that was
			// checked.
			content = mEdtContent.getEditableText().toString();
			float[] words = Utils.getWordCount(content.toString(), false);
			// The checks run in order, so blank text reports 1 even though the length checks would
			// pass. The @ replacement happens only when the typed text is already within 140.
			if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
				result = 1;
			} else if (words[0] > MAX_SIZE_OF_TWEET) {
				result = 2;
			} else {
				content = Utils.replaceAllInputAt(content);
				float[] postWords = Utils.getWordCount(content.toString(), false); // 替换了@后再校验字数.
				if (postWords[0] > MAX_POST_SIZE_OF_TWEET) {
					result = 3;
				}
			}
			return result;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the at-view helper before the activity itself is destroyed.
		mWbAtView.onDestroy();
		super.onDestroy();
	}

	public void showSimplyPopWindow() {
		// Only opens the panel; it never closes it.
		if (mSmileyView.getVisibility() == View.GONE) {
			mSmileyView.setVisibility(View.VISIBLE);
		}
	}
}
