/*
 * Holds, in one process-wide instance, the image folders found by the scan. They sit in a priority
 * queue ordered by each folder's time, alongside a set of observers that are told when a scan
 * ends.
 */
package com.nd.android.u.image.LocalAlbum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Observer;
import java.util.concurrent.PriorityBlockingQueue;

public class LocalImageController {
	private static LocalImageController sInstance = new LocalImageController();
	private HashSet<Observer> mObservers = new HashSet<Observer>();
	private PriorityBlockingQueue<SortedMediaFiles> mPbq = new PriorityBlockingQueue<SortedMediaFiles>(11, new Comparator<SortedMediaFiles>() {

		@Override
		public int compare(SortedMediaFiles lhs, SortedMediaFiles rhs) {
			return lhs.mDirInfo.lastModifiedCmp(rhs.mDirInfo);
		}
		
	});
	
	public static LocalImageController getInstance() {
		return sInstance;
	}

	private LocalImageController() {
		
	}
	
	public void addObserver(Observer o) {
		mObservers.add(o);
	}
	
	public void delObserver(Observer o) {
		mObservers.remove(o);
	}
	
	/**
	 * Passes null for both arguments, so observers only learn that the list changed and must read
	 * it back themselves.
	 */
	public void notifyObservers() {
		for (Observer o : mObservers)
		{
			o.update(null, null);
		}
	}
	
	public PriorityBlockingQueue<SortedMediaFiles> getPbq() {
		return mPbq;
	}
	
	public void addMediaFile(SortedMediaFiles smf) {
		mPbq.add(smf);
	}
	
	/**
	 * Drains the queue with poll to get the folders in priority order, since iterating a
	 * PriorityBlockingQueue gives no defined order. It then puts them all back so the queue keeps
	 * its contents.
	 */
	public ArrayList<SortedMediaFiles> getMediaFiles() {
		ArrayList<SortedMediaFiles> list = new ArrayList<SortedMediaFiles>();
		SortedMediaFiles smf = mPbq.poll();
		
		while (smf != null)
		{
			list.add(smf);
			smf = mPbq.poll();
		}
		for (SortedMediaFiles mediaFiles : list)
		{
			mPbq.add(mediaFiles);
		}
		
		return list;
	}
	
	public ArrayList<SortedMediaFiles> getMediaFilesByCameraFirst() {
		ArrayList<SortedMediaFiles> list = new ArrayList<SortedMediaFiles>();
		SortedMediaFiles smf = mPbq.poll();
		int iDCIMPos = -1;
		
		while (smf != null)
		{
			if (smf.isTheCameraPath())
				iDCIMPos = list.size();
			list.add(smf);
			smf = mPbq.poll();
		}
		for (SortedMediaFiles mediaFiles : list)
		{
			mPbq.add(mediaFiles);
		}
		
		// The Camera folder, if found, is moved to the front while the rest keep their priority
		// order.
		if (-1 != iDCIMPos)
		{
			smf = list.get(iDCIMPos);
			list.remove(iDCIMPos);
			list.add(0, smf);
		}
		
		return list;
	}
	
	public void clearLocalMedia() {
		mPbq.clear();
	}
}
