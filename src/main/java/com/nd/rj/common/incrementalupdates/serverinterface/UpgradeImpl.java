/*
 * Asks an update server for the newest version, parses its JSON reply into an UpgradeInfo kept in
 * mUpgradeInfo, and hands callers copies of it. downloadUpgradeFile then picks the incremental
 * package when one is valid, otherwise the full package, and downloads it into a file named by its
 * md5, resuming from a ".temp" file through an HTTP Range request. Every saved file is accepted
 * only if its size and md5 match. Progress goes to an EventBus, and an exception during transfer
 * leads to a retry with a smaller fixed buffer until the 1 KB level.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.nd.rj.common.incrementalupdates.DownloadProgress;
import com.nd.rj.common.incrementalupdates.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器平台版本升级模块实现
 */
public class UpgradeImpl implements UpgradeInterface
{
	/**
	 * Set only by checkVersion; it is null whenever the last check failed or found no newer
	 * version.
	 */
	private UpgradeInfo mUpgradeInfo;
	
//===================================== implement UpgradeInterface interface ===========================================	
	/**
	 * 实现UpgradeInterface接口的checkVersion()方法，用于检测是否有新的app版本
	 * 检测时，根据不同的网络情况，决定是使用外网网址还是使用内网网址
	 * 检测成功后，会将检测到的最新版本信息封装在成员变量UpgradeInfo对象中
	 * 如果检测失败，则成员变量UpgradeInfo对象为null
	 * @param upgradeParam checkVersion()检测时需要的参数对象，具体参数请查看CheckUpgradeParam的注释
	 * @return checkVersion()的检测结果，具体请查看CheckVersionResult枚举的注释
	 */
	@Override
	public CheckVersionResult checkVersion(CheckUpgradeParam upgradeParam)
	{
		// Cleared first so a failed or up-to-date check never leaves the previous result readable
		// through getUpgradeInfo().
		mUpgradeInfo = null;
		CheckVersionResult result = CheckVersionResult.CHECK_VERSION_FAILED;
		
		if((upgradeParam == null) || (!upgradeParam.isObjectValid()))
		{
			return result;
		}

		// 生成升级检测的url
		String url = getCheckUpgradeUrl(upgradeParam);

		// 发送http检测请求
		String body;
		try
		{
			// Any exception from the request, including network errors, is reported as a failed
			// check.
			body = HttpRequest.get(url).body();
		}
		catch (Exception e)
		{
			return result;
		}

		if(TextUtils.isEmpty(body))				// 如果调用失败
		{
			result = CheckVersionResult.CHECK_VERSION_FAILED;
		}
		else									// 调用成功
		{
			try
			{									// 解析给定的结果
				JSONObject resultObj = new JSONObject(body);
				
				// 判断是否有新的版本
				int newestVer = resultObj.getInt("ver");		// 获取服务器上最新可用版本
				// Only a strictly greater server version counts; an equal version, e.g. 12 against
				// 12, gives LOCAL_VERSION_IS_NEWEST.
				if(newestVer > upgradeParam.getCurVer())		// 判断是否有新版本
				{
					mUpgradeInfo = new UpgradeInfo();
					mUpgradeInfo.setNewestVersionCode(newestVer);							// 最新可用版本
					mUpgradeInfo.setNewestVersionName(resultObj.getString("vername"));		// 最新可用版本名称
					mUpgradeInfo.setNewestVersionHistory(resultObj.getString("notes"));		// 最新版本的更新说明
					
					// 判断是否为内测版
					boolean isBeta = (resultObj.getInt("isbeta") != 0);
					mUpgradeInfo.setBetaFlag(isBeta);
					// 判断是否强制更新
					boolean isForce = (resultObj.getInt("isforce") != 0);
					mUpgradeInfo.setForceFlag(isForce);
					
					// 获取完整包信息
					mUpgradeInfo.setFullPackageInfo(getPackageInfo(resultObj));					// 从resultObj中获取完整包信息
					
					// 获取增量包信息
					if(resultObj.has("patch"))													// 如果存在增量包信息
					{
						// getJSONObject throws if "patch" is present but not an object, which ends
						// in the JSONException branch below.
						JSONObject patchInfo = resultObj.getJSONObject("patch");				// 从resultObj中找到patch包内容
						// If the patch fields are missing or invalid this is null, and the setter
						// stores an empty PackageInfo, so isObjectValid below fails and the whole
						// check is reported as failed instead of skipping the patch.
						PackageInfo incrementalPackage = getPackageInfo(patchInfo);				// 从patch包内容中获取增量包信息
						mUpgradeInfo.setIncrementalPackageInfo(incrementalPackage);
					}
					
					// 判断构建的UpgradeInfo对象信息是否正确
					if(mUpgradeInfo.isObjectValid())
					{
						// Forced upgrade takes priority over the plain new-version result.
						result = (mUpgradeInfo.isForce())? CheckVersionResult.FORCED_UPGRADE : CheckVersionResult.NEW_VERSION_AVAILABLE;
					}
					else				// 升级信息对象不合法时视为检测失败
					{
						mUpgradeInfo = null;
						result = CheckVersionResult.CHECK_VERSION_FAILED;
					}
				}
				else
				{
					result = CheckVersionResult.LOCAL_VERSION_IS_NEWEST;
				}
			}
			catch(JSONException e)
			{
				// Missing keys such as "ver", "vername", "notes", "isbeta" or "isforce" throw
				// here, so a partial reply never leaves a half-filled mUpgradeInfo.
				mUpgradeInfo = null;
				result = CheckVersionResult.CHECK_VERSION_FAILED;
			}
		}
		return result;
	}

