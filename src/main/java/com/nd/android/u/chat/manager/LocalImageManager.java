/*
 * Caches decoded bitmaps as an enum singleton. Two fixed resource images are decoded once from the
 * application context, and file images are kept in one map per Context, keyed by path. get decodes
 * and caches on a miss, put stores a bitmap the caller already holds, and clear recycles and drops
 * everything held for one Context. Entries, including the Context key, stay until clear is called
 * for that Context.
 */
package com.nd.android.u.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.nd.android.u.chat.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片缓存管理
 */
public enum LocalImageManager {
	INSTANCE;

	private Bitmap mGifFlagBitmap;
	private Bitmap mStartBitmap;
	/**
	 * The outer key is the Context the bitmaps belong to. The inner key is the file path when
	 * filled by get, or any caller-chosen key when filled by put.
	 */
	private Map<Context, ConcurrentHashMap<String, Bitmap>> mBitmapMaps = new HashMap<Context, ConcurrentHashMap<String, Bitmap>>();

	public Bitmap getGifFlagBitmap() {
		// Decoded lazily on first request and reused afterwards. clear never touches these two
		// fixed images.
		if (mGifFlagBitmap == null) {
			mGifFlagBitmap = BitmapFactory.decodeResource(
					ApplicationVariable.INSTANCE.applicationContext.getResources(),
					R.drawable.icon_gif);
		}
		return mGifFlagBitmap;
	}

	public Bitmap getStartBitmap() {
		if (mStartBitmap == null) {
			mStartBitmap = BitmapFactory.decodeResource(
					ApplicationVariable.INSTANCE.applicationContext.getResources(),
					R.drawable.start);
		}
		return mStartBitmap;
	}
	
	/**
	 * Replaces any bitmap already stored under the key without recycling the old one.
	 */
	public void put(Context context, String key, Bitmap bitmap) {
		if (mBitmapMaps.containsKey(context)) {
			ConcurrentHashMap<String, Bitmap> map = mBitmapMaps.get(context);
			map.put(key, bitmap);
		} else {
			ConcurrentHashMap<String, Bitmap> map = new ConcurrentHashMap<String, Bitmap>();
			map.put(key, bitmap);
			mBitmapMaps.put(context, map);
		}
	}
	
	public Bitmap get(Context context, String key) {
		Bitmap bitmap = null;
		// An empty key or a null context returns null without touching the cache.
		if (!TextUtils.isEmpty(key) && context != null) {
			ConcurrentHashMap<String, Bitmap> bitmaps = mBitmapMaps.get(context);
			if(bitmaps == null ) {
				// The per-Context map is created here even if the decode below yields nothing.
				bitmaps = new ConcurrentHashMap<String, Bitmap>();
				mBitmapMaps.put(context, bitmaps);
			}
			if (bitmaps.containsKey(key)) {
				bitmap = bitmaps.get(key);
			} else {
				try {
					// On a miss the key is read as a file path. A null result is not cached, so a
					// missing file is decoded again on each call. Any exception is swallowed and
					// leaves the result null.
					Bitmap bmp = BitmapFactory.decodeFile(key);
					if (bmp != null) {
						bitmaps.put(key, bmp);
					}
					bitmap = bmp;
				} catch (Exception e) {
				}
				
			}
		}

		return bitmap;
	}

	public void clear(Context context) {
		if (!mBitmapMaps.isEmpty() && context != null) {
			// Walks every Context entry; the matching one has each non-recycled bitmap recycled
			// through CommonUtils.recycleBitmap, then its inner entries and the Context entry
			// itself are removed. A null context or an empty cache is a no-op.
			Iterator<Map.Entry<Context, ConcurrentHashMap<String, Bitmap>>> topIterator = mBitmapMaps.entrySet().iterator();
			while (topIterator.hasNext()) {
				Map.Entry<Context, ConcurrentHashMap<String, Bitmap>> topEntry = topIterator
						.next();
				Context curContext = topEntry.getKey();
				if (curContext.equals(context)) {
					ConcurrentHashMap<String, Bitmap> bitmaps = topEntry
							.getValue();
					Iterator<Map.Entry<String, Bitmap>> iterator = bitmaps.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Bitmap> entry = iterator.next();
						Bitmap bmp = entry.getValue();
						if (bmp != null && !bmp.isRecycled()) {
							CommonUtils.recycleBitmap(bmp);
						}
						iterator.remove();
					}

					topIterator.remove();
				}
			}
		}
	}
}
