/*
 * Static helpers for storing downloaded images on external storage: a lazily built shared thread
 * pool, a root folder under the SD card, file names made from an MD5 of the URL plus its
 * extension, and ".cfg" side files that hold a modification-date string next to a temp file. Call
 * setFileRoot before getImagePathByURL or isImageExist, because both prepend FILE_ROOT, which
 * stays empty until the card is found mounted. The single enum constant carries no state;
 * everything lives in static fields.
 */
package com.nd.android.u.image.asyncImageView;

import android.os.Environment;

import com.nd.android.u.Configuration;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum DownUtils {
	INSTANCE;  
	//线程池
	/** 线程池的初始激活线程个数 **/
	private static final int MIN_THREAD_COUNT = 1;
	/** 线程池的最大激活线程个数 **/
	private static final int MAX_THREAD_COUNT = 50;
	/** 线程池的消息队列致多容10个 **/
	private static final int MAX_MSGQUEUE_COUNT = 10;
	/** 保持激活的下载缩图线程 **/
	public static ThreadPoolExecutor mThreadPoolExecutor;
	
	public static String FILE_ROOT = "";
	public static final String SUBDIR = "portrait";
	/**
	 * Built on first call: one core thread, more threads (up to 50) only once the 10-slot queue is
	 * full, and extra idle threads end after 60 seconds. When both limits are reached, the oldest
	 * queued task is dropped to make room for the new one.
	 */
	public static ThreadPoolExecutor getExecutor(){
		if(mThreadPoolExecutor == null){
			mThreadPoolExecutor = new ThreadPoolExecutor
			(MIN_THREAD_COUNT,MAX_THREAD_COUNT,60, TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(MAX_MSGQUEUE_COUNT),
						new ThreadPoolExecutor.DiscardOldestPolicy()); 
		}
        return mThreadPoolExecutor;
	}
	
	/**
	 * The status code is ignored, so when no card is mounted FILE_ROOT keeps whatever value it had
	 * before.
	 */
	public static void setFileRoot(String thirddir)
	{
		StringBuilder sbpath=new StringBuilder();
		getFileRootPath(Configuration.PATH, SUBDIR,thirddir,sbpath);
	}
	
	/**
	 * Returns 0 on success, otherwise the sdcard_not_found string resource id; an exception also
	 * yields that id and leaves FILE_ROOT unchanged.
	 */
	private static  int getFileRootPath(String dir, String subdir,String thirddir,StringBuilder sbPath) {
		int  ireturn=R.string.sdcard_not_found ;
		try{  
			// Clears the caller's builder so a reused one starts empty.
			sbPath.delete(0, sbPath.length());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//获取SDCard路径
				String sdcardpath= Environment.getExternalStorageDirectory().getAbsolutePath();
				sbPath.append(sdcardpath).append(Configuration.separatorChar).append(dir);
				File noteDir=new File(sbPath.toString());
				if(!noteDir.exists()){
					// mkdir makes only one level, which is why each level is checked and created
					// in turn.
					noteDir.mkdir();
				}
				sbPath.append(Configuration.separatorChar).append(subdir);
				noteDir=new File(sbPath.toString());
				if(!noteDir.exists()){
					noteDir.mkdir();
					// The .nomedia marker is written only when this middle folder is newly
					// created, not into a folder that already exists.
					createNomedia(sbPath);
				}
				sbPath.append(Configuration.separatorChar).append(thirddir);
				// The trailing separator lets getImagePathByURL append a file name directly.
				sbPath.append(Configuration.separatorChar);
				noteDir=new File(sbPath.toString());
				if(!noteDir.exists()){
					noteDir.mkdir();
				}
				FILE_ROOT=sbPath.toString();
				ireturn=0;
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		return ireturn;
	}
	
	//在目录下创建.nomedia文件
	private static void createNomedia(StringBuilder sbPath) {
		
		String path=new StringBuilder(sbPath.toString()).append(Configuration.separatorChar).append(".nomedia").toString();
		File file=new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static String getImagePathByURL(String url,boolean bCheckTempPath)
	{
		String imagePath = new StringBuilder(DownUtils.FILE_ROOT).append(getImageNameByURL(url,bCheckTempPath)).toString();
		if(imagePath == null || imagePath.equals(""))
		{
			Log.e("getImagePathByURL", "getImagePathByURL = NULL");
		}
		return imagePath;
	}
	
	public static boolean isImageExist(String url)
	{
		boolean bRet = false;
		// Passing false keeps any extension as it is, matching names stored without the temp-path
		// check.
		File file = new File(getImagePathByURL(url,false));  
		if(file.exists())
		{
			bRet = true;
		}
		return bRet;
	}
	
	public static String getImageNameByURL(String url,boolean bCheckTempPath)
	{
		//md5后文件名固定32,再加点文件格式(.xxx)，总长不会超过256
		String form = "";
		try
		{
			// 格式只取最后一段路径中点后的部分,不含查询参数
			String last = url.split("\\?", 2)[0];
			last = last.substring(last.lastIndexOf("/") + 1);
			form = last.substring(last.lastIndexOf("."), last.length());
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		if (bCheckTempPath)
		{
			//有特殊字符,认为是临时保存文件
			boolean bCach = form.indexOf(String.valueOf('*')) != -1 ||
						form.indexOf(String.valueOf('?')) != -1 ||
						form.indexOf(String.valueOf('\\')) != -1 ||
						form.indexOf(String.valueOf('/')) != -1 ||
						form.indexOf(String.valueOf('<')) != -1 ||
						form.indexOf(String.valueOf('>')) != -1;

			// An extension that contains any of these characters is dropped, so the name is just
			// the hash.
			if ( bCach )
			{
				form = "";
			}
		}
		
		String name=Md5Util.md5(url)+form;
		// Names longer than 256 characters are cut to their first 255.
		if(name.length()>256){
			name=name.substring(0, 255);
		}
		return name;
	}
	
	/**
	 * Returns up to 64 bytes of "<tmp>.cfg" decoded with the default charset, or null when that
	 * file is missing or reading fails.
	 */
	public static String getModDate(File tmpFile)
	{
		String sModDate = null;
		FileInputStream inputStream = null;
		try
		{
			String sCfgFile = new StringBuilder(tmpFile.getPath()).append(".cfg").toString();
			File cfgFile = new File(sCfgFile);
			if (cfgFile.exists())
			{
				inputStream = new FileInputStream(cfgFile);

				byte[] buf =new byte[64];
				int byteread = 0; // 读取的字节数
				byteread = inputStream.read(buf);
				// An empty file makes read return -1, so this throws and the catch returns null.
				sModDate = new String(buf,0,byteread);
			}

		}
		catch (Exception e)
		{
			Log.e("getModDate", e.toString());
			sModDate = null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					Log.e("getModDate", e.toString());
				}
			}
		}
		return sModDate;
	}

	/// 取Content-Range中的文件大小
	/// Content-Range的格式  例如: Content-Range: bytes 4233-4236/4237
	/// / 即返回4237           
	protected static int getTotalLength(String sContent)
	{	
		// 47 is the code of '/'. Without a '/', the whole string is parsed and
		// NumberFormatException is thrown.
		int nIndex = sContent.indexOf(47);
		return Integer.parseInt(sContent.substring(nIndex+1), 10);
	}

	/**
	 * A missing file is a no-op; an existing file that cannot be deleted throws.
	 */
	public static void delCfgFile(File tmpFile) throws Exception
	{
		String sCfgFile = new StringBuilder(tmpFile.getPath()).append(".cfg").toString();
		File cfgFile = new File(sCfgFile);
		if (cfgFile.exists())
		{
			boolean bRet = cfgFile.delete();
			if (bRet == false)
			{
				Log.e("delCfgFile", "删除文件失败：" + sCfgFile);
				throw new Exception("delete config file fail");
			}
		}
	}
	
	public static void setModDate(File tmpFile, String sModDate)
	{
		FileOutputStream outputStream = null;
		try
		{
			String sCfgFile = new StringBuilder(tmpFile.getPath()).append(".cfg").toString();
			File cfgFile = new File(sCfgFile);
			if (!cfgFile.exists())
			{
				cfgFile.createNewFile();
			}
			
			// Opening truncates, so the old date is replaced. A null sModDate then fails on
			// getBytes, leaving an empty file, and only logs the error.
			outputStream = new FileOutputStream(cfgFile);

			byte[] buf = sModDate.getBytes();
			outputStream.write(buf);
		}
		catch (Exception e)
		{
			Log.e("setModDate", e.toString());
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					Log.e("setModDate", e.toString());
				}
			}
		}
	}
}
