/*
 * Wraps each HTTP verb of the parent request class with one automatic re-login. When a call
 * returns 401, the URL is stored for the current thread and a fresh sid is obtained from the main
 * model. The sid parameter in the stored URL is then replaced, and the same call is repeated once
 * with the rewritten URL. The retry's status becomes the result; if no sid comes back, the
 * original 401 is returned. A single shared instance is handed out through getInstance.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.http.IHttpRequest;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class AutoLoginHttpRequest extends OapHttpRequest {
	
	protected AutoLoginHttpRequest(Context context,int appid,int type)
	{
		super(context);
		// Keeps the application context so that the statically held instance does not hold on to
		// the caller's context.
		mContext = context.getApplicationContext();
	}
	
	private static IHttpRequest _instance;
	public static IHttpRequest getInstance(Context context,int appid,int type)
	{
		// Creates the instance on the first call only; later calls return it and ignore their
		// arguments.
		if(_instance == null)
		{
			_instance = new AutoLoginHttpRequest(context,appid,type);
		}
		return _instance;
	}
	
	/**
	 * The URL of the request being retried, one for each thread that shares this instance;
	 * DoReplaceAfterRelgin rewrites it with the new sid before the retry.
	 */
	protected final ThreadLocal<String> mReLoginURL = new ThreadLocal<String>();
	@Override
	public int doDelete(String strURL, StringBuilder receive) {
		int ireturn = super.doDelete(strURL, receive);	
		if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			
				// Must be set before re-login, because DoReplaceAfterRelgin reads and rewrites
				// this thread's stored URL.
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doDelete(mReLoginURL.get(), receive);
		}
		return ireturn;
	}
	@Override
	public int doDownFile(String strURL, File saveFile){
		int ireturn = super.doDownFile(strURL, saveFile);
		if(ireturn == HttpStatus.SC_UNAUTHORIZED){
				mReLoginURL.set(strURL);
				// A download has no response buffer, so a fresh builder is passed to the re-login.
				if(doReLoginOap(new StringBuilder()))
					ireturn = super.doDownFile(mReLoginURL.get(), saveFile);			
		}
		return ireturn;
	}
	
	@Override
	public int doGet(String strURL, StringBuilder receive) {		
		int ireturn = super.doGet(strURL, receive);		
		if(ireturn == HttpStatus.SC_UNAUTHORIZED){
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doGet(mReLoginURL.get(), receive);
		}
		 return ireturn;
	}
	
	@Override
	public int doPost(String strURL, JSONObject joParam, StringBuilder receive) {
		int ireturn = super.doPost(strURL, joParam, receive);	
		if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			    
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doPost(mReLoginURL.get(), joParam, receive);
		}
		return ireturn;
	}
	@Override
	public int doPost(String strURL, String joParam, StringBuilder receive) {
		 int ireturn = super.doPost(strURL, joParam, receive); 		 
	   	    if(ireturn == HttpStatus.SC_UNAUTHORIZED){
					mReLoginURL.set(strURL);
					if(doReLoginOap(receive))
						ireturn = super.doPost(mReLoginURL.get(), joParam, receive);
				}
		return ireturn;	
	}
	@Override
	public int doPost(String strURL, byte[] joParam, StringBuilder receive) {
		int ireturn = super.doPost(strURL, joParam, receive);
		  
   	    if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doPost(mReLoginURL.get(), joParam, receive);
			}
		return ireturn;
	}
	
	
	@Override
	public int doPost(String url, HttpEntity enity, StringBuilder receive) {
		int ireturn = super.doPost(url, enity, receive);	
		if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			
				mReLoginURL.set(url);
				if(doReLoginOap(receive))
					ireturn = super.doPost(mReLoginURL.get(), enity, receive);
		}
		return ireturn;
	}
	
	
	public int doPut(String strURL, String joParam, StringBuilder receive) {
		int ireturn = super.doPut(strURL, joParam, receive);
		  
   	    if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doPut(mReLoginURL.get(), joParam, receive);
			}
		return ireturn;

	}
	
	public int doPut(String strURL, JSONObject joParam, StringBuilder receive) {
		int ireturn = super.doPut(strURL, joParam, receive);
		  
   	    if(ireturn == HttpStatus.SC_UNAUTHORIZED){
			
				mReLoginURL.set(strURL);
				if(doReLoginOap(receive))
					ireturn = super.doPut(mReLoginURL.get(), joParam, receive);
			}
		return ireturn;

	}
	
	/**
	 * 执行登录，获取新的sid并替换到要请求的URL中
	 * @param errmsg
	 * @return 是否获取到新的sid
	 */
	private boolean doReLoginOap(StringBuilder errmsg)
	{		
		
		// Replacement runs before the check, but DoReplaceAfterRelgin leaves the URL unchanged for
		// an empty sid, so only a non-empty sid yields true and a retry.
		String sid = AllCommonCallOtherModel.MainModel.getRelginSid();
		DoReplaceAfterRelgin(sid);
		if(!TextUtils.isEmpty(sid))
			return true;
		else		
			return false;
	}
	
	/**
	 * 从新生成要请求的URL
	 * @param newsid 新生成的sid
	 */
	protected void    DoReplaceAfterRelgin(String newsid)
	{
		// Example: for a?sid=old&x=1, the text before sid= is kept, sid=NEW is appended, and the
		// part from the next & onward is added back, giving a?sid=NEW&x=1.
		int index = mReLoginURL.get().indexOf("sid=");
		// A URL without sid= is retried unchanged.
		if(index == -1) return ;
		if(TextUtils.isEmpty(newsid))return ;
		// The search starts past the four characters of sid=, so it finds the & that ends the old
		// value; with no &, the old value runs to the end and nothing is appended after the new
		// sid.
		int next = mReLoginURL.get().indexOf("&", index+4);
		StringBuilder nURL = new StringBuilder();
		nURL.append(mReLoginURL.get().subSequence(0, index));
		nURL.append("sid=");
		nURL.append(newsid);
		if(next != -1)
			nURL.append(mReLoginURL.get().subSequence(next, mReLoginURL.get().length()));
		mReLoginURL.set(nURL.toString());
	}
	
	 public static interface   IOnReLogin{
		 /**
		  * Callback that receives the UserInfo of a completed login.
		  */
		 void     onLogin(UserInfo userInfo);
	 }
	
}
