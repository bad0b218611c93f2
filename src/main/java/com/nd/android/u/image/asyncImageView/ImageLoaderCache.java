/*
 * Keeps a process-wide map from URL to a weakly held Bitmap, so images are reused while something
 * still references them. getInstance lazily makes one shared object, but the map is static either
 * way. Lookups drop entries whose bitmap was collected or recycled and return null for them.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

//*****************************************
//1. 加载过的url缓存
//*****************************************
public class ImageLoaderCache
{
    private static HashMap<String, WeakReference<Bitmap>> imgsCache = new HashMap<String, WeakReference<Bitmap>>(); 
    private static ImageLoaderCache loadCache;
    public static ImageLoaderCache getInstance() 
    {  
        if (loadCache==null) 
        {
        	loadCache = new ImageLoaderCache();  
        }
        return loadCache;
    }  

    public void addImageCache(String url, Bitmap bm) 
    {
        // A stale entry that has not yet been looked up blocks a new bitmap for the same URL.
        if (!imgsCache.containsKey(url)) {
            imgsCache.put(url, new WeakReference<Bitmap>(bm));             
        }       
    } 

    public Bitmap getImageCache(String url) 
    {
    	Bitmap retBm = null;
        WeakReference<Bitmap> childRef = imgsCache.get(url);
        if (childRef == null)
        {
            return null;
        }
        else
        {
        	retBm = childRef.get();
        	if ((retBm == null)||(retBm.isRecycled()))
        	{
        		imgsCache.remove(url);
        		retBm = null;
        	}
            return retBm;
        }
    }
}
