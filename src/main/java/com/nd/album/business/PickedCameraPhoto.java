/*
 * Runs the take-photo, pick-from-gallery and crop flows for an Activity and turns their results
 * into a local file Uri. openImageCaptureMenu or openPhotoLibraryMenu starts the system activity,
 * and the host must pass the result to onActivityResult. That method copies the chosen image into
 * a GUID-named temp file, scales and rotates it, and returns the file's Uri. The temp file and
 * camera path live in fields, so the start call and its result must use the same instance. A crop
 * result goes to the CropListener with the temp path, and the temp file is then deleted.
 */
package com.nd.album.business;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.common.PubFunction;
import com.nd.album.R;
import com.nd.android.u.cloud.helper.AllCommonUtils;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;

public class PickedCameraPhoto {
    // 从摄像头选择
    public final static int CAMERA_PICKED_WITH_DATA = 1;
    // 从相册选择
    public final static int PHOTO_PICKED_WITH_DATA = 2;
    // 裁图
    public final static int CROP_PHOTO_WITH_DATA = 3;

    private static final String TAG = "PickedCameraPhoto";

    private Activity mContext;
    /**
     * Working copy of the image, set by the capture and gallery paths; a later crop result passes
     * its path on.
     */
    private File mTempCameraFile = null;
    /**
     * Null when the one-argument constructor is used; a crop result is then read but not
     * delivered.
     */
    private CropListener mListener;

    public PickedCameraPhoto(Activity context) {
        mContext = context;
    }

    public PickedCameraPhoto(Activity context, CropListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 实现裁图意图
     */
    public Intent getCropImageIntent(Uri mUri, int x, int y) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        // 设置裁剪图片的参数
        intent.setDataAndType(mUri, "image/*");
        intent.putExtra("crop", "true");

        // Asks for a 1:1 crop scaled to x by y pixels, so x = y = 200 gives a 200-pixel square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", x);
        intent.putExtra("outputY", y);

        // Asks the crop activity to return the bitmap in the result extras under "data", which the
        // CROP_PHOTO_WITH_DATA branch reads.
        intent.putExtra("return-data", true);

        return intent;
    }


