/*
 * Takes a photo from the camera or the gallery, has CropImageActivity crop a copy of it, and turns
 * the result into a square avatar bitmap and a larger "show" bitmap, then uploads both in the
 * background. The open*Menu methods start an activity with a request code, and the host Activity
 * must forward its onActivityResult to myOnActivityResult. For the camera and gallery codes that
 * method copies the original to a temp file and launches cropping with CROP_PHOTO_WITH_DATA. For
 * the crop code it decodes both bitmaps, saves the show bitmap to external storage, and reports
 * the URIs through OnActivityListener. photoUri, mCropUri and the two File fields carry state from
 * one result to the next, so the same instance must receive every result. updateImage runs
 * UpdateImageTask, which uploads the bitmaps and reports to the Handler.
 */
package com.nd.cropimage.bussiness;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.PubFunction;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.helper.AllCommonUtils;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.cropimage.ui.CropImageActivity;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.sdk.NdHttpToolkit;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 头像修改：拍照或从相册选择图片，裁剪后生成头像和查看大图并上传
 * 
 */
public class PortraitModify {
	private static final String TAG = "PortraitModify";
	/**
	 * What goes to m_handler: HANDLER_ERROR from the first two constructors when no usable avatar
	 * is given, and HANDLER_SUCCESS or HANDLER_FAILE from onPostExecute after an upload.
	 */
	public final static int HANDLER_ERROR = 0;
	public final static int HANDLER_SUCCESS = 1;
	public final static int HANDLER_FAILE = 2;

	/**
	 * Request codes passed to startActivityForResult and matched again in myOnActivityResult.
	 */
	public final static int CAMERA_PICKED_WITH_DATA = 1;
	public final static int PHOTO_PICKED_WITH_DATA = 2;
	public final static int CROP_PHOTO_WITH_DATA = 3;
	public final static int CROP_SHOWPHOTO_WITH_DATA = 4;
	/**
	 * These are static and not final, so a change applies to every instance. The size is used as
	 * both outputX and outputY, giving a 640x640 crop. 1920 and 2.5 are the limits passed to
	 * decodeSampledBitmapFromFile for the show bitmap.
	 */
	public static int SIZE_FOR_MY_AVATAR = 640; //小图，用户头像
	public static int MAX_SIZE_FOR_SHOWAVATAR = 1920;//大图，查看大图
	public static double MAX_RATE_FOR_SHOW = 2.5;

	/**
	 * Set by openImageCaptureMenu as the camera's output file, or by the gallery case. The crop
	 * case reads it to decode the show bitmap and its EXIF rotation.
	 */
	private File mOrginCameraFile = null; // 从相机拍照或者相册中选取的原始图片文件
	/**
	 * Named by a GUID plus the original's extension under the AllCommonUtils temp path.
	 * deleTempCameraFile removes it after cropping or on failure.
	 */
	private File mCropCameraFile = null;// 原始图片复制后的临时文件，用于裁剪
	
	// 当前的头像和查看大图
	private Bitmap mMyAvatar = null;// 头像位图
	/**
	 * Both bitmaps are recycled and set to null after a crop result and after an upload, so the
	 * getters may return null.
	 */
	private Bitmap mMyShowAvatar = null;	// 查看大图位图
	
	// uri路径：
	private Uri photoUri = null;// 拍照或从相册选择的原始图片
	/**
	 * Sent to the crop screen as the string extra "mCropUri" and read back from that extra in its
	 * result.
	 */
	private Uri mCropUri = null;// 裁剪图片
	/**
	 * After doChangeToUri, mMyAvatarUri equals mCropUri. mMyShowAvatarUri comes from the
	 * MediaStore insert and is not set when saving fails.
	 */
	private Uri mMyAvatarUri = null;    //头像图片路径（SDCard）
	private Uri mMyShowAvatarUri = null; // 查看大图路径（SDCard）
	
	/**
	 * Kept so that updateImage can refuse to start a second upload while one is running.
	 */
	private UpdateImageTask updateHeadImageTask;//更新头像异步处理
	
	// 处理线程中的父辈:
	private Handler m_handler;
	/**
	 * An Activity rather than a plain Context because results come back through
	 * startActivityForResult.
	 */
	private Activity mContext;
	private OnActivityListener mListener;

