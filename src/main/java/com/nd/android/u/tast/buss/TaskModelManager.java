/*
 * Holds one shared set of image display options for the task module, created once when the enum
 * constant is first used. Images are cached in memory and on disk, under a "chat" cache directory
 * capped at 64 MB in total. The application context must already be set by then.
 */
package com.nd.android.u.tast.buss;

import com.common.ApplicationVariable;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.StorageUtils;

public enum TaskModelManager {
	INSTANCE;
	
	private final String TASK_DISC_CACHE_DIR = "chat"; 
	private final int DISC_CACHE_SIZE_64MB = 64 * 1024 * 1024;
	public DisplayImageOptions taskImageOptions;
	
	private TaskModelManager(){
		taskImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.discCache(new TotalSizeLimitedDiscCache(StorageUtils.getIndividualCacheDirectory(ApplicationVariable.INSTANCE.applicationContext, TASK_DISC_CACHE_DIR), DISC_CACHE_SIZE_64MB))
		.build();		
	}
}