	/**
	 * 生成用于checkUpgrade调用的Url
	 * 这里会自动判断是内网还是外网
	 * @param upgradeParam 用于checkUpgrade调用需要的参数对象
	 * @return 生成的完整checkUpgrade调用Url
	 */
	private String getCheckUpgradeUrl(CheckUpgradeParam upgradeParam)
	{
		String result;
		
		// 根据网络情况，使用不同地址
		String uri = "http://";
		// The outer-network flag from the parameters picks between the public host and the
		// inner-network address.
		if(upgradeParam.isOuterNet())
			uri += "updates.example/v2/app";
		else
			uri += "192.168.94.22/app";
		
		// 构建完整请求地址
		uri += "/api/release?type=json&appid=%d&product=%s&cver=%d";
		// The md5 query parameter is appended only when an md5 is known; otherwise the URL carries
		// just appid, product and cver.
		String curMd5 = upgradeParam.getCurMd5();
		
		if(TextUtils.isEmpty(curMd5))				// 如果当前md5不存在
		{
			result = String.format(Locale.getDefault(),
											uri,
											upgradeParam.getAppId(),
											upgradeParam.getProduct(), 
											upgradeParam.getCurVer());
		}
		else										// 如果包含有md5
		{
			uri += "&cmd5=%s";
			
			result = String.format(Locale.getDefault(),
											uri,
											upgradeParam.getAppId(),
											upgradeParam.getProduct(), 
											upgradeParam.getCurVer(),
											curMd5);
		}
		return result;
	}
	
	/**
	 * 从Json对象中解析出升级包信息
	 * @param  json 包含升级包信息的json对象
	 * @return 解析后的升级包信息对象
	 */
	private PackageInfo getPackageInfo(JSONObject json)
	{
		// Returns null when the object is null, any of url, md5 or size is missing, or the parsed
		// values fail isObjectValid.
		PackageInfo packageInfo = null;
		
		if(json != null)
		{
			try
			{
				packageInfo = new PackageInfo();
				packageInfo.setPackageUrl(json.getString("url"));				// 设置包url
				packageInfo.setPackageMd5(json.getString("md5"));				// 设置包md5
				packageInfo.setPackageSize(json.getInt("size"));				// 设置包大小
				
				if(!packageInfo.isObjectValid())
					packageInfo = null;
			}
			catch(JSONException e)
			{
				packageInfo = null;
			}
		}
		return packageInfo;
	}
	
	/**
	 * 实现UpgradeInterface接口的getUpgradeInfo()方法，用于获取最新的升级信息
	 * UpgradeInfo对象内的信息为填充检测升级时获取到的最新版本信息，可以调用isObjectVaild()方法进行验证（如果必要）
	 * @return 最新的升级信息，如果没有有效信息，则会返回null
	 */
	@Override
	public UpgradeInfo getUpgradeInfo()
	{
		// 如果UpgradeInfo对象为空
		if(mUpgradeInfo == null)
			return null;
		
		// 返回UpgradeInfo的copy
		return new UpgradeInfo(mUpgradeInfo);
	}
	
