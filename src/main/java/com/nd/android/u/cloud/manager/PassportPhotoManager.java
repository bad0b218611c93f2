/*
 * Shows a student's ID photo through the shared image loader, sending the session id as an OAPSID
 * cookie, and then checks in the background whether the server has a newer photo. The check
 * compares the locally stored update time with the one the server returns and saves the server
 * record. It evicts the cached image when an older copy existed, after which the task displays the
 * image again. Display options, with their own disc cache directory, are built once and shared by
 * both displays.
 */
package com.nd.android.u.cloud.manager;

import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.com.PassportPhotoCom;
import com.nd.android.u.contact.dao.PassportPhotoDao;
import com.nd.android.u.contact.dataStructure.PassportPhoto;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;

public enum PassportPhotoManager {

	INSTANCE;

	private String PPHOTO_DISC_CACHE_DIR = "passportphoto";
	
	//照片尺寸
	private static final String FSIZE = "f152";
	
	/**
	 * 显示学号照片
	 * 
	 * @param uid
	 * 
	 * @param imageView
	 *            照片显示imageview
	 */
	public void showPhoto(long uid, final ImageView imageView) {

		HashMap<String, String> requestHeadMap = new HashMap<String, String>();
		String sessionId = ApplicationVariable.INSTANCE.getLocalSid();
		String cookie = "OAPSID=" + sessionId;
		requestHeadMap.put("COOKIE", cookie);
		// This first display may come straight from cache; the task started next decides whether a
		// second display is needed.
		ImageLoader.getInstance().displayImage(getPassportPhotoURL(uid), imageView, getPhotoOptions(), null,
				requestHeadMap);
		(new GetPassportPhotoTask(uid, imageView)).execute();
	}
	

	public static String getPassportPhotoURL(long uid) {
		return Configuration.getOAServiceUrl() + "/v2/api/student/papers?uid=" + uid + "&size=" + FSIZE;
	}


	private DisplayImageOptions mPhotoDisplayOptions = null;

	/**
	 * Synchronized because it is reached both from showPhoto and from the task's background check.
	 */
	private synchronized DisplayImageOptions getPhotoOptions() {
		if (mPhotoDisplayOptions == null) {
			DiscCacheAware headdiscCache = new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(
					ApplicationVariable.INSTANCE.applicationContext, PPHOTO_DISC_CACHE_DIR));
			mPhotoDisplayOptions = new DisplayImageOptions.Builder()
					.showStubImage(Configuration.DEFAULTFACEIMAGE)
					.showImageForEmptyUri(Configuration.DEFAULTFACEIMAGE)
					.showImageOnFail(Configuration.DEFAULTFACEIMAGE)
					.cacheInMemory().cacheOnDisc().discCache(headdiscCache).build();

		}
		return mPhotoDisplayOptions;
	}
	
	private class GetPassportPhotoTask extends NdTinyHttpAsyncTask<Void, Void, Boolean> {

		private final long muid;
		private final ImageView mimageView;

		public GetPassportPhotoTask(long uid, ImageView imageView) {
			this.muid = uid;
			this.mimageView = imageView;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return needRefreshPassportPhoto(muid);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && mimageView != null) {
				HashMap<String, String> requestHeadMap = new HashMap<String, String>();
				requestHeadMap.put("COOKIE", "OAPSID=" + ApplicationVariable.INSTANCE.getLocalSid());
				ImageLoader.getInstance().displayImage(getPassportPhotoURL(muid), mimageView, getPhotoOptions(), null,
						requestHeadMap);
			}
		}
	}
	
	//需要刷新返回true，否则返回false
	public boolean needRefreshPassportPhoto(long uid) {
		PassportPhoto localphoto = ContactDaoFactory.getImpl(PassportPhotoDao.class).findPassportPhoto(uid);
		long localupdatetime = 0;
		if (localphoto != null) {
			localupdatetime = localphoto.updateTime;
		}

		long serverupdatetime = 0;
		PassportPhotoCom com = new PassportPhotoCom();
		// The local update time is passed along; with no local record it is 0.
		PassportPhoto serverphoto = com.getStudentPassportPhoto(uid, FSIZE, localupdatetime);
		if (serverphoto != null) {
			serverupdatetime = serverphoto.updateTime;
			ContactDaoFactory.getImpl(PassportPhotoDao.class).insertPassportPhoto(serverphoto);
		}
		
		boolean needRefresh = false;
		// Example: local 0 and server 500 give true with nothing evicted, since no earlier photo
		// existed. Local 300 and server 500 give true and evict the copy cached under the server's
		// URL. No server record leaves serverupdatetime at 0 and returns false.
		if (serverupdatetime > localupdatetime) {
			needRefresh = true;
			//之前有过照片更新原来的照片
			if (localupdatetime > 0) {
				ImageLoader.getInstance().removeFromMemCache(serverphoto.url);
				ImageLoader.getInstance().removeFromDiscCache(getPhotoOptions(), serverphoto.url);
			}
		}
		return needRefresh;
	}
}
