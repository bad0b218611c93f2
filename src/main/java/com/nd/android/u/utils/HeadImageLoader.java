/*
 * Shows user avatars, photo-wall ("show") images, app icons and other pictures in ImageViews
 * through the shared ImageLoader, and keeps the local uu_header table of per-user image update
 * times in step with the server. init must run first: it stores the application context and builds
 * the DisplayImageOptions sets that the display and cache-removal methods read, and most of those
 * sets share one "head" disc cache directory. Display methods that take a uid or a system avatar
 * number first check for a number from 1 to 25 and show the bundled "faceN" drawable instead of
 * loading a URL. Otherwise they build the URL with getFaceUrl or getShowUrl, which defer to
 * injected IGetHeadUrl implementations when these are set. The sync methods fetch update times
 * from the server, rewrite uu_header rows through updateHeaderDb and drop the matching cached
 * images so the next display reloads them, and the upload methods do the same cache drop after a
 * 200 or 201 reply.
 */
package com.nd.android.u.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.commonInterface.CIConst;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.Configuration;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.appAdapter.IGetHeadUrl;
import com.nd.rj.common.util.http.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.common.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper; all state lives in static fields written by init and the two URL-provider
 * setters, so every caller in the process shares the same options, context and providers.
 */
public class HeadImageLoader {
	
	/** LOG TAG */
    public static final String TAG = HeadImageLoader.class.getSimpleName();
    
    /**
     * Image type codes accepted by getHeadImageUriByType; 1 to 4 select avatar sizes and 5 to 6
     * select show sizes, and any other value yields an empty URI.
     */
    public static final byte IMAGE_TYPE_HEAD_40 = 1;
    public static final byte IMAGE_TYPE_HEAD_100 = 2;
    public static final byte IMAGE_TYPE_HEAD_152 = 3;
    public static final byte IMAGE_TYPE_HEAD_640 = 4;
    /**
     * The two show types are also the only ones that make displayImage(long, int, byte, ImageView)
     * use mShowDisplayOptions instead of mFaceDisplayOptions.
     */
    public static final byte IMAGE_TYPE_SHOW_F1 = 5;
    public static final byte IMAGE_TYPE_SHOW_F300 = 6;
    
	//头像图片规格
    public static final String FACE_SIZE_100 = "f100";
    /**
     * Size strings sent as the size query parameter; removeFaceCache(long) clears the disc cache
     * for each of these four face sizes.
     */
    public static final String FACE_SIZE_152 = "f152";
    public static final String FACE_SIZE_640 = "f640";
    public static final String FACE_SIZE_40 = "f40";
    
    /**
     * Show sizes; getShowUrl falls back to SHOW_SIZE_F1 when given an empty size, and
     * removeShowCache clears both of these.
     */
    public static final String SHOW_SIZE_F300 = "f300";
    public static final String SHOW_SIZE_F1 = "f1";

    /** 头像缓存目录 */
    private static final String FACE_DISC_CACHE_DIR ="head";
    
    /** 展示缓存目录 */
    private static final String SHOW_DISC_CACHE_DIR = "show";

    /** 获取头像地址 */
    private static final String FACE_URL = "face";
    
    /** 获取头像上传地址 */
    private static final String FACE_UPLOAD_URL = "face/upload";
    
    /** 获取展示墙上传地址 */
    private static final String SHOW_UPLOAD_URL = "photowall/upload";

    /** 获取头像更新时间地址 */
    private static final String FACE_VALIDATE_URL = "face/url";
    
    /** 展示最新更新*/
    private static final String SHOW_UPDATE_TIME = "show/update";
    
    /** 展示FaceURL*/
    private static final String SHOW_URL = "show";
    
    /** 照片墙地址 */
    public static final String PHOTOWALL_URL = "photowall";

    /** FIELD UID*/
    private static final String FIELD_UID = "uid";
    /** FIELD URL*/
    private static final String FIELD_URL = "url";
    /** FIELD UPDATETIME*/
    private static final String FIELD_UPDATETIME = "updatetime";
    /** FIELD showupdatetime*/
    private static final String FIELD_SHOWUPDATETIME = "showupdatetime";
    
    
    /** 应用上下文 */
    private static Context mContext = null;

    /** 享元模式  头像显示*/
    public static DisplayImageOptions mFaceDisplayOptions = null;
    
    /** 享元模式  头像圆角显示*/
    private static DisplayImageOptions mRoundedFaceDisplayOptions = null;
    
    /** 享元模式  展示墙显示*/
    public static DisplayImageOptions mShowDisplayOptions = null;
    
    /** 享元模式  App缓存*/
    private static DisplayImageOptions mAppOptions = null;

    /** 加载动画 */
    public static ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    
    /** 获取头像地址接口 */
    private static IGetHeadUrl mIGetHeadUrlImp;
    /**
     * When set, getFaceUrl returns whatever this provider builds instead of the default
     * "face?uid=...&size=..." URL, and removeFaceCache(long) then computes its cache keys through
     * the same provider.
     */
    public static void setmIGetHeadUrlImp(IGetHeadUrl mIGetHeadUrlImp) {
		HeadImageLoader.mIGetHeadUrlImp = mIGetHeadUrlImp;
	}

	/** 获取展示图地址接口 */
	private static IGetHeadUrl mIGetShowUrlImp;
    /**
     * Same role for show images: getShowUrl, and thus removeShowCache, use this provider when it
     * is non-null; it is typed as IGetHeadUrl and called through getFaceUrl.
     */
    public static void setmIGetShowUrlImp(IGetHeadUrl mIGetShowUrlImp) {
		HeadImageLoader.mIGetShowUrlImp = mIGetShowUrlImp;
	}

	/** 圆形头像  */
	public static DisplayImageOptions mFaceCircleDisplayOptions = null;
	
	/** 圆形Psp  */
	public static DisplayImageOptions mPspCircleDisplayOptions = null;
	
	/** 矩形psp  */
	public static DisplayImageOptions mPspDisplayOptions = null;
	/**
     * 默认构造函数
     */
    protected HeadImageLoader() {
    }