	/**
	 * 实现UpgradeInterface接口的downloadUpgradeFile()方法，用于下载升级信息中的最新文件
	 * 如果Md5验证最新的文件已经存在，则不会进行下载
	 * @param fileSaveDir   升级包文件的存放目录
	 * @param upgradeInfo   下载时的升级信息元数据对象
	 * @param downloadEvent 下载进度事件发布对象
	 * @return 下载信息升级文件结果，如果升级信息无效，则会返回null
	 */
	@Override
	public DownloadFileResult downloadUpgradeFile(String fileSaveDir, UpgradeInfo upgradeInfo, EventBus downloadEvent)
	{
		// Invalid or null info gives null, not a failed result object.
		if((upgradeInfo == null) || (!upgradeInfo.isObjectValid()))
		{
			return null;
		}
		
		// 先检查完整包是否存在
		PackageInfo fullPackageInfo = upgradeInfo.getFullPackageInfo();
		String packageMd5    = fullPackageInfo.getPackageMd5();
		// The md5 becomes the file name, so it must be a bare name that cannot point outside
		// fileSaveDir.
		if(!isPlainFileName(packageMd5))
		{
			return null;
		}
		File fullPackageFile = new File(fileSaveDir, packageMd5);
		// An already verified full package wins even when an incremental package is offered, and
		// nothing is downloaded.
		if(isFileValid(fullPackageFile, fullPackageInfo.getPackageSize(), packageMd5))
		{
			return new DownloadFileResult(true, fullPackageFile.getAbsolutePath());
		}
		
		DownloadFileResult result;
		
		// 再检查是否存在增量升级信息
		PackageInfo incrementalPackageInfo = upgradeInfo.getIncrementalPackageInfo();
		if(upgradeInfo.hasIncrementalInfo())
		{
			// 下载增量包
			String incrementalPackageFilePath = downloadIncrementalPackage(incrementalPackageInfo, fileSaveDir, downloadEvent);
			// The false flag marks the result as incremental; the path is an empty string if the
			// download failed.
			result = new DownloadFileResult(false, incrementalPackageFilePath);
		}
		else
		{
			// 下载完整包
			String fullPackageFilePath = downloadFullPackage(fullPackageInfo, fileSaveDir, downloadEvent);
			result = new DownloadFileResult(true, fullPackageFilePath);
		}
		return result;
	}
	
	/**
	 * 下载增量升级包
	 * @param incrementalPackageInfo 从服务器获取的最新增量升级包信息
	 * @param fileSaveDir            增量升级包下载后的存放目录
	 * @param downloadEvent          增量升级包下载进度事件发布对象
	 * @return 下载好的增量升级包文件路径
	 */
	private String downloadIncrementalPackage(PackageInfo incrementalPackageInfo, String fileSaveDir, EventBus downloadEvent)
	{
		// A default controller starts at 8 KB and grows with each read.
		BufferControl bufCtrl = new BufferControl();
		
		return downloadFile(bufCtrl, incrementalPackageInfo, fileSaveDir, downloadEvent);
	}
	
	/**
	 * 下载完整升级包
	 * @param fullPackageInfo 从服务器获取的最新完整升级包信息
	 * @param fileSaveDir     完整升级包下载后的存放目录
	 * @param downloadEvent   完整升级包下载进度事件发布对象
	 * @return 下载好的完整升级包文件路径
	 */
	private String downloadFullPackage(PackageInfo fullPackageInfo, String fileSaveDir, EventBus downloadEvent)
	{
		BufferControl bufCtrl = new BufferControl();
		
		return downloadFile(bufCtrl, fullPackageInfo, fileSaveDir, downloadEvent);
	}
	
