/*
 * Describes one folder (mDirInfo) and its image files, kept in a priority queue ordered by
 * FileInfo.lastModifiedCmp, and can travel in a Parcel. Methods that need the files in order drain
 * the queue with poll and refill it, so callers get a sorted list while the queue keeps its
 * contents.
 */
package com.nd.android.u.image.LocalAlbum;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class SortedMediaFiles implements Parcelable {
	public FileInfo mDirInfo;
	private PriorityQueue<FileInfo> mFiles;
	
	public SortedMediaFiles() {
		mFiles = new PriorityQueue<FileInfo>(11, new Comparator<FileInfo>() {

			@Override
			public int compare(FileInfo lhs, FileInfo rhs) {
				return lhs.lastModifiedCmp(rhs);
			}
			
		});
	}
	
	public void addFile(FileInfo fi) {
		mFiles.add(fi);
	}
	
	public boolean isFilesEmpty() {
		return mFiles.isEmpty();
	}
	
	public ArrayList<FileInfo> getFilesList() {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		FileInfo fi = mFiles.poll();
		
		while (fi != null)
		{
			list.add(fi);
			fi = mFiles.poll();
		}
		for (FileInfo fileInfo : list)
		{
			mFiles.add(fileInfo);
		}
		
		return list;
	}
	
	public boolean isInCameraPath() {
		boolean bIsPath = false;
		if (null == mDirInfo) {
			return bIsPath;
		}
		
		String strCameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
		// Case-insensitive match against the DCIM folder on primary external storage.
		// isTheCameraPath below instead needs the exact, case-sensitive DCIM/Camera path.
		bIsPath = mDirInfo.mFilePathOrName.equalsIgnoreCase(strCameraPath);
		
		return bIsPath;
	}
	
	public boolean isTheCameraPath() {
		boolean bIsPath = false;
		if (null == mDirInfo) {
			return bIsPath;
		}
		
		String strCameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
		bIsPath = mDirInfo.mFilePathOrName.equals(strCameraPath);
		
		return bIsPath;
	}
	
	/**
	 * Drops every file whose path matches, ignoring case, by draining the queue and re-adding the
	 * rest. No match leaves the queue unchanged.
	 */
	public void removeFile(String strFile) {
		if (mFiles.isEmpty() == false)
		{
			List<FileInfo> list = new ArrayList<FileInfo>();
			FileInfo fi = mFiles.poll();
			
			while (fi != null)
			{
				if (!fi.mFilePathOrName.equalsIgnoreCase(strFile))
					list.add(fi);
				fi = mFiles.poll();
			}
			for (FileInfo fileInfo : list)
			{
				mFiles.add(fileInfo);
			}
		}
		
		return;
	}

	
	public String getDirName() {	//获取父目录的名称
		if (null == mDirInfo) {
			return "";
		}
		String strRet = new String(mDirInfo.mFilePathOrName);
		if (strRet.endsWith("/")) {
			strRet = strRet.substring(0, strRet.length() - 0);
		}
		int iPos = strRet.lastIndexOf('/');
		// Takes the text after the last slash, so /sdcard/DCIM/Camera gives Camera. A path with no
		// slash is returned whole.
		strRet = strRet.substring(iPos + 1, strRet.length() - 0);
		
		return strRet;
	}

	public int getFilesCount() {
		return null == mFiles? 0:mFiles.size();
	}
	
	public FileInfo getFirstFile() {
		FileInfo ret = null;
		if (null == mFiles) {
			return ret;
		}
		
		// peek returns the head under the comparator, or null when there are no files.
		ret = mFiles.peek();
		if (null == ret) {
			ret = null;
		}
		
		return ret;
	}
	
	// Parcelling part
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes the folder, then the file count, then each file in sorted order. The Parcel
     * constructor reads them back in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeParcelable(mDirInfo, flags);
    	List<FileInfo> listFI = getFilesList();
    	if(listFI != null){
    		dest.writeInt(listFI.size());
    		for(FileInfo fi:listFI){
    			dest.writeParcelable(fi, flags);
    		}
    	}else{
    		dest.writeInt(0);
    	}
    }
    
    /**
     * Read from parcel
     * @param in
     */
    private SortedMediaFiles(Parcel in) {
    	mDirInfo=in.readParcelable(FileInfo.class.getClassLoader());
    	// The comparator must match the public constructor's, or the rebuilt queue would order
    	// files differently from the sender's.
    	mFiles = new PriorityQueue<FileInfo>(11, new Comparator<FileInfo>() {

			@Override
			public int compare(FileInfo lhs, FileInfo rhs) {
				return lhs.lastModifiedCmp(rhs);
			}
			
		});
    	int iSize=in.readInt();
    	for(int i=0;i<iSize;i++){
    		mFiles.add((FileInfo) in.readParcelable(FileInfo.class.getClassLoader()));
    	}
    }
        
    public static final Parcelable.Creator<SortedMediaFiles> CREATOR
            = new Parcelable.Creator<SortedMediaFiles>() {
        public SortedMediaFiles createFromParcel(Parcel in) {
            return new SortedMediaFiles(in);
        }
        
        public SortedMediaFiles[] newArray(int size) {
            return new SortedMediaFiles[size];
        }
    };

}
