/*
 * Shows one user's album as a grid, and shows the add-photo controls only when the album belongs
 * to the signed-in user. The owner ids arrive as intent extras or come back from saved state. The
 * image list is loaded through the album DAO and reloaded on restart. A picked photo is decoded
 * into mMyAvatarBig. UploadImageTask then encodes it, skips it if its MD5 is already stored
 * locally, uploads it, and prepends the resulting Image to both the database and mAlbumList. The
 * listener then redraws the grid and reports the outcome. Leaving through back broadcasts the
 * current list before finishing.
 */
package com.nd.album.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.quasator.gif.BitmapToolkit;
import com.nd.album.R;
import com.nd.album.business.PickedCameraPhoto;
import com.nd.album.com.AlbumCom;
import com.nd.album.db.dao.AlbumDAOImpl;
import com.nd.album.ui.adapter.AlbumBrowseAdapter;
import com.nd.album.util.PhotoUpload;
import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ConfigHelper;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 相册浏览界面
 */
public class AlbumBrowserActivity extends BaseActivity {

	/**
	 * The jifen_code value in the upload response that makes the listener offer the points dialog.
	 */
	private static final int PHOTO_TASK_SUCCESS = 2;
	/**
	 * True when the owner's OAP id equals the signed-in user's; it gates layout_self and is kept
	 * across recreation.
	 */
	private boolean isMyALbum = true;

	private View noData;
	private GridView gridView;
	/**
	 * Backs the grid, the picture viewer extra and the back broadcast; UploadImageTask inserts
	 * into it at index 0 from _doInBackground.
	 */
	private ArrayList<Image> mAlbumList;
	private long mOwnerOap_id;// 当前相册拥有者ID
	/**
	 * Owner id used for DAO lookups and the broadcast; it is 0 when no UAP_ID extra was passed,
	 * and the DAO is then not queried on first entry.
	 */
	private long mOwnerNduap_uid;
	
	private AlbumBrowseAdapter mBrowseAdapter; // 相册适配器
	private View layout_self;
	private PickedCameraPhoto mPickOption;

	private String imageName;
	/**
	 * Decoded picked photo; it is written in onActivityResult and read by UploadImageTask, so it
	 * must be set before uploadImage runs.
	 */
	private Bitmap mMyAvatarBig = null;

