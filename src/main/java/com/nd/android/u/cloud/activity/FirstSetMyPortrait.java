/*
 * First step of a first-login flow: the user picks a portrait by camera or gallery through
 * PortraitModify, sees it here, and moves on to ConcernFriends. Chosen bitmaps are kept in the
 * FirstLoginOptionData singleton, which also tracks the flow's activities. On entry this screen
 * finishes every activity registered earlier and registers itself; onDestroy removes it. The
 * camera and crop URIs held by the modifier are written to the saved state and restored in
 * onCreate, so a capture or crop can still complete after the activity is recreated.
 * PortraitModify reports the finished images back through succeedChanging.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.album.R;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nd.cropimage.bussiness.PortraitModify;

/**
 * Listener interface lets PortraitModify hand the cropped images back through succeedChanging.
 */
public class FirstSetMyPortrait extends HeaderActivity implements PortraitModify.OnActivityListener {
	private static final String TAG = "FirstSetMyPortrait";
	private ImageView m_ivPortrait;
	Button m_btnNextStep;
	private Button m_btnReturn;
	private TextView m_tvTitle;
	private Bitmap m_bmPortrait;
	
	private Button m_btTakePhoto;
	private Button m_btSelectImage;
	private ImageView imageMask;
	
	// 用于表示拍摄到的固定尺寸图片
	private Bitmap m_bmShowPicture;
	private PortraitModify mModifier;
	private Uri photoUri = null;
	private Uri cropUri = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // A non-null bundle means recreation mid-flow, so the temp URIs are restored and the flow
	    // data is kept; only a fresh start resets it with initData.
	    if (savedInstanceState != null) {
	    	String uriString = savedInstanceState.getString("photoUri");
	    	if (!TextUtils.isEmpty(uriString)) {
	    		photoUri = Uri.parse(uriString);
	    	}
	    	uriString = savedInstanceState.getString("cropUri");
	    	if (!TextUtils.isEmpty(uriString)) {
	    		cropUri = Uri.parse(uriString);
	    	}
	    } else {
	    	FirstLoginOptionData.getInstance().initData();
	    }
	    // Finishing before adding keeps this instance registered even though all earlier flow
	    // screens are closed.
	    FirstLoginOptionData.getInstance().finishAllActivity();
	    FirstLoginOptionData.getInstance().addActivity(this);
	    
