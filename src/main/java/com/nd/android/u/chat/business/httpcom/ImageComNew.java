/*
 * Logs in to a share-file service and uploads image files to it, reporting outcomes to an
 * IUploadListener. loginShareFileService sends the application session id to check.php and gets
 * back a share-file sid. It stores that sid in mSharefileSid and installs it on a static HTTP
 * client that every instance shares. postImageToShareFileService logs in first when no share-file
 * sid is held, posts the file, and on a 403 logs in and posts once more. Set the listener before
 * uploading, since upload results reach the caller only through it.
 */
package com.nd.android.u.chat.business.httpcom;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageComNew {
	private IUploadListener mUploadListener;
	/**
	 * Static, so every ImageComNew instance shares one client and its current sid; setSid during
	 * login changes it for all of them. It starts with the application session id read when the
	 * class is loaded.
	 */
	private static HttpComExt mOapHttpApi = new HttpComExt(ApplicationVariable.INSTANCE.getSid());
	/**
	 * Share-file session id from the last successful login; it stays empty until then, and that
	 * empty value is what makes postImageToShareFileService log in before uploading.
	 */
	private String mSharefileSid  = "";
	
	public void setOnUploadListener(IUploadListener listener)
	{
		mUploadListener = listener;
	}
	
	/**
	 * On result 200 it stores the returned sid and switches the shared client to it. It throws
	 * HttpException on a null response, an empty sid, a JSON error, or any result other than 200
	 * or 406.
	 */
	public void loginShareFileService() throws HttpException
	{
		String url = ChatConfiguration.getShareFileServiceUrl() + "check.php?s="+ApplicationVariable.INSTANCE.getSid();
		JSONObject jsonrsp = mOapHttpApi.getAndReloginIfNeed(url,ApplicationVariable.INSTANCE.getSid()).asJSONObject();
		
		
		// A null response also calls onFail with an empty message and code 0 before the exception
		// is thrown.
		if(jsonrsp == null)
		{
			if(mUploadListener!=null)
				mUploadListener.onFail("", 0);
			throw new HttpException("loginShareFileService fail");
		}
		
		try
		{
			int result = jsonrsp.getInt("result");
			if (result == 200) {
				mSharefileSid  = jsonrsp.getString("sid");
				if (TextUtils.isEmpty(mSharefileSid)) {
					throw new HttpException("loginShareFileService fail:null sid");
				}
				mOapHttpApi.setSid(mSharefileSid);
			}else if(result == 406){
				// session rejected: ask the common interface for a new session id
				BaseCommonStruct msg = new BaseCommonStruct();
				int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ON_GET_RELOGINSID_91002, msg);
				String sid = "";
				// The replacement sid is taken only when the call returns COM_RET_OK and obj2 is a
				// String; otherwise it stays empty and the else branch further down runs.
				if (nRet == CIConst.COM_RET_OK && msg.obj2 instanceof String) {
					sid = (String)msg.obj2;
				}
				if (!TextUtils.isEmpty(sid)) {
					url = ChatConfiguration.getShareFileServiceUrl() + "check.php?s=" + sid;
					// The retry uses plain get, not getAndReloginIfNeed, so a second rejection
					// ends in the errorinfo exception below rather than another relogin.
					jsonrsp = mOapHttpApi.get(url).asJSONObject();
					if(jsonrsp == null) {
						throw new HttpException("loginShareFileService fail");
					}
					if(jsonrsp.getInt("result") == 200) {
						mSharefileSid  = jsonrsp.getString("sid");
						if (TextUtils.isEmpty(mSharefileSid)) {
							throw new HttpException("loginShareFileService fail:null sid");
						}
						mOapHttpApi.setSid(mSharefileSid);
					} else {
						throw new HttpException("loginShareFileService fail:" + jsonrsp.getString("errorinfo"));
					}
				} else {
					// With no replacement sid, the sid is read from the 406 response itself; if
					// that key is missing, getString throws JSONException, which the catch below
					// turns into HttpException.
					mSharefileSid  = jsonrsp.getString("sid");
					if (TextUtils.isEmpty(mSharefileSid)) {
						throw new HttpException("loginShareFileService fail:null sid");
					}
					mOapHttpApi.setSid(mSharefileSid);
				}
			} else{
				throw new HttpException("loginShareFileService fail:"+jsonrsp.toString());
			}
		}catch (JSONException e) {
			e.printStackTrace();
			throw new HttpException("loginShareFileService fail:"+e.getMessage());
		}
	}
	
	/**
	 * Reports the outcome only through the listener and lets no exception escape, so a caller that
	 * set no listener gets no result.
	 */
	public void postImageToShareFileService(File file)
	{
		try
		{
			if(TextUtils.isEmpty(mSharefileSid))
			{
				loginShareFileService();
			}
			// The upload query carries the application sid, while the shared client's own sid was
			// set by the login above.
			String url = ChatConfiguration.getShareFileServiceUrl() + "ops/upload_rest.php?s="+ApplicationVariable.INSTANCE.getSid();
			
		    JSONObject json = mOapHttpApi.post(url,file,null).asJSONObject();
		    if(json == null)
		    	throw new HttpException("postImageToShareFileService fail");
        	
        	try 
        	{
    			int result = json.getInt("result");
    			// On 403 the method logs in again and uploads once more, and the second response
    			// is checked like the first.
    			if(result == 403)
    			{
    				Log.d("debug", "postImageToShareFileService relogin");
    				loginShareFileService();
    				json = mOapHttpApi.post(url,file,null).asJSONObject();
    				if(json == null)
    					throw new HttpException("postImageToShareFileService fail");
    				result = json.getInt("result");
    			}
    			if(result == 200)
    			{
					String fkey = JSONObjecthelper.getString(json, "fkey");
					// The fkey is converted from UTF-8 to US-ASCII before it is passed to
					// onSuccess.
					fkey = TextHelper.changeCharset(fkey, "UTF-8", "US-ASCII");
					if(mUploadListener!=null)
						mUploadListener.onSuccess(fkey);
    			}
    			else
    			{
    				if(mUploadListener!=null)
    					mUploadListener.onFail(json.optString("errorinfo"), 0);
    			}
    		} 
        	catch (JSONException e) 
    		{
        		if(mUploadListener!=null)
        			mUploadListener.onFail(e.getMessage(), 0);
    		}
			
		}
		catch (HttpException e) 
		{
			// Login and transport failures, including those thrown by loginShareFileService, end
			// here as onFail with the exception message.
			if(mUploadListener!=null)
				mUploadListener.onFail(e.getMessage(), 0);
			e.printStackTrace();
		}
	}
}
