/*
 * Queues upload and download work keyed by a local file path or a URL and runs it on a worker
 * thread, then delivers results through Handlers. doUpload and the doDownload overloads put the
 * key on messageList, record its callback and IState in two maps under that same key, and call
 * startTask to start or restart the worker. The worker calls the doInBackground hook repeatedly;
 * overriding code is expected to use getBundleBeforeUpload/getBundleBeforeDownload to take a key,
 * fetchFile to transfer, and uploadDownloadHandler to report. onPostExcute fires the callback and
 * frees the key, and a network disconnect fails every pending entry and clears all three
 * collections.
 */
package com.nd.android.u.chat.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.common.commonInterface.IStateObserver;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.httpcom.AudioCom;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.IState;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.message.MessageConst.MessageState;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class UploadDownloadManager {
	/**
	 * Result codes: fetchFile returns these, and the callbacks treat a result of 0 as success and
	 * anything else as failure.
	 */
	protected static final int FAIL = 1;
	protected static final int SUCCESS = 0;
	protected static final int TIMEOUT = 100;
	protected static final int TIMERS = 3;
	
	/**
	 * Message.what value 2 routes a message to onError instead of onPostExcute, so it must stay
	 * distinct from SUCCESS and FAIL.
	 */
	protected static final int SHOW_ERROR = FAIL + 1;
	
	protected final String TAG = getClass().getSimpleName();
	/**
	 * callbackMap and statekMap share keys (file path or URL). Having an entry in callbackMap is
	 * what putMessage and contains treat as "already in flight".
	 */
	protected ConcurrentHashMap<String,UploadDownloadCallback> callbackMap = new ConcurrentHashMap<String, UploadDownloadCallback>();
	protected ConcurrentHashMap<String, IState> statekMap = new ConcurrentHashMap<String, IState>();
	/**
	 * Holds at most 100 pending keys; put blocks the caller while the queue is full.
	 */
	protected BlockingQueue<String> messageList =  new ArrayBlockingQueue<String>(100);
	protected backgroundTask mTask = new backgroundTask();
	protected static final int TYPE_UPLOAD = 0;
	protected static final int TYPE_DOWNLOAD = TYPE_UPLOAD + 1;
	/**
	 * Set by the network observer and read by fetchFile after each chunk. It is reset at the start
	 * of every fetchFile call.
	 */
	private boolean mIsDisconnected = false; 
	
	/**
	 * A Thread can be started only once, so startTask builds a new backgroundTask after this one
	 * has ended.
	 */
	private class backgroundTask extends Thread{
		
		private volatile boolean mTaskTerminated = false;
		
		@Override
		public void run() {
			while(!mTaskTerminated){
				try {
					doInBackground();
				} catch (InterruptedException e) {
					e.printStackTrace();
					mTaskTerminated = true;
				}
				finally{
					// The queue is checked after every pass, including one that threw, so the
					// thread ends once no keys remain.
					if(0 >= messageList.size()){
						mTaskTerminated = true;
					}
				}
			}
		}
		
	}
	
	/**
	 * The worker calls this in a loop while keys remain. Overriding code should take one key off
	 * messageList per call.
	 */
	protected void doInBackground() throws InterruptedException {
		
	}
	
	/**
	 * msg.obj must be a String; it is shown as a toast with the application context.
	 */
	protected void onError(Message msg) {
		String errorMsg = (String) msg.obj;
		ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, errorMsg);
	}

	protected void onUpLoadSuccess(IState iStateImp, String fileName,
			long fileSize,  String fkey,  String url) {
	}
	protected void onUpLoadFail(IState iStateImp){
		
	}
	
	protected void onDownloadSuccess(IState iStateImp, String fileName,long fileSize, String fkey,
			String url) {		
	}

	protected void onDownloadFail(IState iStateImp) {
		
	}

	/**
	 * Progress is forwarded to the dispatcher under the message's generate id, not under the queue
	 * key.
	 */
	protected void onProgress(IState iStateImp, long cur, long total) {
		MessageDispatcher.getInstance().notifyProgressed(iStateImp.getGenerateId(), cur, total);
	}
	
	/**
	 * When this returns true, the three-argument doDownload does not queue the key; here it always
	 * returns false.
	 */
	protected boolean fileExists(String key){
		return false;
	}
	
	/**
	 * putMessage calls this before queuing, so any old file for the key is cleared first.
	 */
	protected void deleteExistFile(String key){
		
	}
	
	/**
	 * msg.what carries the result code (0 = success). Without MAP_KEY nothing happens. TYPE
	 * defaults to 0 when absent, so such a bundle is handled as an upload.
	 */
	protected void onPostExcute(Message msg) {
		Bundle bundle = msg.getData();
		if (null != bundle) {
			int type = bundle.getInt(TYPE);
			String mapkey = bundle.getString(MAP_KEY);
			String filename = bundle.getString(FILENAME);
			String url = bundle.getString(URL);
			String fkey = bundle.getString(RETURN_FKEY);
			String error = bundle.getString(RETURN_ERRORINFO);
			long filesize = bundle.getLong(FILESIZE);
			if (!TextUtils.isEmpty(mapkey)) {
				UploadDownloadCallback callback = callbackMap.get(mapkey);
				// show error
				if (0 != msg.what) {
					showError(error);
				}
				// Both map entries are removed only after a callback has run, which lets the same
				// key be queued again. With no callback, the maps are left unchanged.
				if (null != callback) {
					if (type == TYPE_DOWNLOAD) {
						callback.downloadCallback(msg.what, filename, filesize, fkey, url);
					} else {
						callback.uploadCallback(msg.what, filename, filesize, fkey, url);
					}
					callbackMap.remove(mapkey);
					statekMap.remove(mapkey);
				}
			}
		}
	}
	
	protected void notifyMsg(IState iStateImp,int state){
		MessageDispatcher.getInstance().notifyMessageStateChanged(iStateImp.getGenerateId(), state);
	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * this manager. Worker threads post here so that callbacks run on that thread.
	 */
	protected Handler uploadDownloadHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(SHOW_ERROR == msg.what){
				onError(msg);
			}
			else{
				onPostExcute(msg);
			}						
		}
	};
	
	/**
	 * Creates a new AudioCom with the current session id on every call. A null IState is ignored,
	 * and an interrupt while waiting on a full queue is only printed.
	 */
	public void doUpload(IState iStateImp,String key){
		audioCom = new AudioCom(ApplicationVariable.INSTANCE.getSid());
		if(null != iStateImp){
			try {
				putMessage(iStateImp,key);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void doDownload(IState iStateImp,String key){
		if(null != iStateImp){
			try {
				putMessage(iStateImp,key);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Unlike putMessage, this uses the caller's callback and skips keys whose file already
	  * exists. It checks only the queue, not callbackMap, for duplicates.
	  */
	 public void doDownload(IState iStateImp,String key,UploadDownloadCallback callBack){
		 try {
			 if(null != iStateImp && !TextUtils.isEmpty(key)){
				 if(false == messageList.contains(key) && !fileExists(key)){
					messageList.put(key);
					callbackMap.put(key, callBack);
					statekMap.put(key, iStateImp);
				 }
				 // Runs even when nothing new was queued, so a key that is already waiting still
				 // gets a live worker.
				 startTask();
			 }
		 } catch (InterruptedException e) {
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * NEW starts the existing thread and TERMINATED replaces it. In any other state the running
	  * loop will reach the queued key itself.
	  */
	 private void startTask(){
		 Thread.State state = mTask.getState();
		 if(Thread.State.NEW == state){
			 mTask.start();
		 }
		 else if(Thread.State.TERMINATED == state){
			 mTask = new backgroundTask();
			 mTask.start();
		 }
	 }
	
	  /**
	   * Skips a key that is already queued or still has a callback. Otherwise it queues the key
	   * with a default callback that captures the current user id.
	   */
	  protected void putMessage(IState iStateImp,String key) throws InterruptedException{
		if (!TextUtils.isEmpty(key)) {
			if (false == messageList.contains(key) 
					&& false == callbackMap.containsKey(key)) {
				deleteExistFile(key);
				messageList.put(key);
				callbackMap.putIfAbsent(key, new UploadDownloadCallbackImpl(iStateImp,ApplicationVariable.INSTANCE.getOapUid()));
				statekMap.putIfAbsent(key,iStateImp);
			}
			startTask();
		}
	}
	
	/**
	 * Bundle keys shared by the worker that fills result bundles and by the two Handlers that read
	 * them.
	 */
	protected static final String MAP_KEY = "map_key";
	protected static final String URL = "URL";
	protected static final String RETURN_RESULT = "result";
	protected static final String RETURN_FKEY = "fkey";
	protected static final String RETURN_ERRORINFO = "errorinfo";
	protected static final String TYPE = "TYPE";
	protected static final String FILENAME = "filename";
	protected static final String FILESIZE = "filesize";
	protected static final String FILEPATH = "filepath";
	protected static final String GENERATEID = "generateid";
	/**
	 * fetchFile stores the download URL under URL, and the callback is looked up by that URL. Only
	 * work keyed by its URL therefore receives progress.
	 */
	protected Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String url = bundle.getString(URL);
			long curSize = bundle.getLong(CURRENT_SIZE);
			long totalSize = bundle.getLong(FILESIZE);
			UploadDownloadCallback callback = callbackMap.get(url);
			if(null != callback){
				callback.progressCallback(curSize, totalSize);
			}
		}
		
	};
	protected static final String CURRENT_SIZE = "CURRENT_SIZE";
	
	/**
	 * Deletes and recreates the target file, then streams the response into it in 4096-byte
	 * chunks. It returns SUCCESS or FAIL and appends any failure reason to errorMsg. A null file
	 * returns FAIL without touching errorMsg.
	 */
	protected int fetchFile(String url,File file,StringBuilder errorMsg){
		
		if (null == file) {
			return FAIL;
		}
		
		mIsDisconnected = false;
		
		HttpURLConnection urlConnection = null;
		BufferedInputStream in = null;
		FileOutputStream out = null;
		boolean opened = false;
		try {
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			long curSize = 0;
			long interval = 0;
			// getContentLength returns -1 when the length is unknown; the Content-Range header is
			// then tried. If the total stays at 0 or below, no progress is ever sent.
			long totalSize = urlConnection.getContentLength();
			if(totalSize <= 0){
				totalSize = getContentLength(urlConnection);
			}			
			out = new FileOutputStream(file.getPath());
			FileChannel channel = out.getChannel();
			// tryLock returns null when another program holds a lock. In that case the body is not
			// read and SUCCESS is still returned, leaving the newly created empty file.
			FileLock fl = channel.tryLock();
			if (null != fl && fl.isValid()) {
				byte[] b = new byte[4096];
				int len = 0;
				while ((len = in.read(b)) > 0) {
					// A disconnect seen between chunks closes the output, deletes the partial file
					// and returns FAIL.
					if (mIsDisconnected) {
						debug("network disconnected");
						out.close();
						file.delete();
						return FAIL;
					}
					out.write(b, 0, len);
					if (totalSize > 0) {
						curSize += len;
						// Subtraction binds tighter than the shift, so this is (curSize -
						// interval) * 16 > totalSize: progress is sent each time more than 1/16 of
						// the file has arrived. For example, with a total of 160000, a report goes
						// out after more than 10000 new bytes.
						if ((curSize - interval << 4) > totalSize) {
							if (showProgress) {
								Log.d(TAG, "progressd:" + curSize + "/" + totalSize);
								Bundle bundle = new Bundle();
								bundle.putString(URL, url);
								bundle.putLong(CURRENT_SIZE, curSize);
								bundle.putLong(FILESIZE, totalSize);
								Message msg = new Message();
								msg.setData(bundle);
								progressHandler.sendMessage(msg);
								interval = curSize;
							}
						}
					}
				}
				fl.release();
				out.close();
				return SUCCESS;
			}
			out.close();
			return SUCCESS;
		} catch (FileNotFoundException e) {
			// HttpURLConnection throws FileNotFoundException for a 404 or 410 response. The
			// created file is removed so no empty file is left behind.
			errorMsg.append("server file not found:" + url);
			if (null != file && file.exists()) {
				file.delete();
			}
			return FAIL;
		} catch (Exception ce) {
			errorMsg.append("Exception:" + ce.getMessage());
			if (null != file && file.exists()) {
				file.delete();
			}
			return FAIL;
		} finally {
			// Runs on every return path, so the connection is always disconnected and the input
			// stream closed.
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
			try {
				if (opened) {
					out.close();
				}
				if (null != in) {
					in.close();
				}
			} catch (Exception e2) {
				debug( e2.getMessage());
			}
		}
	}
	
	/**
	 * Reads the total from a header such as "bytes 0-99/1234", which gives 1234. A missing header,
	 * a value without "/", or a non-numeric total such as "*" yields 0.
	 */
	private long getContentLength(HttpURLConnection urlConnection){
		long contentLength = 0;
		 final String transferEncoding = urlConnection.getHeaderField("Content-Range");
		 // no Content-Range header: the total size stays unknown
		 if (null == transferEncoding) {
			 return contentLength;
		 }
		
		 String[] ss = transferEncoding.split("/");
		 if (ss.length < 2) {
			 Log.d("debug", String.format("The HttpResponse contains an invalid instance-length: %s", transferEncoding));
			 return contentLength;
		 }
		 try{
			 contentLength = Long.parseLong(ss[1]);
		 } catch (final NumberFormatException e){
			 Log.d("debug", String.format("The HttpResponse contains an invalid instance-length: %s", transferEncoding));
		 }
		 return contentLength;
	}
	
	protected void debug(String msg){
		Log.d("debug", msg);
	}
	
	
	/**
	 * Waits up to 100 ms for a key; poll returns null on timeout, which reaches the "empty key"
	 * branch. Without a known IState, MAP_KEY is left unset and onPostExcute ignores the bundle.
	 */
	protected Bundle getBundleBeforeUpload() throws InterruptedException {
		Bundle bundle = new Bundle();
		File file = null;
		String key = null;
		bundle.putInt(TYPE, TYPE_UPLOAD);
		key = messageList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
		if (TextUtils.isEmpty(key)) {
			bundle.putString(RETURN_ERRORINFO, "empty key");
			return bundle;
		}
		IState iStateImp = statekMap.get(key);
		if (null == iStateImp) {
			bundle.putString(RETURN_ERRORINFO, "null iStateImp");
		} else {
			if (TextHelper.isUrl(key)) {
				bundle.putString(MAP_KEY, key);
			} else {
				file = new File(key);
				bundle.putString(MAP_KEY, key);
				if (null != file && file.exists()) {
					bundle.putString(FILENAME, file.getAbsolutePath());
					bundle.putLong(FILESIZE, file.length());
					bundle.putString(GENERATEID, iStateImp.getGenerateId());
					iStateImp.setProgress(0, file.length());
							
				} else {
					bundle.putString(RETURN_ERRORINFO, "file not exist:" + key);
				}
			}
			// The state is marked UPLOADING even when the file is missing; the error travels in
			// the bundle instead.
			iStateImp.setExtraflag(MessageState.UPLOADING);
			notifyMsg(iStateImp,MessageState.UPLOADING);
		}
		return bundle;
	}
	/**
	 * MAP_KEY and URL both hold the URL, so onPostExcute and progressHandler find the same
	 * callback. TYPE is set only when the IState is known.
	 */
	protected Bundle getBundleBeforeDownload() throws InterruptedException {
		String url = null;
		url = messageList.poll(TIMEOUT, TimeUnit.MILLISECONDS);
		Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(url)) {
			bundle.putString(RETURN_ERRORINFO, "empty url");
		} else {
			IState iStateImp = statekMap.get(url);
			if (null == iStateImp) {
				bundle.putString(RETURN_ERRORINFO, "empty iStateImp");
			} else {
				bundle.putInt(TYPE, TYPE_DOWNLOAD);
				bundle.putString(URL, url);
				bundle.putString(MAP_KEY, url);
				iStateImp.setExtraflag(MessageState.DOWNLOADING);
				iStateImp.setProgress(0, 0);
				notifyMsg(iStateImp,MessageState.DOWNLOADING);
			}
		}
		return bundle;
	}
	
	/**
	 * Logs the error text. When "http" appears after the first character, it cuts from there up to
	 * the first "?", or up to 20 characters.
	 */
	private void showError(String error) {
	if (!TextUtils.isEmpty(error)) {
		debug("upload_download error:" + error);
		int indexUrl = error.toLowerCase().indexOf("http");
		if (indexUrl > 0) {
			int index = error.indexOf("?");
			String showError = null;
			if (index > 0) {
				showError = error.substring(indexUrl, index);
			} else {
				try {
					showError = error.substring(indexUrl, indexUrl + 20);
				} catch (Exception e) {
					showError = error.substring(indexUrl, error.length());
				}
			}
			}
		}
	}
	
	/**
	 * True while the key has a registered callback, from queuing until onPostExcute or a
	 * disconnect removes it.
	 */
	public boolean contains(String key){
		if(null == key) return false;
		return callbackMap.containsKey(key);
	}
	/**
	 * The key must already be registered in statekMap. A different IState gets a new default
	 * callback, so the pending result goes to that IState.
	 */
	public void replace(String key,IState iStateImp){
		if(statekMap.get(key).equals(iStateImp)){
			debug("same istate");
		}
		else{
			callbackMap.put(key, new UploadDownloadCallbackImpl(iStateImp,ApplicationVariable.INSTANCE.getOapUid()));
			statekMap.put(key, iStateImp);
		}
	}
	
	/**
	 * Captures the user id at queue time. If the current user has changed by the time a result
	 * arrives, the result is only logged.
	 */
	class UploadDownloadCallbackImpl implements UploadDownloadCallback{

		private IState iStateImp;
		private long mUid;
		public UploadDownloadCallbackImpl(IState iStateImp ,long uid){
			this.iStateImp = iStateImp;
			this.mUid = uid;
		}
		@Override
		public void uploadCallback(int result, String fileName, long fileSize,
				String fkey, String url) {
			if(mUid != ApplicationVariable.INSTANCE.getOapUid()){
				Log.d("debug", "uid is changed,old one is:"+mUid + ",and new one is:" + ApplicationVariable.INSTANCE.getOapUid());
			}
			else{
				// On success the upload ends in SENDING, because the message itself still has to
				// go out. Group file messages are reported as SEND_SUCCESS instead and return
				// early.
				int extraFlag = MessageState.SENDING;
				if (0 == result) {
					iStateImp.setExtraflag(extraFlag);
					onUpLoadSuccess(iStateImp,fileName,fileSize,fkey,url);
					if (iStateImp instanceof GroupMessage) {
						if (GroupMessage.MSG_FILE == ((GroupMessage) iStateImp).getType()) {
							notifyMsg(iStateImp, MessageState.SEND_SUCCESS);
							return;
						}
					}
				} else {
					// A result equal to this string resource id is shown as a toast using that
					// resource.
					if (R.string.chat_groupshare_name_conflict == result) {
						ToastUtils.display(result);
					}
					debug("upload fail:" + url);
					extraFlag = MessageState.UPLOAD_FAIL;
					iStateImp.setExtraflag(extraFlag);
					iStateImp.setProgress(0,fileSize);
					onUpLoadFail(iStateImp);
				}
				notifyMsg(iStateImp, extraFlag);
			}
		}
		@Override
		public void downloadCallback(int result, String fileName, long fileSize,
				String fkey, String url) {
			if(mUid != ApplicationVariable.INSTANCE.getOapUid()){
				Log.d("debug", "uid is changed,old one is:"+mUid+",and new one is:"+ApplicationVariable.INSTANCE.getOapUid());
			}
			else{
				int extraFlag = MessageState.DOWNLOAD_SUCCESS;
				if (0 == result) {
					iStateImp.setExtraflag(extraFlag);
					onDownloadSuccess(iStateImp,fileName,fileSize,fkey,url);
				} else {
					debug("download fail:" + url);
					extraFlag = MessageState.DOWNLOAD_FAIL;
					iStateImp.setExtraflag(MessageState.DOWNLOAD_FAIL);
					iStateImp.setProgress(0,fileSize);
					onDownloadFail(iStateImp);
				}
				notifyMsg(iStateImp, extraFlag);
			}
		}
		@Override
		public void progressCallback(long cur, long total) {
			if(mUid != ApplicationVariable.INSTANCE.getOapUid()){
				Log.d("debug", "uid is changed,old one is:"+mUid+",and new one is:"+ApplicationVariable.INSTANCE.getOapUid());
			}
			else{
				onProgress(iStateImp,cur,total);
			}
		}
		
	};
	/**
	 * Replaced by doUpload on every call.
	 */
	protected AudioCom audioCom;
	/**
	 * When false, fetchFile sends no progress messages.
	 */
	protected boolean showProgress = true;
	
	/**
	 * Builds the ops/down.php URL on the share file service from the key and the current user id.
	 */
	public static String getPicShareServiceDownUrl(String key){
		return new StringBuilder(String.valueOf(ChatConfiguration.getShareFileServiceUrl()))
		.append("ops/down.php?k=").append(key).append("&mUid=")
		.append(ApplicationVariable.INSTANCE.getOapUid()).toString();
	}
	
	/**
	 * Same service, ofs/down.php path, with uid placed before k.
	 */
	public static String getFileShareServiceDownUrl(String key){
		return String.format("%sofs/down.php?uid=%s&k=%s", ChatConfiguration.getShareFileServiceUrl(),ApplicationVariable.INSTANCE.getOapUid(),key);
	}
	
	/**
	 * Sends the query part of the URL, including the "?", to AudioCom.transmitFile. A URL without
	 * "?" returns an empty fkey and appends a message to errorMsg.
	 */
	public static String getTransmitFkey(String url,StringBuilder errorMsg){
		String fkey = "";
		int index = url.indexOf("?");
		if(index < 0){
			errorMsg.append("error transmit url:"+url);
		}else{
			String uidAndKey = url.substring(index);
			AudioCom audioCom = new AudioCom(ApplicationVariable.INSTANCE.getSid());
			fkey = audioCom.transmitFile(uidAndKey,errorMsg);
		}		
		return fkey;
	}
	
	/**
	 * A networkState of 0 counts as a disconnect. It sets the flag that stops a running fetchFile,
	 * fails every registered entry with result 1, then clears the maps and the queue.
	 */
	private IStateObserver mStateObserver = new IStateObserver() {
		
		@Override
		public void onOnlineStateChanged(int onlineState) {
			
		}
		
		@Override
		public void onNetworkStateChanged(int networkState) {
			if(0 == networkState){
				debug("onNetworkStateChanged:disconnect");
				
				mIsDisconnected = true;
				
				for (Map.Entry<String, IState> entry : statekMap.entrySet()) {
					String url = entry.getKey();
					if(TextUtils.isEmpty(url)){
						continue;
					}
					IState stateImp = entry.getValue();
					if(null != stateImp ){
						UploadDownloadCallback callback = callbackMap.get(url);
						if(null != callback){
							// Entries still flagged UPLOADING get an upload failure; every other
							// entry is failed as a download.
							if(stateImp.getExtraflag() == MessageState.UPLOADING){
								callback.uploadCallback(1, null, 0, null, null);
							}
							else{
								callback.downloadCallback(1, null, 0, null, null);
							}
						}
					}
					
				}
				callbackMap.clear();
				statekMap.clear();
				messageList.clear();
			}
		}
		
		@Override
		public void onConnectStateChanged(int connectState) {
			
		}
	};
	
	/**
	 * Disconnect handling starts only after this is called, and nothing in this class calls it.
	 */
	protected void registNetworkStateObserver(){
		IMSStateManager.getInstance().registStateObserver(mStateObserver);
	}
	
}