    /**
    * 该函数只用于在程序启动时初期化。
    *@param context 当前上下文
    */
    public static synchronized void init(Context context) {
        // Re-initialization is skipped only when the context and both face and show options exist;
        // in that case the method only logs a warning and keeps the existing options.
        if (mContext != null
                && mFaceDisplayOptions != null
                && mShowDisplayOptions != null) {
            Log.w(TAG, "Try to initialize HeadImageLoader which had already been initialized before.");
        } else
        {
        	
        	// The application context is kept rather than the caller's context, because this
        	// static field outlives any Activity passed in.
        	mContext = context.getApplicationContext();
        	
        	//获取头像图片加载器的缓存目录
            DiscCacheAware headdiscCache =  new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(mContext,FACE_DISC_CACHE_DIR));
        	// Face, rounded, app, circle and psp option sets all point at headdiscCache, so one
        	// "head" directory on disc holds all of their files; clearing a URL from any of them
        	// clears it for all.
        	mFaceDisplayOptions = new DisplayImageOptions.Builder()
			.showStubImage(Configuration.DEFAULTFACEIMAGE)
			.showImageForEmptyUri(Configuration.DEFAULTFACEIMAGE)
			.showImageOnFail(Configuration.DEFAULTFACEIMAGE)
			.cacheInMemory()
			.cacheOnDisc().discCache(headdiscCache)
			.build();    
        	
         	// The RoundedBitmapDisplayer built here is fetched and modified by displayImage(long,
         	// byte, ImageView, int), so its radius of 20 only holds until that method first runs.
         	mRoundedFaceDisplayOptions = new  DisplayImageOptions.Builder()
			.showStubImage(R.drawable.face_default)
			.showImageForEmptyUri(R.drawable.face_default)
			.showImageOnFail(R.drawable.face_default)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new RoundedBitmapDisplayer(20))
			.discCache(headdiscCache)
			.build();
        	
