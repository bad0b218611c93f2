/*
 * Runs the screen for writing a new post or reposting one, and hands the finished text and
 * pictures to a background posting service. onCreate reads the intent extras, picks a length limit
 * and wires the views. A TextLengthWatcher keeps the word counter current as the user types.
 * Camera, album and image-viewer results all feed mUploadImgPaths, which UploadImageAdapter shows
 * in the grid. Pressing send runs SendTask, which checks the text off the UI thread and reports
 * the outcome through doSuccess or doFail. mRetweetId, isOnlySina, tempPhotoFile and
 * mUploadImgPaths are shared by all of these steps.
 */
package com.nd.weibo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ProductTypeDef;
import com.common.smiley.SmileyView;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.LocalAlbumMultiSelect;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.SpenEditText;
import com.nd.android.u.widget.WbAtView;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.RotateBitmapProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TweetComposeActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to route each returning
	 * result.
	 */
	private final static int CAMERA_PICKED_WITH_DATA = 100;
	private final static int ALBUM_PICKED_WITH_DATA = 101;
	private final static int LOCATION_PICKED_WITH_DATA = 102;
	private final static int AT_FRIEND_WITH_NAME = 103;
	private final static int BIND_WEIBO = 104;

	/**
	 * Result of the image viewer; it is handled like an album pick, so the viewer's SELECTED_IMG
	 * list replaces the current one.
	 */
	private static final int ALBUM_SHOW = 105;

	/**
	 * Bundle key that keeps the camera output path across activity recreation.
	 */
	private final static String PHOTO_FILE_PATH = "tempPhotoFilePath";

	private SpenEditText mEdtContent;
	private SmileyView mSmileyView;// 表情view
	private TextView mWords;// 输入文字个数
	private CheckBox composeMore;// 是否同时评论
	private WbAtView mWbAtView;// 能辅助输入@name的View
	/**
	 * Set before the camera starts and read back in afterCameraPick, because the camera writes to
	 * this path instead of returning the image in the result intent.
	 */
	private File tempPhotoFile;// 拍照产生的文件
	private long mRetweetId;// 转的id
	private SendTask sendTask;// 发送任务
	private ScrollView mScrollView;
	/**
	 * Sent both to the posting service and to the local broadcast; the sync button toggles it and
	 * a successful bind turns it on.
	 */
	private boolean isOnlySina;// 只同步新浪微博

	private String mContent = null; // 分享的内容
	/**
	 * Set to 140 for reposts or 2000 for new posts; compared with the first value returned by
	 * Utils.getWordCount.
	 */
	private int max_content_length;// 输入的文字的最大个数

	private static final int MAX_SIZE_OF_RETWEET = 140;// 转发的微博的最大的字数
	/**
	 * Applies only to reposts, after @-name input has been replaced, so the sent text may be
	 * longer than the 140 the user may type.
	 */
	private static final int MAX_POST_SIZE_OF_RETWEET = 255;// 发送转发的微博的最大的字数
	private static final int MAX_SIZE_OF_TWEET = 2000;// 不转发的微博的最大的字数

	private UploadImageAdapter mAdapter;
	private WrapContentGridView mGridView;
	private ArrayList<String> mUploadImgPaths;// 上传图片的本地地址

	/**
	 * Decodes thumbnails as RGB_565 at exact size and shows the same placeholder while loading,
	 * for an empty URI and on failure.
	 */
	public DisplayImageOptions mAvoidOOMOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.local_image_default)
			.showImageForEmptyUri(R.drawable.local_image_default)
			.showImageOnFail(R.drawable.local_image_default)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
			.postProcessor(new RotateBitmapProcessor()).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_compose);
		initComponent();

		// 判断是不是转发
		mRetweetId = getIntent().getLongExtra("retweet_id", 0);
		// This extra is the text shown in the box, and it is filled only if the network check
		// below passes.
		mContent = getIntent().getStringExtra("content");
		mContent = Utils.processLongTweet(mContent);
		isOnlySina = getIntent().getBooleanExtra("is_only_sina", false);

		// A positive id means a repost: the photo and sync buttons are hidden, so reposts carry no
		// images.
		if (mRetweetId > 0) {// 转发
			max_content_length = MAX_SIZE_OF_RETWEET;
			((TextView) findViewById(R.id.actionbar_title))
					.setText(R.string.repost_new_tweet);
			findViewById(R.id.photo).setVisibility(View.GONE);
			findViewById(R.id.sync_sina).setVisibility(View.GONE);

			// Fills the compose_more_comment format with the owner name, or with a fixed fallback
			// word when the extra is missing or empty.
			String tweetOwner = getIntent().getStringExtra("owner");
			if (!TextUtils.isEmpty(tweetOwner))
				tweetOwner = String.format(getResources().getString(
						R.string.compose_more_comment), tweetOwner);
			else
				tweetOwner = String
						.format(getResources().getString(
								R.string.compose_more_comment), "作者");
			composeMore.setText(tweetOwner);
		} else {// 发表微博
			max_content_length = MAX_SIZE_OF_TWEET;
			((TextView) findViewById(R.id.actionbar_title))
					.setText(R.string.post_new_tweet);
			composeMore.setVisibility(View.GONE);
			findViewById(R.id.photo).setOnClickListener(this);
			findViewById(R.id.sync_sina).setOnClickListener(this);

			// For new posts this replaces the is_only_sina extra read above: sync is on exactly
			// when a Sina token exists.
			if (isSinaBinded()) {
				isOnlySina = true;
				((ImageButton) findViewById(R.id.sync_sina))
						.setImageResource(R.drawable.btn_sync_sina_selected);
			} else {
				isOnlySina = false;
				((ImageButton) findViewById(R.id.sync_sina))
						.setImageResource(R.drawable.btn_sync_sina);
			}
		}
		// Shows the full limit until the watcher first fires and switches to the "count/max" form.
		mWords.setText(String.valueOf(max_content_length));
		mEdtContent.addTextChangedListener(new TextLengthWatcher());
		mWbAtView = new WbAtView(this, mEdtContent);

		// With no network the method returns here, so shared content and the prefilled text are
		// not loaded.
		if (!CommUtil.JudgeNetWorkStatus(this)) {
			Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// 处理外界发过来的消息
		processOutsideMsg(savedInstanceState);
		// 设置输入框的内容
		if (mContent != null) {
			// Colours the counter for the initial text; setText below also triggers the watcher.
			judgeLengthIsOutOfRang(mContent);
			mEdtContent.setText(Utils.resolveSmiley(this, mContent));
			WbAtView.setSpanAtName(this, mEdtContent.getEditableText(),
					(int) mEdtContent.getTextSize());

			mEdtContent.requestFocus();
			// A new post puts the cursor after its text; a repost puts it at the start, ahead of
			// the prefilled text.
			if (mRetweetId == 0)
				mEdtContent.setSelection(mContent.length());
			else
				mEdtContent.setSelection(0);
		}
	}

	/**
	 * Finds the views and attaches listeners; it must run before onCreate reads the intent,
	 * because that code uses composeMore and mWords.
	 */
	private void initComponent() {
		mEdtContent = (SpenEditText) findViewById(R.id.content);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mEdtContent.setOnClickListener(this);
		mWords = (TextView) findViewById(R.id.word_length);
		composeMore = (CheckBox) findViewById(R.id.composeMore);
		findViewById(R.id.at).setOnClickListener(this);
		findViewById(R.id.smiley).setOnClickListener(this);
		mSmileyView = (SmileyView) findViewById(R.id.commentSmileyView);
		mSmileyView.setParam(mEdtContent, 1);
		mSmileyView.hideCatagory(3);// 去掉个性表情
		mSmileyView.hideCatagory(0);// 去掉emoji
		mSmileyView.setShow(false);
		mSmileyView.showSelection(1);
		mScrollView.setOnTouchListener(new Utils.ShowInputTouchListener(this,
				mEdtContent, mSmileyView));
		findViewById(R.id.back).setOnClickListener(this);
		Button send = (Button) findViewById(R.id.right_btn);
		send.setVisibility(View.VISIBLE);
		send.setText(getResources().getString(R.string.send));
		send.setOnClickListener(this);
		mGridView = (WrapContentGridView) findViewById(R.id.img_grid_view);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is the "add" tile only while fewer than MAX images are chosen;
				// with 3 images the count is 4, so position 3 opens the album and positions 0 to 2
				// open the viewer.
				if (mUploadImgPaths.size() < UploadImageAdapter.MAX
						&& mAdapter.getCount() == position + 1) {
					startPickFromAlbum();
				} else {
					startTweetFlowImageActivity(mUploadImgPaths, position);
				}
			}
		});
	}

	/**
	 * Only ACTION_SEND is handled: its text replaces mContent, and one EXTRA_STREAM image is
	 * turned into a local path and added to the list.
	 */
	private void processOutsideMsg(Bundle bundle) {
		Intent intent = getIntent();
		String action = intent.getAction();
		// 分享
		if (Intent.ACTION_SEND.equals(action)) {
			mContent = intent.getStringExtra(Intent.EXTRA_TEXT);
			Uri imageUri = (Uri) intent
					.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri != null) {// 分享图片
				String path = CommUtil.getImgLocalPathByUri(this, imageUri);
				if (mUploadImgPaths == null)
					mUploadImgPaths = new ArrayList<String>();
				mUploadImgPaths.add(path);
				showUploadImages();
			}
		}
	}

	/**
	 * 判断内容是不是已经超范围
	 * 
	 * @param content
	 *            输入的内容
	 */
	private void judgeLengthIsOutOfRang(String content) {
		// Example: with a limit of 140 and a count of 12.7 the counter shows "12/140" in black;
		// with a count of 150.5 the difference is -10.5, floor gives -11, and 11 goes into
		// words_limit in red.
		float[] strLength = Utils.getWordCount(content, false);
		float length = max_content_length - strLength[0];
		if (length >= 0) {
			mWords.setTextColor(Color.BLACK);
			mWords.setText(Integer.toString((int) Math.floor(strLength[0]))
					+ "/" + max_content_length);
		} else {
			mWords.setTextColor(Color.RED);
			mWords.setText(String.format(getResources().getString(
					R.string.words_limit), (int) -Math.floor(length)));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.at) {// @功能
			atFriend();
		} else if (id == R.id.content) {
			mSmileyView.setVisibility(View.GONE);
		} else if (id == R.id.smiley) {// 表情
			// Showing smileys hides the soft keyboard, and hiding them brings it back, so the two
			// never cover the screen together.
			if (mSmileyView.getVisibility() == View.GONE) {// 显示
				ToastUtils.collapseSoftInputMethod(this,
						mEdtContent.getWindowToken());
				mSmileyView.setVisibility(View.VISIBLE);
			} else {// 隐藏
				mSmileyView.setVisibility(View.GONE);
				ToastUtils.showSoftInputMethod(this, mEdtContent);
			}
		} else if (id == R.id.photo) {// 照相
			photoPick();
		} else if (id == R.id.sync_sina) {
			// 91 屏蔽该功能
			if (ProductTypeDef.Product.PRODUCT_91XY == Configuration.PRODUCT) {
				ToastUtils.display(R.string.not_support_sina);
			} else {
				if (isSinaBinded()) {
					// Toggles the flag only when an account is bound; otherwise the bind dialog is
					// offered.
					isOnlySina = !isOnlySina ? true : false;
					if (isOnlySina)
						((ImageButton) findViewById(R.id.sync_sina))
								.setImageResource(R.drawable.btn_sync_sina_selected);
					else
						((ImageButton) findViewById(R.id.sync_sina))
								.setImageResource(R.drawable.btn_sync_sina);
				} else {
					showBindSinaHint();
				}
			}
		} else if (id == R.id.right_btn) {// 发送
			send();
		} else if (id == R.id.back) {// 返回
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void setTextAfterReplace(String content) {
		mEdtContent.setText(content);
		WbAtView.setSpanAtName(this, mEdtContent.getEditableText(),
				(int) mEdtContent.getTextSize());
	}

	/**
	 * 发送微博
	 */
	private void send() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
		if (!CommUtil.JudgeNetWorkStatus(this)) {
			Toast.makeText(this, R.string.net_warn_no_network, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Starts a new task only when none is running, which blocks a double send; a finished task
		// is replaced because an AsyncTask instance can run only once.
		if (sendTask == null || sendTask.getStatus() != AsyncTask.Status.RUNNING) {
			sendTask = new SendTask(this, R.string.wait);
			sendTask.execute();
		}
	}

	/**
	 * at好友
	 */
	private void atFriend() {
		Intent intent = new Intent(this, ContactListActivity.class);
		startActivityForResult(intent, AT_FRIEND_WITH_NAME);
	}

	/**
	 * 选择图片
	 */
	private void photoPick() {
		// Stops picking when MAX images are already chosen; with fewer, it offers camera or album.
		if (mUploadImgPaths != null
				&& mUploadImgPaths.size() >= UploadImageAdapter.MAX) {
			ToastUtils.display(TweetComposeActivity.this,
					R.string.tweet_upload_images_limit);
		} else {
			String[] items = new String[] {
					getResources().getString(R.string.take_photo),
					getResources().getString(R.string.get_photo_from_album) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.pic).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								startPickFromCamera();
								break;
							case 1:
								startPickFromAlbum();
								break;
							default:
								break;
							}
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 启动照相
	 */
	private void startPickFromCamera() {
		// The "output" extra tells the camera where to write the photo, so the result is read from
		// tempPhotoFile and not from the returned intent.
		Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		tempPhotoFile = this.getCameraTmpFile();
		Uri localUri = Uri.fromFile(tempPhotoFile);
		localIntent.putExtra("output", localUri);
		localIntent.putExtra("android.intent.extra.videoQuality", 50);
		startActivityForResult(localIntent, CAMERA_PICKED_WITH_DATA);
	}

	/**
	 * 从本地图片库中选择
	 */
	private void startPickFromAlbum() {
		// Hides the keyboard before the picker opens, only when a focused view with a window token
		// exists.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		Intent intent = new Intent();
		intent.setClass(this, LocalAlbumMultiSelect.class);
		// Passes the current list to the picker; its result replaces the list entirely in
		// onActivityResult.
		intent.putStringArrayListExtra("imagePaths", mUploadImgPaths);
		startActivityForResult(intent, ALBUM_PICKED_WITH_DATA);
	}

	/**
	 * 照相后要做的事
	 */
	private void afterCameraPick() {
		// Adds the photo only if the camera really wrote the file.
		if (tempPhotoFile.exists()) {
			if (mUploadImgPaths == null)
				mUploadImgPaths = new ArrayList<String>();
			mUploadImgPaths.add(tempPhotoFile.getPath());
		}
	}

	/**
	 * 生成一个存储照片用临时文件
	 * 
	 * @return 临时文件
	 */
	private File getCameraTmpFile() {
		String tmpFilePath = getSotrePath();
		return new File(tmpFilePath);
	}

	/**
	 * 获得默认存储路径
	 * 
	 * @return 临时文件路径
	 */
	private String getSotrePath() {
		// Builds a timestamped JPEG name (year, month, day, then hour, minute, second) under
		// DCIM/Camera on external storage and creates the folder if needed; two calls in the same
		// second give the same name.
		Time t = new Time();
		t.setToNow();
		String strDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera/";
		File dir = new File(strDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		return strDir + "IMG_" + t.format("%Y%m%d_%H%M%S") + ".jpg";
	}

	/**
	 * activity 结果返回
	 * 
	 * @param requestCode
	 *            拍照/选择图片/寻找位置/@index
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns at once and leaves the chosen images and text unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		boolean isImageReqeust = false;
		if (requestCode == ALBUM_PICKED_WITH_DATA
				|| requestCode == CAMERA_PICKED_WITH_DATA) {
			isImageReqeust = true;
		}
		// Any other non-OK code for an image request only shows a failure message.
		if (resultCode != RESULT_OK && isImageReqeust) {
			Toast.makeText(this, R.string.get_pic_file_fail, Toast.LENGTH_SHORT)
					.show();
		} else if (resultCode != RESULT_OK
				&& requestCode == LOCATION_PICKED_WITH_DATA) {
			Toast.makeText(this, R.string.canot_get_location, Toast.LENGTH_SHORT)
					.show();
		} else if (requestCode == ALBUM_PICKED_WITH_DATA
				|| requestCode == ALBUM_SHOW) { // 选择图片
			// Album and viewer results both carry SELECTED_IMG; the list is rebuilt from it so
			// removals in the viewer take effect.
			ArrayList<String> paths = data
					.getStringArrayListExtra("SELECTED_IMG");
			// Clearing keeps the same list object that the adapter already holds.
			if (mUploadImgPaths == null) {
				mUploadImgPaths = new ArrayList<String>();
			} else
				mUploadImgPaths.clear();
			if (paths != null) {
				for (String path : paths) {
					File file = new File(path);
					// 5 * 1024 * 1024 = 5,242,880 bytes; each GIF over this is skipped with a
					// message, and other files are kept whatever their size.
					long maxGifSize = 5 * 1024 * 1024;
					if (CommUtil.isGifPicture(path) && file.length() > maxGifSize)
						ToastUtils.display(this, R.string.gif_file_exceed_limit);
					else
						mUploadImgPaths.add(path);
				}
			}
			showUploadImages();
			if (!mUploadImgPaths.isEmpty()) {
				// Posting the scroll lets the grid lay out first, so the view reaches the new
				// images.
				mScrollView.post(new Runnable() {
					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		} else if (requestCode == CAMERA_PICKED_WITH_DATA) {
			// The camera does not check MAX here; photoPick refuses to open when the list is
			// already full.
			afterCameraPick();
			showUploadImages();
		} else if (requestCode == AT_FRIEND_WITH_NAME) {
			if (data != null) {// 从好友中选取名字
				String atName = data.getStringExtra("name");
				if (!TextUtils.isEmpty(atName))
					WbAtView.insertAtName(this, atName, mEdtContent);
			}
		} else if (requestCode == BIND_WEIBO) {// 绑定新浪微博的Activity
			((ImageButton) findViewById(R.id.sync_sina))
					.setImageResource(R.drawable.btn_sync_sina_selected);
			isOnlySina = true;
		}
	}

	/**
	 * 显示绑定新浪微博的hint
	 */
	private void showBindSinaHint() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.not_bind_xina_weibo)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										TweetComposeActivity.this,
										BindWeibo.class);
								startActivityForResult(intent, BIND_WEIBO);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
	}

	private boolean isSinaBinded() {
		// Counts as bound whenever a stored OAuth2 token exists.
		return GlobalSetting.getOauth2AccessToken(this) == null ? false : true;
	}

	/**
	 * 图片浏览器
	 */
	private void startTweetFlowImageActivity(ArrayList<String> urls,
			int position) {
		if (urls != null) {
			Intent intent = new Intent();
			intent.setClass(this, TweetFlowImageActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("urls", urls);
			// One scale of 1 per URL, so the viewer gets an array the same length as the list.
			float sizes[] = new float[urls.size()];
			for(int i=0; i< urls.size();){
				sizes[i] = 1;
				i++;
			}
			intent.putExtra("scales", sizes);
			// Started for a result so that changes made in the viewer come back through
			// ALBUM_SHOW.
			this.startActivityForResult(intent, ALBUM_SHOW);
		}
	}

	/**
	 * 保存拍照生成的文件路径
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Makes sure a path is always saved, so restoring never meets a missing key.
		if (tempPhotoFile == null) {
			String tmpFilePath = getSotrePath();
			tempPhotoFile = new File(tmpFilePath);
		}
		outState.putString(PHOTO_FILE_PATH, tempPhotoFile.getPath());
		outState.putStringArrayList("imgs_list", mUploadImgPaths);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills the path when the field is empty, as it is after the process was recreated.
		if (tempPhotoFile == null) {
			String tmpFilePath = savedInstanceState
					.getString(PHOTO_FILE_PATH);
			tempPhotoFile = new File(tmpFilePath);
		}
		// Restores the chosen images and refreshes the grid, which would otherwise be hidden.
		mUploadImgPaths = savedInstanceState.getStringArrayList("imgs_list");
		showUploadImages();
	}

	/** Shows the chosen pictures in the grid, or hides it when there are none. */
	private void showUploadImages() {
		// Creates the adapter on first use; later calls hand over the current list and refresh the
		// grid.
		if (mUploadImgPaths != null && !mUploadImgPaths.isEmpty()) {
			mGridView.setVisibility(View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new UploadImageAdapter(this, mUploadImgPaths);
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter.setData(mUploadImgPaths);
				mAdapter.notifyDataSetChanged();
			}
		} else
			mGridView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings up the keyboard on return unless the smiley panel is showing.
		if (mSmileyView == null || !mSmileyView.isShowing()) {
			ToastUtils.showSoftInputMethod(this, mEdtContent);
		}
	}

	@Override
	protected void onDestroy() {
		// mWbAtView is created before the network check in onCreate, so it is set here even when
		// onCreate returned early.
		mWbAtView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 监听目前输入的字符，以显示给用户提示
	 * 
	 */
	private class TextLengthWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recounts on every edit, including setText calls made by code.
			judgeLengthIsOutOfRang(s.toString());
		}

	}

	/**
	 * Validates the text in the background; 0 means it passed, and codes 1 to 5 are the cases
	 * doFail turns into messages.
	 */
	private class SendTask extends ProgressTask {
		private int bRetCode = 0;
		private String content;

		public SendTask(Context context, int resId) {
			super(context, resId);
		}

		@Override
		protected void doSuccess() {
			TopicInfo info = new TopicInfo();
			info.tid = mRetweetId;
			info.article = content;
			info.localCreateAt = Calendar.getInstance().getTimeInMillis();
			info.isOnlySina = isOnlySina;
			// Only new posts are broadcast as "add-local-tweet" with their text, time and images;
			// reposts go straight to the service.
			if (mRetweetId == 0) {
				Intent homeIntent = new Intent("add-local-tweet");
				homeIntent.putExtra("is_only_sina", isOnlySina);
				homeIntent.putExtra("content", content);
				homeIntent.putExtra("localCreateAt", info.localCreateAt);
				homeIntent.putStringArrayListExtra("img_paths",
						mUploadImgPaths);
				LocalBroadcastManager.getInstance(TweetComposeActivity.this).
				sendBroadcast(homeIntent);
			}

			// The comment checkbox state is passed along; for new posts it is hidden and only a
			// repost can set it.
			Utils.startPostTweetService(mContext, info, isOnlySina,
					composeMore.isChecked(), mUploadImgPaths);
			finish();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			content = mEdtContent.getEditableText().toString();
			float[] strLength = Utils.getWordCount(content.toString(), false);

			// Text that is empty or only whitespace goes to the empty-content branch.
			if ((!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content
					.trim()))) {
				// The first check uses the typed text: over 2000 gives code 2 for a new post, over
				// 140 gives code 3 for a repost.
				if (strLength[0] > max_content_length) {
					if (max_content_length == MAX_SIZE_OF_TWEET)
						bRetCode = 2;
					else
						bRetCode = 3;
					return bRetCode;
				} else {// 校验通过
					// Replacing @-input can lengthen the text, so it is counted again: a repost of
					// 130 that grows past 255 gives code 5, and a new post past 2000 gives code 4.
					content = Utils.replaceAllInputAt(content);
					strLength = Utils.getWordCount(content, false);

					if (mRetweetId > 0 && strLength[0] > MAX_POST_SIZE_OF_RETWEET)
						bRetCode = 5;
					else if (mRetweetId == 0
							&& strLength[0] > MAX_SIZE_OF_TWEET)
						bRetCode = 4;
				}
			} else {// 内容为空
				// Empty text with images posts a fixed "just share images" string; with no images
				// a new post fails with code 1, while a repost sends a fixed repost string.
				if (mUploadImgPaths != null && !mUploadImgPaths.isEmpty())
					content = getResources().getString(
							R.string.just_share_images);
				else {
					if (mRetweetId == 0) {
						bRetCode = 1;
						return bRetCode;
					} else {
						content = getResources()
								.getString(R.string.transmit);
					}
				}
			}
			return bRetCode;
		}

		@Override
		protected void doFail(int result) {
			// Codes 4 and 5 also put the replaced text back in the box, because the failure comes
			// from that text and not from what was typed.
			switch (result) {
			case 1:
				ToastUtils.display(TweetComposeActivity.this,
						R.string.weibo_content_not_null);
				break;
			case 2:
				ToastUtils.display(
						TweetComposeActivity.this,
						String.format(
								getResources().getString(
										R.string.weibo_content_max),
								MAX_SIZE_OF_TWEET));
				break;
			case 3:
				ToastUtils.display(
						TweetComposeActivity.this,
						String.format(
								getResources().getString(
										R.string.retweet_content_max),
								MAX_SIZE_OF_RETWEET));
				break;
			case 4:
				ToastUtils.display(
						TweetComposeActivity.this,
						String.format(
								getResources().getString(
										R.string.weibo_content_max),
								MAX_SIZE_OF_TWEET));
				setTextAfterReplace(content);
				break;
			case 5:
				ToastUtils.display(
						TweetComposeActivity.this,
						String.format(
								getResources().getString(
										R.string.retweet_content_max),
								MAX_SIZE_OF_RETWEET));
				setTextAfterReplace(content);
				break;
			default:
				break;
			}
		}

	}

	class UploadImageAdapter extends BaseAdapter {
		/**
		 * Upper limit on images per post, also used by the grid click handler and photoPick.
		 */
		public static final int MAX = 9;
		private int mImgWidth = 0;

		private Context mContext;

		private ArrayList<String> mPaths;

		public UploadImageAdapter(Context context, ArrayList<String> paths) {
			mPaths = paths;
			mContext = context;
			
			float thumb_spac = mContext.getResources().getDimension(
					R.dimen.thumbnail_spacing);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);
			// Three thumbnails fill the screen width: on a 1080-pixel display with 6-pixel spacing
			// each is 360 - 6 = 354 pixels square.
			mImgWidth = (int) ((displayMetrics.widthPixels) / 3f - thumb_spac);
		}

		/**
		 * Replaces the list reference; the caller must call notifyDataSetChanged afterwards.
		 */
		public void setData(ArrayList<String> mUploadImgPaths) {
			mPaths = mUploadImgPaths;
		}

		@Override
		public int getCount() {
			// Adds one cell for the "add" tile while fewer than MAX images exist: 4 images give 5
			// cells, 9 give 9, and none gives 0.
			if (mPaths == null || mPaths.isEmpty())
				return 0;
			else {
				if (mPaths.size() < MAX)
					return mPaths.size() + 1;
				else
					return mPaths.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Only valid for image positions; getView checks for the add tile before it calls
			// this.
			return (mPaths == null || mPaths.isEmpty()) ? null : mPaths
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.tweet_image_item, null);
			ImageView ivImg = (ImageView) view.findViewById(R.id.album_img);
			ivImg.getLayoutParams().width = ivImg.getLayoutParams().height = mImgWidth;
			ivImg.setBackgroundResource(R.drawable.photo_frame);
			// Same test as the grid click handler, so the last cell shows the add icon exactly
			// when a tap on it opens the album.
			if (mPaths.size() < MAX && getCount() == position + 1) {
				ivImg.setImageResource(R.drawable.add_photo_selector);
			} else {
				String path = (String) getItem(position);
				if (!TextUtils.isEmpty(path)) {
					// ImageLoader needs a URI, so the local path gets a file scheme prefix.
					path = "file://" + path;
					ImageLoader.getInstance().displayImage(path, ivImg,
							mAvoidOOMOptions);
				}
			}
			return view;
		}
	}
}
