/*
 * Keeps decoded GIF frames per key in one process-wide map guarded by the enum's monitor, so every
 * method that touches mFrames, mDecoding, mInUse or mCheckers holds that lock. decodeGif marks a
 * key as decoding and runs GifDecoder on a single background thread. It stores the frames and only
 * then notifies chat. A failed decode stores nothing and frees the key for a retry. Playing loops
 * run on a separate cached pool through createNewFutureTask. Frames are evicted either by asking
 * the registered checkers (clear) or by keeping only the keys passed to setInuse (deActive).
 */
package com.quasator.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.utils.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The decoded frames of the GIFs that chat shows, by key: a drawable id (Integer) or a file path
 * (String). Decoding runs on a background thread; when it ends, chat is told that the message
 * "generateId*key" may play (2/20069). Frames of keys no longer in use are dropped.
 */
public enum GifCacheManager {
	INSTANCE;

	private static final String TAG = "GifCacheManager";

	/**
	 * Maps each key to its frames in display order; a key is present only after a decode produced
	 * at least one frame.
	 */
	private final Map<Object, Vector<GifFrame>> mFrames = new HashMap<Object, Vector<GifFrame>>();
	/**
	 * Holds keys that are queued or decoding now, so a second decodeGif for the same key while the
	 * first is pending does nothing.
	 */
	private final Set<Object> mDecoding = new HashSet<Object>();
	private final Set<Object> mInUse = new HashSet<Object>();
	private final List<ICheckUsingKeyInterface> mCheckers = new ArrayList<ICheckUsingKeyInterface>();
	/**
	 * One thread, so GIFs decode one at a time in request order.
	 */
	private final ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
	private final ExecutorService mPlayExecutor = Executors.newCachedThreadPool();

	/** The frames of the key, or null when it has not been decoded. */
	public synchronized Vector<GifFrame> get(Object key) {
		return key == null ? null : mFrames.get(key);
	}

	/** The first frame of the key: from the cache, or else decoded from its source. */
	public Bitmap getLocalBitmap(Object key) {
		Vector<GifFrame> frames = get(key);
		if (frames != null && !frames.isEmpty()) {
			return frames.get(0).getBitmap();
		}
		// A key that is not cached is decoded into a fresh bitmap on every call, and that bitmap
		// is not stored; any other key type, or null, gives null.
		if (key instanceof Integer) {
			return BitmapFactory.decodeResource(ApplicationVariable.INSTANCE.applicationContext.getResources(),
					(Integer) key);
		} else if (key instanceof String) {
			return BitmapFactory.decodeFile((String) key);
		}
		return null;
	}

	/** Decodes the key's GIF in the background, unless it is cached or being decoded. */
	public void decodeGif(final String generateId, final Object key) {
		if (key == null) {
			return;
		}
		synchronized (this) {
			// The check and the mark happen under one lock, so two threads asking for the same key
			// queue only one decode.
			if (mFrames.containsKey(key) || mDecoding.contains(key)) {
				return;
			}
			mDecoding.add(key);
		}
		mDecodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Vector<GifFrame> frames = decode(key);
				synchronized (GifCacheManager.this) {
					// The key leaves mDecoding even when decoding fails, so a later decodeGif
					// tries again; on failure chat is not notified.
					mDecoding.remove(key);
					if (frames != null) {
						mFrames.put(key, frames);
					}
				}
				if (frames != null) {
					// Notification runs outside the lock and after the frames are in mFrames, so a
					// listener that calls get sees them.
					notifyDeocdeResult(key, generateId);
				}
			}
		});
	}

	private Vector<GifFrame> decode(Object key) {
		// Every frame starts at 100 ms. The callback then overwrites the previous frame's delay
		// with lastDelay, which is that frame's own delay, so the last frame always keeps 100 ms.
		// Example: control delays of 50 and 80 ms give frames of 50 and 100 ms.
		final Vector<GifFrame> frames = new Vector<GifFrame>();
		InputStream is = null;
		try {
			if (key instanceof Integer) {
				is = ApplicationVariable.INSTANCE.applicationContext.getResources().openRawResource((Integer) key);
			} else {
				is = new FileInputStream(String.valueOf(key));
			}
			GifDecoder decoder = new GifDecoder();
			decoder.setBitmapDecodeCallback(new GifDecoder.BitmapDecodeCallback() {
				@Override
				public void onDecoded(Bitmap bitmap, int lastDelay) {
					if (!frames.isEmpty()) {
						frames.lastElement().delay = lastDelay;
					}
					frames.add(new GifFrame(bitmap, 100));
				}
			});
			// A bad status or no frame at all gives null, which decodeGif treats as failure;
			// GifDecoder.read closes the stream itself.
			if (decoder.read(is) != GifDecoder.STATUS_OK || frames.isEmpty()) {
				return null;
			}
			return frames;
		} catch (IOException e) {
			Log.e(TAG, "decode " + key + ": " + e.getMessage());
			return null;
		} catch (RuntimeException e) {
			// Runtime failures such as an unknown resource id also end as null instead of ending
			// the decode thread's task with an exception.
			Log.e(TAG, "decode " + key + ": " + e.getMessage());
			return null;
		}
	}

	/** Tells chat that the GIF of the key is decoded for the message (2/20069, "generateId*key"). */
	public void notifyDeocdeResult(Object key, String generateId) {
		BaseCommonStruct data = new BaseCommonStruct();
		data.sPara = generateId + "*" + key;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GIF_DECODE_FINISH_20069, data);
	}

	/** Runs a GIF's playing loop. */
	public Future<?> createNewFutureTask(Runnable task) {
		// The cached pool starts a thread whenever none is idle, so every GIF on screen can loop
		// at once; the returned Future is how a loop gets cancelled.
		return mPlayExecutor.submit(task);
	}

	/** Marks the key as shown, so deActive keeps its frames. */
	public synchronized void setInuse(Object key) {
		if (key != null) {
			mInUse.add(key);
		}
	}

	public synchronized void clearInUseList() {
		mInUse.clear();
	}

	public synchronized void registCheckUsingKeyInterface(ICheckUsingKeyInterface checker) {
		// Registering the same checker twice keeps one entry, so clear asks it once.
		if (!mCheckers.contains(checker)) {
			mCheckers.add(checker);
		}
	}

	public synchronized void unregistCheckUsingKeyInterface(ICheckUsingKeyInterface checker) {
		mCheckers.remove(checker);
	}

	/** Drops the frames of the keys that no registered screen uses. */
	public synchronized void clear() {
		// Removing through the key set's iterator is what lets entries go while looping. A key
		// stays if any checker claims it, and with no checker registered every key is dropped.
		Iterator<Object> it = mFrames.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			boolean using = false;
			for (ICheckUsingKeyInterface checker : mCheckers) {
				using |= checker.isKeyUsing(key);
			}
			if (!using) {
				it.remove();
			}
		}
	}

	/** Drops the frames of the keys not marked in use. */
	public synchronized void deActive() {
		// Removing from the key set removes the map entries, and with nothing marked in use every
		// key goes. Keys still being decoded are stored anyway when their decode ends.
		mFrames.keySet().retainAll(mInUse);
	}

	public synchronized void debug() {
		Log.d(TAG, "cached " + mFrames.size() + " gifs, " + mInUse.size() + " in use, " + mDecoding.size()
				+ " decoding");
	}
}