        	//获取展示墙图片加载器的缓存目录
        	mShowDisplayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.show_default)
			.showImageForEmptyUri(R.drawable.show_default)
			.showImageOnFail(R.drawable.show_default)
			.cacheOnDisc()
			.discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(mContext,SHOW_DISC_CACHE_DIR)))
			.build();
        	// Used by displayAppImage and by removeFaceCache(String); it caches in memory and on
        	// disc like the face options but shows a different placeholder.
        	mAppOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.app_91pp)
			.showImageForEmptyUri(R.drawable.app_91pp)
			.showImageOnFail(R.drawable.app_91pp)
			.cacheInMemory()
			.cacheOnDisc()
			.discCache(headdiscCache)
			.build();
        	
        	
        	// Circle face options are the default used by displayCircleImage when the caller
        	// passes null.
        	mFaceCircleDisplayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.face_default_circle)
			.showImageForEmptyUri(R.drawable.face_default_circle)
			.showImageOnFail(R.drawable.face_default_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new CircleBitmapDisplayer())
			.discCache(headdiscCache)
			.build();
        	
        	// Psp options differ only in displayer: the circle set crops round, the plain set
        	// below shows the bitmap as is; displayPspImage picks one and removePspCache clears
        	// through both.
        	mPspCircleDisplayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.psp_default_circle)
			.showImageForEmptyUri(R.drawable.psp_default_circle)
			.showImageOnFail(R.drawable.psp_default_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new CircleBitmapDisplayer())
			.discCache(headdiscCache)
			.build();
        	
        	// Rectangular psp options, used by displayPspImage when circle is false.
        	mPspDisplayOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.psp_default_circle)
			.showImageForEmptyUri(R.drawable.psp_default_circle)
			.showImageOnFail(R.drawable.psp_default_circle)
			.cacheInMemory()
			.cacheInMemory()
			.cacheOnDisc()
			.discCache(headdiscCache)
			.build();
        }
    }
   
	  /**
     * 显示头像图片到控件上。
     *
     * @param uid  用户uid
     * @param sysHeadId  本地化头像id
     * @param imageType  头像类型
     * @param imageView  图片控件
     */
    public static void displayImage(long uid, int sysHeadId, byte imageType, ImageView imageView) {
    	/*** 如果heximg编号有效，则取相应id的本地头像显示 */
		if (sysHeadId >= 1 && sysHeadId <= 25)
		{
			// 根据 heximg 编号，从 R 中取得相应的头像
			int resId = HeadImageLoader.getResourceId(mContext,"face"
					+ sysHeadId);
			// Cancelling first stops an earlier pending network load for this view from finishing
			// later and replacing the local drawable set on the next line.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			// getResourceId returns 0 when no "faceN" drawable exists, and this view is given that
			// id unchanged.
			imageView.setImageResource(resId);
			
			return;
		}
        // Only reached when sysHeadId is outside 1..25, for example 0 or the -1 passed by
        // displayRankImage; an unknown imageType gives an empty URI, which the options show as
        // their empty-URI placeholder.
        String imageUri = getHeadImageUriByType(uid, imageType);
        try 
        {
        	// Show images use the "show" disc cache without memory caching; every other type goes
        	// through the face options and the shared "head" cache.
        	if(imageType == IMAGE_TYPE_SHOW_F1 || imageType == IMAGE_TYPE_SHOW_F300) {
        		ImageLoader.getInstance().displayImage(imageUri, imageView, mShowDisplayOptions,mAnimateFirstListener);
        	} else {
        		ImageLoader.getInstance().displayImage(imageUri, imageView, mFaceDisplayOptions,mAnimateFirstListener);
        	}
        	
        } catch (OutOfMemoryError e) {
			// An OutOfMemoryError raised while starting the load is printed and swallowed, leaving
			// the view as it was.
			e.printStackTrace();
		}
      
    }
    
    /**
     * Rounded-avatar variant: looks up the user's system avatar number itself, then either shows
     * the bundled drawable or loads the URL with the requested corner radius.
     */
    public static void displayImage(long uid, byte imageType, ImageView imageView, int roundPixels)
    {
    	// The contact module fills msg.iPara with the system avatar number for the uid in
    	// msg.lPara; the value read on the next line after the call is taken as the result.
    	BaseCommonStruct msg = new BaseCommonStruct();
    	msg.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_SYSAVATAR_ID_10002,msg);
		int sysAvatarId = msg.iPara;
		
    	
    	/*** 如果heximg编号有效，则取相应id的本地头像显示 */
		if (sysAvatarId >= 1 && sysAvatarId <= 25)
		{
			// 根据 heximg 编号，从 R 中取得相应的头像
			int resId = HeadImageLoader.getResourceId(mContext,"face"
					+ sysAvatarId);
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(resId);
			
			return;
		}
		
    	 // Reached only for numbers outside 1..25, the same rule as the sysHeadId overload.
    	 String imageUri = getHeadImageUriByType(uid, imageType);
    	 int roundPixelstmp = 0;
    	 // Negative radii are clamped to 0, for example -5 becomes 0 and 12 stays 12.
    	 if(roundPixels < 0)
    	 {
    		 roundPixelstmp = 0;
    	 }
    	 else 
    	 {
    		 roundPixelstmp = roundPixels;
    	 }
    	 
    	 // The displayer is the single instance stored in mRoundedFaceDisplayOptions, so the
    	 // radius set here also applies to later loads through those options, including
    	 // displayImage(String, ImageView).
    	 RoundedBitmapDisplayer roundedDisplayer = (RoundedBitmapDisplayer) mRoundedFaceDisplayOptions.getDisplayer();

    	 roundedDisplayer.setRoundPixels(roundPixelstmp);
    	 try 
         {
    		 ImageLoader.getInstance().displayImage(imageUri, imageView, mRoundedFaceDisplayOptions,mAnimateFirstListener);
         } catch (OutOfMemoryError e) {
 			e.printStackTrace();
 		}
    }
    
    
    public static void displayCircleImage(long uid, byte imageType, ImageView imageView, DisplayImageOptions option){
    	BaseCommonStruct msg = new BaseCommonStruct();
    	msg.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_SYSAVATAR_ID_10002,msg);
		int sysAvatarId = msg.iPara;
		
		String imageUri = "";
    	/*** 如果heximg编号有效，则取相应id的本地头像显示 */
		if (sysAvatarId >= 1 && sysAvatarId <= 25)
		{
			// 根据 heximg 编号，从 R 中取得相应的头像
			int resId = HeadImageLoader.getResourceId(mContext,
					"face" + sysAvatarId);
			
			imageUri = "drawable://"+resId;
		}else {
			imageUri = getHeadImageUriByType(uid, imageType);
		}
		
		try
    	{
			// A null option falls back to the circle face options; the guard sits inside the try
			// only for layout, it does not throw.
			if(option == null)
    		option = mFaceCircleDisplayOptions;
    		ImageLoader.getInstance().displayImage(imageUri, imageView, option,mAnimateFirstListener);
    	} catch (OutOfMemoryError e) {
 			e.printStackTrace();
 		}
    }

    public static void displayPspImage(String  uri, ImageView imageView, boolean circle){
    	try
    	{
    		DisplayImageOptions option = null;
    		// circle true picks mPspCircleDisplayOptions, false picks mPspDisplayOptions; both
    		// cache under the "head" directory.
    		option = circle ? mPspCircleDisplayOptions : mPspDisplayOptions;
    		
    		ImageLoader.getInstance().displayImage(uri, imageView, option,mAnimateFirstListener);
    	} catch (OutOfMemoryError e) {
 			e.printStackTrace();
 		}
    }
    /**
     * 根据图片类型获取图片地址。
     *
     * @param uid  用户uid
     * @param imageType  头像类型
     * @return String 图像URI
     */
    private static String getHeadImageUriByType(long uid, byte imageType) {
        // Starts empty so an unknown type returns "" rather than null after the warning.
        String imageUri = "";
        // For example IMAGE_TYPE_HEAD_152 (3) maps to getFaceUrl(uid, "f152") and
        // IMAGE_TYPE_SHOW_F300 (6) maps to getShowUrl(uid, "f300").
        switch(imageType){
        case IMAGE_TYPE_HEAD_40:
        	imageUri = getFaceUrl(uid, FACE_SIZE_40);
        	break;
        case IMAGE_TYPE_HEAD_100:
        	imageUri = getFaceUrl(uid, FACE_SIZE_100);
        	break;
        case IMAGE_TYPE_HEAD_152:
        	imageUri = getFaceUrl(uid, FACE_SIZE_152);
        	break;
        case IMAGE_TYPE_HEAD_640:
        	imageUri = getFaceUrl(uid, FACE_SIZE_640);
        	break;
            
        case IMAGE_TYPE_SHOW_F1:
        	imageUri = getShowUrl(uid, SHOW_SIZE_F1);
        	break;
        case IMAGE_TYPE_SHOW_F300:
        	imageUri = getShowUrl(uid, SHOW_SIZE_F300);
        	break;
        
        default:
        	Log.w(TAG, "Invalid imageType:" + imageType);
        }
        return imageUri;
    }
    
    /**
     * 显示头像图片到控件上。
     * @param imageUrl  图片uri
     * @param imageView  图片控件
     */
    public static void displayImage(String imageUrl, ImageView imageView) {
    	// Takes a ready URL and always uses the rounded face options, so its corner radius is
    	// whatever displayImage(long, byte, ImageView, int) last set.
    	try 
        {
    		ImageLoader.getInstance().displayImage(imageUrl, imageView, mRoundedFaceDisplayOptions,mAnimateFirstListener);
        } catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
    }

    /**
     * 指定uid，显示uid对应用户头像图片到控件上。
     *
     * @param uid  用户uid
     * @param sysHeadId  本地化头像id
     * @param imageView  图片控件
     */
    public static void displayImage(long uid, int sysHeadId, ImageView imageView) {
    	
    	// Shorthand that always requests the 100-pixel size code through the face options.
    	displayImage(uid,sysHeadId,IMAGE_TYPE_HEAD_100,imageView);
    }
    
    
    /**
     * 指定uid，显示uid对应用户头像图片到控件上。
     *
     * @param uid  用户uid
     * @param imageView  图片控件
     * @param imageType  头像类型
     */
    public static void displayImage(long uid, ImageView imageView,byte imageType) {
    	// Resolves the system avatar number from the contact module first, so callers do not need
    	// to know it; the result goes to the sysHeadId overload, whose 1..25 rule decides local
    	// versus network.
    	BaseCommonStruct msg = new BaseCommonStruct();
    	msg.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_SYSAVATAR_ID_10002,msg);
		int sysAvatarId = msg.iPara;
    	
    	// Argument order differs from this overload: sysAvatarId goes second and imageType third.
    	displayImage(uid,sysAvatarId,imageType,imageView);
    }
    
    /**
     * 显示头像图片到控件上。
     *
     * @param url  图片地址
     * @param sysHeadId  本地化头像id
     * @param isShow  是否为展示墙图片
     * @param imageView  图片控件
     */
    public static void displayImage(String url, int sysHeadId, boolean isShow, ImageView imageView) {
    	/*** 如果heximg编号有效，则取相应id的本地头像显示 */
		if (sysHeadId >= 1 && sysHeadId <= 25)
		{
			// 根据 heximg 编号，从 R 中取得相应的头像
			int resId = HeadImageLoader.getResourceId(mContext,"face"
					+ sysHeadId);
			// Cancelling a pending load first keeps a network result from overwriting the local
			// drawable later.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(resId);
			
			return;
		}else {
		
		
	        try 
	        {
	        	// isShow decides the cache: true uses the "show" disc cache without memory
	        	// caching, false the face options and "head" cache.
	        	if (isShow) {
	        		ImageLoader.getInstance().displayImage(url, imageView, mShowDisplayOptions,mAnimateFirstListener);
	        		
	        	} else {
	        		ImageLoader.getInstance().displayImage(url, imageView, mFaceDisplayOptions,mAnimateFirstListener);    		
	        	}
	        } catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * App头像显示。 
     * @param  url        url
     * @param  imageView 图像控件
     * @return void 
     */
    public static void displayAppImage(String url, ImageView imageView)
    {
        // App icons go through mAppOptions, which shares the "head" disc cache;
        // removeFaceCache(String) is the matching way to clear one of these URLs.
        try 
        {
        	ImageLoader.getInstance().displayImage(url, imageView, mAppOptions,mAnimateFirstListener);     	
        } catch (OutOfMemoryError e) {
			e.printStackTrace();
		}    	
    }
    
  

    /**
     * 获取资源文件的id
     * @return int 资源文件id
     */
    private static int getResourceId(Context context, String strDrawable) {
        // The -1 is always replaced: getIdentifier returns 0, not -1, when the name is not found.
        int id = -1;
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Looks the name up as a drawable in the application's own package, for example "face7"
        // becomes the id of the drawable named face7.
        id = context.getResources().getIdentifier(strDrawable, "drawable",
                appInfo.packageName);
        return id;
    }
    
    /**
     * 增量更新头像数据库
     * @param mDb 数据库对象
     * @param sid session id
     * @return void
     */
	public static void increUpdateFace(SQLiteDatabase mDb, String sid) {
        // Builders are reused across pages and cleared at the start of each loop pass so each
        // request sends a fresh URL and parses only its own response.
        StringBuilder responseSb = new StringBuilder();
        StringBuffer urlStrBuf = new StringBuffer();
        long lastUpdateTm = 0;
        int total = 0;
        int hasGet = 0;
        int lastGet;
        
        // The newest stored face time becomes the updatetime parameter, so the server is asked
        // only for changes after it; lastUpdateTm stays 0 when the cursor gives no row.
        String sqllastupdatetm = "select max(uu_header.updatetime) from uu_header";
        Cursor cursor = mDb.rawQuery(sqllastupdatetm, null);
        if(cursor != null)
		try {
			// The cursor is closed in finally so it is released even if reading fails; it is
			// reassigned later for per-uid queries.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					lastUpdateTm = cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
 
        // Pages of 200 are requested until hasGet reaches the server's total. For example, total
        // 450 takes three requests at pos 0, 200 and 400. A page that brings nothing, with "data"
        // missing or empty, ends the paging.
        do
        {
            // lastGet records progress before the request; if the page adds nothing, hasGet equals
            // lastGet and the loop condition ends the paging.
            lastGet = hasGet;
            // 每页请求重新拼接地址和响应
            urlStrBuf.setLength(0);
            responseSb.setLength(0);
            urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
                    SHOW_UPDATE_TIME).append("?updatetime=").append(lastUpdateTm);
            // pos is the count already received, so each request continues where the previous page
            // ended.
            urlStrBuf.append("&pos=" + hasGet);
            urlStrBuf.append("&size=" + 200);
            
        	HttpRequest.getInstance(mContext).setSid(sid);
        	HttpRequest.getInstance(mContext).doGet(
	            urlStrBuf.toString(), responseSb);
        	
        	try {
	            JSONObject json = new JSONObject(responseSb.toString());
	            // total is re-read on every page, so the loop bound follows the latest server
	            // value.
	            total = JSONObjecthelper.getInt(json, "total");
	            JSONArray jsonArray = JSONObjecthelper.getJSONArray(json,"data");
	            if(jsonArray != null)
	            {
	            	int length = jsonArray.length();
	            	// hasGet grows by the page length before rows are written, so a JSON error
	            	// partway through still counts the whole page.
	            	hasGet = hasGet+length;
	            	for (int i = 0; i < length; i++) {
		                JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonArray, i);
		                long mUid = JSONObjecthelper.getLong(jsonTemp, "uid");
		                // Returning here stops all paging if the database was closed by another
		                // user of it while the page was being processed.
		                if (!mDb.isOpen()) {
		                    return;
		                }
		                // The existing row is looked up so createFaceHeaderImage can keep its url
		                // and show time while only the face time changes.
		                cursor = mDb.query("'uu_header'", null, "uid= '" + mUid + "'", null, null,null, null);
		                try {
							// The row is rewritten with the server's updatetime, then the cached
							// face images are removed so the next display fetches the new picture.
							HeaderImage headerImage = createFaceHeaderImage(cursor,mUid,JSONObjecthelper.getLong(jsonTemp, "updatetime"));
							updateHeaderDb(mDb, headerImage);
							removeFaceCache(mUid);
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
		            }
	            }
        	}catch (JSONException e) {
				// A response that is not valid JSON leaves hasGet unchanged, which ends the loop
				// on the next condition check.
				e.printStackTrace();
			}
        } while(hasGet<total && hasGet>lastGet);	        
	}
	
	/**
     * 增量更新头像数据库（uid）
     * @param mDb 数据库对象
     * @param sid session id
     * @param uid 用户uid
     * @return void
     */
	public static void increUpdateFace(SQLiteDatabase mDb, String sid, long uid) {
        StringBuilder responseSb = new StringBuilder();
        StringBuffer urlStrBuf = new StringBuffer();
        long lastUpdateTm = 0;
        int total = 0;
        int hasGet = 0;
        int lastGet;
        
        // Same paging as increUpdateFace, but the starting time is the newest face time among
        // uu_header rows whose uid matches a uu_user.fid with uu_user.uid equal to the given uid;
        // the request itself carries no uid.
        String sqllastupdatetm = String.format("select max(uu_header.updatetime) from uu_header left join uu_user on uu_header.uid = uu_user.fid where uu_user.uid='%s'",uid);
        Cursor cursor = mDb.rawQuery(sqllastupdatetm, null);
        if(cursor != null)
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					lastUpdateTm = cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
 
        // Loops until hasGet reaches total or a page adds nothing; unlike increUpdateFace this
        // variant does not check whether the database is still open before each row.
        do
        {
            lastGet = hasGet;
            // 每页请求重新拼接地址和响应
            urlStrBuf.setLength(0);
            responseSb.setLength(0);
            urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
                    SHOW_UPDATE_TIME).append("?updatetime=").append(lastUpdateTm);
            urlStrBuf.append("&pos=" + hasGet);
            urlStrBuf.append("&size=" + 200);
            
        	HttpRequest.getInstance(mContext).setSid(sid);
        	HttpRequest.getInstance(mContext).doGet(
	            urlStrBuf.toString(), responseSb);
        	
        	try {
	            JSONObject json = new JSONObject(responseSb.toString());
	            total = JSONObjecthelper.getInt(json, "total");
	            JSONArray jsonArray = JSONObjecthelper.getJSONArray(json,"data");
	            if(jsonArray != null)
	            {
	            	int length = jsonArray.length();
	            	hasGet = hasGet+length;
	            	for (int i = 0; i < length; i++) {
		                JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonArray, i);
		                long mUid = JSONObjecthelper.getLong(jsonTemp, "uid");
		                
		                // Each listed uid's row is read, rebuilt with the new face time, replaced
		                // and its cached face images cleared.
		                cursor = mDb.query("'uu_header'", null, "uid= '" + mUid + "'", null, null,null, null);
		                try {
							HeaderImage headerImage = createFaceHeaderImage(cursor,mUid,JSONObjecthelper.getLong(jsonTemp, "updatetime"));
							updateHeaderDb(mDb, headerImage);
							removeFaceCache(mUid);
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
		            }
	            }
        	}catch (JSONException e) {
				e.printStackTrace();
			}
        } while(hasGet<total && hasGet>lastGet);	        
	}
	
	/**
     * 增量更新满屏图数据库
     * @param mDb 数据库对象
     * @param sid session id
     * @return void
     */
	public static void increUpdateShow(SQLiteDatabase mDb, String sid) {
        StringBuilder responseSb = new StringBuilder();
        StringBuffer urlStrBuf = new StringBuffer();
        long lastUpdateTm = 0;
        int total = 0;
        int hasGet = 0;
        int lastGet;
        
        // Show sync reads the newest showupdatetime instead of updatetime and sends it as
        // updatetime1; the paging rules are the same as in the face sync.
        String sqllastupdatetm = "select max(uu_header.showupdatetime) from uu_header";
        Cursor cursor = mDb.rawQuery(sqllastupdatetm, null);
        if(cursor != null)
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					lastUpdateTm = cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
 
        do
        {
            lastGet = hasGet;
            // 每页请求重新拼接地址和响应
            urlStrBuf.setLength(0);
            responseSb.setLength(0);
            // The request goes to the same SHOW_UPDATE_TIME path as the face sync, distinguished
            // by the updatetime1 parameter name.
            urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
                    SHOW_UPDATE_TIME).append("?updatetime1=").append(lastUpdateTm);
            urlStrBuf.append("&pos=" + hasGet);
            urlStrBuf.append("&size=" + 200);
            
        	HttpRequest.getInstance(mContext).setSid(sid);
        	HttpRequest.getInstance(mContext).doGet(
	            urlStrBuf.toString(), responseSb);
        	
        	try {
	            JSONObject json = new JSONObject(responseSb.toString());
	            total = JSONObjecthelper.getInt(json, "total");
	            JSONArray jsonArray = JSONObjecthelper.getJSONArray(json,"data");
	            if(jsonArray != null)
	            {
	            	int length = jsonArray.length();
	            	hasGet = hasGet+length;
	            	for (int i = 0; i < length; i++) {
		                JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonArray, i);
		                long mUid = JSONObjecthelper.getLong(jsonTemp, "uid");
		                cursor = mDb.query("'uu_header'", null, "uid= '" + mUid + "'", null, null,null, null);
		                try {
							// Each item's updatetime1 becomes the row's showupdatetime;
							// createShowHeaderImage keeps the stored url and face time.
							HeaderImage headerImage = createShowHeaderImage(cursor,mUid,JSONObjecthelper.getLong(jsonTemp, "updatetime1"));
							updateHeaderDb(mDb, headerImage);
							// Clears both show sizes from disc and the size-less show URL from
							// memory so the new picture loads next time.
							removeShowCache(mUid);
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
		            }
	            }
        	}catch (JSONException e) {
				e.printStackTrace();
			}
        } while(hasGet<total && hasGet>lastGet);	        
	}
	
	/**
     * 增量更新满屏图数据库（uid）
     * @param mDb 数据库对象
     * @param sid session id
     * @param uid 用户uid
     * @return void
     */
	public static void increUpdateShow(SQLiteDatabase mDb, String sid, long uid) {
        StringBuilder responseSb = new StringBuilder();
        StringBuffer urlStrBuf = new StringBuffer();
        long lastUpdateTm = 0;
        int total = 0;
        int hasGet = 0;
        int lastGet;
        
        // Scoped like the uid face sync: only the starting showupdatetime comes from rows linked
        // to this uid through uu_user.fid; the request and paging match increUpdateShow.
        String sqllastupdatetm = String.format("select max(uu_header.showupdatetime) from uu_header left join uu_user on uu_header.uid = uu_user.fid where uu_user.uid='%s'",uid);
        Cursor cursor = mDb.rawQuery(sqllastupdatetm, null);
        if(cursor != null)
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					lastUpdateTm = cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
 
        do
        {
            lastGet = hasGet;
            // 每页请求重新拼接地址和响应
            urlStrBuf.setLength(0);
            responseSb.setLength(0);
            urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
                    SHOW_UPDATE_TIME).append("?updatetime1=").append(lastUpdateTm);
            urlStrBuf.append("&pos=" + hasGet);
            urlStrBuf.append("&size=" + 200);
            
        	HttpRequest.getInstance(mContext).setSid(sid);
        	HttpRequest.getInstance(mContext).doGet(
	            urlStrBuf.toString(), responseSb);
        	
        	try {
	            JSONObject json = new JSONObject(responseSb.toString());
	            total = JSONObjecthelper.getInt(json, "total");
	            JSONArray jsonArray = JSONObjecthelper.getJSONArray(json,"data");
	            if(jsonArray != null)
	            {
	            	int length = jsonArray.length();
	            	hasGet = hasGet+length;
	            	for (int i = 0; i < length; i++) {
		                JSONObject jsonTemp = JSONObjecthelper.getJSONObject(jsonArray, i);
		                long mUid = JSONObjecthelper.getLong(jsonTemp, "uid");
		                cursor = mDb.query("'uu_header'", null, "uid= '" + mUid + "'", null, null,null, null);
		                try {
							// Writes the server's updatetime1 into showupdatetime while keeping
							// the row's face data, then clears the show cache for that uid.
							HeaderImage headerImage = createShowHeaderImage(cursor,mUid,JSONObjecthelper.getLong(jsonTemp, "updatetime1"));
							updateHeaderDb(mDb, headerImage);
							removeShowCache(mUid);
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
		            }
	            }
        	}catch (JSONException e) {
				e.printStackTrace();
			}
        } while(hasGet<total && hasGet>lastGet);	        
	}
	
	/**
     * 上传头像。
     * @param sid session id
     * @param uid  用户uid
     * @param faceBitmap  图像
     * @return boolean true:上传成功，false:上传失败。
     */
    public static boolean sendFaceImageUpload(String sid, long uid,Bitmap faceBitmap) {
    	return sendFaceImageUpload(sid, uid, faceBitmap, 1);
    }
    
    /**
     * wizard is sent as a query parameter; the three-argument overload always passes 1.
     */
    public static boolean sendFaceImageUpload(String sid, long uid,Bitmap faceBitmap, int wizard) {
    	int retCode;
        // A null bitmap returns false without any request or cache change.
        if (faceBitmap == null) {
            return false;
        }

        boolean bRetCode =false;
        
        StringBuffer urlStrBuf = new StringBuffer();
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		FACE_UPLOAD_URL);

        // For example wizard 0 gives "<service url>face/upload?wizard=0".
        urlStrBuf.append("?wizard=").append(wizard);
        
        HttpRequest.getInstance(mContext).setSid(sid);
        
        retCode = HttpRequest.getInstance(mContext).doUploadImage(urlStrBuf.toString(), faceBitmap,"POST");
        // Only 200 OK and 201 Created count as success; any other code, including error values
        // from the request helper, returns false.
        if (retCode == HttpStatus.SC_OK || retCode == HttpStatus.SC_CREATED) {
        	bRetCode = true;
        }

        // The user's cached face images are cleared only after a successful upload, so a failed
        // upload keeps the old cached picture.
        if(bRetCode)
        {
            removeFaceCache(uid);
        }

        return bRetCode;
    }
    
    /**
     * 上传展示墙图片。
     * @param sid session id
     * @param uid  用户uid
     * @param showBitmap  图像
     * @return boolean true:上传成功，false:上传失败。
     */
    public static boolean sendShowImageUpload(String sid, long uid,Bitmap showBitmap) {
    	int retCode;
        if (showBitmap == null) {
            return false;
        }

        boolean bRetCode =false;
        
        StringBuffer urlStrBuf = new StringBuffer();
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		SHOW_UPLOAD_URL);

        HttpRequest.getInstance(mContext).setSid(sid);
        
        retCode = HttpRequest.getInstance(mContext).doUploadImage(urlStrBuf.toString(), showBitmap,"POST");
        if (retCode == HttpStatus.SC_OK || retCode == HttpStatus.SC_CREATED) {
        	bRetCode = true;
        }

        if(bRetCode)
        {
        	removeShowCache(uid);
        }

        return bRetCode;
    }
	
	/**
     * 更新头像。
     * @param mDb 数据库对象
     * @param uid uid
     * @return void
     */
	public static void updateFaceIfOutOfDate(SQLiteDatabase mDb, long uid)
	{
		long dbUpdateTm = 0;
		// The server time is fetched before the local row is read; it is 0 when the reply is
		// empty, "null" or not a JSON array.
		long serverUpdateTm = getFaceUpdateTimeFromServer(uid);
		Cursor cursor = mDb.query("'uu_header'", null, "uid= '" + uid + "'", null, null,
				null, null);
		
        try {
        	// With no stored row, dbUpdateTm stays 0, so any non-zero server time counts as out of
        	// date and creates the row.
        	if (cursor != null && cursor.moveToFirst()) {
        		dbUpdateTm = cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME));
			}

            // Any difference in either direction triggers the rewrite, not only a newer server
            // time.
            if (serverUpdateTm != dbUpdateTm) {
                // The still-open cursor lets createFaceHeaderImage keep the row's url and
                // showupdatetime; it is closed in the finally block after.
                HeaderImage headerImage = createFaceHeaderImage(cursor,uid,serverUpdateTm);
                updateHeaderDb(mDb, headerImage);
                removeFaceCache(uid);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
     * 更新展示墙。
     * @param mDb 数据库对象
     * @param uid uid
     * @return void
     */
	public static void updateShowIfOutOfDate(SQLiteDatabase mDb, long uid)
	{
		long dbUpdateTm = 0;
		// Mirrors updateFaceIfOutOfDate but compares showupdatetime against the server's
		// updatetime1 value.
		long serverUpdateTm = getShowUpdateTimeFromServer(uid);
		Cursor cursor = mDb.query("'uu_header'", null, "uid= '" + uid + "'", null, null,
				null, null);
		
        try {
        	if (cursor != null && cursor.moveToFirst()) {
        		// With no row, dbUpdateTm stays 0 and a non-zero server show time will insert one.
        		dbUpdateTm = cursor.getLong(cursor.getColumnIndex(FIELD_SHOWUPDATETIME));
			}

            if (serverUpdateTm != dbUpdateTm) {
                // The new show time replaces showupdatetime while the row's url and face time are
                // carried over.
                HeaderImage headerImage = createShowHeaderImage(cursor,uid,serverUpdateTm);
                updateHeaderDb(mDb, headerImage);
                removeShowCache(uid);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
    
    /**
     * Sizes the view from screenWidth by type, sets its scale type, then loads the avatar through
     * the uid display path.
     */
    public static void displayRankImage(int screenWidth, long uid, int sysHeadId, ImageView imageView, ImageType type)
	  {
	    ViewGroup.LayoutParams lp = imageView.getLayoutParams();

	    // A view not yet attached to a layout may have no params, so wrap-content ones are created
	    // to carry the computed size.
	    if (lp == null)
	    {
	      lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	    int imageHeight;
	    int imageWidth;
	    // LARGE uses the full width at a 21:13 ratio; with screenWidth 1080 that is 1080 by 1080 *
	    // 13 / 21 = 668 after integer division.
	    if (type == ImageType.LARGE)
	    {
	      imageWidth = screenWidth;
	      imageHeight = imageWidth * 13 / 21;
	      imageView.setScaleType(ImageView.ScaleType.MATRIX);
	    } else {
	      if (type == ImageType.MIDIUM)
	      {
	        imageWidth = screenWidth / 2;
	        // MIDIUM uses half the width at a 25:18 ratio; with screenWidth 1080 that is 540 by
	        // 540 * 18 / 25 = 388.
	        imageHeight = imageWidth * 18 / 25;
	        imageView.setScaleType(ImageView.ScaleType.MATRIX);
	      } else {
	        // Any other type, including DEFAULT and null, gets a square a third of the width, 360
	        // by 360 for screenWidth 1080, and is stretched with FIT_XY.
	        imageHeight = imageWidth = screenWidth / 3;
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	      }
	    }
	    lp.width = imageWidth;
	    lp.height = imageHeight;
	    imageView.setLayoutParams(lp);
	    // Large and medium tiles pass -1 so the 1..25 local-avatar check never applies and the 640
	    // image always loads; small tiles honor sysHeadId and use the 152 size.
	    if ((type == ImageType.LARGE) || (type == ImageType.MIDIUM))
	      displayImage(uid, -1, IMAGE_TYPE_HEAD_640, imageView);
	    else
	      displayImage(uid, sysHeadId, IMAGE_TYPE_HEAD_152, imageView);
	  }
    
    /**
     * Tile sizes read by displayRankImage; any value other than LARGE and MIDIUM takes the square
     * third-width layout.
     */
    public static enum ImageType {
        LARGE, MIDIUM, DEFAULT;
      }
     
    /**
     * This URL is also the cache key, so removeFaceCache(long) must build it the same way for
     * clearing to hit the entries that display methods created.
     */
    public static String getFaceUrl(long uid,String size)
	{
    	String url = "";
    	// A registered provider fully replaces the default format, including how an empty size is
    	// handled.
    	if(mIGetHeadUrlImp != null)
    	{
    		url =  mIGetHeadUrlImp.getFaceUrl(uid, size);
    	} 
    	else 
    	{
    		 StringBuffer urlStrBuf = new StringBuffer();
	        
    		 // An empty or null size falls back to "f100"; for example uid 42 and size "f40" give
    		 // "<service url>face?uid=42&size=f40".
    		 String sizeL = !TextUtils.isEmpty(size)? size : FACE_SIZE_100;
		        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
		        		FACE_URL);
		
		        urlStrBuf.append("?uid=" + uid);
		        urlStrBuf.append("&size=" + sizeL);
		        url = urlStrBuf.toString();
    	}
    	
        return url;
	}
    /**
     * 获取不带大小参数的头像地址。
     * @param uid  用户uid
     * @return String 头像地址
     */
    private static String getFaceUrlExcludeSize(long uid)
	{
		// Builds the face URL without a size parameter, for example "<service url>face?uid=42";
		// removeFaceCache(long) passes it to the memory-cache removal, and it ignores any
		// registered provider.
		StringBuffer urlStrBuf = new StringBuffer();
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		FACE_URL);

        urlStrBuf.append("?uid=" + uid);
        
        return urlStrBuf.toString();
	}
    
    /**
     * Show counterpart of getFaceUrl; its result is the cache key cleared by removeShowCache.
     */
    public static String getShowUrl(long uid,String size)
	{
    	
    	String url = "";
    	if(mIGetShowUrlImp != null)
    	{
    		url =  mIGetShowUrlImp.getFaceUrl(uid, size);
    	} 
    	else 
    	{
    		 StringBuffer urlStrBuf = new StringBuffer();
	        
    		 // An empty or null size falls back to "f1"; for example uid 42 and size "f300" give
    		 // "<service url>show?uid=42&size=f300".
    		 String sizeL = !TextUtils.isEmpty(size)? size : SHOW_SIZE_F1;
    		 
		        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
		        		SHOW_URL);
		
		        urlStrBuf.append("?uid=" + uid);
		        urlStrBuf.append("&size=" + sizeL);
		        url = urlStrBuf.toString();
    	}
    	
        return url;
	}
    /**
     * 获取不带大小参数的展示墙地址。
     * @param uid  用户uid
     * @return String 展示墙地址
     */
    private static String getShowUrlExcludeSize(long uid)
	{
		// Size-less show URL, for example "<service url>show?uid=42", passed by removeShowCache to
		// the memory-cache removal; it ignores any registered provider.
		StringBuffer urlStrBuf = new StringBuffer();
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		SHOW_URL);

        urlStrBuf.append("?uid=" + uid);
        
        return urlStrBuf.toString();
	}
    
    /**
     * Asks the face/url endpoint about a single uid and returns the first item's updatetime, or 0
     * when the reply is not a JSON array.
     */
    private static long getFaceUpdateTimeFromServer(long uid)
	{
		StringBuffer urlStrBuf = new StringBuffer();
        StringBuilder response = new StringBuilder();
        long updateTime = 0;
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		FACE_VALIDATE_URL);

        // The parameter is named uids and the size is fixed at f100; the reply is parsed as an
        // array, so one entry per requested uid is expected.
        urlStrBuf.append("?uids=" + uid);
        urlStrBuf.append("&size=" + FACE_SIZE_100);
        
        // No sid is set here, so the request goes out with whatever sid the shared HttpRequest
        // instance last received.
        HttpRequest.getInstance(mContext).doGet(urlStrBuf.toString(), response);
        JSONArray jsonarray = asJSONArray(response.toString());
        if(jsonarray != null)
		{
			JSONObject firstItem = JSONObjecthelper.getJSONObject(jsonarray, 0);
			updateTime = JSONObjecthelper.getLong(firstItem, FIELD_UPDATETIME);
		}
        
        return updateTime;
	}
    
    /**
     * Same request as getFaceUpdateTimeFromServer; only the field read from the first item
     * differs, updatetime1 instead of updatetime.
     */
    private static long getShowUpdateTimeFromServer(long uid)
	{
		StringBuffer urlStrBuf = new StringBuffer();
        StringBuilder response = new StringBuilder();
        long updateTime = 0;
        
        urlStrBuf.append(Configuration.getOAPServiceUrl()).append(
        		FACE_VALIDATE_URL);

        urlStrBuf.append("?uids=" + uid);
        urlStrBuf.append("&size=" + FACE_SIZE_100);
        
        HttpRequest.getInstance(mContext).doGet(urlStrBuf.toString(), response);
        JSONArray jsonarray = asJSONArray(response.toString());
        if(jsonarray != null)
		{
			JSONObject firstItem = JSONObjecthelper.getJSONObject(jsonarray, 0);
			// updatetime1 is the same field name the paged show sync reads, so both show paths
			// compare like with like.
			updateTime = JSONObjecthelper.getLong(firstItem, "updatetime1");
		}
        
        return updateTime;
	}
    
    /**
     * Clears a URL through mAppOptions, which uses the shared "head" disc cache, so it also
     * removes files stored for the face, rounded, circle and psp options.
     */
    public static void removeFaceCache(String url)
	{
        /* 清楚缓存的图片 */
    	ImageLoader.getInstance().removeFromDiscCache(mAppOptions, url);
    	ImageLoader.getInstance().removeFromMemCache(url);
	}
    
    /**
     * Removes the four sized face URLs from disc and the size-less URL from memory; if a provider
     * built the display URLs, getFaceUrl here builds the same keys through it.
     */
    public static void removeFaceCache(long uid)
	{
        /* 清楚缓存的图片 */
        ImageLoader.getInstance().removeFromDiscCache(mFaceDisplayOptions,getFaceUrl(uid,FACE_SIZE_40));
        ImageLoader.getInstance().removeFromDiscCache(mFaceDisplayOptions,getFaceUrl(uid,FACE_SIZE_100));
        ImageLoader.getInstance().removeFromDiscCache(mFaceDisplayOptions,getFaceUrl(uid,FACE_SIZE_152));
        ImageLoader.getInstance().removeFromDiscCache(mFaceDisplayOptions,getFaceUrl(uid,FACE_SIZE_640));
        
        ImageLoader.getInstance().removeFromMemCache(getFaceUrlExcludeSize(uid));
	}
    
    /**
     * Removes both show sizes from the "show" disc cache and the size-less show URL from memory.
     */
    public static void removeShowCache(long uid)
	{
        // 清楚缓存的图片
    	ImageLoader.getInstance().removeFromDiscCache(mShowDisplayOptions, getShowUrl(uid, SHOW_SIZE_F1));
    	ImageLoader.getInstance().removeFromDiscCache(mShowDisplayOptions,getShowUrl(uid,SHOW_SIZE_F300));
        
    	ImageLoader.getInstance().removeFromMemCache(getShowUrlExcludeSize(uid));
	}
    
    /**
     * Both psp option sets point at the same "head" disc cache, so the second disc removal targets
     * the same store as the first.
     */
    public static void removePspCache(String url)
	{
    	ImageLoader.getInstance().removeFromDiscCache(mPspCircleDisplayOptions, url);
    	ImageLoader.getInstance().removeFromDiscCache(mPspDisplayOptions, url);
    	
    	ImageLoader.getInstance().removeFromMemCache(url);
	}
    
    /**
     * Writes all four columns at once, so callers must fill every field, which is why the create
     * helpers carry over the columns they are not updating.
     */
    private static void updateHeaderDb(SQLiteDatabase mDb, HeaderImage sqlheaderimage)
	{
		// A closed database is skipped without error, leaving the row unchanged.
		if (mDb.isOpen()) {
			ContentValues replaceValues = new ContentValues();
			replaceValues.put("uid", sqlheaderimage.getUid());
			replaceValues.put("url", sqlheaderimage.getUrl());
			replaceValues.put("updatetime",sqlheaderimage.getUpdatetime());
			replaceValues.put("showupdatetime",sqlheaderimage.getShowupdatetime());

			// SQLite REPLACE inserts the row or overwrites the one that conflicts on a unique key;
			// the transaction wraps that single write.
			mDb.beginTransaction();
			try {
				mDb.replace("uu_header", null, replaceValues);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}
    
    /**
     * In-memory copy of one uu_header row: uid, url, face updatetime and showupdatetime, passed
     * from the create helpers to updateHeaderDb.
     */
    public static class HeaderImage 
    {
		private long uid;
		private String url;
		private long updatetime;
		private long showupdatetime;
		public long getUid() {
			return uid;
		}
		public String getUrl() {
			return url;
		}
		public void setUid(long uid) {
			this.uid = uid;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public long getUpdatetime() {
			return updatetime;
		}
		public void setUpdatetime(long updatetime) {
			this.updatetime = updatetime;
		}
		public long getShowupdatetime() {
			return showupdatetime;
		}
		public void setShowupdatetime(long showupdatetime) {
			this.showupdatetime = showupdatetime;
		}
		

	}
    
    /**
     * Builds the row for a face update: url and showupdatetime come from the existing row when the
     * cursor has one, and updatetime takes the new value.
     */
    private static HeaderImage createFaceHeaderImage(Cursor cursor,long uid,long update) {
		HeaderImage headerImage = new HeaderImage();

		// moveToFirst returns false for an empty result, so a uid without a row gets an empty url
		// and a show time of 0.
		if (cursor != null && cursor.moveToFirst()) {
			
			headerImage.setUrl(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
			headerImage.setShowupdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_SHOWUPDATETIME)));
			
		} else {
			headerImage.setUrl("");
			headerImage.setShowupdatetime(0);
		}
		headerImage.setUid(uid);
		headerImage.setUpdatetime(update);

		return headerImage;
	}
    
    /**
     * Show counterpart: keeps the stored url and face updatetime and sets showupdatetime to the
     * new value, defaulting to "" and 0 when no row exists.
     */
    private static HeaderImage  createShowHeaderImage(Cursor cursor,long uid,long update) {
		HeaderImage headerImage = new HeaderImage();

		if (cursor != null && cursor.moveToFirst()) 
		{
				headerImage.setUrl(cursor.getString(cursor.getColumnIndex(FIELD_URL)));
				headerImage.setUpdatetime(cursor.getLong(cursor.getColumnIndex(FIELD_UPDATETIME)));
		} else {
			headerImage.setUrl("");
			headerImage.setUpdatetime(0);
		}
		headerImage.setUid(uid);
		headerImage.setShowupdatetime(update);

		return headerImage;
	}
    
    /**
     * Returns null for null, empty or literal "null" text and for anything that fails to parse as
     * a JSON array; callers treat null as "no update time".
     */
    private static JSONArray asJSONArray(String s) {
		JSONArray jsonarray = null;
		// TextUtils.isEmpty covers both null and "" before the comparison with "null".
		if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
			try {
				jsonarray = new JSONArray(s);
			} catch (RuntimeException re) {

				re.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			jsonarray = null;
		}
		return jsonarray;
	}

}
