/*
 * Holds process-wide static settings and lazily built singletons for the weibo module: image size
 * limits and compression quality, session values read from ApplicationVariable, the cached Sina
 * OAuth2 token, and two image-loader option sets. The token lives in accessTokenSina and is kept
 * in step with NdWeiboManager. Reads load it from the manager on first use, set writes both, and
 * delete removes the stored copy before clearing the field. The option and listener getters build
 * their object on the first call and return that same instance afterwards, so the Context passed
 * on later calls is not used.
 */
package com.nd.weibo;

import android.content.Context;

import com.common.AnimateFirstDisplayListener;
import com.common.ApplicationVariable;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class GlobalSetting {

    public static final int COMPRESS_QUALITY = 80; //压缩质量：0~100
    public static final int WIFI_WIDTH  = 1920;
    public static final int WIFI_HEIGHT  = 1024;
    public static final int NO_WIFI_WIDTH  = 640;
    public static final int NO_WIFI_HEIGHT  = 600;
    public static final long RANK_WEIBO_ID = 1111222201;

    public static int getMxTagId(){
        return 777;
    }

    /**
     * Null means "not loaded yet", so the next getOauth2AccessToken asks NdWeiboManager again; the
     * field is public, and assigning it directly skips the manager's stored binding.
     */
    public static Oauth2AccessTokenEx accessTokenSina = null;
    private static String WEIBO_DISC_CACHE_DIR      = "weibo";
    /**
     * 128 * 1024 * 1024 = 134,217,728 bytes, well inside int range.
     */
    private static int DISC_CACHE_SIZE_128MB        = 128*1024*1024;
    // weibo 缓存策略，该缓存会缓存图片到本地
    private static DisplayImageOptions mWeiboCacheOptions = null;
    // weibo 缓存策略，只缓存缩略图到磁盘
    private static DisplayImageOptions mWeiboNoCacheOptions = null;
    private static ImageLoadingListener mAnimateFirstListener = null;


    /**
     * The Context argument is not used; the sid comes only from ApplicationVariable.
     */
    public static String getSid(Context ctx){
        return ApplicationVariable.INSTANCE.getSid();
    }
    public static long getUid(){
        return ApplicationVariable.INSTANCE.getOapUid();
    }

    public static boolean gIsNeedLottery = true;
    public static boolean gIsNeedAlbum = true;
    public static boolean gIsNeedContactInfo = true;

    public static int flowerNum= 0;

    // 判断是否刷新weibo列表
    public static boolean mMyTweetRefresh = false;

    /**
     * AccessToken keep
     */
    public static void deleteOauth2AccessToken(Context ctx) {
        // getOauth2AccessToken runs first, so a token not yet cached is loaded from the manager
        // and then deleted; clearing the field afterwards makes the next read go back to the
        // manager.
        NdWeiboManager.getInstance(ctx).deleteSinaToken(getOauth2AccessToken(ctx));
        accessTokenSina = null;
    }

    public static void setOauth2AccessToken(Context ctx, Oauth2AccessTokenEx mAccessToken) {
        // The field is set before the manager call, so readers in this process see the new token
        // at once.
        accessTokenSina = mAccessToken;
        NdWeiboManager.getInstance(ctx).setSinaBind(mAccessToken);
    }

    public static Oauth2AccessTokenEx getOauth2AccessToken(Context ctx) {
        // If the manager has no binding this stays null, and every later call queries the manager
        // again.
        if (accessTokenSina == null) {
            accessTokenSina = NdWeiboManager.getInstance(ctx).getSinaBind();
        }
        return accessTokenSina;
    }

    public static DisplayImageOptions getWeiboCacheOpt(Context ctx){
        if(mWeiboCacheOptions == null){
            // Both option sets build their own TotalSizeLimitedDiscCache over the same "weibo"
            // subdirectory of the app cache dir, each capped at 128 MB; stub, empty-URI and
            // failure images are all image_bg.
            mWeiboCacheOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.image_bg)
                    .showImageForEmptyUri(R.drawable.image_bg)
                    .showImageOnFail(R.drawable.image_bg)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getIndividualCacheDirectory(ctx, WEIBO_DISC_CACHE_DIR),
                            DISC_CACHE_SIZE_128MB))
                    .build();
        }
        return  mWeiboCacheOptions;
    }

    public static DisplayImageOptions getWeiboNoCacheOpt(Context ctx){
        if(mWeiboNoCacheOptions == null){
            // Unlike the other option set, this one shows no placeholder images and does not cache
            // in memory.
            mWeiboNoCacheOptions = new DisplayImageOptions.Builder()
                    .showThumbImage(true)
                    .cacheOnDisc()
                    .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getIndividualCacheDirectory(ctx, WEIBO_DISC_CACHE_DIR),
                            DISC_CACHE_SIZE_128MB))
                    .build();
        }
        return  mWeiboNoCacheOptions;
    }

    public static ImageLoadingListener getImageLoadingListener(){
        // One listener instance is created and shared by every caller.
        if(mAnimateFirstListener == null){
            mAnimateFirstListener = new AnimateFirstDisplayListener();
        }
        return  mAnimateFirstListener;
    }

    //分组名称
    public static String defaultGroupName = "";
}
