/*
 * Drives one picture slot. showImage picks either the static PhotoView or the GifImageView, then
 * loads through the shared ImageLoader with loadingListener. That listener turns loader callbacks
 * into DownloadProgress events, which progressListener posts on the default EventBus. While this
 * object is registered, onEventMainThread shows, advances or hides the progress overlay for events
 * whose url equals this slot's url. Registration starts in onLoadingStarted and ends on
 * completion, failure or cancellation. The view fields must be assigned before showImage is
 * called, because ivPicture is used without a null check.
 */
package com.nd.android.u.chat.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quasator.gif.GifImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;

public abstract class Picture {
    public String thumbnail;
    public String url;
    public RelativeLayout rlProgress;  
    public PhotoView ivPicture;
    public GifImageView gifPicture;    
    public Button leftBtn;    
    public CircleProgress cpProgress;    
    public Button rightBtn;    
    public int pos;    
    /**
     * Only consulted for percentages 1 to 99: when false, those keep the overlay hidden, while 0
     * still shows it.
     */
    public boolean isShow = true; 
    
    private ImageLoader mImageLoader = ImageLoader.getInstance();        
    /**
     * Disc-cache file of url, filled in by onLoadingComplete; it stays empty until a load
     * completes.
     */
    public String absPath = "";   
    public boolean isLocalUrl = false;

    /**
     * Progress event carried on EventBus: mPercentage -1 means failure, 100 means success, and
     * values in between come from showProgress.
     */
    public static class DownloadProgress {
        public DownloadProgress(int percentage, String url) {
            mPercentage = percentage;
            mUrl = url;
        }
        public int mPercentage;
        public String mUrl;
    }

