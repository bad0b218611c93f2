/*
 * Answers whether a user has a positive show update time, caching per uid each time it reads from
 * the head image table.
 */
package com.nd.android.u.image;

import com.nd.android.u.contact.dao.HeadImageDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ProfileUserShowImageCacheManager {
	@SuppressWarnings("unused")
	private static final String TAG = "ProfileUserShowImageCacheManager";

	private Map<Long, Long> mHasUpdateCache = new HashMap<Long, Long>();
	
	public boolean hasShowUpdateTime(long uid) {
		boolean hasUpdate = false;
		// Only a cached positive time short-circuits. A cached zero or an unknown uid queries the
		// database again, and when no row is found nothing is cached and the result is false.
		if(mHasUpdateCache.containsKey(uid) && mHasUpdateCache.get(uid) > 0){
			hasUpdate = true;
		}else{
			HeadImageLoader.HeaderImage headerImage = ContactDaoFactory.getImpl(HeadImageDao.class).findHeaderImage(uid);
			if(headerImage != null){
				mHasUpdateCache.put(uid, headerImage.getShowupdatetime());
				hasUpdate = headerImage.getShowupdatetime() > 0;
			}
		}
		
		return hasUpdate;
	}

}
