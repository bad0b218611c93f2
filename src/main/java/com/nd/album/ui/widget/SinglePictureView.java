/*
 * Shows one album photo full screen, with a top bar (back, share, more) and a product-specific
 * bottom bar (praise, comment, browse count, index). The constructor stores its arguments, builds
 * the views and then loads a thumbnail and a 480 image through a PictureHolder. Each user action
 * starts a GenericTask: like, delete, save, share, or upload as avatar or show picture. Each task
 * handle is kept so a second tap does nothing while one is RUNNING, and listeners drive the
 * progress dialog and toasts. Changing the avatar takes two steps: updateAvatar starts a crop, and
 * the host activity must forward the result to onActivityResult, which starts the upload.
 */
package com.nd.album.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.album.R;
import com.nd.album.com.AlbumCom;
import com.nd.album.com.PraiseCom;
import com.nd.album.data.ImageCacheOpt;
import com.nd.album.db.dao.AlbumDAOImpl;
import com.nd.album.db.dao.GroupAlbumDAOImpl;
import com.nd.album.ui.activity.PhotoCommentActivity;
import com.nd.album.ui.activity.PictureFragmentActivity;
import com.nd.album.util.UrlUtil;
import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.image.CircleProgress;
import com.nd.android.u.chat.image.PictureHolder;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SinglePictureView extends BaseSingleView implements
		View.OnClickListener {
	public static final int COUNT = 5;
	/**
	 * Lazily filled by getBitmap from the local image file. Because it is soft, the GC may clear
	 * it under memory pressure, and getBitmap then decodes the file again.
	 */
	private SoftReference<Bitmap> mBitmap;
	public static final String TAG = "SinglePictureView";
	private LayoutInflater mInflater;
	private ImageView ivTitleBtnLeft;
	private TextView edit;
	private View layoutComment;
	private TextView tvIndex;
	private TextView browsenum;
	private TextView tvPriase;
	private TextView tvReply;

	private ImageView tvMore;
	private ImageView tvShare;
	/**
	 * Set by begin and dismissed by the task listeners when a task finishes. Each begin call
	 * replaces the reference.
	 */
	protected ProgressDialog m_dialog;
	private Image mPhoto;
	private PictureHolder mPicHolder;
	/**
	 * Holds the file URI of the local image once updateAvatar starts a crop, and is later replaced
	 * by the cropped result URI. Null means no crop was started from this view.
	 */
	private Uri mCropUri;
	public Long oap_id;
	/**
	 * Width and height in pixels requested from the crop step for the new avatar.
	 */
	public static int SIZE_FOR_MY_AVATAR = 640;
	private ArrayList<Image> mImageList;
	/**
	 * Request code that updateAvatar passes to the crop and that onActivityResult checks for.
	 */
	public static int CROP_PHOTO_WITH_DATA = 1;
	/**
	 * Request code used when opening the comment screen for this photo.
	 */
	public static int UPDATE_IMAGEINFO = 2;
	/**
	 * Cropped avatar bitmap decoded in onActivityResult. If it is null, UpdateAvatarTask skips the
	 * upload and still reports OK.
	 */
	private Bitmap mMyAvatar = null;
	private Bitmap mMyShowAvatar = null;
	/**
	 * Task handles are kept so each do/update method can check for a RUNNING task of the same kind
	 * before starting another.
	 */
	private GenericTask delPhotoTask;
	private GenericTask delGPhotoTask;
	private GenericTask updateAvatarTask;
	private GenericTask updateShowTask;
	private GenericTask mLikeTask;
	private GenericTask mShareTask;
	/**
	 * Gates the dialog dismissal in the two upload listeners. It starts true and is not reassigned
	 * in this class.
	 */
	private boolean m_bToast = true;
	private PopupWindow mPopWindow;
	/**
	 * Vertical popup offset in pixels, set in initView as 73 dp; for example, density 2.0 gives
	 * 146.
	 */
	private int height = 0;
	/**
	 * True for the user's own photos. It selects the more menu over direct download and keeps the
	 * share button visible.
	 */
	private boolean isMy;
	private int mCategory;
	/**
	 * Disables the praise button while the request runs so repeated taps cannot overlap.
	 */
	private TaskListener likeTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			setPraiseEnable(false);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setPraiseEnable(true);
			// On success LikeTask has already flipped the flag, so 1 here means a praise was just
			// added. On failure the flag is unchanged, so 0 means the add failed.
			int isPraise = mPhoto.isMyPraise();
			String content = "";
			if (result == TaskResult.OK) {
				if (isPraise == 1) {
					content = getResources().getString(R.string.zan_success);
				} else {
					content = getResources().getString(
							R.string.cancel_zan_success);
				}
				updateLikeDrawable();
			} else if (result == TaskResult.FAILED) {
				if (isPraise == 0) {
					content = getResources().getString(R.string.zan_fail);
				} else {
					content = getResources().getString(
							R.string.cancel_zan_fail);
				}
			}
			// For any result other than OK or FAILED, content stays empty and that empty text is
			// what gets displayed.
			ToastUtils.display(mActivity, content);
		}
	};
	/**
	 * Handles the personal-album delete: it shows a blocking progress dialog, then on OK asks the
	 * host pager activity to drop the page at mNum.
	 */
	private TaskListener mDelPhotoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.delete_this_pic),
					getResources().getString(R.string.waiting_for_delete));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				if (mActivity instanceof PictureFragmentActivity) {
					((PictureFragmentActivity) mActivity).delItem(mNum);
				}
			} else {
				ToastUtils.display(mActivity, R.string.delete_fail);
			}
			if (delPhotoTask != null
					&& delPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
				delPhotoTask.cancel(true);
			}
		}
	};
	/**
	 * Handles the group-album delete with the same dialog and toasts as the personal delete.
	 */
	private TaskListener mDelGPhotoTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.delete_this_pic),
					getResources().getString(R.string.waiting_for_delete));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
			if (result == TaskResult.OK) {
				// Before removing the page, both the photo and the list must be present; otherwise
				// the user is asked to retry after download.
				if (mPhoto == null || mImageList == null) {
					ToastUtils.display(mActivity,
							R.string.try_again_after_pic_download);
					return;
				}
				if (mActivity instanceof PictureFragmentActivity) {
					((PictureFragmentActivity) mActivity).delItem(mNum);
				}
			} else {
				ToastUtils.display(mActivity, R.string.delete_fail);
			}
			if (delGPhotoTask != null
					&& delGPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
				delGPhotoTask.cancel(true);
			}
		}
	};
	/**
	 * Reports the show-picture upload started by updateShow.
	 */
	private TaskListener mUpdateShowTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.wait_for_modify_show_pic),
					getResources().getString(R.string.wait_for_save));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
				if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
					// Clears the cached show image for the current user so the new picture is
					// fetched again.
					HeadImageLoader.removeShowCache(user.getUid());
				}
				AlbumCallOtherModel.doModheadSuccess();
				ToastUtils.display(mActivity, R.string.show_pic_upload_sucess);
			} else {
				// UpdateShowTask returns CANCELLED when no local bitmap could be decoded, so this
				// asks the user to wait for the download.
				if (result == TaskResult.CANCELLED) {
					ToastUtils.display(mActivity,
							R.string.set_show_pic_after_download);
				} else {
					ToastUtils.display(mActivity,
							R.string.show_pic_upload_fail);
				}
			}
			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}
		}
	};
	/**
	 * Reports the avatar upload. On success it clears both the face and show caches for the
	 * current user and broadcasts an avatar update for oap_id.
	 */
	private TaskListener mUpdateAvatarTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			begin(getResources().getString(R.string.modifing_society_face_title),
					getResources().getString(R.string.wait_for_save));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
				if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
					HeadImageLoader.removeFaceCache(user.getUid());
					HeadImageLoader.removeShowCache(user.getUid());
				}
				AlbumCallOtherModel.doModheadSuccess();
				PersonInfoBroadHelper.INSTANCE.sendUpdateAvaBroadCast(oap_id);
				ToastUtils.display(mActivity, R.string.upload_header_pic_success);
			} else {
				if (result == TaskResult.CANCELLED) {
					ToastUtils.display(mActivity,
							R.string.set_header_pic_after_download);
				} else {
					ToastUtils.display(mActivity, R.string.upload_header_pic_fail);
				}
			}
			if (m_dialog != null && m_bToast) {
				m_dialog.dismiss();
			}
		}

		@Override
		public String getName() {
			return "deleteGroup";
		}
	};

	/**
	 * Fields must be set before initView, because initView and initPicView read isMy and mNum.
	 * initViewValue must come last because it fills views that initView looks up.
	 */
	public SinglePictureView(Activity context, Image p, int num,
			ArrayList<Image> mImageList, boolean isMy, Long oap_id, int category) {
		super(context);
		mActivity = context;
		this.mPhoto = p;
		this.mNum = num;
		this.mImageList = mImageList;
		this.isMy = isMy;
		this.oap_id = oap_id;
		mCategory = category;
		initView();
		initViewValue();
	}

	private void initViewValue() {
		if (isMy) {
			tvMore.setImageResource(R.drawable.bt_more);
		} else {
			tvMore.setImageResource(R.drawable.bt_download);
		}
		// Index is shown one-based; for example, mNum 2 in a list of 10 shows "3 / 10".
		tvIndex.setText(String.format("%d / %d", mNum + 1, mImageList.size()));
		if (mPhoto != null) {
			browsenum.setText(mPhoto.getNav_cnt() + "");
			updateLikeDrawable();
		} else{
			// With no photo there is nothing to praise or comment on, so those controls are
			// disabled.
			setButtonEnable(false);
		}
		if (mPhoto != null && ApplicationVariable.INSTANCE != null) {
			// The 160 thumbnail URL gets the local sid and the 480 URL gets the session sid.
			// PictureHolder is given both together with a no-cache display option.
			mPicHolder.showImage(
					UrlUtil.appendSid2Url(mPhoto.getUrl_160(),
							ApplicationVariable.INSTANCE.getLocalSid()),
					UrlUtil.appendSid2Url(mPhoto.getUrl_480(),
							ApplicationVariable.INSTANCE.getSid()),
					ImageCacheOpt.getAlbumNoCacheOpt(mActivity));
			
		}
	}

	private void initView() {
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.image_switcher, this);
		View subView;
		// Each product inflates its own bottom-bar stub. The index label comes from that stub for
		// one product and from the title bar for the other.
		if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND) {
			ViewStub vStub = (ViewStub) findViewById(R.id.vsndbottom);
			subView = vStub.inflate();
			tvIndex = (TextView) subView.findViewById(R.id.pic_index);
		} else {
			ViewStub vStub = (ViewStub) findViewById(R.id.vsxybottom);
			subView = vStub.inflate();
			tvIndex = (TextView) findViewById(R.id.ivTitleName);
		}
		initPicView();
		// These lookups need the stub already inflated, since several ids exist only inside
		// subView.
		layoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		browsenum = (TextView) subView.findViewById(R.id.browse_num);
		tvPriase = (TextView) subView.findViewById(R.id.tvPraise);
		tvReply = (TextView) subView.findViewById(R.id.tvReply);
		edit = (TextView) subView.findViewById(R.id.edit);
		layoutComment = subView.findViewById(R.id.layoutComment);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivBack);
		tvShare = (ImageView) findViewById(R.id.ivShare);
		tvMore = (ImageView) findViewById(R.id.ivMore);
		// Sharing is offered only for the user's own photos.
		if (!isMy) {
			tvShare.setVisibility(GONE);
		}
		showMenu();
		DisplayMetrics dm = new DisplayMetrics();
		dm = mActivity.getApplicationContext().getResources()
				.getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// Converts 73 dp to pixels for the popup's top offset.
		height = (int) (dm.density * 73);

		// Listeners are attached last, once every view reference is set.
		setEventListeners();
	}

	private void initPicView() {
		// The holder carries the page position and the progress and image views that showImage
		// updates while loading.
		mPicHolder = new PictureHolder();
		mPicHolder.pos = mNum;
		mPicHolder.rlProgress = (RelativeLayout) findViewById(R.id.rllProgress);
		mPicHolder.cpProgress = (CircleProgress) findViewById(R.id.cpProgress);
		mPicHolder.ivPicture = (PhotoView) findViewById(R.id.ivPicture);
		// Replaces the PhotoView's attacher so a single tap toggles the menu bars instead of using
		// the default handling.
		mPicHolder.ivPicture
				.setAttacher(new NewPhotoViewAttacher(getContext(),
						mPicHolder.ivPicture));
	}

	/**
	 * Chooses among three icons: a plain like icon when there is no photo, otherwise an icon by
	 * isMyPraise. A count of 0 shows as empty text rather than "0".
	 */
	private void updateLikeDrawable() {
		if (mPhoto == null) {
			tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like), null, null, null);
		} else {
			if (mPhoto.isMyPraise() == 1) {
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_over), null, null, null);
			} else {
				tvPriase.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise_normal), null, null, null);
			}
			if (mPhoto.getPraisecnt() != 0) {
				tvPriase.setText(String.valueOf(mPhoto.getPraisecnt()));
			} else {
				tvPriase.setText("");
			}
		}
	}

	public void setEventListeners() {
		ivTitleBtnLeft.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		layoutTop.setOnClickListener(this);
		tvPriase.setOnClickListener(this);
		// layoutComment exists only in some bottom-bar layouts, so it may be null.
		if (layoutComment != null) {
			layoutComment.setOnClickListener(this);
		}
	}

	/**
	 * Dispatches by view id. Any other registered view, such as the top layout, falls to the final
	 * branch and toggles the menus.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			mActivity.finish();
		} else if (id == R.id.tvPraise) {
				doLike();
		} else if (id == R.id.tvReply || id == R.id.edit
				|| id == R.id.layoutComment) {
				// The comment screen receives the photo, oap_id and page index, and is started for
				// a result with UPDATE_IMAGEINFO.
				Intent intent = new Intent(mActivity,
						PhotoCommentActivity.class);
				Bundle extras = new Bundle();
				extras.putParcelable("Image", mPhoto);
				extras.putLong("oap_id", oap_id);
				extras.putInt("index", mNum);
				intent.putExtras(extras);
				mActivity.startActivityForResult(intent, UPDATE_IMAGEINFO);
		} else if (id == R.id.ivMore) {
				// For someone else's photo the more button shows a download icon, so it saves
				// directly instead of opening the menu.
				if (isMy) {
					cancelHandHideMenu();
					showMorePopupWindow();
				} else {
					doSave();
				}
		} else if (id == R.id.ivShare) {
			// Sharing needs the image already saved on disk at mPicHolder.absPath.
			if (isImageExist()) {
				doShare();
			} else {
				ToastUtils.display(mActivity,
						R.string.try_again_after_pic_download);
			}
		} else {
			switchMenu();
		}
	}

	/**
	 * Decodes mPicHolder.absPath only when no live bitmap is held and the file exists. It returns
	 * null when the file is missing or decoding fails.
	 */
	private Bitmap getBitmap() {
		if (mBitmap == null || mBitmap.get() == null) {
			if (isImageExist()) {
				mBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeFile(mPicHolder.absPath));
			}
		}
		return mBitmap == null ? null : mBitmap.get();
	}

	/**
	 * True only when the path is non-empty and the file exists on disk.
	 */
	private boolean isImageExist() {
		return !TextUtils.isEmpty(mPicHolder.absPath) && new File(mPicHolder.absPath).exists();
	}

	private void setPraiseEnable(boolean enable) {
		tvPriase.setEnabled(enable);
	}

	/**
	 * Shows a progress toast and starts ShareTask unless one is RUNNING. No listener is attached.
	 */
	private void doShare() {
		if (mShareTask == null
				|| AsyncTask.Status.RUNNING != mShareTask.getStatus()) {
			ToastUtils
					.display(mActivity, R.string.wait_for_share_pic);
			mShareTask = new ShareTask();
			TaskParams params = new TaskParams();
			mShareTask.execute(params);
		}
	}

	/**
	 * Starts a LikeTask unless one is RUNNING; likeTaskListener reports the outcome.
	 */
	private void doLike() {
		if (mLikeTask == null
				|| AsyncTask.Status.RUNNING != mLikeTask.getStatus()) {
			mLikeTask = new LikeTask();
			mLikeTask.setListener(likeTaskListener);
			TaskParams params = new TaskParams();
			mLikeTask.execute(params);
		}
	}

	public void releaseBitmap() {
	}

	/**
	 * Shows an indeterminate progress dialog and keeps it in m_dialog for the listener that
	 * dismisses it.
	 */
	protected void begin(final String title, final String msg) {
		m_dialog = ProgressDialog.show(mActivity, title, msg, true);
	}

	/**
	 * Asks for confirmation; only the positive button reaches doDelPhoto.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.sure_delete_this_pic);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doDelPhoto();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes a photo by an explicit id, using the same task and listener as the personal-album
	 * branch of doDelPhoto.
	 */
	public void delPhote(long pid) {
		if (delPhotoTask == null
				|| delPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
			delPhotoTask = new DelPhotoTask();
			delPhotoTask.setListener(mDelPhotoTaskListener);
			TaskParams params = new TaskParams();
			params.put("pid", pid);
			delPhotoTask.execute(params);
		}
	}

	/**
	 * Enables or disables both the enabled and clickable state of the praise, reply, comment and
	 * edit views. edit and layoutComment are null-checked because a layout may lack them.
	 */
	public void setButtonEnable(final boolean isEnable) {
		tvPriase.setEnabled(isEnable);
		tvPriase.setClickable(isEnable);
		tvReply.setEnabled(isEnable);
		tvReply.setClickable(isEnable);
		if (layoutComment != null) {
			layoutComment.setEnabled(isEnable);
			layoutComment.setClickable(isEnable);
		}
		if (edit != null) {
			edit.setEnabled(isEnable);
			edit.setClickable(isEnable);
		}
	}

	/**
	 * Builds the popup once and reuses it on later calls. Width is half the screen minus 10 px, so
	 * a 1080 px screen gives 530. It is anchored at the top right, height pixels down from the
	 * top.
	 */
	public void showMorePopupWindow() {
		if (mPopWindow == null) {
			ListView lv = new ListView(mActivity);
			lv.setBackgroundResource(R.color.white);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			ArrayAdapter<String> adapter;
			// One product gets four actions (save, set avatar, set show picture, delete); others
			// get save and delete only.
			if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND) {
				adapter = new ArrayAdapter<String>(mActivity,
						R.layout.more_opera, R.id.tvContent, new String[] {
								getResources().getString(R.string.save),
								getResources()
										.getString(R.string.set_be_header_pic),
								getResources()
										.getString(R.string.set_be_show_pic),
								getResources()
										.getString(R.string.delete_pic) });
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// List positions map directly to the order of the strings above.
						switch (position) {
						case 0:
							doSave();
							break;
						case 1:
							updateAvatar();
							break;
						case 2:
							updateShow();
							break;
						case 3:
							showDialog();
							break;
						default:
							break;
						}
						// The popup closes after any item tap, including positions that do
						// nothing.
						mPopWindow.dismiss();
					}

				});
			} else {
				adapter = new ArrayAdapter<String>(mActivity,
						R.layout.more_opera, R.id.tvContent, new String[] {
								getResources().getString(R.string.save),
								getResources()
										.getString(R.string.delete_pic) });
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 0:
							doSave();
							break;
						case 1:
							showDialog();
							break;
						default:
							break;
						}
						mPopWindow.dismiss();
					}

				});
			}
			lv.setAdapter(adapter);
			mPopWindow = new PopupWindow(lv,
					displayMetrics.widthPixels / 2 - 10,
					LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so the popup can be dismissed by touches outside it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setFocusable(true);
			mPopWindow.setOutsideTouchable(true);
		}
		mPopWindow.showAtLocation(mPicHolder.ivPicture, Gravity.RIGHT
				| Gravity.TOP, 0, height);
	}

	/**
	 * A positive group id sends the delete to the group album with both ids. Otherwise the
	 * personal album delete is used. With no photo nothing happens.
	 */
	protected void doDelPhoto() {
		if (mPhoto != null && mPhoto.getGid() > 0) {
			if (delGPhotoTask == null
					|| delGPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
				delGPhotoTask = new DelGPhotoTask();
				delGPhotoTask.setListener(mDelGPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());
				params.put("gid", mPhoto.getGid());
				delGPhotoTask.execute(params);
			}
		} else if (mPhoto != null) {
			if (delPhotoTask == null
					|| delPhotoTask.getStatus() != AsyncTask.Status.RUNNING) {
				delPhotoTask = new DelPhotoTask();
				delPhotoTask.setListener(mDelPhotoTaskListener);
				TaskParams params = new TaskParams();
				params.put("pid", mPhoto.getImageId());
				delPhotoTask.execute(params);
			}
		}
	}

	/**
	 * Reads the ids; if reading fails they stay 0, and a gid of 0 yields FAILED. It deletes on the
	 * server first, then removes the local group record by gid and file DNA.
	 */
	private class DelGPhotoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			long imageid = 0;
			long gid = 0;
			try {
				imageid = param.getLong("pid");
				gid = param.getLong("gid");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (gid > 0) {
					AlbumCom.getInstance().delGPhoto(String.valueOf(gid), null,
							String.valueOf(imageid), mCategory);
					GroupAlbumDAOImpl.INSTANCE.deleteImage(mPhoto.getGid(),
							mPhoto.getFile_dna());
				} else {
					return TaskResult.FAILED;
				}
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Deletes on the server, then removes the local record keyed by the current user id and the
	 * photo's file DNA. Only an HttpException yields FAILED.
	 */
	private class DelPhotoTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			long imageid = 0;
			try {
				imageid = param.getLong("pid");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				AlbumCom.getInstance().delPhoto(imageid);
				AlbumDAOImpl.INSTANCE.deleteAlbum(
						ApplicationVariable.INSTANCE.getUapUid(),
						mPhoto.getFile_dna());
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Clears isReturnOnSingle before delegating. When the parent does not handle the tap, it
	 * toggles the menu bars. The tap is always reported as consumed.
	 */
	class NewPhotoViewAttacher extends PhotoViewAttacher {
		public NewPhotoViewAttacher(Context context, ImageView imageView) {
			super(context, imageView);
		}

		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			isReturnOnSingle = false;
			if (!super.onSingleTapConfirmed(e)) {
				switchMenu();
			}
			return true;
		}
	}

	/**
	 * Saving needs mounted external storage and the image already downloaded. Otherwise a toast
	 * explains why nothing happens.
	 */
	protected void doSave() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastUtils.display(mActivity,
					R.string.no_sdcard_for_download);
			return;
		}
		if (isImageExist()) {
			if (mLikeTask == null
					|| AsyncTask.Status.RUNNING != mLikeTask.getStatus()) {
				new SaveFileTask().execute();
			}
		} else {
			ToastUtils.display(mActivity,
					R.string.try_again_after_pic_download);
		}
	}

	/**
	 * Copies the image-loader disc cache file for the 480 URL into the camera folder, then
	 * registers it with the MediaStore so galleries list it.
	 */
	class SaveFileTask extends GenericTask {
		/**
		 * Written in the background step and read in onPostExecute to show where the file went.
		 */
		private String savePath = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ToastUtils.display(mActivity,
					R.string.start_save_pic);
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			String path = Environment.getExternalStorageDirectory()
					+ "/DCIM/camera/";
			String url480 = UrlUtil
					.appendSid2Url(mPhoto.getUrl_480(),
							ApplicationVariable.INSTANCE.getSid());
			// The file name is the loader's disc cache name for the 480 URL plus ".jpg", so the
			// same photo always maps to the same file.
			String name = ImageLoader.getInstance().getDiscCacheFileName(
					ImageCacheOpt.getAlbumNoCacheOpt(mActivity), url480)
					+ ".jpg";
			savePath = path + name;
			File file = new File(savePath);
			if (ImageLoader.getInstance().saveDiscCacheFile(
					ImageCacheOpt.getAlbumNoCacheOpt(mActivity), url480, file)) {
				// Row fields for the image provider: file path, display name, description, MIME
				// type and the capture time in milliseconds.
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("_data", savePath);
				localContentValues.put("_display_name", name);
				localContentValues.put("description", "save image ---");
				localContentValues.put("mime_type", "image/jpeg");
				localContentValues.put("datetaken", Long
						.valueOf(new Date().getTime()));
				ContentResolver localContentResolver = mActivity
						.getContentResolver();
				Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				localContentResolver.insert(localUri, localContentValues);
				return TaskResult.OK;
			} else {
				return TaskResult.FAILED;
			}
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			if (result == TaskResult.OK) {
				ToastUtils.display(mActivity, String
						.format(getResources().getString(
								R.string.save_pic_success_in), savePath));
			} else {
				ToastUtils.display(mActivity,
						R.string.save_pic_fail);
			}
		}
	}

	/**
	 * Uses the local file as crop input at 640 by 640. The cropped result arrives in
	 * onActivityResult only if the host activity forwards it.
	 */
	public void updateAvatar() {
		if (isImageExist()) {
			File dest = new File(mPicHolder.absPath);
			mCropUri = Uri.fromFile(dest);
			AlbumCallOtherModel.doCropImage(mActivity,
					mCropUri.toString(), SIZE_FOR_MY_AVATAR,
					SIZE_FOR_MY_AVATAR, CROP_PHOTO_WITH_DATA);
		} else {
			ToastUtils.display(mActivity,
					R.string.get_pic_file_fail);
		}
	}

	/**
	 * Only the crop request is handled. It requires a crop started by this view and an intent
	 * carrying a "mCropUri" string extra. It decodes that URI into mMyAvatar and then starts
	 * UpdateAvatarTask unless one is RUNNING.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CROP_PHOTO_WITH_DATA) {
			if (mCropUri == null) {
				ToastUtils.display(mActivity,
						R.string.get_pic_file_fail);
				return;
			}
			// a cancelled crop may return no intent at all
			if (data == null || !data.hasExtra("mCropUri")) {
				ToastUtils.display(mActivity,
						R.string.get_pic_file_fail);
				return;
			}
			// The returned string replaces the source file URI with the cropped image's URI.
			mCropUri = Uri.parse(data.getStringExtra("mCropUri"));
			if (mCropUri != null) {
				try {
					mMyAvatar = BitmapFactory.decodeStream(mActivity
							.getContentResolver().openInputStream(mCropUri));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// If the cropped file cannot be opened, nothing is uploaded.
					return;
				}
			}
			if (mActivity != null) {
				if (updateAvatarTask == null
						|| updateAvatarTask.getStatus() != AsyncTask.Status.RUNNING) {
					updateAvatarTask = new UpdateAvatarTask();
					updateAvatarTask.setListener(mUpdateAvatarTaskListener);
					TaskParams params = new TaskParams();
					updateAvatarTask.execute(params);
				}
			}
		}
	}

	/**
	 * No file check is made here. UpdateShowTask returns CANCELLED when no bitmap can be decoded,
	 * and its listener turns that into a retry-after-download toast.
	 */
	public void updateShow() {
		if (mActivity != null) {
			if (updateShowTask == null
					|| updateShowTask.getStatus() != AsyncTask.Status.RUNNING) {
				updateShowTask = new UpdateShowTask();
				updateShowTask.setListener(mUpdateShowTaskListener);
				TaskParams params = new TaskParams();
				updateShowTask.execute(params);
			}
		}
	}

	/**
	 * Uploads the cropped avatar with the current session id and OAP uid. Any exception becomes
	 * FAILED, and a null avatar skips the upload and returns OK.
	 */
	class UpdateAvatarTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			if (mMyAvatar != null) {
				try {
					HeadImageLoader
							.sendFaceImageUpload(String
									.valueOf(ApplicationVariable.INSTANCE
											.getCurrentUserInfo().getSessionId()),
									ApplicationVariable.INSTANCE.getOapUid(),
									mMyAvatar);
				} catch (Exception e) {
					e.printStackTrace();
					return TaskResult.FAILED;
				}
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Decodes the full local image through getBitmap, returns CANCELLED when none is available,
	 * and maps a false upload result to FAILED.
	 */
	class UpdateShowTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			if (getBitmap() == null) {
				return TaskResult.CANCELLED;
			}
			mMyShowAvatar = getBitmap();
			if (mMyShowAvatar == null) {
				return TaskResult.CANCELLED;
			}
			try {
				if (!HeadImageLoader
						.sendShowImageUpload(String.valueOf(ApplicationVariable.INSTANCE
								.getCurrentUserInfo().getSessionId()),
								ApplicationVariable.INSTANCE.getOapUid(),
								mMyShowAvatar)) {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Upload errors are reported as a failure.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * Cancels the personal delete and both upload tasks when they are RUNNING. The like, share,
	 * save and group delete tasks are not touched here.
	 */
	public void stopTask() {
		if (delPhotoTask != null && delPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
			delPhotoTask.cancel(true);
		}
		if (updateAvatarTask != null
				&& updateAvatarTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateAvatarTask.cancel(true);
		}
		if (updateShowTask != null
				&& updateShowTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateShowTask.cancel(true);
		}
	}

	/**
	 * Passes a list holding the local path, or an empty list when no path is set, to the shared
	 * share routine.
	 */
	private class ShareTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			ArrayList<String> paths = new ArrayList<String>();
			if (!TextUtils.isEmpty(mPicHolder.absPath)) {
				paths.add(mPicHolder.absPath);
			}
			AlbumCallOtherModel.sharePic(paths);
			return null;
		}
	}

	/**
	 * Adds or removes the praise depending on the current flag. On success it flips the flag with
	 * 1 - isPraise, adjusts the count and stores the photo in the local DB; for example, flag 0
	 * with count 4 becomes flag 1 with count 5. A failed call leaves the photo unchanged.
	 */
	private class LikeTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... arg0) {
			TaskResult result;
			boolean bRet = false;
			if (mPhoto.isMyPraise() == 0) {
				bRet = new PraiseCom().praisePic(mPhoto.getImageId());
			} else {
				bRet = new PraiseCom().delPraisePic(mPhoto.getImageId());
			}
			if (bRet) {
				int isPraise = mPhoto.isMyPraise();
				int count = mPhoto.getPraisecnt();
				mPhoto.setMyPraise(1 - isPraise);
				if (isPraise == 0) {
					mPhoto.setPraisecnt(count + 1);
				} else {
					mPhoto.setPraisecnt(count - 1);
				}
				AlbumDAOImpl.INSTANCE.updateAlbum(mPhoto);
				result = TaskResult.OK;
			} else {
				result = TaskResult.FAILED;
			}
			return result;
		}

	}
}