	/**
	 * For uploading images that already exist. No listener is set, so myOnActivityResult and the
	 * open*Menu methods return at once for such an instance.
	 */
	public PortraitModify(Activity context, Uri myAvatar, Uri myshowAvatar, Handler handler) {
		m_handler = handler;
		mContext = context;

		if (myAvatar == null || myshowAvatar == null) {
			if (m_handler != null) {
				m_handler.sendEmptyMessage(HANDLER_ERROR);
			}
		} else {
			// The avatar gets its own copy through createBitmap, while the show bitmap keeps the
			// decoded instance. If the avatar cannot be decoded, HANDLER_ERROR is sent instead.
			Bitmap decodedAvatar = decodeUriAsBitmap(myAvatar);
			if (decodedAvatar == null) {
				if (m_handler != null) {
					m_handler.sendEmptyMessage(HANDLER_ERROR);
				}
			} else {
				mMyAvatar = Bitmap.createBitmap(decodedAvatar);
				mMyShowAvatar = decodeUriAsBitmap(myshowAvatar);
			}
		}
	}

	/**
	 * When bmPortrait is null, only m_handler is set and HANDLER_ERROR is sent. A null
	 * bmShowPicture leaves the show bitmap null, and the upload then skips it.
	 */
	public PortraitModify(Activity context, OnActivityListener listener, Bitmap bmPortrait, Bitmap bmShowPicture, Handler handler) {
		m_handler = handler;
		if (bmPortrait == null || bmPortrait.getHeight() < 0) {
			if (m_handler != null) {
				m_handler.sendEmptyMessage(HANDLER_ERROR);
			}
		} else {
			mContext = context;
			mListener = listener;
			// Copies, as the upload recycles them and the caller may retry with its own.
			mMyAvatar = bmPortrait.copy(Bitmap.Config.ARGB_8888, false);
			mMyShowAvatar = bmShowPicture == null ? null : bmShowPicture.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
	
	/**
	 * Constructor for the pick-and-crop flow. stuCamera and stuCropPhoto only seed photoUri and
	 * mCropUri, which the result cases overwrite.
	 */
	public PortraitModify(Activity context, OnActivityListener listener, Uri stuCamera, Uri stuCropPhoto) {
		mContext = context;
		mListener = listener;
		photoUri = stuCamera;
		mCropUri = stuCropPhoto;
	}

	/**
	 * Removes only the crop copy, never the original file. Repeated calls are harmless.
	 */
	public void deleTempCameraFile() {
		if (mCropCameraFile != null) {
			Log.v(TAG, "mCropCameraFile is delete ");
			mCropCameraFile.delete();
		}
	}

	/** 当裁剪完毕后，清除上次的图片<mMyAvatar> */
	private void initHeadImage() {
		mMyAvatar = null;
	}

	/** 当裁剪完毕后，清除上次的图片<bmShowPicture> */
	private void initPortraitImage() {
		mMyShowAvatar = null;		
	}

	/**
	 * 在裁剪前获取跳步到图片裁剪的Intent
	 * @param nWidth 图片的宽度
	 * @param nHeight 图片的高度：正方形的宽高
	 * @return 返回Intent
	 */
	private Intent getCropImageIntent(int nWidth, int nHeight) {
		// An explicit intent to the in-app crop screen. mCropUri must be non-null here, or
		// toString throws.
		Intent intent = new Intent();
		intent.setClass(mContext, CropImageActivity.class);
		intent.putExtra("outputX", nWidth);//宽
		intent.putExtra("outputY", nHeight);//高
		intent.putExtra("mCropUri", mCropUri.toString());

		return intent;
	}

	/**
	 * 选择完毕并裁剪完后必须掉用该方法，改方法获取裁剪完成的图片，
	 * 并在此上构造二张图片：一张访问大图，一张头像图片
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent paramIntent) {
		// Cancelled results and instances built without a listener or Activity end here.
		if (resultCode != Activity.RESULT_OK || mListener == null || mContext == null) {
			return;
		}

		switch (requestCode) {
		case CAMERA_PICKED_WITH_DATA: // 获取摄像头数据
			try {
				if(photoUri != null){
					//建立tmp文件用于处理图片以后的结果（压缩以后的）
					StringBuilder sbPath = new StringBuilder();
					// getTempPath returns 0 on success. On any other value, mCropCameraFile keeps
					// whatever it held before.
					String newTmpName = PubFunction.GetGUID();
					int iReturn = AllCommonUtils.getTempPath(sbPath);
					if (iReturn == 0) {
						sbPath.append(newTmpName).append(".").append(PubFunction.getFileExt(mOrginCameraFile));
						mCropCameraFile = new File(sbPath.toString());
					}
					mOrginCameraFile = new File(photoUri.getPath());  //原始拍照文件
					// When the camera wrote nothing to the path given in EXTRA_OUTPUT, the
					// result's content URI is resolved to a file path through the MediaStore DATA
					// column, and that file is copied.
					if(!mOrginCameraFile.exists()){//指定路径下没有文件时，从返回的data中获取图片
						if(paramIntent.getData() == null){
							return;
						}
						photoUri = paramIntent.getData();
						String realFilePath = "";
						Cursor cursor = mContext.getContentResolver().query(photoUri, null, null, null, null);
						try{
							cursor.moveToFirst();
							int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
							// Without a DATA column the method returns without cropping. The
							// finally block still closes the cursor.
							if(dataColumn <0){
								return;
							}
							realFilePath = cursor.getString(dataColumn);
							File sFile = new File(realFilePath);
							BitmapToolkit.CopyFile(sFile,mCropCameraFile );
							mCropUri = Uri.fromFile(mCropCameraFile);
						}catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cursor != null){
								cursor.close();
							}
						}
	
					}else {
						BitmapToolkit.CopyFile(mOrginCameraFile,mCropCameraFile );
						mCropUri = Uri.fromFile(mCropCameraFile);
					}
					
					// In both branches, photoUri ends up as the file URI of mOrginCameraFile.
					photoUri = Uri.fromFile(mOrginCameraFile);
	
					Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR, SIZE_FOR_MY_AVATAR);
					mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				deleTempCameraFile();
			}

			break;
		case PHOTO_PICKED_WITH_DATA: // 获取相册数据
			try {
				// The gallery returns a content URI, which CommUtil resolves to a local file path
				// before the original is copied.
				photoUri = paramIntent.getData();
				if(photoUri != null){
					String strFilePath = CommUtil.getImgLocalPathByUri(mContext, photoUri);
					Log.v(TAG, "photo path: " + strFilePath);
					mOrginCameraFile = new File(strFilePath);
					if(mOrginCameraFile.exists()){
						//建立tmp文件用于处理图片以后的结果（压缩以后的）
						StringBuilder sbPath = new StringBuilder();
						String newTmpName = PubFunction.GetGUID();
						int iReturn = AllCommonUtils.getTempPath(sbPath);
						if (iReturn == 0) {
							sbPath.append(newTmpName).append(".").append(PubFunction.getFileExt(mOrginCameraFile));
							mCropCameraFile = new File(sbPath.toString());			
							// The crop screen is launched the same way whatever CopyFile returns.
							if (!BitmapToolkit.CopyFile( mOrginCameraFile,mCropCameraFile )) {
								mCropUri = Uri.fromFile(mCropCameraFile);
								Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR, SIZE_FOR_MY_AVATAR);
								mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
							} else {
								mCropUri = Uri.fromFile(mCropCameraFile);
								Intent intent = getCropImageIntent(SIZE_FOR_MY_AVATAR, SIZE_FOR_MY_AVATAR);
								mContext.startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
							}
						} else {
							// A nonzero getTempPath result is passed to ToastUtils.display in the
							// same way as a string resource.
							ToastUtils.display(mContext, iReturn);
						}
					} else {
						ToastUtils.display(mContext, R.string.please_select_pic_file);
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				deleTempCameraFile();
			}

			break;
		case CROP_PHOTO_WITH_DATA: // 裁剪数据
			try {
				// Drops the previous avatar before decoding. If the extra is missing, the return
				// still runs the finally block, so the temp file is deleted.
				initHeadImage();
				if (!paramIntent.hasExtra("mCropUri"))
					return;

				mCropUri = Uri.parse(paramIntent.getStringExtra("mCropUri"));

				if (mCropUri != null) {
					mMyAvatar = decodeUriAsBitmap(mCropUri);
					initPortraitImage();
					if (mOrginCameraFile != null && mOrginCameraFile.exists()) {
						try{
							// The show bitmap is decoded from the uncropped original, sampled
							// within the 1920 and 2.5 limits. An OutOfMemoryError leaves it null,
							// so the fallback below applies.
							mMyShowAvatar = NdHttpToolkit.decodeSampledBitmapFromFile(mOrginCameraFile.getAbsolutePath(), MAX_SIZE_FOR_SHOWAVATAR, MAX_RATE_FOR_SHOW);
						} catch(OutOfMemoryError e){
							if(mMyShowAvatar != null && !mMyShowAvatar.isRecycled()){
								mMyShowAvatar.recycle();
								mMyShowAvatar = null;
							}
						}
						
						// Fallback: the show bitmap becomes a copy of the cropped avatar, so the
						// listener always gets two images.
						if(mMyShowAvatar == null)
							mMyShowAvatar = Bitmap.createBitmap(mMyAvatar);
						else{
							// The original's EXIF orientation is read only when a crop copy
							// exists. The rotation is applied to the show bitmap alone.
							int nRotate = 0;
							if(mCropCameraFile != null){
								nRotate = getDegree(mOrginCameraFile.getAbsolutePath());
							}
							if(nRotate > 0){
								mMyShowAvatar = rotateBitmap(mMyShowAvatar, nRotate);	
							}
						}
					} else {
						mMyShowAvatar = Bitmap.createBitmap(mMyAvatar);
					}

					// The listener is called only when doChangeToUri returns true. Both bitmaps
					// are recycled afterwards either way, so getAvatar returns null once a crop
					// has been handled.
					if (doChangeToUri()) {
						mListener.succeedChanging(mMyAvatarUri.toString(), mMyShowAvatarUri.toString());
					}
					
					if(mMyAvatar != null && !mMyAvatar.isRecycled()){
						mMyAvatar.recycle();
						mMyAvatar = null;
					}

					if(mMyShowAvatar != null && !mMyShowAvatar.isRecycled()){
						mMyShowAvatar.recycle();
						mMyShowAvatar = null;
					}
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				deleTempCameraFile();
			} finally {
				// This runs on every exit from the try, including the early return when the crop
				// result lacks "mCropUri".
				deleTempCameraFile();
			}
			break;
		// Any other request code only removes the temp copy.
		default:
			deleTempCameraFile();
			break;
		}
	}

	/**
	 * 将相片保存至Uri中
	 * @return 是否处理成功，没有sdcard时返回false
	 */
	private boolean doChangeToUri() {
		//比较mMyAvatar,mMyShowAvatar和mCropUri
		boolean bAnswer = false;
		// All three values must be present. Otherwise the method returns false and the listener is
		// not called.
		if (mMyAvatar != null && mMyShowAvatar != null && mCropUri != null) {
			// 头像直接使用裁剪后的图片Uri
			mMyAvatarUri = mCropUri;

			// mMyAvatarUri is assigned before this check, so it is set even when the method
			// returns false for unmounted storage.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return false;
			}

			// 将查看大图写入sdcard
			String NOMEDIASAVE_PATH = Environment.getExternalStorageDirectory() + "/DCIM/camera/";
			// The show image is named after the current time down to milliseconds, so repeated
			// saves do not overwrite each other.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
			String curtime = formatter.format(curDate);				
			String strTo = curtime + ".jpg";
			
			// 保存到本地:
			boolean bRet = com.quasator.gif.BitmapToolkit.saveBitmap(NOMEDIASAVE_PATH, strTo, mMyShowAvatar);
			if(mMyShowAvatar != null && !mMyShowAvatar.isRecycled()){
				mMyShowAvatar.recycle();
				mMyShowAvatar = null;
			}
			// The method returns true even when saving fails; in that case mMyShowAvatarUri is not
			// updated. The file is registered in the system gallery only when it actually exists.
			if (bRet) {
				String strSaveFilePath = NOMEDIASAVE_PATH + strTo;
				File f = new File(strSaveFilePath);
				if(f.exists()) {  //有文件才加入系统图库
					// 插入系统图库，生成Uri:
					ContentValues localContentValues = new ContentValues();
					localContentValues.put(Media.DATA, f.toString());
					localContentValues.put(Media.DESCRIPTION, "save image ---");
					localContentValues.put(Media.MIME_TYPE, "image/jpeg");
					// DATE_TAKEN is stored in milliseconds since the epoch.
					localContentValues.put(Media.DATE_TAKEN, Long.valueOf(new Date().getTime()));
					ContentResolver localContentResolver = mContext.getContentResolver();
					Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					mMyShowAvatarUri = localContentResolver.insert(localUri, localContentValues);
				}
			}
			bAnswer = true;
		}

		return bAnswer;
	}

	/**
	 * @param uri 
	 * @return 根据Uri解码得到的位图，找不到文件时返回null
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		// BitmapFactory returns null for data it cannot decode. Only FileNotFoundException is
		// caught here; other exceptions reach the caller.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/** 返回头像 */
	public Bitmap getAvatar() {
		return mMyAvatar;
	}

	/** 返回查看大图位图 */
	public Bitmap getShowAvatar() {
		return mMyShowAvatar;
	}

	/** 从相机中获取当前的图片 */
	public void openImageCaptureMenu() {
		if (mListener == null || mContext == null) {
			return;
		}

		// External storage must be mounted before a temp path is requested for the camera output.
		boolean hasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (hasSdcard) {
			try {
				StringBuilder sbPath = new StringBuilder();
				int iReturn = AllCommonUtils.getTempPath(sbPath);
				if (iReturn == 0) {
					// The same photoUri is handed to the camera as EXTRA_OUTPUT. The
					// CAMERA_PICKED_WITH_DATA case later checks whether a file exists at that
					// path.
					sbPath.append(PubFunction.GetGUID()).append(".jpg");
					mOrginCameraFile = new File(sbPath.toString());
					photoUri = Uri.fromFile(mOrginCameraFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动相机
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 指定照片保存路径(SD卡)
					mContext.startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
				} else {
					ToastUtils.display(mContext, iReturn);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.display(mContext, R.string.sdcard_not_found);
		}
	}

	/** 从相册中获取当前的图片 */
  	  public void openPhotoLibraryMenu() {
        if( null == mListener || null == mContext)
        {
            return;
        }
        boolean hasSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if( hasSdcard )
        {
        	// Becomes false only if launching ACTION_PICK throws, and then the ACTION_GET_CONTENT
        	// fallback is tried with the same request code.
        	boolean isPicSucc = true;
        	try
            {
            	Intent intent = new Intent(Intent.ACTION_PICK);
            	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            	mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            }catch (Exception e) {
            	e.printStackTrace();
            	isPicSucc = false;
            }
        	
        	if(!isPicSucc){// ACTION_PICK启动失败时改用GET_CONTENT
        		try
                {
	            	Intent photo_picker_intent = new Intent();
	            	photo_picker_intent.setType("image/*");
	            	photo_picker_intent.setAction(Intent.ACTION_GET_CONTENT);
	            	mContext.startActivityForResult(photo_picker_intent, PHOTO_PICKED_WITH_DATA);
                }catch (Exception e) {
                	e.printStackTrace();
                }
        	}
        }
        else
        {
            ToastUtils.display(mContext, R.string.sdcard_not_found);
        }
    }

	/** 返回拍照或从相册选择的原始图片Uri */
	public Uri getPhotoUri() {
		return photoUri;
	}

	public Uri getCropUri() {
		return mCropUri;
	}

	/** 监听类,父辈（程序员）若需要让程序产生变化，必须实现该接口，并定义相应的方法 */
	public interface OnActivityListener {
		/**
		 * 更改成功时，可在该实现类中保存或显示新的头像
		 * 
		 * @param strMyAvatarUri 头像路径
		 * @param strMyShowAvatarUri 查看大图路径
		 */
		public void succeedChanging(String strMyAvatarUri, String strMyShowAvatarUri);
	}
	
	/**
	 * 获取照片的旋转角度
	 * @param filename 图片文件路径
	 * @return 旋转角度
	 */
	private int getDegree(String filename) {
        // Only rotations of 90, 180 and 270 degrees are mapped. Flipped orientations, a missing
        // tag, or a file ExifInterface cannot read all give 0.
        int degree = 0;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try
        {
            ExifInterface exif = new ExifInterface(filename);
            orientation =  exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }
        catch (Exception e)
        {
        }

        switch (orientation)
        {
        case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
        default:
            break;
        }
        return degree;
    }
	/**
	 * 根据角度旋转图片
	 * @param bitmap 原图，旋转成功后被回收
	 * @param degree 旋转角度
	 * @return 旋转后的图片，内存不足时返回原图
	 */
    private Bitmap rotateBitmap(Bitmap bitmap, int degree)
    {
        // A degree of 0 returns the same bitmap. On OutOfMemoryError the original is returned and
        // is not recycled.
        if (degree != 0)
        {
            Matrix m = new Matrix();
            m.postRotate(degree);
            try{
	            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	                    bitmap.getHeight(), m, true);
	            // The input is recycled only after the rotated copy has been created.
	            bitmap.recycle();
	            bitmap = rotated;
            }catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }
    
    /**
     * 更改头像图片（有二张图片，头像和头像大图）
     */
    public void updateImage() {
    	// At most one upload runs at a time. A task that is PENDING or FINISHED lets a new one
    	// start.
    	if(mContext != null && (updateHeadImageTask == null || updateHeadImageTask.getStatus() != AsyncTask.Status.RUNNING)){
    		updateHeadImageTask = new UpdateImageTask();
    		updateHeadImageTask.execute();
    		ToastUtils.display(mContext, R.string.wait_for_upload_header_pic);
    	} else {
    		ToastUtils.display(mContext, R.string.header_pic_uploading_please_wait);
    	}

    }
    
    private void doModheadSuccess()
    {
    	WeiboCallOtherModel.doModheadSuccess();
    }
    
    /**
     * An inner class that reads the outer bitmaps on a background thread, then recycles them in
     * onPostExecute on the UI thread.
     */
    class UpdateImageTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// The avatar is uploaded first, and if it fails the show image is not attempted. Null
			// bitmaps are skipped, so with both null the task reports success.
			boolean bAnswer = true;
		    if(mMyAvatar != null){
		    	bAnswer = updateHead();
				if(!bAnswer){
					return false;
				}
		    }
			
		    if(mMyShowAvatar != null){
		    	bAnswer = updateShow();
				if(!bAnswer){
					return false;
				}
		    }
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both bitmaps are recycled after every upload attempt and the fields are cleared.
			if(mMyAvatar != null && !mMyAvatar.isRecycled()){
				mMyAvatar.recycle();
			}
			mMyAvatar = null;
			if(mMyShowAvatar != null && !mMyShowAvatar.isRecycled()){
				mMyShowAvatar.recycle();
			}
			mMyShowAvatar = null;
			Message msg = Message.obtain();
			if(result){
				doModheadSuccess();// 成功更改头像
				// 不再使用系统头像
				BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
				bindUser.setSysavatar(0);
				WeiboCallOtherModel.updateBindUserHeadInfo(bindUser);
				
				ToastUtils.display(mContext, R.string.header_pic_upload_success);
				msg.what = HANDLER_SUCCESS;
			} else {
				ToastUtils.display(mContext, R.string.header_pic_upload_fail);
				msg.what = HANDLER_FAILE;
			}
			
			if(m_handler != null){
				m_handler.sendMessage(msg);
			}
			
		}
	}
    
    /**
     * 更新头像
     * @return 是否上传成功
     */
    public boolean updateHead() {
    	// The session id is turned into a String by concatenating it with an empty string. The
    	// avatar must still be unrecycled when this runs.
    	boolean bAnswer = HeadImageLoader.sendFaceImageUpload(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "", 
    			ApplicationVariable.INSTANCE.getOapUid(), mMyAvatar);
    	if(!bAnswer ){ 
			Log.e(TAG, "updateHead error!");
		}
		return bAnswer;
	}
    /**
     * 更新查看大图
     * @return 是否上传成功
     */
    public boolean updateShow() {
    	boolean bAnswer = HeadImageLoader.sendShowImageUpload(ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId() + "", 
    			ApplicationVariable.INSTANCE.getOapUid(), mMyShowAvatar);
		if(!bAnswer ){ 
			Log.e(TAG, "updateShow error!");
		}
		return bAnswer;
	}

}
