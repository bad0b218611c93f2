/*
 * Loads one image for a URL on whatever thread runs it, reporting to a Handler by message codes
 * and to an optional MsgNotify. run first calls getBitMapIfExit, which maps the URL to a local
 * path and posts ON_EXIST if a decodable file is already there. Otherwise run posts ON_START and
 * downloads into a sibling file with a .bak suffix, then renames it to the final path and posts
 * ON_END on success, or posts ON_CANCEL or ON_FAIL. Decoded bitmaps go into ImageLoaderCache keyed
 * by the URL. mbExit is false only while run is in progress, and bCancel lets another thread stop
 * a transfer between buffer reads.
 */
package com.nd.android.u.image.asyncImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.nd.android.u.Configuration;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownImageTask implements Runnable {

	private static final String TAG = "DownImageTask";	
	private String mUrl;
	private MsgNotify mNotify;
	private Handler mHandler;
	/**
	 * Set from outside to stop doFileGet; it is checked after each buffer of up to 4096 bytes is
	 * read and before that buffer is written.
	 */
	public boolean bCancel = false;
	public boolean mbExit = true;
	/**
	 * True only with the six-argument constructor: then the sid is appended to the request URL and
	 * the local path is derived from mUrl as given. The three-argument constructor clears it, so
	 * the URL is sent as is and the path drops any ?sid= suffix.
	 */
	private boolean mbAppenSidToURL = true;
	private AsyncImageView.ImageProcessor mImageProcessor;
	private ImageObject mImageObject;
	private String sid;
	private String imagePath;
	private boolean m_bCheckTempPath = false;
	
	/**
	 * Values of Message.what posted to mHandler; ON_EXIST and ON_END carry the ImageObject as obj.
	 */
	public static final int ON_START = 0x100;
	public static final int ON_FAIL = 0x101;
	public static final int ON_END = 0x102;
	public static final int ON_CANCEL = 0x103;
	public static final int ON_EXIST = 0x104;
	
	public DownImageTask(String url, MsgNotify msgNotify,Handler request){
		this.mUrl = url;
		this.mNotify = msgNotify;
		this.mHandler = request;
		mImageProcessor = null;
		mbAppenSidToURL = false;
	}
	
	
	public DownImageTask(String url, MsgNotify msgNotify, 
			Handler request, AsyncImageView.ImageProcessor imageProcessor, String sid, boolean bCheckTempPath) {
		this.mUrl = url;
		this.mNotify = msgNotify;
		this.mHandler = request;
		this.mImageProcessor = imageProcessor;
		this.sid = sid;
		m_bCheckTempPath = bCheckTempPath;

	}
	
	/**
	 * Cuts mUrl at the first "?sid=", e.g. "a.jpg?sid=42" gives "a.jpg"; a sid joined to earlier
	 * parameters with & is kept.
	 */
	private String getNoSidURL()
	{
		String strRet = new String(mUrl);
		int iPos = strRet.indexOf("?sid=");
		if(-1 != iPos)
		{
			strRet = (strRet.subSequence(0, iPos)).toString();
		}
		return strRet;
	}
	
	public void resetParam(MsgNotify msgNotify,Handler request){
		this.mNotify = msgNotify;
		this.mHandler = request;
	}
	
	public boolean getExit() {
		return mbExit;
	}
	
	/**
	 * Also sets imagePath, which run relies on afterwards, so it must be called first. Returns
	 * false when the file is missing or cannot be decoded, leaving the download to run.
	 */
	public boolean getBitMapIfExit() {
		/*
		 * 判断是否存在，将自己的文件读取成bitmap，返回成功与失败
		 */
		if(mbAppenSidToURL) {
			imagePath = DownUtils.getImagePathByURL(mUrl,m_bCheckTempPath);
		}else {
			imagePath = DownUtils.getImagePathByURL(getNoSidURL(),m_bCheckTempPath);//should not contain the params ?sid=xxxxx
		}
		
		File file = new File(imagePath);
		if (file.exists()) {
			Bitmap bitmaptemp = getBitmap(file,mImageProcessor,mUrl);
			if(bitmaptemp != null) {
				mImageObject = new ImageObject(bitmaptemp, mUrl);;
				mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_EXIST,mImageObject));
				if (mNotify != null) {
					mNotify.notifySucc();
				}
				return true;
			}
		}
		return false;
	}
	
	public void run() {
		/*
		 * 检测本地是否真正存在一些东西。
		 */
		mbExit = false;
		if(getBitMapIfExit()) {
			mbExit = true;
			return;
		}
		File file = new File(imagePath);
		mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_START));
		// Downloading into a separate .bak file keeps a partial download from being taken as a
		// finished image by getBitMapIfExit; an existing .bak is kept so doFileGet can resume from
		// its length.
		File temp = new File(file.getPath()+".bak");
		if (!temp.exists()) {
			try {
				temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_FAIL));
				if (mNotify != null) {
					mNotify.notifyFail();
				}
				return;
			}
		}

		int ret = doFileGet(mUrl, temp);
		if (ret == 0) {
			temp.renameTo(file);
			// getBitmap can return null, so the ImageObject sent with ON_END may hold no bitmap;
			// AsyncImageView checks for that before showing it.
			mImageObject = new ImageObject(getBitmap(file,mImageProcessor,mUrl), mUrl);;
			mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_END,mImageObject));
			if (mNotify != null) {
				mNotify.notifySucc();
			}
		} else if (ret == -1) {
			mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_CANCEL));
			if (mNotify != null) {
				mNotify.notifyCancel();
			}
		} else {
			mHandler.sendMessage(Message.obtain(mHandler, DownImageTask.ON_FAIL));
			if (mNotify != null) {
				mNotify.notifyFail();

			}
		}
		mbExit = true;
	}

	/**
	 * With a processor, it is given the path from getImagePathByURL(mUrl, true) rather than the
	 * file's own path, and any exception it throws yields null. Without one, the file is decoded
	 * directly. A non-null result is cached under mUrl.
	 */
	static public Bitmap getBitmap(File file,AsyncImageView.ImageProcessor mImageProcessor,String mUrl) {
		Bitmap bm = null;
		if(file == null) {
			return null;
		}
		String imagePath = DownUtils.getImagePathByURL(mUrl,true);
		if (null != mImageProcessor && file != null) {
			try {
				bm = mImageProcessor.processImage(imagePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bm = BitmapFactory.decodeStream(new FileInputStream(file.getPath()), null, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(bm != null){
			ImageLoaderCache.getInstance().addImageCache(mUrl,bm);
		} else {
			Log.e(TAG, "getBitmap null url =" + mUrl);
		}
		return bm;
		
	}

	/**
	 * Returns null when sid is null or empty, which doFileGet treats as a cancel (-1). Otherwise
	 * "a.jpg?x=1" becomes "a.jpg?x=1&sid=S", and "a.jpg" gets a new query with NullPic=1, the
	 * configured app name and sid=S.
	 */
	private String appendSid2Url(String url) {
		if(null == sid || "".equals(sid)) {
			return null;
		}
		return url==null ? null : url.contains("?") ? 
				url + "&" + "sid=" + this.sid : 
				url + "?NullPic=1&app=" + Configuration.ALBUMAPPNAME + 
				 "&sid=" + this.sid;
	}	
	
	/**
	 * 获取远程文件保存到本地
	 * 
	 * @param httpUrl
	 *            远程文件URL
	 * @param file
	 *            本地路径
	 * @return 下载成功返回0，取消或无法下载返回-1，出现异常返回-100
	 */
	public int doFileGet(String httpUrl, File file) {

		int nRet = -100;

		HttpURLConnection conn = null;
		InputStream inputStream = null;
		boolean bInputStreamOpend = false;
		OutputStream fileOutput = null;
		boolean bOutStreamOpend = false;
		byte[] buf = new byte[1024 * 4];
		int byteread = 0;
		int iFailCount = 0;
		long lTotal = 0;
		long lOffset = 0;
		String imageurl = null;
		while (true) {
			iFailCount++;
			try {
				// Resumes from the bytes already in the file, requested below with a Range header.
				lOffset = file.length();

				if(mbAppenSidToURL) {
					imageurl = appendSid2Url(httpUrl);
				}else {
					imageurl = httpUrl;
				} 
				
				if (imageurl == null) {
					return -1;
				}
				URL fileURL = new URL(imageurl);
				
				Log.v("doFileGet", "lOffset:" + lOffset+ " httpUrl:"+httpUrl);
				
				conn = (HttpURLConnection) fileURL.openConnection();
				// http头设置续传
				conn.setRequestProperty("Range", "bytes=" + lOffset + "-");
				conn.setConnectTimeout(10000);// 设置链接超时为10秒

				conn.setReadTimeout(20000);// 设置下载超时为20秒

				// A negative length is retried; the count starts at 1, so the third such attempt
				// returns -1.
				lTotal = conn.getContentLength();
				if (lTotal < 0) {
					Log.w("doFileGet", "lTotal < 0 failCount:"+ iFailCount);
					if (iFailCount < 3) {
						continue;
					} else {
						return -1;
					}
				}
				// Only a 206 reply appends; any other status rewrites the file from the start and
				// counts progress from zero.
				boolean bAppend = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				if (!bAppend) {
					lOffset = 0;
				}
				fileOutput = new FileOutputStream(file, bAppend);
				bOutStreamOpend = true;
				inputStream = conn.getInputStream();
				bInputStreamOpend = true;
				String contentEncoding = conn.getContentEncoding();
				if (contentEncoding != null
						&& contentEncoding.equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
				while ((byteread = inputStream.read(buf)) != -1) {
					if (this.bCancel) {
						Log.e("downCancel", "url=" + httpUrl);
						return -1;
					}

					fileOutput.write(buf, 0, byteread);

					lOffset += byteread;

					if (mNotify != null) {
						// Progress passes the reported content length and the bytes so far, both
						// cast to int.
						mNotify.notify((int) (lTotal), (int) (lOffset));
					}

				}

				// The config file is removed only when the byte count equals the reported content
				// length.
				if (lOffset == lTotal) {
					DownUtils.delCfgFile(file);
				}
				break;
			} catch (Exception e) {
				// Any exception ends with -100. When the disk is full, the two portrait
				// directories are emptied first, but this download is not retried.
				if( e!=null && e.getMessage()!=null && e.getMessage().equals("No space left on device")) {
					Log.e(TAG, e.toString());
					try {
						FileHelper.cleanDirectory( FileHelper.creatFileByPath("/portrait/160") );
						FileHelper.cleanDirectory( FileHelper.creatFileByPath("/portrait/480") );
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return nRet;
			} finally {
				// Streams are closed on every exit from an attempt, including the returns inside
				// the try.
				if (bInputStreamOpend)
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}

				if (bOutStreamOpend) {
					try {
						fileOutput.close();
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}

		}
		return 0;
	}

}