    public  void deleTempCameraFile(){
        //如果是使用临时文件存储相机图片的,这里要删除掉
        if(mTempCameraFile!=null){
            // Only the file on disk is removed; the field keeps its reference, so a later crop
            // result still receives this path.
            mTempCameraFile.delete();
        }
    }
    /**
     * 获取拍照或选图model 在拍照、照相界面的activity的回调事件点中调用
     */
    public Uri onActivityResult(int requestCode, Intent data) {
        Uri mUri = null;
        // With no Activity, every request code returns null without touching files.
        if (mContext == null) {
            return mUri;
        }
        String filePath = "";
        // 拍照
        if (requestCode == CAMERA_PICKED_WITH_DATA) {
            try {
                // camerapath is set only by openImageCaptureMenu, so the capture must have been
                // started from this same instance.
                mTempCameraFile = new File(camerapath);
                // If the camera app did not write to the requested output file, the image is
                // located through the result intent's Uri and copied into the expected path.
                if (!mTempCameraFile.exists()) {
                    // 照相处理
                    if (data.getData() == null)
                        return null;
                    Uri temp_uri = data.getData();
                    Cursor cursor = mContext.getContentResolver().query(temp_uri, null,
                            null, null, null);
                    try {
                        cursor.moveToFirst();

                        int dataInx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // Without a DATA column no file path can be found, so null is returned.
                        if (dataInx >= 0) {
                            filePath = cursor.getString(dataInx);
                            File tmpFile = new File(filePath);
                            BitmapToolkit.CopyFile(tmpFile, mTempCameraFile);
                        } else {
                            return null;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // However the file was obtained, it is scaled and rotated in place before its file
                // Uri is returned.
                if (!mTempCameraFile.exists()) {
                    return null;
                } else {
                    BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
                    mUri = Uri.fromFile(mTempCameraFile);
                }
            } catch (Exception ex) {
                // The temp file is removed. mUri is assigned only as the last step of the try, so
                // the result here is null.
                ex.printStackTrace();
                deleTempCameraFile();
            }
        } else if (requestCode == PHOTO_PICKED_WITH_DATA) {
            try {
                mUri = data.getData();
                if (mUri != null) {
                    String[] projection = {MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.SIZE};
                    Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(),
                            mUri, projection);
                    String photoPath = "";
                    try {
                        // When the media query yields no row, the Uri's own path is tried as a
                        // file path.
                        if (cursor != null && cursor.moveToNext()) {
                            int idx = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                            photoPath = cursor.getString(idx);
                        } else {
                            photoPath = mUri.getPath();
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    Log.v(TAG, "photo path: " + photoPath);

                    File tmpFile = new File(photoPath);

                    // The picked file is copied to a temp path named by GUID plus the original
                    // extension. Later scaling and rotation therefore work on the copy, not the
                    // gallery file.
                    if (tmpFile.exists()) {
                        StringBuilder sb = new StringBuilder();
                        String guid = PubFunction.GetGUID();
                        int iReturn = AllCommonUtils.getTempPath(sb);
                        // A return of 0 lets the GUID name be appended to sb. Any other code is
                        // passed to ToastUtils and the result is null.
                        if (iReturn == 0) {
                            sb.append(guid).append(".").append(PubFunction.getFileExt(tmpFile));
                            mTempCameraFile = new File(sb.toString());
                            boolean bResult = BitmapToolkit.CopyFile(tmpFile, mTempCameraFile);
                            // If the copy reports failure, mUri still holds the gallery Uri from
                            // the intent, and that is returned.
                            if (bResult) {
                                BitmapToolkit.scaleAndRotateImage(mTempCameraFile.getAbsolutePath());
                                mUri = Uri.fromFile(mTempCameraFile);
                            }
                        } else {
                            ToastUtils.display(mContext, iReturn);
                            mUri = null;
                        }
                    } else {
                        ToastUtils.display(mContext, R.string.please_select_pic_file);
                        mUri = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                deleTempCameraFile();
                mUri = null;
            }
        } else if (requestCode == CROP_PHOTO_WITH_DATA) {
            try {
                // The bitmap comes from the "data" extra requested in getCropImageIntent.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    if (mListener != null) {
                        mListener.cropImage(photo, mTempCameraFile.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                deleTempCameraFile();
            } finally {
                // The temp file is deleted after every crop result, whether or not a listener ran.
                deleTempCameraFile();
            }
        } else {
            // Any other request code just removes the temp file; the result is null.
            deleTempCameraFile();
        }

        return mUri;
    }

    /**
     * Path of the capture output file, chosen in openImageCaptureMenu and read back when the
     * capture result arrives.
     */
    private String camerapath;

    /**
     * 显示拍照
     */
    public void openImageCaptureMenu() {
        if (mContext != null) {
            // Both open methods need mounted external storage; otherwise they only show a toast.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtils.display(mContext, R.string.no_sdcard_for_upload_pic);
            } else {
                try {
                    StringBuilder sb = new StringBuilder();
                    int iReturn = AllCommonUtils.getTempPath(sb);
                    if (iReturn == 0) {
                        String guid = PubFunction.GetGUID();
                        // Each capture gets a fresh GUID-named .jpg, passed as EXTRA_OUTPUT so the
                        // camera writes the image there.
                        sb.append(guid).append(".jpg");
                        camerapath = sb.toString();
                        mTempCameraFile = new File(camerapath);
                        Log.v(TAG, "path:" + camerapath);
                        Uri tmpUri = Uri.fromFile(mTempCameraFile);
                        Intent intentCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
                        intentCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        // The result comes back with CAMERA_PICKED_WITH_DATA and must be routed to
                        // onActivityResult.
                        mContext.startActivityForResult(intentCapture, CAMERA_PICKED_WITH_DATA);
                    } else {
                        ToastUtils.display(mContext, iReturn);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    deleTempCameraFile();
                }
            }
        }
    }

    /**
     * 显示相册列表
     */
    public void openPhotoLibraryMenu() {
        if (mContext != null) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtils.display(mContext, R.string.no_sdcard_for_upload_pic);
            } else {
                // 从相册中选择图像
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
                try {
                    // If no activity can handle the pick intent, the exception becomes a toast
                    // instead of propagating.
                    mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                } catch (Exception e) {
                    ToastUtils.display(mContext, R.string.system_gallery_err);
                }
            }
        }
    }

    public interface CropListener {
        /**
         * Gets the cropped bitmap and the temp file path; that file is deleted right after this
         * call returns.
         */
        void cropImage(Bitmap photo, String filePath);
    }
}
