/*
 * Shows a confirmation screen for sending one picture given by Uri, then hands a copy of it back
 * to the caller. On start it resolves the Uri to a file, decodes a downsampled and rotated
 * preview, and measures how large that preview is once saved. The user can switch between sending
 * that preview and the untouched original. The right header button starts a worker thread that
 * writes the chosen version to a new upload file, and a main-thread handler turns the outcome into
 * RESULT_OK with the file Uri, or RESULT_CANCELED with an error toast. The flag mbIsThumbnail
 * decides which version each of these steps uses.
 */
package com.nd.android.u.chat.ui.chat_relative_image;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasator.gif.BitmapToolkit;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendImageActivity extends HeaderActivity {
	//图片加载完成的消息类型
	private static final int SUCCESS = 0;
	// 未压缩之前的图片的最大大小
	private static final int MAX_BITMAP_SIZE = 480;
	// 图片的最大压缩值
	private static final int MAX_BITMAP_SIZE2 = 1280;

	private ImageView imgView;
	private TextView dimensionsText;
	private TextView sizeText;
	private TextView nameText;
	private TextView labelText;
	private TextView tvCompress;
	/**
	 * Picture to send, read from the "uri" extra; it stays null if the activity starts without
	 * extras.
	 */
	private Uri mPostUri;
	private File mFile;
	private Bitmap mThumbnail;
	private File mThumbnailTempFile;//用于原图截取后的图片
	/**
	 * True when the downsampled preview is to be sent; compressBitmap resets it to whether any
	 * downsampling happened, and the compress toggle flips it.
	 */
	private boolean mbIsThumbnail = true;
	/**
	 * Opened by the first MediaStore query and closed only in onDestroy.
	 */
	private Cursor mCursor;
	/**
	 * Byte length the preview had when saved to a temporary file, shown as its size.
	 */
	private int mThumbnailSize = 0;
	/**
	 * Original pixel dimensions as "width*height", read from the file header before decoding.
	 */
	private String mOriSizeString = "";
	private ProgressDialog mDialog;

	//是否压缩
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flipping the flag changes which version packageBitmap will send and which figures
			// setImage shows.
			mbIsThumbnail = !mbIsThumbnail;
			//更改控件上的选择状态
			if (mbIsThumbnail) {
				tvCompress.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_on, 0);
			} else {
				tvCompress.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_off, 0);	
			}
			//设置界面UI
			setImage();			
		}
	};

	/**
	 * Created on the main thread, so results posted by the worker in packageBitmap are handled
	 * there, where the dialog and finish() may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			// The new file's Uri is the data of an ACTION_SEND intent returned with RESULT_OK.
			case SUCCESS:
				Uri aUri = (Uri)msg.obj;
				Intent aIntent = new Intent(Intent.ACTION_SEND, aUri);
				setResult(RESULT_OK, aIntent);
				finish();
				break;
			default:
				// On failure msg.what holds the string resource id that packageBitmap sent.
				ToastUtils.display(SendImageActivity.this, msg.what);
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle aSavedInstanceState) {
		if (super._onCreate(aSavedInstanceState)) {
			setContentView(R.layout.image_look);
			Intent aIntent = getIntent();
			Bundle bundle = aIntent.getExtras();
			if (bundle != null) {
				// Extras without a "uri" key stop creation.
				if (bundle.containsKey("uri")) {
					mPostUri = bundle.getParcelable("uri");	
				} else {
					return false;
				}
			}
			initComponent();
			initEvent();
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		//根据URI获取到图片文件并且将其显示出来
		super.onStart();
		// Failing to resolve the file and failing to decode it both end the screen with the same
		// toast.
		if(!getBitmapFromUri()) {
			ToastUtils.display(R.string.image_sendimageactivity);
			finish();
		} else if (mThumbnail == null) {
			ToastUtils.display(R.string.image_sendimageactivity);
			finish();
		} else {
			//初始化UI的值
			initComponentValue();
		}	
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		//初始化UI控件
		imgView = (ImageView)findViewById(R.id.image_look_img);
		dimensionsText = (TextView)findViewById(R.id.image_look_text_dimensions);
		sizeText = (TextView)findViewById(R.id.image_look_text_size);
		nameText = (TextView)findViewById(R.id.image_look_text_name);
		labelText = (TextView)findViewById(R.id.image_look_text_lable);
		tvCompress = (TextView)findViewById(R.id.tvCompress);
		tvCompress.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);	
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		//是否压缩的点击控件事件
		tvCompress.setOnClickListener(mOnClickListener);
	}

	private void setImage() {
		// 文件名称
		nameText.setText(mFile.getName());
		// For the preview, its decoded dimensions and its measured saved size are shown; for the
		// original, the header dimensions and the file's length.
		if (mbIsThumbnail) {
			dimensionsText.setText(new StringBuilder().append(mThumbnail.getWidth()).append("*").append(mThumbnail.getHeight()).toString());
			sizeText.setText(TextHelper.getFileLengthUnitKB(mThumbnailSize));
		} else {
			dimensionsText.setText(mOriSizeString);		
			sizeText.setText(TextHelper.getFileLengthUnitKB(mFile.length())); 
		}
	}

	/**
	 * Runs on the worker thread started by sendImage and reports its outcome to mHandler with a
	 * single message, which also dismisses the progress dialog.
	 */
	private void packageBitmap() {

		File aNewFile;
		try {
			aNewFile = FileHelper.getDefaultImageFile("upload");		
		} catch (IOException e) {
			mHandler.sendEmptyMessage(R.string.create_new_file); //失败
			e.printStackTrace();
			return;
		}
		//压缩需要的相应的转换
		if (mbIsThumbnail) {
			// The downsampled, rotated preview is encoded into the new file; otherwise the
			// original bytes are copied unchanged.
			if (!BitmapToolkit.saveBitmap(aNewFile, mThumbnail)) {
				mHandler.sendEmptyMessage(R.string.save_new_file);	//失败
				return;
			}
		}
		//不需要剪切的的图片,直接复制文件
		else {
			try {
				FileHelper.copyFile(mFile, aNewFile);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(R.string.save_new_file);	//失败
				e.printStackTrace();
				return;
			} catch (IOException e) {
				mHandler.sendEmptyMessage(R.string.save_new_file);	//失败
				e.printStackTrace();
				return;
			}
		}
		Uri aNewFileUri = Uri.fromFile(aNewFile);
		Message aMessage = new Message();
		aMessage.what = SUCCESS;
		aMessage.obj = aNewFileUri;
		//告诉句柄处理这个消息
		mHandler.sendMessage(aMessage);
	}

	@Override
	protected void rightBtnHandle() {
		super.rightBtnHandle();
		sendImage();
	}

	/**
	 * The dialog is assigned before the thread starts, so the handler finds it to dismiss.
	 */
	private void sendImage() {
		//等待压缩
		mDialog = ProgressDialog.show(this, this.getResources().getString(com.nd.android.u.chat.R.string.in_progress), this.getResources().getString(com.nd.android.u.chat.R.string.waiting));
		//开线程处理压缩图片
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				packageBitmap();
			}
		});
		thread.start();
	}

	//根据URI获取到图片文件
	private boolean getBitmapFromUri() {
		// Content Uris are resolved through MediaStore to a file path; any other scheme is read as
		// a plain file path.
		if (mPostUri.getScheme().equals("content")) {
			String filename = getRealPathFromURI(mPostUri);
			if (TextUtils.isEmpty(filename)) {
				return false;
			}
			mFile = new File(filename);
		} else {
			String filename = mPostUri.getPath();
			mFile = new File(filename);
		}
		//当前图片文件存在
		if (mFile != null && mFile.exists()) {
			try {
				// Decodes the preview and sets mbIsThumbnail, which the next check reads.
				compressBitmap(mFile.getAbsolutePath(), MAX_BITMAP_SIZE);		
				// The preview is written to the app's private files directory only to measure its
				// encoded size, then deleted.
				if (mbIsThumbnail) {
					//获取缩略图文件
					mThumbnailTempFile = new File(getFilesDir(), mFile.getName()); 
					BitmapToolkit.saveBitmap(mThumbnailTempFile, mThumbnail);
					//求文件大小
					mThumbnailSize = (int)mThumbnailTempFile.length();
					mThumbnailTempFile.delete();
				}	
				return true;
			} catch (OutOfMemoryError e) {
				ToastUtils.display(SendImageActivity.this, R.string.low_memory);
				e.printStackTrace();
			}
		}
		return false;
	}


	//压缩图片,本地图片存在的地址
	protected void compressBitmap(String aLocalPath, int size) {
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		// This first pass reads only the header, so the dimensions are known without allocating
		// pixels.
		aOptions.inJustDecodeBounds = true;
		aOptions.inSampleSize = 1; //1表示不压缩
		BitmapFactory.decodeFile(aLocalPath, aOptions); //读取图片的原始大小
		//原图的高*宽
		mOriSizeString = new StringBuilder().append(aOptions.outWidth).append("*").append(aOptions.outHeight).toString();
		//图片的大小  480*480大小
		long maxSize = 230400L;
		// 使用公式：高*宽/2^(2*sampleSize),最接近这个需要压缩的大小
		long oriSize = aOptions.outWidth * aOptions.outHeight;
		//如果当前大小小于需要压缩的值的话，就不需要压缩了
		while (oriSize > maxSize) {
			// The limit 230400 is 480*480 pixels. Each step raises the sample size by one and
			// divides the pixel count by four: 2000*1500 = 3000000 becomes 750000 at size 2 and
			// 187500 at size 3, where the loop stops.
			aOptions.inSampleSize++;
			oriSize = oriSize >> 2;
		}
		aOptions.inJustDecodeBounds = false; //获取到当前压缩的大小
		// The second pass decodes the pixels at the chosen sample size; the result is then turned
		// by the angle BitmapToolkit reads for the file.
		mThumbnail = BitmapFactory.decodeFile(aLocalPath, aOptions);
		//还需要旋转当前得到的压缩图片
		int degree = BitmapToolkit.getDegree(aLocalPath); //图片角度
		mThumbnail = BitmapToolkit.rotateBitmap(mThumbnail, degree); //最终发送的图片
		// A picture already within 480*480 pixels gets false, which hides the compress toggle in
		// initComponentValue.
		mbIsThumbnail = aOptions.inSampleSize > 1;//压缩了为true，没有压缩为false
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		//可见性显示
		rightBtn.setVisibility(View.VISIBLE);
		//设置右边的内容以及底下标签的内容 你将要发送图片
		rightBtn.setText(R.string.send);
		labelText.setText(R.string.you_will_send_pic);
		titleText.setText(R.string.comfirm_to_send_pic); //确认发送图片信息
		//设置可压缩的选项状态
		if (mbIsThumbnail) {
			tvCompress.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_on, 0);	//已经压缩
		} else {
			tvCompress.setVisibility(View.GONE);	//图片小就隐藏压缩控件
		}
		//根据Bitmap显示相应的图片
		imgView.setImageBitmap(mThumbnail);
		//设置界面的一些数据
		setImage();
	}

	// 获取图片文件路径
	protected String getRealPathFromURI(Uri contentUri) {
		String aRet = "";
		//本地图片文件系统路径的键值
		String[] aProj = { MediaStore.Images.Media.DATA };
		// Only the first call queries; later calls read the same cursor, whatever Uri they pass.
		if (mCursor == null) {
			//根据URI获取到数据库中的本地的图片文件路径
			mCursor = this.getContentResolver().query(contentUri, aProj, null, null, null);
		}
		if (mCursor != null) {
			//查找键值对
			int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			//从首行开始
			if (mCursor.moveToFirst()) {
				//根据字段的序号获得字段的内容
				aRet = mCursor.getString(column_index);
			}
		}
		// Empty when no row is found, which getBitmapFromUri treats as failure.
		return aRet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放资源
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

}