	    initComponent();
		initComponentValue();
		initEvent();
	}
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
		    setContentView(com.nd.android.u.oap.xy.R.layout.first_set_my_portrait);
		    
			initComponent();
			initComponentValue();
			initEvent();
		}
		
		return true;
	}

	protected void initComponent() {
		super.initComponent();
		
		// Built with the URIs restored in onCreate, so it must run after that restore, or a
		// pending camera or crop result would lose its target file.
		mModifier = new PortraitModify(this,this,photoUri,cropUri);
		m_ivPortrait = (ImageView)findViewById(com.nd.android.u.oap.xy.R.id.user_icon);
        imageMask = (ImageView)findViewById(R.id.imageMask);
		m_btTakePhoto = (Button)findViewById(com.nd.android.u.oap.xy.R.id.take_photo);
		m_btSelectImage = (Button)findViewById(com.nd.android.u.oap.xy.R.id.select_image);
		
		m_tvTitle = (TextView)findViewById(R.id.header_text_title);
		m_btnReturn = (Button)findViewById(com.nd.rj.common.R.id.header_btn_left);
		m_btnNextStep = (Button)findViewById(R.id.header_btn_right);
	}
	
	protected void initComponentValue() {
		super.initComponentValue();
		// With no portrait chosen yet, the current user's avatar is shown. If there is no current
		// user, uid 0 with system avatar 1 is used.
		if (m_bmPortrait != null) {
			m_ivPortrait.setTag(null);
			m_ivPortrait.setImageBitmap(m_bmPortrait);
		} else {
			BindUser buser = ApplicationVariable.INSTANCE.getCurrentUser();
			int sysavatar = 1;
			long uid = 0;
			if (buser != null) {
				sysavatar = buser.getSysavatar();
				uid = buser.getUid();
			}
			HeadImageLoader.displayImage(uid, sysavatar, m_ivPortrait);
		}
		
		m_tvTitle.setText(getString(com.nd.android.u.oap.xy.R.string.my_portrait_step_one_of_five));
		m_btnReturn.setVisibility(View.GONE);
		m_btnNextStep.setVisibility(View.VISIBLE);
		m_btnNextStep.setText(getString(com.nd.android.u.oap.xy.R.string.next_step));
	}
	
	protected void initEvent() {
		super.initEvent();
		m_btnNextStep.setOnClickListener(myOnclicklistener);
		imageMask.setOnClickListener(myOnclicklistener);
		m_btTakePhoto.setOnClickListener(myOnclicklistener);
		m_btSelectImage.setOnClickListener(myOnclicklistener);
	}

	/**
	 * 作用:创建一个插入图片的AlertDialog类
	 */
	public void createInsertPhotoDialog() {
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, "没有检测到SD卡，不能修改图片");
			return;
		}
		// The dialog passes the item's index to onClick, so 0 and 1 in the switch follow this
		// array's order.
		final CharSequence[] items = {"相机拍摄","手机相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("上传照片");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				//相机拍摄
				case 0:
					try {
						mModifier.openImageCaptureMenu();
					} catch (Exception e) {
						Log.e(TAG,e.getMessage());
					}
					break;
				//手机相册
				case 1:
					try {
						mModifier.openPhotoLibraryMenu();
					} catch (Exception e) {
						Log.e(TAG,e.getMessage());
					}
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * 功能说明：保存数据并跳转到它Activity
	 */
	private void SaveDataAndGo()
	{
		// Both bitmaps are pushed to the singleton again so the next step reads the latest choice.
		// This activity is not finished here.
		FirstLoginOptionData.getInstance().setPortraitBitmap(m_bmPortrait);
		FirstLoginOptionData.getInstance().setShowPicture(m_bmShowPicture);
		
		Intent intent = new Intent();
		intent.setClass(this, ConcernFriends.class);
		startActivity(intent);
	}
	
	/**
	 * 作用:系统要求接入新照片时调用此方法 (例如自定义的相机，相册等返回值)
	 * @param requestCode:请求码
	 * @param paramIntent:返回的数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
	{
		// Cancelled or failed results are dropped, so PortraitModify never calls succeedChanging
		// for them.
		if (resultCode == RESULT_OK)
		{
			mModifier.myOnActivityResult(requestCode, resultCode, paramIntent);
		}
	}
	
	@Override
	public void onResume() {
		// The singleton is the source of truth on each resume, so m_bmPortrait is replaced and may
		// become null. A recycled bitmap is not drawn.
		m_bmPortrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
		if (m_bmPortrait != null && !m_bmPortrait.isRecycled()) {
			m_ivPortrait.setImageBitmap(m_bmPortrait);
		}
		super.onResume();
	}

	protected void onDestroy() {
		FirstLoginOptionData.getInstance().removeActivity(this);
		// Removes the modifier's temporary camera file when the screen goes away.
		mModifier.deleTempCameraFile();
		super.onDestroy();
	}

	protected void onSaveInstanceState(Bundle outState) {
	    // URIs are read from the modifier rather than the fields, because a capture started after
	    // onCreate creates new ones there.
	    photoUri = mModifier.getPhotoUri();
	    if (photoUri != null) {
	    	outState.putString("photoUri",photoUri.toString());
	    }
	    cropUri = mModifier.getCropUri();
	    if (cropUri != null) {
	    	outState.putString("cropUri",cropUri.toString());
	    }
	    
		super.onSaveInstanceState(outState);
	}

	
	
	protected View.OnClickListener myOnclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.header_btn_right:
				SaveDataAndGo();
				break;
			case R.id.imageMask:
				createInsertPhotoDialog();
				break;
			case com.nd.android.u.oap.xy.R.id.take_photo:
				// The two buttons call the modifier directly. Only the mask tap goes through the
				// chooser dialog.
				mModifier.openImageCaptureMenu();
				break;
			case com.nd.android.u.oap.xy.R.id.select_image:
				mModifier.openPhotoLibraryMenu();
				break;
			}
		}
	};

	public void succeedChanging(String myUriStr, String myShowUriStr) {
		if (mModifier != null) {
			// 图片解码
			Uri myUri = Uri.parse(myUriStr);
			// The portrait is shown and cached only if decoding succeeds. The show picture below
			// is stored even when it decodes to null.
			m_bmPortrait = mModifier.decodeUriAsBitmap(Uri.parse(myUriStr));
			if (m_bmPortrait != null) {
				m_ivPortrait.setTag(null);
				m_ivPortrait.setImageURI(myUri);
				FirstLoginOptionData.getInstance().setPortraitBitmap(m_bmPortrait);
			}

			// 图片解码
			m_bmShowPicture = mModifier.decodeUriAsBitmap(Uri.parse(myShowUriStr));
			FirstLoginOptionData.getInstance().setShowPicture(m_bmShowPicture);
		}
	}
}
