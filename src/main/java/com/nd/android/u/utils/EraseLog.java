/*
 * Deletes dated log files at least a week old from a "Log" folder under an SD-card cache directory
 * and under an internal cache directory. A single lazily created instance holds both paths;
 * EraseLogIfNotRunning runs the sweep on the caller's thread, eraseLogOneMonthAgo builds each
 * folder path, and eraseLogs filters and deletes files named like yyyy-MM-dd.log.
 */
package com.nd.android.u.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class EraseLog {
	
	private static volatile EraseLog instance = null;
	
	private boolean mbRunning;
	private String mstrSDCardCacheDir;
	private String mstrInternalCacheDir;
	
	/**
	 * Length of a name in the form yyyy-MM-dd.log: ten date characters plus four for the
	 * extension.
	 */
	public static final int LOG_FILE_NAME_LEN = 14;
	
	private EraseLog(String strSDCardCacheDir,String strInternalCacheDir){
		mbRunning = false;
		mstrSDCardCacheDir = new String(strSDCardCacheDir);
		mstrInternalCacheDir = new String(strInternalCacheDir);
	}
	
	/**
	 * Only the first call's paths are used; later calls return that same instance whatever they
	 * pass. Both paths must be non-null because the constructor copies them with new String.
	 */
	public static EraseLog getInstance(String strSDCardCacheDir,String strInternalCacheDir)
	{
		if(instance == null)
		{
			synchronized (EraseLog.class) {
				if(instance == null)
				{
					instance = new EraseLog(strSDCardCacheDir,strInternalCacheDir);
				}
			}
		}
		return instance;
	}

	public void EraseLogIfNotRunning()
	{
		if(!mbRunning)
		{	
			mbRunning = true;
			
			eraseLogOneMonthAgo();
			
			mbRunning = false;
		}
	}
	// private method(s)	

	private void eraseLogOneMonthAgo() 
	{
		StringBuilder sbDir = new StringBuilder();
		if(TextUtils.isEmpty(mstrSDCardCacheDir) == false)
		{
			// "Log" is appended directly, so the cache directory must already end with a
			// separator.
			eraseLogs(sbDir.append(mstrSDCardCacheDir).append("Log").append(File.separator).toString());
		}
		sbDir.delete(0, sbDir.length());
		if(TextUtils.isEmpty(mstrInternalCacheDir) == false)
		{
			eraseLogs(sbDir.append(mstrInternalCacheDir).append("Log").append(File.separator).toString());
		}
	}

	private void eraseLogs(String strDir) 
	{
		File fDir = new File(strDir);
		
		Calendar calendarCur = Calendar.getInstance();
		calendarCur.add(Calendar.DATE, -7);
		// Cutoff as a yyyyMMdd integer; such integers order the same way as the dates, so a plain
		// <= keeps files dated seven or more days back.
		final int iCriticalDate = calendarCur.get(Calendar.YEAR)*10000
								+ (calendarCur.get(Calendar.MONTH)+1)*100
								+ calendarCur.get(Calendar.DAY_OF_MONTH);
		
		// filter to get all "yyyy-MM-dd.log" files dated 7 days ago or earlier
		File[] dirs = fDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) 
			{
				String strLogName = pathname.getName().toLowerCase(Locale.getDefault());
				
				if(strLogName.length() == LOG_FILE_NAME_LEN && strLogName.endsWith(".log"))
				{
					Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}.log");
			        if(pattern.matcher(strLogName).matches())
			        {
			        	String s = strLogName.substring(0, 10).replace("-", "");
			        	try {
			        		int iDateOfLog = Integer.parseInt(s);
							if(iDateOfLog <= iCriticalDate)
								return true;
						} catch (NumberFormatException e) {}
			        }						
				}
				
				return false;
			}
		});
		
		// listFiles returns null when the folder is missing or cannot be read.
		if(dirs != null)
		{
			for (File file : dirs) 
			{
				file.delete();
			}
		}
	}
}
