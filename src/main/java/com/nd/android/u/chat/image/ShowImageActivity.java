/*
 * Full-screen viewer for a single image whose address comes from the launching intent's url extra.
 * onCreate reads the extras to choose display options, an optional thumbnail, and whether saving
 * is offered, then inflates the layout. onStart shows the image each time the activity becomes
 * visible. A PictureHolder is used only for its views and its progressListener, and it is
 * registered on EventBus between onResume and onPause. The save button hands url and the chosen
 * options to SaveTweetImageTask, but only when no download is showing as in progress and external
 * storage is mounted.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nd.android.u.allcommon.R;
import com.nd.android.u.chat.ui.BaseReceiveActivity;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.SaveTweetImageTask;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import uk.co.senab.photoview.PhotoView;

public class ShowImageActivity extends BaseReceiveActivity{
	private PictureHolder mHolder;
	protected String url;
    /**
     * Default width, kept when no window manager or display is available; otherwise onCreate
     * replaces it.
     */
    private int screenWidth = 800;
    private Bitmap mbmThump;
    
	
	public DisplayImageOptions mUserShowHeadOptions = null;
	
	private final String HEAD_DISC_CACHE_DIR = "head";
	/**
	 * 64 * 1024 * 1024 = 67,108,864 bytes, the size limit of the default disc cache in the head
	 * cache directory.
	 */
	private final int DISC_CACHE_SIZE_64MB = 1024 * 1024 * 64;
	
	private boolean mbUseThumbFirst = false;
	/**
	 * Null unless the MINE extra is present. Any value of that extra, true or false, hides the
	 * save button in initComponent.
	 */
	private Boolean isNeedToSave = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("url")){
			url = bundle.getString("url");
		}
		
		if(bundle.containsKey("MINE")){
			isNeedToSave = bundle.getBoolean("MINE");			
		}

		
		// optionType 0 or 1 selects the face options and 2 the show options. Any other value, a
		// missing key, or a null shared option leaves the default that is built below.
		if(bundle.containsKey("optionType"))
		{
			int iType = bundle.getInt("optionType");
			
			switch (iType) 
			{
			case 0:
			case 1:
			{
				mUserShowHeadOptions = HeadImageLoader.mFaceDisplayOptions;
				break;
			}
			
			case 2:
			{
				mUserShowHeadOptions = HeadImageLoader.mShowDisplayOptions;
				break;
			}
			}
		}
		
		if (mUserShowHeadOptions == null) 
		{
			 mUserShowHeadOptions = new DisplayImageOptions.Builder()
			 .showStubImage(R.drawable.start)
			 .showImageForEmptyUri(R.drawable.start)
			 .showImageOnFail(R.drawable.start)
			 .cacheOnDisc()
			 .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getIndividualCacheDirectory(this, HEAD_DISC_CACHE_DIR),	DISC_CACHE_SIZE_64MB))
			 .build();        // default
		}
		
		 // The thumb bitmap is read only when bUseThumbFirst is true; initComponentValue then
		 // shows it instead of loading url.
		 mbUseThumbFirst = bundle.getBoolean("bUseThumbFirst", false);
		 if(mbUseThumbFirst)
		 {
			 mbmThump = bundle.getParcelable("thumb");
		 }
		 
		 
		 
		 WindowManager manage = getWindowManager();
	     if (manage != null) 
	     {
	         Display display = manage.getDefaultDisplay();
	         if (display != null) 
	         { 
	             screenWidth = display.getWidth();
	         }
	     }
		
		initComponent();
	}
	
	/**
	 * Runs on every return to the foreground, after onCreate has built the views, so the image is
	 * shown again each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	protected void initComponent()
	{
		mHolder = new PictureHolder();
		setContentView(R.layout.fragment_picture_flow_item);
		
		mHolder.rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        mHolder.cpProgress = (CircleProgress) findViewById(R.id.cpProgress);
        mHolder.ivPicture = (PhotoView) findViewById(R.id.ivPicture);
        mHolder.leftBtn = (Button) findViewById(R.id.leftBtn);    
        mHolder.leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bottom_left_save,0,0,0);
        mHolder.rightBtn = (Button) findViewById(R.id.rightBtn);
        // Only the left button is used, as the save button; the right one stays hidden.
        mHolder.rightBtn.setVisibility(View.GONE);

        mHolder.leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doSave();
			}});
        
        if (isNeedToSave !=null )
        {
        	mHolder.leftBtn.setVisibility(View.GONE);
        }
	}
	
	protected void initComponentValue()
	{
		// With a thumbnail, nothing is loaded from url at all; the loader path runs only when no
		// thumb was supplied.
		if(mbUseThumbFirst && mbmThump != null)
		{
			mHolder.ivPicture.setImageBitmap(mbmThump);
		}
		else
		{
			// Callbacks are forwarded to the holder's progressListener, which turns them into
			// DownloadProgress events. Progress events carry url rather than the loader's URI.
			ImageLoader.getInstance().displayImage(url, mHolder.ivPicture, mUserShowHeadOptions, 
					new SimpleImageLoadingListener() { 
				
			 @Override
			 		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			 		{	
				  		mHolder.progressListener.success(imageUri);
			 		}
			 
				 @Override
				 public void onLoadingProgress(long totalSize, long downloadSize) {
					 mHolder.progressListener.showProgress(totalSize, downloadSize, url);
				 }
				 
				 @Override
				 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					 mHolder.progressListener.fail(imageUri);
				 }
				});
			
			
		}

	}
	
    private void doSave()
    {
        // Saving is refused with a toast while the holder's progress overlay is visible.
        if (mHolder.isDownloading()) 
        {
        	ToastUtils.display(R.string.save_error_downloading);
        	
            return;
        }
        
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	ToastUtils.display(this,R.string.no_sdcard_for_download);
        	
            return;
        }

        // Saves by url with the same display options that were used to show the image.
        SaveTweetImageTask saveTask = new SaveTweetImageTask(url, null, this, mUserShowHeadOptions);
        saveTask.execute();
    }
    
    
    /**
     * Registering before super and unregistering in onPause keeps the holder on EventBus only
     * while the activity is in the foreground. registerEvent tolerates a repeated call.
     */
    @Override
	public void onResume() {
	    mHolder.registerEvent();
	    super.onResume();
	}

    @Override
	protected void onPause() {
	    mHolder.unRegisterEvent();
	    super.onPause();
	}
}