	/**
	 * 根据指定的缓冲区尺寸调用状态控制器以及包信息下载最新文件
	 * @param fileSaveDir    升级包下载后的存放目录
	 * @param bufCtrl        缓冲区尺寸调用的状态控制器
	 * @param upgradePackage 下载升级包信息对象
	 * @param downloadEvent  下载进度事件发布对象
	 * @return 下载好的文件路径，如果下载失败，则为空字符串
	 */
	private String downloadFile(BufferControl bufCtrl, PackageInfo upgradePackage, String fileSaveDir, EventBus downloadEvent)
	{
		// The empty string is the failure value returned on every early exit.
		String filePath = "";
		String packageMd5 = upgradePackage.getPackageMd5();			// 获取当前md5
		int packageSize = upgradePackage.getPackageSize();			// 获取当前package的size
		if(!isPlainFileName(packageMd5))
		{
			return filePath;
		}
		
		File upgradePackageFile = new File(fileSaveDir, packageMd5);			// 创建目标文件对象
		if(isFileValid(upgradePackageFile, packageSize, packageMd5))	// 判断目标文件是否已经存在
		{
			return upgradePackageFile.getAbsolutePath();
		}
		else			// 如果目标文件不存在，需要进行下载
		{
			// The target exists with the wrong size or md5, or does not exist, so any stale copy
			// is removed before downloading again.
			upgradePackageFile.delete();			// 删除目标文件
			
			// 创建临时缓存文件
			File tempUpgradePackageFile = new File(fileSaveDir, packageMd5 + ".temp");
			int downloadPtr = 0;					// 当前下载指针
			if(tempUpgradePackageFile.exists())
			{
				// The length of a leftover temp file becomes the resume offset, e.g. 40960 bytes
				// already on disk means the next request starts at byte 40960.
				downloadPtr = (int)tempUpgradePackageFile.length();
				// 如果半成品的缓存文件已经是有效文件
				if((downloadPtr == packageSize) && isFileValid(tempUpgradePackageFile, packageSize, packageMd5))
				{
					return tempUpgradePackageFile.getAbsolutePath();
				}
			}
			
			boolean breakForDownload = (downloadPtr > 0);
			
			URL downloadUrl = null;
			try
			{
				downloadUrl = new URL(upgradePackage.getPackageUrl());
			}
			catch (MalformedURLException e1)
			{
				return filePath;
			}
			
			HttpURLConnection urlConn = null;
			InputStream urlIs = null;
			BufferedInputStream bufIs = null;
			FileOutputStream fOs = null;
			BufferedOutputStream bufOs = null;
			boolean retry = false;

			try
			{
				urlConn = (HttpURLConnection) downloadUrl.openConnection();
				if(breakForDownload)
				{
					// For a resume offset of 4096 this builds "bytes=4096-", asking for everything
					// from that byte to the end.
					StringBuilder rangeBySize = new StringBuilder("bytes=");
							   rangeBySize.append(downloadPtr).append("-");
					urlConn.setRequestProperty("Range", rangeBySize.toString());
				}
				
				urlConn.setRequestMethod("GET");
				urlConn.setConnectTimeout(30000);					// 设置连接超时
				urlConn.setReadTimeout(60000);						// 设置读取超时
				
				int responseCode = urlConn.getResponseCode();
				// Only 200 and 206 go on; any other status returns the empty path and keeps the
				// temp file.
				if((responseCode != HttpURLConnection.HTTP_OK) && (responseCode != HttpURLConnection.HTTP_PARTIAL))
				{
					return filePath;
				}
				else
				{
					// 设置输入流为缓冲流
					urlIs = urlConn.getInputStream();
					bufIs = new BufferedInputStream(urlIs);
					
					// 新建存放包文件的流
					if(breakForDownload)
						fOs = new FileOutputStream(tempUpgradePackageFile, true);
					else
						fOs = new FileOutputStream(tempUpgradePackageFile);
					// A resumed download appends to the temp file; a fresh one truncates it.
					bufOs = new BufferedOutputStream(fOs);
					
					// 开始从输入流中获取文件内容
					DownloadProgress.Downloaded downloadProgress = new DownloadProgress.Downloaded();
					// Progress starts from the resume offset, so percentages cover the whole file
					// and not just this request.
					downloadProgress.mTotalSize  = packageSize;			// 设置当前下载文件大小
					downloadProgress.mDownloaded = downloadPtr;			// 设置当前下载进度
					
					long now = 0;
					long lastPostTime =  System.currentTimeMillis();
					int curSegmentIndex = 0;
					// With an auto-increasing controller each getBuffer() call returns a larger
					// new array, so reads grow from 8 KB up to 64 KB.
					byte[] buffer = bufCtrl.getBuffer();
					int bytesRead;
					
					while((bytesRead = bufIs.read(buffer)) > 0)
					{
						// 将获取到的缓冲区内容写到输出流
						bufOs.write(buffer, 0, bytesRead);
						// 累加下载包的长度
						downloadProgress.mDownloaded += bytesRead;
						// The next buffer is fetched only after the current one has been written,
						// because getBuffer() may zero the array just used.
						buffer = bufCtrl.getBuffer();
						
						// Once the total is reached, an event is posted after every further read.
						if(downloadProgress.mDownloaded >= downloadProgress.mTotalSize)
						{
							downloadEvent.post(downloadProgress);	// 发送下载完成的事件
						}
						else
						{
							// 每次更新半秒钟以上发送一次
							now  = System.currentTimeMillis();
							// Events are posted when more than 500 ms have passed since the last
							// one; otherwise the percentage rule below decides.
							if((now - lastPostTime) > 500)
							{
								lastPostTime = now;
								downloadEvent.post(downloadProgress);
							}
							else
							{
								// 进度每增长2%发送一次
								int percent = (int)((downloadProgress.mDownloaded * 100) / downloadProgress.mTotalSize);
								// The marker moves by only 2 per post: at 5 percent with marker 0
								// an event is sent and the marker becomes 2, and the next read at
								// 5 percent sends again and moves it to 4, so posts continue until
								// the marker catches up.
								if((percent - 2) >= curSegmentIndex)
								{
									curSegmentIndex += 2;
									downloadEvent.post(downloadProgress);
								}
							}
						}
					}
					
					// 关闭流与文件，更改文件名称为正常
					bufOs.close();
					// Both streams are closed before hashing so all buffered bytes are on disk
					// when the md5 is checked.
					fOs.close();
					
					if(isFileValid(tempUpgradePackageFile, packageSize, packageMd5))
					{
						if(tempUpgradePackageFile.renameTo(upgradePackageFile))
						{
							filePath = upgradePackageFile.getAbsolutePath();
						}
						else
						{
							// If renaming fails, the verified temp file is still returned so the
							// caller gets a usable file.
							filePath = tempUpgradePackageFile.getAbsolutePath();
						}
					}
					else
					{
						// A complete but wrong file is deleted so the next attempt starts from
						// byte 0 and does not append to bad data.
						tempUpgradePackageFile.delete();
					}
				}
			}
			catch(Exception e)
			{
				// Any exception, including read timeouts, marks a retry; the partial temp file is
				// kept, so the retry resumes from its length.
				retry = true;
			}
			finally
			{
				// The input is closed and the connection dropped on every path, including the
				// early return on a bad status code.
				try
				{
					if(bufIs != null)
					{
						bufIs.close();
						bufIs = null;
					}
				}
				catch(IOException e)
				{
					// 关闭失败时忽略
				}
				if(urlConn != null)
				{
					urlConn.disconnect();
					urlConn = null;
				}
			}
			
			if(retry)
			{
				// Nothing smaller than 1 KB exists, so failing at level 0 ends the retries with an
				// empty path.
				if(bufCtrl.isMinBufferSize())
				{
					// 重试表示下载失败，不需要向框架抛出异常，只返回路径为空即可
					filePath = "";
				}
				else
				{
					// 以更小且固定的缓冲区尺寸重新下载
					int curPosition = bufCtrl.getCurrentPosition();
					--curPosition;
					// The retry uses a fixed buffer one level below where this attempt ended, e.g.
					// failing at 64 KB (level 6) retries with 32 KB, then 16 KB and so on, so the
					// recursion is at most six levels deep.
					BufferControl newBufCtrl = new BufferControl(curPosition, false);
					filePath = downloadFile(newBufCtrl, upgradePackage, fileSaveDir, downloadEvent);
				}
			}
		}
		return filePath;
	}
	
	/**
	 * 判断当前文件是否有效
	 * @param file      待判断的文件
	 * @param totalSize 文件的总尺寸
	 * @param md5       文件的md5
	 * @return 判断结果，true为有效，false为无效
	 */
	private boolean isPlainFileName(String name)
	{
		// new File(name).getName() differs from name whenever it holds a path separator, so names
		// such as "a/b" are rejected along with empty names, "." and "..".
		return !TextUtils.isEmpty(name)
				&& !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}

	/**
	 * Reports whether the file exists, has exactly totalSize bytes and has the given md5.
	 */
	private boolean isFileValid(File file, int totalSize, String md5)
	{
		// The size is checked first so a file of the wrong length is never hashed; the md5
		// comparison ignores case.
		if(file != null && file.exists() && (file.length() == totalSize))
		{
			String md5_check = Utils.getFileMD5(file);
			return md5.equalsIgnoreCase(md5_check);
		}
		return false;
	}
//=====================================================================================================================
}
