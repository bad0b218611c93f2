/*
 * Bottom input bar of a public-account chat. It offers a text box with a send button, a
 * hold-to-talk audio button, a smiley panel and an app grid that opens the photo library, camera,
 * scrawl screens or a file picker. Picked images go through SendImageActivity and come back to
 * onActivityResult, which copies them into an upload file. Text, emoji, audio, images and files
 * all leave through the host activity's CommonBottomListener, which is cast in onAttach. Views are
 * bound in onActivityCreated, first by initView and then by initEvent, and several methods toggle
 * the same views to switch between text and audio mode.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.CommonUtils;
import com.common.audio.AudioRecordOperationManager;
import com.common.smiley.Smiley;
import com.common.smiley.SmileyView;
import com.common.smiley.Smileyhelper;
import com.quasator.gif.BitmapToolkit;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.App;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.chatUtils.ChatViewUtil;
import com.nd.android.u.chat.ui.chat_relative_handwrite.ScrawlActivity;
import com.nd.android.u.chat.ui.chat_relative_image.SendImageActivity;
import com.nd.android.u.chat.ui.message_chat.ChatAppAdapter;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.LogData;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.SpenEditText;
import com.nd.teamfile.activity.FMLocalFileActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BottomFragment extends Fragment implements View.OnClickListener
{
	
	/**
	 * Request codes tell onActivityResult which screen returned. Capture and library results are
	 * sent on to SendImageActivity under REQUEST_CAPTURE_SEND or REQUEST_PHOTO_SEND, and its
	 * result arrives in the image-sending branch.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_PHOTO_LIBRARY = 3;
	private static final int REQUEST_PHOTO_SCRAWL = 4;
	private static final int REQUEST_PHOTO_SEND = 5;
	private static final int REQUEST_PHOTO_COLLECTIMAGE = 6;
	private static final int REQUEST_CAPTURE_SEND = 7;
	private static final int REQUEST_FILE = 8;
	/**
	 * Argument key read in onCreate; it decides whether the switch button and its separator are
	 * shown.
	 */
	public static final String SHOWMENU="showmenu";//开关是否显示
	/**
	 * Used as a list index in initEvent, not as an app id.
	 */
	public static final int APP_FILE=5;
	/**
	 * Image being handled. It is set to the camera output file before capture and replaced by the
	 * URI of each returned result.
	 */
	private Uri mImageUri;
	private boolean mShowMenu=false;
	/**
	 * Thumbnail of the last picked image; getPic recycles the old one before making a new one.
	 */
	private Bitmap  resultbitmap;
	
	//语音按钮
	private ImageView audioImg;
	private LinearLayout audioLayout;
	private Button talkBtn;
	
	//表情
	private SmileyView mSmileyView;
	
	//文字编辑框
	private SpenEditText contentEdit;
	
	//发送按钮以及相关功能
	private GridView appGrid;
	private ChatAppAdapter chatAppAdapter;
	
	private Button sendbtn;
	private LinearLayout mimgSwitchlv;
	private LinearLayout mtypeSelectlv;
	private View mSeperatorLineView; // 灰色的区分条
	
	/**
	 * Stays null if the host does not implement the interface; every use checks for null first.
	 */
	private CommonBottomListener mcommBottomCallBack;
	
	/**
	 * Grid positions are fixed slots: 0 smiley panel, 1 photo library, 2 camera, 3 and 4
	 * ScrawlActivity with switchover 0 or 1, 5 file picker. Any other position does nothing.
	 */
	protected AdapterView.OnItemClickListener  mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            switch (arg2)
            {
                case 0:
                    LogData.IM13 = 1L;
                    //弹出表情窗口
                    showSimplyPopWindow();
                    // Picking smileys while in audio mode brings back the text box and send button
                    // and raises the keyboard.
                    if(contentEdit.getVisibility() == View.GONE)
                    {
                        contentEdit.setVisibility(View.VISIBLE);
                        sendbtn.setVisibility(View.VISIBLE);
                        talkBtn.setVisibility(View.GONE);
                        showSoftInput(contentEdit);
                        audioImg.setImageResource(R.drawable.chat_bt_text_bg);
                    }
                    
                    break;
                case 1:
                    ChatViewUtil.openPhotoLibrary(BottomFragment.this);
                    break;
                case 2:
                    LogData.IM16 = 1L;
                    openImageCapture();
                    break;
                case 3:
                    Intent intentCourse = new Intent(getActivity(), ScrawlActivity.class);
                    Bundle bundleCourse = new Bundle();
                    bundleCourse.putInt("switchover", 0);
                    intentCourse.putExtras(bundleCourse);
                    startActivityForResult(intentCourse, REQUEST_PHOTO_SCRAWL);
                    break;
                case 4:
                    Intent intent = new Intent(getActivity(), ScrawlActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("switchover", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_PHOTO_SCRAWL);
                    break;

                case 5:
                    //文件
                    HashMap<Integer,String> pathList = FileHelper.getStorageDirectories(getActivity());
                    
                    // Without any storage directory a toast is shown and the picker is not opened.
                    if(pathList == null ||(pathList != null && pathList.size() <=0))
                    {
                        ToastUtils.display(getActivity(), R.string.chat_no_file_dir);
                        return;
                    }
                    
                    Intent i=new Intent(getActivity(), FMLocalFileActivity.class);
                    // The directory map goes to the picker as a serializable extra.
                    i.putExtra("PATH_DIRS", pathList);
                    startActivityForResult(i, REQUEST_FILE);
                    
                    break;

                default:
                    break;
            }
    
        }
    };
    
	
	/**
	 * Implemented by the host activity; every outgoing message or switch request from this bar
	 * goes through it.
	 */
	public interface CommonBottomListener
	{
		public void sendImageMsg(File pic);
		
		public void sendFileMsg(File filepath);
		
		public void onClickSwitchBtn();

		public void sendBigTextMsg(String content);

		public void sendEmojiTextMsg(String content);

		public void sendAudioMsg(String path, int time);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// 将activity转换成CommonBottomListener
		try
		{
		    // If the host does not implement the interface, the exception is only printed and
		    // every send becomes a no-op.
		    mcommBottomCallBack = (CommonBottomListener) activity;
		}
		catch (ClassCastException e)
		{
		    e.printStackTrace();
		}
	}
	
	// 刷新footview控件是否显示切换按钮
	public void refreshFootView(boolean show)
	{
		// Needs the views bound by initView; initView calls it with the SHOWMENU argument.
		if (show)
		{
			mimgSwitchlv.setVisibility(View.VISIBLE);
			mSeperatorLineView.setVisibility(View.VISIBLE);
		}
		else
		{
			mimgSwitchlv.setVisibility(View.GONE);
			mSeperatorLineView.setVisibility(View.GONE);
		}
	}
	
	public static BottomFragment newInstance()
	{
		return new BottomFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.chat_pub_num_bottom_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A missing key defaults to false. getArguments is read before super.onCreate, so the
		// fragment expects to be created with an arguments bundle.
		mShowMenu = getArguments().getBoolean(SHOWMENU,false);
		super.onCreate(savedInstanceState);
	}

	private void initView()
	{
        // getView is only available after onCreateView, which is why binding runs from
        // onActivityCreated.
        mimgSwitchlv = (LinearLayout) getView().findViewById(R.id.chat_switch_lv);
        mSeperatorLineView = getView().findViewById(R.id.chat_switch_sepline_view);
		sendbtn = (Button) getView().findViewById(R.id.chat_btn_send);
		contentEdit = (SpenEditText) getView().findViewById(R.id.chat_edit);
		audioLayout = (LinearLayout) getView().findViewById(R.id.chat_layout_audio);
		mtypeSelectlv = (LinearLayout) getView().findViewById(R.id.chat_layout_type_selected);
		talkBtn = (Button) getView().findViewById(R.id.chat_foot_layout_talk_btn);
		audioImg = (ImageView) getView().findViewById(R.id.chat_img_audio);
		appGrid = (GridView) getView().findViewById(R.id.chat_grid_app);
		mSmileyView = (SmileyView) getView().findViewById(R.id.smileyView);
		
		// 默认忽略字符限制
        mSmileyView.setInputLimited();
        // Attaches the smiley panel to the text box and starts it hidden.
        mSmileyView.setParam(contentEdit, 0, 500);
        mSmileyView.showSelection(1);
        mSmileyView.setOnSelectCatListener(listener);
        mSmileyView.setShow(false);

		
		chatAppAdapter = new ChatAppAdapter(getActivity());
		refreshFootView(mShowMenu);
	}
	
	private void initEvent()
	{
		// The app list is an ArrayList, so remove(APP_FILE) removes the entry at index 5 and
		// shifts later entries down.
		ArrayList<App> currentApplist = AppPro.getInstance().getChatApp(1);
		// 公众号屏蔽文件类型
		currentApplist.remove(APP_FILE);
		chatAppAdapter.setAppList(currentApplist);
		appGrid.setAdapter(chatAppAdapter);
		
		// 注册监听
		initRecordOperationManager(talkBtn);
		mimgSwitchlv.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		audioImg.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		mtypeSelectlv.setOnClickListener(this);
		appGrid.setOnItemClickListener(mOnItemClickListener);
		
	}
	
	@Override
	public void onClick(View v)
	{
		int vId=v.getId();
		// Every listener set in initEvent shares this method, and the view id chooses the branch.
		if(vId==R.id.chat_switch_lv)
		{
			if(mcommBottomCallBack != null)
			{
				hideSoftInput(contentEdit);
				mcommBottomCallBack.onClickSwitchBtn();
			}
		}
		else if(vId==R.id.chat_btn_send)
		{
			// Empty text is ignored. Otherwise the text is converted for sending, and the box is
			// cleared even when there is no callback.
			String data=contentEdit.getText().toString();
			if (!TextUtils.isEmpty(data))
            {
                data=Smileyhelper.getInstance().getEmojiToSend(data);
                    if(mcommBottomCallBack != null)
                    {
                        mcommBottomCallBack.sendBigTextMsg(data);
                    }
                    contentEdit.setText("");
            }
        }
		else if(vId==R.id.chat_layout_audio||vId==R.id.chat_img_audio)
		{
		    switchTextOrAudio();
		}
		else if(vId==R.id.chat_layout_type_selected)
		{
		    // The keyboard is hidden first, and the grid toggle runs 300 ms later on
		    // showAppHandler.
		    hideSoftInput(contentEdit);
		    showAppHandler.sendEmptyMessageDelayed(0, 300);
		}
	}
	
	
	
	
	
	/**
	 * Toggles the app grid. Opening it closes the smiley panel, and in audio mode it also brings
	 * back the text box and send button without raising the keyboard.
	 */
	@SuppressLint("HandlerLeak") private Handler showAppHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(appGrid.getVisibility() == View.VISIBLE)
            {
                appGrid.setVisibility(View.GONE);
            }
            else{
                appGrid.setVisibility(View.VISIBLE);
                mSmileyView.setShow(false);
                if(contentEdit.getVisibility() == View.GONE)
                {
                    contentEdit.setVisibility(View.VISIBLE);
                    sendbtn.setVisibility(View.VISIBLE);
                    talkBtn.setVisibility(View.GONE);
                    audioImg.setImageResource(R.drawable.chat_audio_btn);
                }
            }
        }

        
    };

    /**
     * Each call wires a new recorder to the button; the instance is not kept in a field.
     */
    public void initRecordOperationManager(Button talkBtn)
    {
        new RecordOperationManager(getActivity(),talkBtn);
    }
	
	/**
	 * Forwards each finished recording with its duration to the host callback.
	 */
	private class RecordOperationManager extends AudioRecordOperationManager
	{
		public RecordOperationManager(Context context, Button talkBtn)
		{
			super(context, talkBtn);
		}

		@Override
		protected void sendAudioMsg(String path, int duration)
		{
			if(mcommBottomCallBack != null)
			{
			    mcommBottomCallBack.sendAudioMsg(path, duration);
			}
		}
	}
	
	private void hideSoftInput(EditText editText)
	{
		// Failures, such as a detached fragment with no activity, are only logged.
		try
		{
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			Log.d("debug", "hideSoftInput:" + e.getMessage());
		}
	}
	
	private void showSoftInput(View view)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
		catch (Exception e)
		{
			Log.d("debug", "showSoftInput:" + e.getMessage());
		}
	}
	
	
    /**
     * 切换文字与语音操作
     */
	public void switchTextOrAudio()
	{
	    // Text mode switches to audio mode, hiding the text box, send button, keyboard, app grid
	    // and smiley panel. Audio mode switches back through showContentEdit.
	    if(contentEdit.getVisibility() == View.VISIBLE)
        {
            contentEdit.setVisibility(View.GONE);
            talkBtn.setVisibility(View.VISIBLE);
            sendbtn.setVisibility(View.GONE);
            hideSoftInput(contentEdit);
            audioImg.setImageResource(R.drawable.chat_bt_text_bg);
            if(appGrid.getVisibility() == View.VISIBLE)
            {
                appGrid.setVisibility(View.GONE);
            }
            mSmileyView.setShow(false);
        }
        else{
            showContentEdit();
        }
	}
	
	private void showContentEdit()
	{
		contentEdit.setVisibility(View.VISIBLE);
        sendbtn.setVisibility(View.VISIBLE);
        talkBtn.setVisibility(View.GONE);
        showSoftInput(contentEdit);
        audioImg.setImageResource(R.drawable.chat_audio_btn);
	}
	
	public void openImageCapture()
	{
	    File mImageFile;
        // Without an SD card a toast is shown and the camera is not started.
        if(!SdCardUtils.isSdCardExist())
        {
            ToastUtils.display(getActivity(),R.string.chat_no_sdcard_photo);
            return;
        }
        
        try
        {
            mImageFile = FileHelper.getDefaultImageFile("upload");
            // The camera writes to this file, so the capture result is read from mImageUri rather
            // than from the returned intent.
            mImageUri=Uri.fromFile(mImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent,REQUEST_IMAGE_CAPTURE);
            ChatGlobalVariable.getInstance().isOpenCamera=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	public void showSimplyPopWindow()
	{
	    // Opening the smiley panel closes the app grid; if the panel is already open, nothing
	    // changes.
	    if(!mSmileyView.isShowing()){
            appGrid.setVisibility(View.GONE);
            mSmileyView.setShow(true);
        }
	}
    /**
     * 表情选择Listener
     * 
     */
    private  SmileyView.onSelectCatListener    listener    = new SmileyView.onSelectCatListener()
                                                {

                                                    @Override
                                                    public void onSelectCat(Smiley smiley)
                                                    {
                                                        if ((smiley != null) && (mcommBottomCallBack != null))
                                                        {

                                                            // A picked smiley is sent at once as its own
                                                            // message, wrapped as "&<img>" + id + "<img>&", and
                                                            // is not put into the text box.
                                                            String data =   "&<img>" + smiley.id + "<img>&";
                                                            mcommBottomCallBack.sendEmojiTextMsg(data);
                                                        }

                                                    }
                                                };
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Uri mUri;
		// Any OK result closes the app grid and smiley panel first.
		if(resultCode==Activity.RESULT_OK)
		{
		    appGrid.setVisibility(View.GONE);//隐藏应用面板
            mSmileyView.setShow(false);
			switch (requestCode)
			{
			case REQUEST_IMAGE_CAPTURE:
			    // There is no null check on data, since the captured image is already at
			    // mImageUri.
			    goSendImageActivity(false);
			    break;
			case REQUEST_PHOTO_LIBRARY:
				if (data != null)
				{
					mUri = data.getData();
					mImageUri = mUri;
					goSendImageActivity(true);
				}
				break;
			case REQUEST_PHOTO_SCRAWL:
			case REQUEST_CAPTURE_SEND:
			case REQUEST_PHOTO_SEND:
				if (data != null)
				{
					mUri = data.getData();
					mImageUri = mUri;
					// The returned image is copied into a new upload file. If no file results, a
					// toast is shown and nothing is sent.
					File pic = getPic(mUri);
					
					if(pic == null)
					{
					    ToastUtils.display(getActivity(), R.string.chat_no_data_post);
					    return;
					}
					appGrid.setVisibility(View.GONE);//隐藏应用面板
			        mSmileyView.setShow(false);
			        if(mcommBottomCallBack != null)
			        {
			            mcommBottomCallBack.sendImageMsg(pic);
			        }
				}
				break;
			case REQUEST_FILE:
			
				if (data != null)
				{
					// File picker results hold a list of paths; each one is sent as a separate
					// message.
					doSendFiles(data);
				}
				break;
			case REQUEST_PHOTO_COLLECTIMAGE:
				if (data != null)
				{
					mUri = data.getData();
					mImageUri = mUri;
					goCollectImageActivity();
				}
				break;
			default:
				break;
			}
		}
		else
		{//文件选择界面以结果码1返回时也发送所选文件
		    if (requestCode == REQUEST_FILE && resultCode == Activity.RESULT_FIRST_USER)
            {
                if (data != null)
                {
                    doSendFiles(data);
                }
            }
			
		}
	}
	
	private void goSendImageActivity(boolean albumMode)
	{
	    // When mImageUri is null nothing is started. albumMode only picks the request code, and
	    // both codes return to the image-sending branch.
	    Bundle bundle = new Bundle();
        if (mImageUri != null)
        {
            bundle.putParcelable("uri", mImageUri);
            Intent intent = new Intent(getActivity(), SendImageActivity.class);
            intent.putExtras(bundle);
            if (albumMode)
            {
                startActivityForResult(intent, REQUEST_PHOTO_SEND);
            }
            else
            {
                startActivityForResult(intent, REQUEST_CAPTURE_SEND);
            }
        }
	}
	
	private void goCollectImageActivity()
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", mImageUri);
		bundle.putString("collect", "");
		Intent intent = new Intent(getActivity(), SendImageActivity.class);
		intent.putExtras(bundle);
		// Started without a result, so nothing from it comes back to onActivityResult.
		startActivity(intent);
	}
	
	private File getPic(Uri mImageUri)
	{
		File mFile = null;
		// The parameter shadows the field, so this also stores the URI in mImageUri.
		this.mImageUri = mImageUri;
		CommonUtils.recycleBitmap(resultbitmap);
		resultbitmap = BitmapToolkit.createThumbnailBitmap(getActivity(), mImageUri,false);
		File file;
		// Content URIs are resolved to a file path through the MediaStore data column, and an
		// unresolved path makes the method return null. Any other URI is taken as a file path.
		if (mImageUri.getScheme().equals("content"))
		{

			String path = getRealPathFromURI(mImageUri);
			if (path == null)
			{
				return null;
			}
			file = new File(path);
		}
		else
		{
			file = new File(mImageUri.getPath());
			try
			{
				// The file at the URI path is overwritten with the thumbnail bitmap; a write
				// failure is only printed.
				FileHelper.saveMyBitmap(file, resultbitmap);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		// 将file复制到COPY文件中
		try
		{
			// A fresh upload file is always returned even if the copy failed, so from here the
			// caller only sees null if getDefaultImageFile fails.
			mFile = FileHelper.getDefaultImageFile("upload");

			if (!mFile.exists())
			{
				mFile.createNewFile();
			}
			FileHelper.copyFile(file, mFile);
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}

		return mFile;
	}
	
	private String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		// Returns null when the query gives no cursor, no data column or no rows.
		Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst())
			{
				return null;
			}
			return cursor.getString(column_index);
		}
		finally
		{
			cursor.close();
		}
	}
	
	private void doSendFiles(Intent data)
	{
		ArrayList<String> checkPaths = new ArrayList<String>();
		// The empty list made above is replaced by the "paths" extra, which may be null.
		checkPaths=data.getStringArrayListExtra("paths");
		// checkPaths才是选中文件路径
		if (checkPaths != null && checkPaths.size() != 0)
		{
			// Paths are sent in list order; a null or empty list sends nothing.
			Iterator<String> iterator = checkPaths.iterator();
			while (iterator.hasNext())
			{
				String path = iterator.next();
				if(mcommBottomCallBack != null)
				{
				    mcommBottomCallBack.sendFileMsg(new File(path));
				}
			}
			
		}
	}
	/**
	 * 取消键盘与切换 toolbar 的操作
	 * 
	 */
    public void dismisswidge()
    {

        // Unlike hideAppGrid, this does no null checks, so it needs the views bound by initView.
        hideSoftInput(contentEdit);
        appGrid.setVisibility(View.GONE);
        mSmileyView.setShow(false);

    }
    
    /**
     * 隐藏应用面板
     */
    public void hideAppGrid(){
        // The null check lets this run before initView has bound the grid.
        if(appGrid != null){
            appGrid.setVisibility(View.GONE);
        }
    }
    
    public void hideSmileyViewAndAppGrid() {
        // Nothing is hidden unless both views are already bound.
        if(appGrid != null && mSmileyView != null){
            if(appGrid.getVisibility() == View.VISIBLE){
                appGrid.setVisibility(View.GONE);
            }
            if(mSmileyView.isShowing()){
                mSmileyView.setShow(false);
            }
        }
    }
}