    /**
     * EventBus delivers every posted event here. Only a DownloadProgress with a matching url is
     * handled, so several Picture objects can share the bus.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof DownloadProgress) {
            DownloadProgress p = (DownloadProgress) event;
            if (p.mUrl.equals(url)) {
                if (p.mPercentage == -1) {
                    rlProgress.setVisibility(View.GONE);
                } else if (p.mPercentage == 0) {
                    rlProgress.setVisibility(View.VISIBLE);
                    cpProgress.setMainProgress(p.mPercentage);               
                } else if (p.mPercentage >= 100) {
                    rlProgress.setVisibility(View.GONE);
                } else {
                	if (isShow)
                	{
                		rlProgress.setVisibility(View.VISIBLE);        
                	}
                	else
                	{
                		rlProgress.setVisibility(View.GONE);
                	}
                    cpProgress.setMainProgress(p.mPercentage);              
                }
            }
        }
    }

    /**
     * Called both from onLoadingStarted and by owners such as ShowImageActivity.onResume, so a
     * second registration of the same object is expected.
     */
    public void registerEvent() {
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // Ignore if we already registered.
        }
    }
    
    public void unRegisterEvent() {
        EventBus.getDefault().unregister(this);
    }
    
    public DisplayImageOptions displayImageOpt;
    public DownloadListener progressListener = new DownloadListener() {

        @Override
        public void success(String url) {
            EventBus.getDefault().post(new DownloadProgress(100, url));
        }

        @Override
        public void fail(String url) {
            EventBus.getDefault().post(new DownloadProgress(-1, url));
        }

        @Override
        public void showProgress(long max, long p, String url) {
            // A total of 0 would divide by zero, so an unknown size posts nothing. Example: max
            // 2000 and p 500 give 50000 / 2000 = 25 percent; multiplying first keeps integer
            // division from truncating the result to 0.
            if (0 != max) {
                long percent = (p * 100) / max;
                EventBus.getDefault().post(new DownloadProgress((int)percent, url));
            }
        }
    };

    public SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imgUri, View view) {
            // Registering before posting the 0 percent event lets this object receive that event
            // and show the overlay.
            registerEvent();
            progressListener.showProgress(100, 0, imgUri);
        }

        @Override
        public void onLoadingCancelled(String imgUri, View view) {
            progressListener.fail(imgUri);
            unRegisterEvent();
        }

        @Override
        public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
            progressListener.fail(imgUri);
            unRegisterEvent();
        }

        @Override
        public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
            progressListener.success(imgUri);
            unRegisterEvent();
            // The path is resolved from url and the current options. The gif check then reads the
            // cached bytes instead of relying on the address alone.
            absPath = mImageLoader.getDiscCacheFileAbsPath(displayImageOpt, url);
            if (isGif() && checkIsGif(absPath)) {
            	    ivPicture.setVisibility(View.GONE);
                    if (gifPicture != null)
                    {
                    	gifPicture.setVisibility(View.VISIBLE);
                    	try {
							gifPicture.setGifImage(absPath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
                    }
            } else {
            	    ivPicture.setVisibility(View.VISIBLE);
                    ivPicture.setImageBitmap(loadedImage);    
                    if (gifPicture != null)
                    {
                    	gifPicture.setVisibility(View.GONE);
                    }
            }
        }
    
    
        @Override
        public void onLoadingProgress(long totalSize, long downloadSize) {
            progressListener.showProgress(totalSize, downloadSize, url);
        }
    };

    public void showImage(String th,String pic, DisplayImageOptions displayImageOpt) {
    	thumbnail = th;
    	url = pic;
        this.displayImageOpt = displayImageOpt;
        
   	 	// Static branch: hide the gif view and let the loader fill ivPicture, passing it both the
   	 	// thumbnail and the full address.
   	 	if(!isGif()) {
   	 		if(isLocalUrl){
   	 			pic = "file://" + pic;
   	 			th = "file://" + th;
   	 			
   	 		}
	   	 	ivPicture.setVisibility(View.VISIBLE);
	   	 	if(gifPicture!=null){
	   	 		gifPicture.setVisibility(View.GONE);
	   	 	}
	        mImageLoader.displayImage(th,pic, ivPicture, displayImageOpt, loadingListener);
            
	     } else {
	    	 	ivPicture.setVisibility(View.GONE);
	    	 	if(gifPicture!=null){
	    	 		gifPicture.setVisibility(View.VISIBLE);
	    	 	}
	    	 	Bitmap bmp = null;
	    		if(isLocalUrl){
	    			try {
						if(checkIsGif(pic)){
							if(gifPicture!=null){
								gifPicture.setGifImage(pic);
							}
						}else{
			    	 			pic = "file://" + pic;
			    	 			th = "file://" + th;
								
								mImageLoader.displayImage(th,pic, ivPicture, displayImageOpt, loadingListener);
								
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	    			      		
	    		} else {	    	 	 
		    		// Remote gif: any thumbnail already in the memory cache is shown in the gif
		    		// view as a placeholder, then the full file is loaded. onLoadingComplete
		    		// switches to the animated gif once the cached bytes prove to be gif.
		    		bmp =  mImageLoader.findCachedBitmapForImageUri(th);         
		    		if(bmp!=null&&gifPicture!=null){
		    			gifPicture.setImageBitmap(bmp);
		    		}
		    		ImageLoader.getInstance().loadImage(gifPicture, pic, displayImageOpt, loadingListener);    
	    	 	}	    	 
	     }
    }

    /**
     * 判断处理图片是否是gif格式   
     * 读取文件前6个字符，若以gif开头(不区分大小写)判断为gif图，否则为普通图片
     *
     * @param filePath
     *          sdcard路径
     * @return true:gif图,false:普通图片
     *
     */
    private boolean checkIsGif(String filePath){
           boolean flag = false;
           File f = new File(filePath);
           if(f == null || !f.exists()){
                  return false;
           }
           InputStream is = null;
           try {
                  is = new FileInputStream(f);
                  String str = "";
                  // Reads 6 single bytes. At end of file, read returns -1, which casts to the char
                  // 0xFFFF, so a file shorter than three bytes never matches. Example: the header
                  // GIF89a lowercases to gif89a and matches.
                  for(int i = 0; i < 6; i++){
                         str += (char)is.read();
                  }
                  flag = str.toLowerCase().startsWith("gif");
           } catch (IOException e) {
                  e.printStackTrace();
           }finally{
                  if(is != null){
                         try {
                                is.close();
                         } catch (IOException e) {
                                e.printStackTrace();
                         }
                  }
           }
           return flag;
    }

    /**
     * Treats a visible overlay as an active download. That holds from the 0 percent event until a
     * 100 or -1 event, unless isShow has hidden it.
     */
    public boolean isDownloading() {
        return rlProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Decides which branch showImage and onLoadingComplete take. Implementations may read url,
     * which showImage sets before calling this.
     */
    public abstract boolean isGif();
}
