/*
 * Shows one album photo with its owner's avatar and name, a paged comment list, a comment box with
 * a smiley panel, and a like toggle. onCreate takes the image, list index and owner id from the
 * launch extras or from saved state, builds the header and list, then starts the first page load.
 * GetCommentListTask fills the shared mTempList in the background, and its listener appends that
 * page to mCommentList and moves mCurrentPage on. The send and like tasks change the shared mImage
 * in the background and save it through AlbumDAOImpl; their listeners then refresh the header
 * buttons. Leaving through doBack hands the index and the updated image back to the caller.
 */
package com.nd.album.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.smiley.SmileyView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.album.R;
import com.nd.album.bean.Comment;
import com.nd.album.com.CommentCom;
import com.nd.album.com.PraiseCom;
import com.nd.album.data.ImageCacheOpt;
import com.nd.album.db.dao.AlbumDAOImpl;
import com.nd.album.ui.adapter.PhotoCommentListAdapter;
import com.nd.album.util.UrlUtil;
import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.SpenEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoCommentActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * A page shorter than this ends paging: if 3 comments come back, hasAllComment is set and no
	 * more pages are requested.
	 */
	private static final int PAGE_SIZE = 5;
	/**
	 * Set by the global layout listener from the window height difference; onKeyUp reads it so
	 * that back does not close the screen while the keyboard is up.
	 */
	private boolean isInputShow;
	private View rootview;

	private PullToRefreshListView mCommentListView;
	private View mHeaderView;
	private ArrayList<Comment> mCommentList;
	private PhotoCommentListAdapter mAdapter;
	private SpenEditText mEdtContent;
	private SmileyView mSmileyView;
	private GenericTask mGetCommentListTask;
	private GenericTask mSendCommentTask;
	private GenericTask mLikeTask;
	private int index;
	private boolean hasAllComment = false;
	/**
	 * Starts at 1 and only moves forward when a full page arrives, so the next fetch asks for the
	 * following page.
	 */
	private int mCurrentPage = 1;
	private Image mImage;
	private Button btnLike;
	private Button btnReply;
	private View footView;
	private Long oap_id;
	/**
	 * Filled by getCommentList on the background thread and read by the list listener on the UI
	 * thread; it is set to null when the fetch throws.
	 */
	private ArrayList<Comment> mTempList;
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("Image", this.mImage);
		outState.putInt("index", index);
		outState.putLong("oap_id", oap_id);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh launch reads the intent extras; a recreated activity reads the values written by
		// onSaveInstanceState under the same keys.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			mImage = bundle.<Image> getParcelable("Image");
			index = bundle.getInt("index");
			oap_id = bundle.getLong("oap_id");
		} else {
			this.mImage = savedInstanceState.<Image> getParcelable("Image");
			index = savedInstanceState.getInt("index");
			oap_id = savedInstanceState.getLong("oap_id");
		}

		setContentView(R.layout.comment_list_view);

		TextView title = (TextView) findViewById(R.id.actionbar_title);
		title.setText(R.string.pic_comment);

		mCommentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		// Pulling to refresh is turned off; further pages load from the last-item-visible callback
		// instead.
		mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeaderView = inflater.inflate(R.layout.photo_comment_header, null);
		// The header is added before setAdapter, because older ListView versions accept headers
		// only before an adapter is set; passing false makes it non-selectable.
		mCommentListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		mAdapter = new PhotoCommentListAdapter(this);
		mCommentListView.setAdapter(mAdapter);
		initHeaderView(mHeaderView, mImage);
		footView = (LinearLayout) inflater.inflate(R.layout.list_view_footer, null);
		mCommentListView.getRefreshableView().addFooterView(footView, null, false);

		mEdtContent = (SpenEditText) findViewById(R.id.comment_content);
		mEdtContent.setOnClickListener(this);
		mEdtContent.setFocusable(true);
		mEdtContent.setFocusableInTouchMode(true);
		mEdtContent.requestFocus();

		findViewById(R.id.smiley).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		mSmileyView = (SmileyView) findViewById(R.id.albumSmileyView);
		mSmileyView.setParam(mEdtContent, 1);
		mSmileyView.hideCatagory(3);
		mSmileyView.hideCatagory(0);
		mSmileyView.hideCatagory(2);
		// The smiley panel starts hidden and is opened from the smiley button in onClick.
		mSmileyView.setShow(false);
		mSmileyView.showSelection(1);

		mCommentListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// No next page is fetched while the adapter has no rows or after a short
						// page has set hasAllComment.
						if (null == mAdapter || mAdapter.getCount() == 0
								|| hasAllComment) {

						} else {
							// The footer is shown during the fetch and hidden again by the list
							// listener, whether the fetch succeeds or fails.
							footView.setVisibility(View.VISIBLE);
							loadCommentList(false);
						}
					}
				});
		
		rootview = findViewById(R.id.root);
		rootview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// While the smiley panel is open and no keyboard was shown, keep the state
						if( !isInputShow && mSmileyView.getVisibility()==View.VISIBLE)
							return;

						int heightDiff = rootview.getRootView().getHeight()
								- rootview.getHeight();
						// A height gap over 100 px counts as the keyboard being open: a 1920 px
						// window with a 1100 px root gives 820, so isInputShow becomes true.
						if (heightDiff > 100) {
							isInputShow = true;
						} else
							isInputShow = false;
					}
				});
		
		loadCommentList(true);
	}


	private void loadCommentList(boolean bFirst) {
		// Only one fetch runs at a time; last-item events that arrive during a running fetch are
		// dropped.
		if (mGetCommentListTask == null
				|| mGetCommentListTask.getStatus() != GenericTask.Status.RUNNING) {
			mGetCommentListTask = new GetCommentListTask();
			mGetCommentListTask.setListener(getCommentListTaskListener);
			TaskParams params = new TaskParams();
			params.put("isFirst", bFirst);
			mGetCommentListTask.execute(params);
		}
	}

	private TaskListener getCommentListTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			if (result == TaskResult.OK) {
				if (task.paraData instanceof List<?>) {
					// mCurrentPage is still 1 only for the first page's result, so the reply count
					// is refreshed from the total that getCommentList stored on the image.
					if (mCurrentPage == 1) {
						updateReplyDrawable();
					}

					@SuppressWarnings("unchecked")
					List<Comment> tempList = mTempList;

					// With PAGE_SIZE 5, a full page of 5 moves to the next page, while 2 marks
					// every comment as loaded.
					if (tempList.size() < PAGE_SIZE) {
						hasAllComment = true;
					} else {
						mCurrentPage++;
					}

					if (mCommentList == null) {
						mCommentList = new ArrayList<Comment>();
					}

					mCommentList.addAll(tempList);
					mAdapter.setCommentList(mCommentList);
					mAdapter.notifyDataSetChanged();

					footView.setVisibility(View.GONE);
				}
			} else {
				footView.setVisibility(View.GONE);
				ToastUtils.display(PhotoCommentActivity.this, R.string.get_fail);
			}
		}
	};

	private void getCommentList(TaskParams params) {
		try {
			if (mTempList == null) {
				mTempList = new ArrayList<Comment>();
			}
			mTempList.clear();
			// The call fills mTempList with the requested page and returns the photo's total
			// comment count, which is stored on the image.
			int commentCnt = new CommentCom().getPhotoComments(
					mImage.getImageId(), mCurrentPage, PAGE_SIZE, mTempList);

			mImage.setCommentcnt(commentCnt);
		} catch (Exception e) {
			e.printStackTrace();
			mTempList = null;
		}
	}

	private class GetCommentListTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			getCommentList(params[0]);
			// mTempList is null after getCommentList only when the fetch threw; the task then
			// fails and paging stays open.
			this.paraData = mTempList;
			if (paraData == null) {
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}
	}

	// 增加对照片的评论
	private class SendCommentTask extends GenericTask {
		public Comment info;

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			// Posts the trimmed text of the input box; a null reply counts as failure.
			info = new CommentCom().postComment(
					mImage.getImageId(),
					mEdtContent.getEditableText().toString().trim());
			TaskResult result = null;
			if (info != null) {
				// The count is raised here and saved, so the image returned by doBack carries the
				// new total.
				mImage.setCommentcnt(mImage.getCommentcnt()+1);
				AlbumDAOImpl.INSTANCE.updateAlbum(mImage);
				result = TaskResult.OK;
			} else {
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	private TaskListener SendCommentTaskListener = new TaskAdapter() {
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				Comment item = ((SendCommentTask) task).info;
				if (mCommentList == null) {
					mCommentList = new ArrayList<Comment>();
				}
				// The new comment goes to the top of the list, at position 0.
				mCommentList.add(0, item);

				mAdapter.setCommentList(mCommentList);
				mAdapter.notifyDataSetChanged();

				mEdtContent.setText("");

				mImage.setCommentcnt(mImage.getCommentcnt());

				updateReplyDrawable();
				ToastUtils.display(PhotoCommentActivity.this,
						R.string.send_comment_success);
				mSmileyView.setVisibility(View.GONE);
			} else {
				ToastUtils.display(PhotoCommentActivity.this,
						R.string.send_comment_fail);
			}
		}
	};

	private void initHeaderView(View view, Image image) {
		ImageView imgAvatar = (ImageView) view.findViewById(R.id.avatar);
		TextView txtName = (TextView) view.findViewById(R.id.name);
		ImageView imgContent = (ImageView) view.findViewById(R.id.content);
		

		// The avatar, name and photo are filled only when an image is present; the like and reply
		// buttons are wired either way.
		if (mImage != null) {
			HeadImageLoader.displayImage(oap_id,
					AlbumCallOtherModel.getUserSysAvatarId(oap_id), imgAvatar);

			OapUser user = AlbumCallOtherModel.getOapUserLocal(oap_id);
			if (user != null) {
				txtName.setText(user.getComment());
			} else {
				// With no locally known user, the numeric owner id is shown as the name.
				txtName.setText("" + oap_id);
			}

			// The 480 image URL gets the local session id appended and is loaded with the album
			// no-cache options.
			ImageLoader.getInstance().displayImage(
					UrlUtil.appendSid2Url(image.getUrl_480(), ApplicationVariable.INSTANCE.getLocalSid()), imgContent,
					ImageCacheOpt.getAlbumNoCacheOpt(this),
					ImageCacheOpt.getImageLoadingListener());
		}

		btnLike = (Button) view.findViewById(R.id.like_count);
		updateLikeDrawable();
		btnLike.setOnClickListener(this);
		btnReply = (Button) view.findViewById(R.id.reply_count);
		updateReplyDrawable();
	}

	private void updateReplyDrawable() {
		// 回复
		if (mImage.getCommentcnt() != 0) {
			btnReply.setText(String.valueOf(mImage
					.getCommentcnt()));
		} else {
			btnReply.setText("");
		}
	}

	private void updateLikeDrawable() {
		// 赞
		if (mImage.isMyPraise() == 1) {
			btnLike.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.like_press), null, null, null);
		} else {
			btnLike.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
		}
		if (mImage.getPraisecnt() != 0) {
			btnLike.setText(String.valueOf(mImage.getPraisecnt()));
		} else {
			btnLike.setText("");
		}
	}

	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.smiley) {
			if (mSmileyView.getVisibility() == View.GONE) {
				ToastUtils.collapseSoftInputMethod(this,
						mEdtContent.getWindowToken());
				mSmileyView.setVisibility(View.VISIBLE);
			} else {
				mSmileyView.setVisibility(View.GONE);
				ToastUtils.showSoftInputMethod(this, mEdtContent);
			}
		} else if (id == R.id.comment_content) {
			mSmileyView.setVisibility(View.GONE);
		} else if (id == R.id.send) {
			// The trimmed text must be 1 to 140 characters; otherwise a toast explains why and
			// nothing is sent.
			String str = mEdtContent.getText().toString().trim();
			if (str.length() == 0) {
				ToastUtils.display(this, R.string.please_enter_comment);
			} else if (str.length() > 140) {
				ToastUtils.display(this, R.string.comment_too_long);
			} else {
				// Taps on send are ignored while a send task is still running.
				if(mSendCommentTask == null || AsyncTask.Status.RUNNING != mSendCommentTask.getStatus()){
					mSendCommentTask = new SendCommentTask();
					mSendCommentTask.setListener(SendCommentTaskListener);
					TaskParams params = new TaskParams();
					mSendCommentTask.execute(params);
				}
			}
		} else if (id == R.id.back) {
			doBack();
			return;
		} else if (id == R.id.like_count) {
			// Likes are ignored without an image or while a like task is still running.
			if (mImage != null
					&& (mLikeTask == null || AsyncTask.Status.RUNNING != mLikeTask
							.getStatus())) {
				mLikeTask = new LikeTask();
				mLikeTask.setListener(likeTaskListener);
				TaskParams params = new TaskParams();
				mLikeTask.execute(params);
			}
		}
	}

	private class LikeTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			boolean bRet;
			// The current flag picks the request: 0 sends a like, any other value removes it.
			if (mImage.isMyPraise() == 0) {
				bRet = new PraiseCom().praisePic(mImage.getImageId());
			} else {
				bRet = new PraiseCom().delPraisePic(mImage.getImageId());
			}

			if (bRet) {
				int isPraise = mImage.isMyPraise();
				int count = mImage.getPraisecnt();
				// 1 - isPraise switches 0 and 1: not liked with 7 likes becomes liked with 8, and
				// liked with 8 becomes not liked with 7.
				mImage.setMyPraise(1 - isPraise);
				if(isPraise==0) 
					mImage.setPraisecnt(count +1);
				else 
					mImage.setPraisecnt(count -1);
				
				
				AlbumDAOImpl.INSTANCE.updateAlbum(mImage);
				return TaskResult.OK;
			} else {
				return TaskResult.FAILED;
			}
		}
	}

	private TaskListener likeTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			String tips = "";
			// After OK the flag has already been switched, so 1 means a like just succeeded; after
			// FAILED it is unchanged, so 0 means a like attempt failed.
			int isPraise = mImage.isMyPraise();
			if (result == TaskResult.OK) {
				if (isPraise ==   1) {
					tips = getResources().getString(R.string.zan_success);
				} else {
					tips = getResources().getString(R.string.cancel_zan_success);
				}

				updateLikeDrawable();
			} else if (result == TaskResult.FAILED) {
				if (isPraise == 0) {
					tips = getResources().getString(R.string.zan_fail);
				} else {
					tips = getResources().getString(R.string.cancel_zan_fail);
				}
			}

			// tips stays empty when the result is neither OK nor FAILED.
			ToastUtils.display(PhotoCommentActivity.this, tips);
		}
	};

	private void doBack() {
		Intent it = new Intent();
		// The caller gets back the list index it passed in and the image with updated comment and
		// like state.
		it.putExtra("index", index);
		it.putExtra("info", (android.os.Parcelable) mImage);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open smiley panel; with the keyboard up nothing happens, and
			// the key is still reported as handled.
			if (mSmileyView.getVisibility() == View.VISIBLE) {
				mSmileyView.setVisibility(View.GONE);
			} else if(!isInputShow){
				doBack();
			}
		} else {
			// Keys other than back go to the base class, which decides whether they are handled.
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}
}