	private GenericTask mUpdateAlbumImage;
	private GenericTask mUploadImageTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_browser_activity);
		// Must run before initData, because initData calls refreshView, which uses noData and
		// gridView, and then shows layout_self.
		initComponent();
		initData(savedInstanceState);
		initEvent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads from the database so images stored while another activity was on top appear.
		refreshLocalDataAndView();
	}
	
	private void refreshLocalDataAndView(){
		mAlbumList = (ArrayList<Image>) AlbumDAOImpl.INSTANCE.findAlbum(mOwnerNduap_uid);
		refreshView();
	}
	private void initData(Bundle savedInstanceState) {
		if (savedInstanceState == null) {// 首次进入界面
			Intent intent = getIntent();
			mOwnerNduap_uid = intent.getLongExtra("UAP_ID", 0);
			// With no UAP_ID extra the id is 0, the DAO is skipped, and the list becomes empty
			// below.
			if (mOwnerNduap_uid!=0)
			{
				mAlbumList = (ArrayList<Image>) AlbumDAOImpl.INSTANCE.findAlbum(mOwnerNduap_uid);
			}
			
			mOwnerOap_id = intent.getLongExtra("OAP_ID", 0);
			isMyALbum = (mOwnerOap_id == ApplicationVariable.INSTANCE.getOapUid());
		} else {
			// After recreation the list comes back from the Bundle instead of the database.
			mOwnerNduap_uid = savedInstanceState.getLong("UAP_ID");
			
			mAlbumList = (ArrayList<Image>) savedInstanceState.getSerializable("AlbumList");
			mOwnerOap_id = savedInstanceState.getLong("OAP_ID");
			isMyALbum = savedInstanceState.getBoolean("isMyALbum");
		}

		// Guarantees a non-null list for the adapter, the item-click handler and insertNewImage.
		if(mAlbumList == null){
			mAlbumList = new ArrayList<Image>();
		}
		// 显示相册
		refreshView();
		if (isMyALbum) {
			layout_self.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("OAP_ID", mOwnerOap_id);
		outState.putBoolean("isMyALbum", isMyALbum);
		outState.putLong("UAP_ID", mOwnerNduap_uid);
		// The whole list is saved, so recreation restores it without a database read; every Image
		// must be serializable for this to work.
		outState.putSerializable("AlbumList", mAlbumList);
	}

	@Override
	protected void initComponent() {
		noData = findViewById(R.id.tvNoData);
		gridView = (GridView) findViewById(R.id.album_grid_view);
		layout_self = findViewById(R.id.layout_self);
		mPickOption = new PickedCameraPhoto(AlbumBrowserActivity.this);
	}

	/*
	 * 刷新界面
	 */
	private void refreshView() {

		// A null or empty list shows the placeholder and hides the grid without touching the
		// adapter.
		if (mAlbumList == null || mAlbumList.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			return;
		}
		// The adapter is created once; later calls hand it the current list reference, which may
		// be a new object after a reload, and then notify it.
		if (mBrowseAdapter == null) {
			mBrowseAdapter = new AlbumBrowseAdapter(this, true);
			mBrowseAdapter.setmAlbumList(mAlbumList);
			gridView.setAdapter(mBrowseAdapter);
		} else {
			mBrowseAdapter.setmAlbumList(mAlbumList);
			mBrowseAdapter.notifyDataSetChanged();
		}
		noData.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}

	/*
	 * 点击事件：拍照、选取照片、返回
	 */
	public void doOnclick(View v) {
		// Dispatches by view id; any other id is ignored.
		int id = v.getId();
		if (id == R.id.ivCamera) {
			openImageCaptureMenu();
		} else if (id == R.id.ivPhoto) {
			openPhotoLibraryMenu();
		}
		else if(id == R.id.header_btn_left){
			doBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event (repeat count 0) is handled here; auto-repeats of a held key
		// go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void doBack() {
		// Runs before finish for both the header button and the hardware back key, carrying the
		// owner id and the current list.
		PersonInfoBroadHelper.INSTANCE.sendModifyAlbumBroadCast(AlbumBrowserActivity.this, mOwnerNduap_uid, mAlbumList);
		finish();
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// position indexes mAlbumList directly, which stays in line with the grid because
				// the adapter is given this same list.
				final Image image = mAlbumList.get(position);
				if (image != null) {
					Intent intent = new Intent();
					intent.setClass(AlbumBrowserActivity.this, PictureFragmentActivity.class);
					intent.putExtra("position", position);
					// The whole list goes as one extra, relying on ArrayList being Serializable.
					intent.putExtra("albumlist", mAlbumList);
					intent.putExtra("oap_id", mOwnerOap_id);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled so AsyncTask skips their onPostExecute on a destroyed
		// activity; the temp camera file is removed afterwards.
		if (mUploadImageTask != null && mUploadImageTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUploadImageTask.cancel(true);
		}
		if (mUpdateAlbumImage != null && mUpdateAlbumImage.getStatus() == AsyncTask.Status.RUNNING) {
			mUpdateAlbumImage.cancel(true);
		}
		mPickOption.deleTempCameraFile();
		super.onDestroy();
	}

	/*
	 * 调用相机和相册返回调用此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
		
		
		// Only RESULT_OK is handled; a cancelled pick leaves the state untouched.
		if (resultCode == RESULT_OK) {
			Uri photouri = null;
			try {
				photouri = mPickOption.onActivityResult(requestCode, paramIntent);
			if (photouri != null) {
				String pathtemp = photouri.getPath();
				mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(pathtemp,
						1200);
				// If the load with the size argument 1200 returns null, it is retried once with
				// 600.
				if (mMyAvatarBig == null) {
					mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(pathtemp,
							600);
				}
			}
			if (mMyAvatarBig != null) {
				// imageName is set before uploadImage so the task sends it with the bytes.
				imageName = CommUtil.generateLong() + ".jpg";
				
				uploadImage();
			} else {
				ToastUtils.display(this, R.string.upload_fail);
			}
			
			} finally {
				// The temp camera file is deleted whether decoding succeeded, failed or threw.
				mPickOption.deleTempCameraFile();
			}
		}

	}

	// 压缩图片，变成和字节流
	public byte[] encode(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as PNG, which is lossless, so Android ignores the quality argument of 90; the
		// MD5 used for duplicate checks is computed over these bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		return baos.toByteArray();
	}

	/*
	 * 照相
	 */
	private void openImageCaptureMenu() {
		mPickOption.openImageCaptureMenu();
	}

	/*
	 * 从相册选取照片
	 */
	private void openPhotoLibraryMenu() {
		mPickOption.openPhotoLibraryMenu();
	}

	/*
	 * 上传照片
	 */
	private void uploadImage() {
		// A new task starts only when none is running, so a pick made during an upload does not
		// start a second upload.
		if (mUploadImageTask == null || mUploadImageTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUploadImageTask = new UploadImageTask();
			mUploadImageTask.setListener(mUploadImageTaskListener);
			TaskParams params = new TaskParams();
			mUploadImageTask.execute(params);
		}
	}

	/*
	 * 将Image对象添加到数据库
	 */
	private void insertNewImage(Image image) {
		// Writes to the database first, then prepends to the list so the newest image shows first
		// in the grid; the grid is redrawn later, by refreshView in onPostExecute.
		AlbumDAOImpl.INSTANCE.insertImage(image);
		if(mAlbumList == null){
			mAlbumList = new ArrayList<Image>();
		}
		mAlbumList.add(0, image);
	}
	private TaskListener mUploadImageTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "deleteGroup";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			beginDialog(getResources().getString(R.string.uploading_pic));

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On OK the list was already updated in the background, so only a redraw is needed
			// here.
			if (result == TaskResult.OK) {
				ToastUtils.display(AlbumBrowserActivity.this, R.string.upload_pic_success);
				refreshView();
				//显示领取积分对话框
				if(task instanceof UploadImageTask){
					// sJfCode is set only when the server reported the image as new.
					if(((UploadImageTask) task).sJfCode == PHOTO_TASK_SUCCESS){
						AlertDialog.Builder builder =new AlertDialog.Builder(AlbumBrowserActivity.this);   
				        builder.setTitle(R.string.task_get_tip);
				        String tip = getString(R.string.task_get_photo_score_tip);
				        builder.setMessage(tip);
				        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				        	
				        	@Override
				        	public void onClick(DialogInterface dialog, int which) {
				        		AlbumCallOtherModel.doReceivePoints(AlbumBrowserActivity.this);
				        		dialog.dismiss();
				        	}
				           });
				        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				        	
				        	@Override
				        	public void onClick(DialogInterface dialog, int which) {
				        		dialog.dismiss();
				        	}
				        });
				        builder.create().show();
					}
				}
			} else {
				// message "1" marks a duplicate, found either in the local database or by the
				// server; in the server case an Image was still inserted, hence the refresh.
				if (task.getMessage() != null && task.getMessage().equals("1")) {
					refreshView();
					ToastUtils.display(AlbumBrowserActivity.this, R.string.pic_exist);
				} else {
					// For other failures, the toast tells a missing network apart from other
					// upload failures.
					if(!CommUtil.JudgeNetWorkStatus(AlbumBrowserActivity.this)){
						ToastUtils.display(AlbumBrowserActivity.this, R.string.check_network_for_upload_fail);
					}
					else{
						ToastUtils.display(AlbumBrowserActivity.this, R.string.upload_pic_fail);
					}
				}
			}
			// The progress dialog opened in onPreExecute is dismissed on every path.
			if (m_dialog != null) {
				m_dialog.dismiss();
			}
		}

	};

	private class UploadImageTask extends GenericTask {
		/**
		 * Read by the listener after completion; it stays 0 unless a new-image response carried
		 * jifen_code.
		 */
		public int sJfCode = 0;
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// With no signed-in user the task fails before any network call.
			if (ApplicationVariable.INSTANCE.getCurrentUserInfo() == null) {
				return TaskResult.FAILED;
			}

			TaskResult result = TaskResult.OK;
			String albumId = "";
			// The album id is cached in preferences; on a miss it is fetched with the user's UAP
			// uid and then cached, and an empty result fails the task.
			albumId = getAlbumIdFormSharePf();
			try {
				if (TextHelper.isEmpty(albumId)) {
					albumId = AlbumCom.getInstance().getDefaultAlbumId(ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid());
					if (TextHelper.isEmpty(albumId)) {
						return TaskResult.FAILED;
					} else {
						saveAlbumIdToSharePf(albumId);
					}
				}

				byte[] mBytes = encode(mMyAvatarBig);
				String md5 = MD5Arithmetic.getMD5OfBytes(mBytes);
				// Local duplicate check by MD5 under the signed-in user's UAP uid; a duplicate
				// fails with message "1" without uploading.
				if (AlbumDAOImpl.INSTANCE.isExists(md5, ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid())) {
					message = "1";
					return TaskResult.FAILED;
				}
				// 上传图片
				JSONObject retjson = PhotoUpload.upoadPhotoByte(md5, mBytes, albumId, imageName);
				if (retjson != null) {
					// The server already has this picture: its JSON is still stored, keyed by
					// mOwnerNduap_uid, but the task reports FAILED with message "1".
					if (retjson.optBoolean("exist")) {
						// 当前图片库已经有改图片了
						message = "1";
						// 把JSON更新到相册里面
						Image image = new Image();
						image.setImageInfo(mOwnerNduap_uid, retjson);
						insertNewImage(image);
						return TaskResult.FAILED;
					} else {
						this.sJfCode = retjson.optInt("jifen_code");
					}
					// A new upload is stored keyed by the signed-in user's UAP uid, not by
					// mOwnerNduap_uid.
					Image image = new Image();
					image.setExistJsonObject(retjson, ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid());
					insertNewImage(image);
					return result;
				}
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// A null response or a caught HTTP, JSON or out-of-memory error ends here with no
			// message, so the listener shows a network or generic failure toast.
			return TaskResult.FAILED;
		}
	}

	private ProgressDialog m_dialog;

	private void beginDialog(String show) {
		// Indeterminate progress dialog, kept in m_dialog so onPostExecute can dismiss it.
		m_dialog = ProgressDialog.show(AlbumBrowserActivity.this, show, getResources().getString(R.string.wait_for_uploading), true);
	}

	/**
	 * 获取相册ID，在sharepreference里面
	 * 
	 * @return
	 */
	public String getAlbumIdFormSharePf() {
		String albumId = "";
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			// The signed-in user's OAP uid as a string, together with "album_id", identifies the
			// stored value, so each user has their own cached id; with no user the empty string is
			// returned.
			albumId = ConfigHelper.loadKey(this, ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid() + "", "album_id");
		}
		return albumId;
	}

	/**
	 * 保存相册ID到sharepreference里面
	 */
	public void saveAlbumIdToSharePf(String albumId) {
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			// Uses the same keys as getAlbumIdFormSharePf, and does nothing when no user is signed
			// in.
			ConfigHelper.saveKey(this, ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid() + "", "album_id", albumId);
		}
	}
}
