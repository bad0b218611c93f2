/*
 * Scans device storage in the background for folders holding images and publishes them to the
 * shared LocalImageController. Each intent clears the controller's list, picks the storage roots
 * and walks each root up to three directory levels deep. It adds one SortedMediaFiles per folder
 * that holds at least one image, then tells the controller's observers the scan is done. Observers
 * are not notified if the reflective lookup of volume paths throws.
 */
package com.nd.android.u.image.LocalAlbum;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageSearchService extends IntentService {
	/**
	 * Matched against lower-cased file names, so upper-case extensions such as .JPG also count.
	 */
	final String[] m_photoSuffixes = {".png", ".jpg", ".gif", ".bmp", ".jpeg"};
	
	public ImageSearchService() {
		super("FileSearch");
	}

	private boolean isImage(String strFile) {
		boolean bIsImage = false;
		for (String suffix : m_photoSuffixes) {
			if (strFile.endsWith(suffix)) {
				bIsImage = true;
				break;
			}
		}

		return bIsImage;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cleared first so each run rebuilds the list instead of adding the same folders again.
		LocalImageController.getInstance().clearLocalMedia();
		
		//获取手机外置sd卡的路径 
		StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		String[] sDrivers = null;
        try {  
            int iSDK = Integer.parseInt(Build.VERSION.SDK);  
        
            if (iSDK < Build.VERSION_CODES.HONEYCOMB) {
                String sSDPath = Environment.getExternalStorageDirectory().getPath();
                startTraversal(sSDPath);
            } else {
                // getVolumePaths is reached by reflection and may list several volumes. They are
                // traversed from last to first, and a null result falls back to the primary
                // external storage directory.
                Method getVolumePaths = sm.getClass().getMethod("getVolumePaths", null);
                sDrivers = (String[]) getVolumePaths.invoke(sm, null);
                
                if (null != sDrivers) {
                    for (int i = (sDrivers.length - 1); i >= 0; --i) {
                        startTraversal(sDrivers[i]);
                    }
                } else {
                    sDrivers = new String[1];
                    sDrivers[0] = Environment.getExternalStorageDirectory().getPath();
                    startTraversal(sDrivers[0]);
                }
            }
		
            LocalImageController.getInstance().notifyObservers();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns the text after the last slash, so /sdcard/DCIM gives DCIM. A string with no slash
	 * comes back whole because lastIndexOf gives -1, and null gives an empty string.
	 */
	public String getDirName(String strDir) {
		if (null == strDir) {
			return "";
		}
		String strRet = new String(strDir);
		if (strRet.endsWith("/")) {
			strRet = strRet.substring(0, strRet.length() - 0);
		}
		int iPos = strRet.lastIndexOf('/');
		strRet = strRet.substring(iPos + 1, strRet.length() - 0);
		
		return strRet;
	}
	
	private void startTraversal(String path) {
		if (!TextUtils.isEmpty(path))
		{
			traversal(new String[]{path}, 0);
		}
	}

	/**
	 * traversalCount is the depth: roots run at 1, and subdirectories are entered only while it is
	 * below 3. So roots, their children and their grandchildren are scanned, but nothing deeper.
	 */
	private void traversal(final String[] paths, int traversalCount) {
		traversalCount++;
		for (String dirPath : paths) {
			File parentDir = new File(dirPath);
			// A directory whose own name starts with a dot is skipped along with everything
			// beneath it.
			if (parentDir.isDirectory() && !getDirName(dirPath).startsWith("."))
			{
				final SortedMediaFiles files = new SortedMediaFiles();
				final SortedMediaFiles photo = new SortedMediaFiles();
				FileInfo dirInfo = new FileInfo();
				dirInfo.mFilePathOrName = parentDir.getAbsolutePath();
				dirInfo.mLastModified = parentDir.lastModified();
				photo.mDirInfo = dirInfo;
				// Both collections share one FileInfo, so raising the photo folder's time below
				// also changes the time seen through files. The folder ends with the newest of its
				// own time and its images' times.
				files.mDirInfo = dirInfo;
				// The filter always returns false and is used only for its side effects on each
				// entry: subdirectory names go into files, and full image paths go into photo.
				parentDir.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						if (pathname.isDirectory())
						{
							String name = pathname.getName();
							FileInfo fi = new FileInfo();
							fi.mFilePathOrName = name;
							fi.mLastModified = pathname.lastModified();
							files.addFile(fi);
						}
						else
						{
							String name = pathname.getName();
							String lcName = pathname.getName().toLowerCase(Locale.getDefault());
							final boolean bIsImage = isImage(lcName);
							if (bIsImage)
							{
								FileInfo fi = new FileInfo();
								fi.mFilePathOrName = photo.mDirInfo.mFilePathOrName + "/" + name; 
								fi.mLastModified = pathname.lastModified();
								photo.mDirInfo.mLastModified = Math.max(fi.mLastModified, photo.mDirInfo.mLastModified);
								photo.addFile(fi);
							}
						}
						
						return false;
					}
				});
				if (photo.isFilesEmpty() == false)
				{
					LocalImageController.getInstance().addMediaFile(photo);
				}
				List<FileInfo> listFI = files.getFilesList();
				if (listFI != null)
				{
					ArrayList<String> listDirs2 = new ArrayList<String>();
					ArrayList<String> listDirs3 = new ArrayList<String>();
					for (FileInfo fi : listFI){
						// Hidden subdirectories, and any whose name contains face, cover or show,
						// are not descended into.
						if (fi.mFilePathOrName.startsWith(".") || fi.mFilePathOrName.contains("face") || 
								fi.mFilePathOrName.contains("cover") || fi.mFilePathOrName.contains("show"))
							continue;
						
						String path = files.mDirInfo.mFilePathOrName + "/" + fi.mFilePathOrName;
						// Paths containing DCIM are queued ahead of the rest, so camera folders
						// are scanned first at the next level.
						if (path.contains("DCIM"))
							listDirs2.add(path);
						else
							listDirs3.add(files.mDirInfo.mFilePathOrName + "/" + fi.mFilePathOrName);
					}
					listDirs2.addAll(listDirs3);
					
					if (listDirs2.size() >= 1){
						if (traversalCount < 3)
						{
							String[] arrayDirs = new String[listDirs2.size()];
							traversal(listDirs2.toArray(arrayDirs), traversalCount);
						}
						
						listDirs3.clear();
						listDirs2.clear();
					}
				}
			}
		}
	}
}
