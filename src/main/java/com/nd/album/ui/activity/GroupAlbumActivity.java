/*
 * Shows a group's photo album as list rows grouped by year and by day, with a local DAO cache kept
 * in step with the server, and uploads a photo taken with the camera or picked from the library.
 * onCreate calls initData, which starts either GetGAlbumTask (full download when the cache is
 * empty) or GetNewImageTask (newer images plus pruning of deleted ones). Both tasks rebuild
 * mGImageItems through setGroupImage, and their onPostExecute hands the rows to the adapter
 * through updateView. A picked photo comes back through onActivityResult, which scales it and
 * starts UpdateImageTask; that task uploads the photo and doAddImage merges it into the cache and
 * the rows. mAlbumList, mGImageItems and defaultGAlbumId are written by the background tasks and
 * read on the UI thread.
 */
package com.nd.album.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.album.R;
import com.nd.album.bean.GroupImageList;
import com.nd.album.business.PickedCameraPhoto;
import com.nd.album.com.AlbumCom;
import com.nd.album.db.dao.GroupAlbumDAOImpl;
import com.nd.album.ui.adapter.GroupAlbumAdapter;
import com.nd.album.util.PhotoUpload;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumActivity extends Activity {
	protected static final String TAG = "GroupAlbumActivity";

	protected Context context = this;
	
	private GroupAlbumAdapter mGAlbumAdapter = null;
	private ArrayList<Image> mAlbumList = null;
	/**
	 * -1 marks "no gid extra"; initData finishes the activity in that case, and mCategory uses the
	 * same sentinel.
	 */
	private long gid = -1;
	private int mCategory = -1;
	private long qid = 0;

	private GenericTask getGAlbumTask = null;
	private GenericTask updateImageTask = null;
	private GenericTask getNewImageTask = null;
	/**
	 * -1 means the group's first album id has not been resolved yet; each task resolves it again
	 * before using it.
	 */
	private long defaultGAlbumId = -1;

	private PickedCameraPhoto pickOption = null;
	private Bitmap mMyAvatarBig = null;
	private ArrayList<GroupImageList> mGImageItems = null;
	private ProgressBar mProBar = null;
	private View mVeritcalLine = null;
	private View noData = null;
	private ListView lv = null;
	/**
	 * Set by onActivityResult so that onRestart skips its refresh when returning from the photo
	 * picker; the upload task refreshes the view itself.
	 */
	private boolean mIsOnActivityResult = false;

	private String imageName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.group_album_activity);
		mProBar = (ProgressBar) findViewById(R.id.progressBar);
		mVeritcalLine =  findViewById(R.id.vertical_line);
		noData = findViewById(R.id.tvNodata);
		mProBar.setVisibility(View.VISIBLE);
		mVeritcalLine .setVisibility(View.GONE);
		// initData can start a task before the adapter below exists. This works because
		// onPostExecute, which calls updateView, runs later on the main thread, after onCreate has
		// returned.
		initData(savedInstanceState);
		pickOption = new PickedCameraPhoto(this);
		lv = (ListView) findViewById(R.id.group_album_list);
		mGAlbumAdapter = new GroupAlbumAdapter(context);
		mGAlbumAdapter.setCategory(mCategory);
		mGAlbumAdapter.setQid(qid);
		lv.setAdapter(mGAlbumAdapter);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Read back in initData; category is not read from here but from the intent extras again.
        outState.putLong("gid", gid);
        outState.putLong("qid", qid);
        outState.putSerializable("AlbumList", mAlbumList);
        outState.putInt("category", mCategory);
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// updateView picks the list or the empty view from mAlbumList's size, but it shows
		// whatever rows mGImageItems already holds, since they are not rebuilt here.
		mAlbumList = (ArrayList<Image>) GroupAlbumDAOImpl.INSTANCE.findImages(gid);
		if (!mIsOnActivityResult ) {
		 updateView();
		}
		mIsOnActivityResult = false;
	}

	private void initData(Bundle savedInstanceState) {
		if (this.getIntent().getExtras().containsKey("gid")) {
			gid = this.getIntent().getExtras().getLong("gid");
		}
		if (this.getIntent().getExtras().containsKey("qid")) {
			qid = this.getIntent().getExtras().getLong("qid");
		}
		if (this.getIntent().getExtras().containsKey("category")) {
			mCategory = this.getIntent().getExtras().getInt("category");
		}
		if (-1 == gid || -1 == mCategory) {
			finish();
		} else {
			// A fresh start with an empty cache needs a full download, while a cached album or a
			// restored state only needs the incremental sync.
			if (savedInstanceState == null) {
				mAlbumList = (ArrayList<Image>) GroupAlbumDAOImpl.INSTANCE.findImages(gid);
				if (mAlbumList == null || mAlbumList.size() == 0) {
					// A task that is already running is not started a second time.
					if (getGAlbumTask == null || getGAlbumTask.getStatus() != AsyncTask.Status.RUNNING) {
						getGAlbumTask = new GetGAlbumTask();
						TaskParams params = new TaskParams();
						getGAlbumTask.execute(params);
						Log.v(TAG, "null");
					}
				} else {
					if (getNewImageTask == null || getNewImageTask.getStatus() != AsyncTask.Status.RUNNING) {
						getNewImageTask = new GetNewImageTask();
						TaskParams params = new TaskParams();
						getNewImageTask.execute(params);
					}
				}
			} else {
				gid = (Long) savedInstanceState.getSerializable("gid");
				qid = (Long) savedInstanceState.getSerializable("qid");
				mAlbumList = (ArrayList<Image>) savedInstanceState.getSerializable("AlbumList");
				if (getNewImageTask == null || getNewImageTask.getStatus() != AsyncTask.Status.RUNNING) {
					getNewImageTask = new GetNewImageTask();
					TaskParams params = new TaskParams();
					getNewImageTask.execute(params);
				}
			}
		}
	}

	public void doOnclick(View v) {
		int id = v.getId();
		if (id == R.id.ivCamera) {
			showPickPhotoWayDlg();
		} else if (id == R.id.header_btn_left) {
			doBack();
		}
	}
	
	private void showPickPhotoWayDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(true);

	    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	    final CharSequence fromCamera  = getString(R.string.upload_portrait_camera);
	    final CharSequence fromLib     = getString(R.string.upload_portrait_pic);
	    CharSequence[] items = new CharSequence[]{fromCamera,fromLib};
	    // Position 0 is the camera entry and position 1 the library entry, matching the order of
	    // items.
	    builder.setItems(items, new DialogInterface.OnClickListener() {      	
	        public void onClick(DialogInterface di, int position) {
	        	di.dismiss();
	            switch (position){
	            case 0:
	                pickOption.openImageCaptureMenu();
	                break;
	            case 1:
	                pickOption.openPhotoLibraryMenu();
	                break;
	            }
	        }
	    });
        final CharSequence imeName  = getString(R.string.upload_pic);
	    builder.setTitle(imeName);
	    AlertDialog dlg =  builder.create();
		dlg.show();
	}
	
	private void doBack() {
        final Intent data = new Intent();
        // The caller receives the current image list under "albumlist" together with RESULT_OK.
        data.putExtra("albumlist", mAlbumList);
        setResult(RESULT_OK, data);
    	finish();
    	
    }
	
	private void updateView(){
		if (mAlbumList != null && mAlbumList.size() != 0) {
			mGAlbumAdapter.setGImageItems(mGImageItems);
			mGAlbumAdapter.notifyDataSetChanged();
			mProBar.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			mVeritcalLine .setVisibility(View.VISIBLE);
		} else {
			mProBar.setVisibility(View.GONE);
			mVeritcalLine.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			try{
			mProBar.setVisibility(View.VISIBLE);
			mVeritcalLine .setVisibility(View.GONE);
			// pickOption turns the request code and intent into a file Uri. A null Uri leaves
			// mMyAvatarBig unchanged.
			Uri photouri = pickOption.onActivityResult(requestCode, data);
			if (photouri != null) {
				String path = photouri.getPath();
				// When loading at the 1200 bound returns null, a second attempt uses the smaller
				// 600 bound.
				mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 1200);
				if (mMyAvatarBig == null) {
				    mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(path, 600);
			    }
			}
			if (mMyAvatarBig != null) {
				// Each upload gets a fresh generated name, which UpdateImageTask sends along with
				// the bytes.
				imageName = CommUtil.generateLong() + ".jpg";
				updateImage();
			} else {
				ToastUtils.display(context, R.string.upload_fail);
			}
		} finally {
			// Runs whether or not the bitmap loaded, so the temporary camera file is removed on
			// every RESULT_OK path.
			pickOption.deleTempCameraFile();
			mIsOnActivityResult = true;
		}
		}
	}
	
	private void updateImage(){
		 if (updateImageTask == null || updateImageTask.getStatus() != AsyncTask.Status.RUNNING) {
	        	updateImageTask = new UpdateImageTask();
	        	TaskParams params = new TaskParams();
	        	updateImageTask.execute(params);
		 }
	}
	
	public byte[] encode(Bitmap bitmap) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 90 has no effect. The same bytes feed both the
        // MD5 duplicate check and the upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        return baos.toByteArray();
    }
	
	/**
	 * Rebuilds the adapter rows from the cached images. A year header row has only year set, a
	 * separator row has year 0 and no images, and a day-group row holds images with a label. For
	 * example, two images on day A and one on day B of year Y1, then one on day C of year Y2, give
	 * the rows header Y1, group A, separator, group B, header Y2, group C.
	 */
	private void setGroupImage(){
		try{
			if (mGImageItems != null && mGImageItems.size() > 0 ) {
				mGImageItems.clear();
			}
			mAlbumList = (ArrayList<Image>) GroupAlbumDAOImpl.INSTANCE.findImages(gid);
			if (mAlbumList != null && mAlbumList.size() != 0) {
				// "Today" is taken from a Time set to GMT+8, while the image stamps below use
				// SimpleDateFormat's default zone.
				Time t = new Time("GMT+8");
				t.setToNow(); 
				int year = t.year;
				int month = t.month + 1;
				int date = t.monthDay;
				int lastdd = 0;
				int lastmm = 0;
				int lastyyyy = 0;
				CharSequence last_cs = null;
				ArrayList<Image> subAlbumList = null;
				int length = mAlbumList.size() - 1;
				int curdd, curmm, curyyyy;
				curdd = curmm = curyyyy = 0;
				// mAlbumList is walked from its last element to its first, so the element the DAO
				// puts last starts the first group.
				for ( int i = length; i >= 0; i--) {
					Image image = mAlbumList.get(i);
					// getUpdateTime holds seconds, so it is multiplied by 1000 to get
					// milliseconds. In the formatted string, dd sits at 0–2, MM at 3–5, yyyy at
					// 6–10 and HH:mm at 11–16.
					String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(Long.parseLong(image.getUpdateTime()) * 1000));
					curdd = Integer.parseInt(time.substring(0, 2));
					curmm = Integer.parseInt(time.substring(3, 5));
					curyyyy = Integer.parseInt(time.substring(6, 10));
					CharSequence cs ;
					// A group's label is HH:mm when its first image is from today and dd/MM
					// otherwise.
					if (curdd == date && curmm == month && curyyyy == year) {
						cs = time.subSequence(11, 16);
					} else {
						cs = time.subSequence(0, 5);
					}

					if (i == length) {
						lastdd = curdd;
						lastmm = curmm;
						lastyyyy = curyyyy;
						last_cs = cs;
						addGroupImageList(null, lastyyyy, null, -1);
						subAlbumList = new ArrayList<Image>();
						subAlbumList.add(image);
					} else if  (curdd == lastdd && curmm == lastmm && curyyyy == lastyyyy) {
						subAlbumList.add(image);
					} else {
						addGroupImageList(subAlbumList, lastyyyy, last_cs.toString(), -1);
						if (curyyyy != lastyyyy) {
							addGroupImageList(null, curyyyy, null, -1);
						} else {
							addGroupImageList(null, 0, null, -1);
						}
						subAlbumList = new ArrayList<Image>();
						subAlbumList.add(image);
						lastdd  = curdd;
						lastmm = curmm;
						lastyyyy = curyyyy;
						last_cs = cs;
					}
					// the last day group is only flushed once the oldest image has been handled
					if(i == 0) {
						addGroupImageList(subAlbumList, lastyyyy, last_cs.toString(), -1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the image in the DAO and mAlbumList, then patches mGImageItems in place instead of
	 * rebuilding them. Returns false when rows exist but none of them holds images, or when
	 * parsing fails.
	 */
	private boolean doAddImage(final Image image) {
		try {
			GroupAlbumDAOImpl.INSTANCE.insertImage(image);
			if (mAlbumList == null) {
				mAlbumList = new ArrayList<Image>();
			}
			mAlbumList.add(image);
			String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(Long.parseLong(image.getUpdateTime()) * 1000));
			int yyyy1 = Integer.parseInt(time.substring(6, 10));
			CharSequence cs = time.subSequence(11, 16);
			if (mGImageItems != null) {
				int position = -1;
				ArrayList<Image> tempImageList = null;
				// The first row with a non-null imageList is the group the new image is compared
				// against; its element 0 is the reference image.
				for (int i = 0 ; i < mGImageItems.size(); i++) {
					tempImageList = mGImageItems.get(i).imageList;
					if (tempImageList != null) {
						position = i;
						break;
					}
				}
				if (tempImageList == null) {
					return false;
				}
				Image image2 = tempImageList.get(0);
				int dd1 = Integer.parseInt(time.substring(0, 2));
				int mm1 = Integer.parseInt(time.substring(3, 5));
				time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(Long.parseLong(image2.getUpdateTime()) * 1000));
				int yyyy2 = Integer.parseInt(time.substring(6, 10));
				if (yyyy1 != yyyy2) {
					ArrayList<Image> al = new ArrayList<Image>();
					al.add(image);
					addGroupImageList(null, yyyy1, null, 0);
					addGroupImageList(al, yyyy1, cs.toString(), -1);
				} else {
					int dd2 = Integer.parseInt(time.substring(0, 2));
					int mm2 = Integer.parseInt(time.substring(3, 5));
					// The same day and month in the same year prepend the image to that group and
					// replace the row, so the label becomes the new image's HH:mm.
					if (dd1 == dd2 && mm1 == mm2) {
						tempImageList.add(0, image);
						setGroupImageList(position, tempImageList, yyyy1, cs.toString());
					} else {
						ArrayList<Image> al = new ArrayList<Image>();
						al.add(image);
						// For another day in the same year, a year-0 separator is inserted at the
						// old group's index and the new one-image group right after it.
						addGroupImageList(null, 0, null, position);
						addGroupImageList(al, yyyy1, cs.toString(), position + 1);
					}
				}
			} else {
				ArrayList<Image> al = new ArrayList<Image>();
				al.add(image);
				addGroupImageList(null, yyyy1, null, 0);
				addGroupImageList(al, yyyy1, cs.toString(), -1);
			}
			return true;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// Compares local image ids with the server's and collects local ids no longer on the server into delList
	private void chafen(List<Long> delList){
		if (delList == null) {
			return ;
		}
		// The merge below compares correctly only when localIds are in descending order and
		// serverIds in ascending order, so both are consumed from largest to smallest. Example:
		// local [4,2,1] and server [1,4,5]: 5 is server-only, 4 matches, 2 goes into delList, 1
		// matches.
		List<Long> localIds = GroupAlbumDAOImpl.INSTANCE.getImageIds(gid);
		if (localIds == null || localIds.size() == 0) {
			return ;
		}
		List<Long> serverIds = null;
		try {
			serverIds = AlbumCom.getInstance().getGPhotoIds(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, null, null, true);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed or empty server reply returns before delList is cleared, so nothing is deleted.
		if (serverIds == null || serverIds.size() == 0) {
			return ;
		}
		List<Long> addList =  new ArrayList<Long>();
		delList.clear();
		int i = 0;
		int j = serverIds.size() - 1;
		for (; i < localIds.size() && j >= 0;){
			long localId = localIds.get(i);
			long serverId = serverIds.get(j);
			if (localId == serverId) {
				i++;
				j--;
			} else if(localId < serverId){
				addList.add(serverId);
				j--;
			} else if (localId > serverId) {
				delList.add(localId);
				i++;
			}
		}
		// Local ids left over once the server ids run out are absent on the server and are marked
		// for deletion.
		for (; i < localIds.size(); i++) {
			delList.add(localIds.get(i));
		}
		for (; j >= 0; j--) {
			addList.add(serverIds.get(j));
		}
	}
	
	/**
	 * loc -1, or any index outside 0..size-1 (including 0 on an empty list), appends the row at
	 * the end; a valid index inserts it there.
	 */
	private void addGroupImageList(final ArrayList<Image> al,final int year, final String time, final int loc) {
		GroupImageList gil = new GroupImageList();
		gil.imageList = al;
		gil.time = time;
		gil.year = year;
		if (mGImageItems == null ) {
			mGImageItems = new ArrayList<GroupImageList>();
		}
		if (loc >= 0 && loc < mGImageItems.size()) {
			mGImageItems.add(loc, gil);
		} else {
			mGImageItems.add(gil);
		}
    }
	
	/**
	 * Replaces the row at position with a new GroupImageList, which requires mGImageItems to exist
	 * and position to be in range.
	 */
	private void setGroupImageList(final int position, final ArrayList<Image> al, final int year, final String time) {
		GroupImageList gil = new GroupImageList();
		gil.imageList = al;
		gil.time = time;
		gil.year = year;
		mGImageItems.set(position, gil);
	}
	
	class GetGAlbumTask extends GenericTask {
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			
			try {
				// When the group has no album yet, a default one is created, and there are no
				// photos to fetch. Otherwise every photo of that album is downloaded and cached.
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid), mCategory);
				if (-1 == defaultGAlbumId) {
					String albumName = "default_group_album";
					String albumDesc = "create default album for group" + gid;
					defaultGAlbumId = AlbumCom.getInstance().addGAlbum(albumName, albumDesc, String.valueOf(gid));
				}
				else {
					mAlbumList = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, null, null, null, true);
					if (mAlbumList != null) {
						GroupAlbumDAOImpl.INSTANCE.insertImages(mAlbumList);
					}
				}
				setGroupImage();
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// onPostExecute refreshes the view whatever happened here, including after a caught
			// exception.
			return null;
		}
		
		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			updateView();
		}
	 }
	class GetNewImageTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Returns FAILED without syncing when the group has no album. onPostExecute still
				// calls updateView, which then shows the cached state.
				defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid), mCategory);
			    if (-1 == defaultGAlbumId) {
				    return TaskResult.FAILED;
			    }
			    // Only images newer than the newest cached update time are requested, so each sync
			    // downloads just the difference.
			    long time = GroupAlbumDAOImpl.INSTANCE.getMaxUpdateTime(gid);
			    ArrayList<Image> al = AlbumCom.getInstance().getGPhotoInfo(String.valueOf(gid), String.valueOf(defaultGAlbumId), null, String.valueOf(time), null, null, true);
			    if (al != null && al.size() > 0) {
			    	GroupAlbumDAOImpl.INSTANCE.insertImages(al);
			    }
			    List<Long> delList = new ArrayList<Long>();
			    chafen(delList);
			    if(delList.size() > 0) {
			    	GroupAlbumDAOImpl.INSTANCE.deleteImages(gid, delList);
			    }
			    setGroupImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return TaskResult.OK;
		}
		
		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			updateView();
		}
		
	}
	
	class UpdateImageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			JSONObject retjson = null;
			try {
				byte[] mBytes  = encode(mMyAvatarBig);
				String md5 = MD5Arithmetic.getMD5OfBytes(mBytes);
				// A duplicate is detected from the MD5 of the encoded bytes for this user and
				// group, before any network call, and reported as No_RESULT.
				if (GroupAlbumDAOImpl.INSTANCE.isExists(md5, ApplicationVariable.INSTANCE.getOapUid(),
						gid)) {
					return TaskResult.No_RESULT;
				}
				 
			    // The album id may still be -1 when no sync task has resolved it yet.
			    if (-1 == defaultGAlbumId) {
			    	defaultGAlbumId = AlbumCom.getInstance().getFirstGAlbumID(String.valueOf(gid), mCategory);
			    }
			    retjson = PhotoUpload.upoadGPhotoByte(md5, mBytes, String.valueOf(defaultGAlbumId), imageName, String.valueOf(gid));
	            if (retjson == null) {
	            	return TaskResult.FAILED;
	            }
	            // AlbumCom.uploadGImage marks a file the server already stores with "exist". In that
	            // case its reply is used as returned, while a fresh upload needs the local md5
	            // added first.
	            boolean extist = retjson.optBoolean("exist");
	            if (extist) {
	            	Image image = new Image();
	                image.setGroupExistAlbumJsonObject(retjson, ApplicationVariable.INSTANCE.getOapUid(), gid);
	                doAddImage(image);
	                return TaskResult.No_RESULT;
	            } else {
	            	final Image image = new Image() ;
	            	retjson.put("file_md5", md5);
	            	image.setGroupExistAlbumJsonObject(retjson, ApplicationVariable.INSTANCE.getOapUid(), gid);
	            	doAddImage(image);
	            	return TaskResult.OK;
	            }
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}  catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return TaskResult.FAILED;
		}
		@Override
		protected void onPostExecute(TaskResult result) {
			super.onPostExecute(result);
			// FAILED only shows a toast. No_RESULT covers both a local duplicate and a server-side
			// "exist" reply. OK and No_RESULT both refresh the list.
			if (result == TaskResult.FAILED) {
				ToastUtils.display(GroupAlbumActivity.this, R.string.upload_fail);
			} else if (result == TaskResult.No_RESULT) {
				ToastUtils.display(GroupAlbumActivity.this, R.string.pic_exist);
				updateView();
			} else if (result == TaskResult.OK) {
				ToastUtils.display(GroupAlbumActivity.this, R.string.upload_pic_success);
				updateView();
			}
		}
	}
}
