/*
 * Single shared factory that hands out one SmileyHistoryDao, creating it on first request. clear
 * drops the cached instance so the next getSmileyHistoryDao call builds a fresh one.
 */
package com.common.db;

import com.common.smiley.SmileyHistoryDao;

public class CommonDaoFactory {
	private static CommonDaoFactory instance = new CommonDaoFactory();
	private SmileyHistoryDao mSmileyHistoryDao;
	
	private CommonDaoFactory() {
	}
	
	public static CommonDaoFactory getInstance() {
		return instance;
	}
	
	public SmileyHistoryDao getSmileyHistoryDao() {
		if (mSmileyHistoryDao == null) {
			mSmileyHistoryDao = new SmileyHistoryDao();
		}
		return mSmileyHistoryDao;
	}
	
	public void clear() {
		mSmileyHistoryDao = null;
	}
}
