/*
 * Uploads a local file to a shared file service in three HTTP phases: create a server-side file
 * and get its fkey, send the bytes in chunks, then mark the upload finished. doUpload runs the
 * phases in order and retries each one up to repeatTimes. UploadEntity carries the file, fkey,
 * byte offset, chunk size and an error log across all attempts. The service session id lives in
 * the static ChatGlobalVariable.mShareFileServiceSid; createFile fills it through
 * loginShareFileService, and every chunk request sends it as a cookie. transmitFile is separate:
 * it logs in with the application sid and asks the service to carry the file named by uidAndKey,
 * returning the new fkey.
 */
package com.nd.android.u.chat.business.httpcom;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.MD5Arithmetic;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传音频文件
 */
public class AudioCom {
    
	final String multipart_form_data = "multipart/form-data";
	final String twoHyphens = "--";
	final String boundary = "****************fD4fH3gL0hK7aI6";
	/**
	 * Relative paths, each appended to ChatConfiguration.getShareFileServiceUrl() when a request
	 * is built.
	 */
	public final static String CREATEURL = "ofs/upload_c_rest.php";
	public final static String UPDATEURL = "ofs/upload_u_rest.php";
	public final static String ENDURL = "ofs/upload_e_rest.php";
	public final static String TRANSMIT_URL = "ofs/carry.php";
	final String lineEnd = System.getProperty("line.separator");
	private HttpComExt mOapHtppApi;
	/**
	 * Mutable per-upload state shared by every phase and retry, so one instance must not be reused
	 * for a second upload without resetting curPos, fkey and isUploadSuccess.
	 */
	public static class UploadEntity{
		/**
		 * Chunk size in bytes, 8192. Each failed chunk attempt halves packageSize (shiftCount 1),
		 * and doUpload raises it back to 1024 when it drops lower.
		 */
		public static final int DEFAULT_PACKAGESIZE = 1024*8;
		public static final int MIN_PACKAGESIZE = 1024;
		public String generateId;
		/**
		 * Collects one "phase:try time,error:...**" entry per failed attempt, across all phases.
		 */
		public StringBuilder errMsg = new StringBuilder();
		public File file = null;
		public String uapSid = "";   
		public String fkey = "";
		/**
		 * Defaults to the chunk endpoint, built from the configured service URL when the instance
		 * is created.
		 */
		public String url = ChatConfiguration.getShareFileServiceUrl()+UPDATEURL;	
		public int packageSize = DEFAULT_PACKAGESIZE;
		public int shiftCount = 1;
		public int repeatTimes = 3;
		public int nowTry = 0;
		/**
		 * Offset of the next byte the server has not yet acknowledged. It is kept across failed
		 * tries, so a retried update resumes instead of restarting at zero.
		 */
		public long curPos = 0;
		/**
		 * Set by doUpload once the chunk phase succeeds; it gates the end phase.
		 */
		public boolean isUploadSuccess = false;
	}
	
	/**
	 * This HttpComExt starts with the uap sid; createFile later switches it to the share-service
	 * sid through setSid.
	 */
	public AudioCom(String uapSid) {
	    mOapHtppApi = new HttpComExt(uapSid);
	}
	
	/**
	 * Returns true only when create, update and end all succeed. Any HttpException thrown by a
	 * phase propagates at once and skips that phase's remaining retries.
	 */
	public boolean doUpload(UploadEntity uploadEntity) throws HttpException{
		int i = 0;
		String  fkey = null;
		for(; i < uploadEntity.repeatTimes;i++){
			uploadEntity.nowTry = i;
			// isReLogin true lets a 403 from the server trigger one fresh login inside createFile.
			fkey = createFile(uploadEntity,true);
			if(!TextUtils.isEmpty(fkey)){
				break;
			}
		}

		boolean flag = false;
		if(!TextUtils.isEmpty(fkey)){
			uploadEntity.fkey = fkey;
			flag = true;
			// Each failed try has already halved packageSize, so later tries send smaller chunks.
			// For example, 1500 becomes 750 and is then clamped to 1024.
			for( i = 0; i < uploadEntity.repeatTimes;i++){
				uploadEntity.nowTry = i;
				// 小于最小包指定为最小包
				if(uploadEntity.packageSize < UploadEntity.MIN_PACKAGESIZE){
					uploadEntity.packageSize = UploadEntity.MIN_PACKAGESIZE;
				}
				flag =  uploadFileUpdate(uploadEntity);
				if(flag){
					uploadEntity.isUploadSuccess = true;
					break;
				}
			}
			
			// Reset here so the method returns false when every chunk attempt failed and the end
			// phase never runs.
			flag = false;
			if(uploadEntity.isUploadSuccess){
				for( i = 0; i < uploadEntity.repeatTimes;i++){
					uploadEntity.nowTry = i;
					flag =  uploadFileEnd(uploadEntity);
					if(flag){
						break;
					}
				}
			}
			
		}
		return flag;
	}
	
	
	/**
	 * 完成上传
	 * @return
	 * @throws HttpException 
	 */
	public boolean uploadFileEnd(UploadEntity uploadEntity) throws HttpException{
		// Posts only k=fkey. A null response, a result other than 200 or a missing field gives
		// false and appends a message; it never throws for these cases.
		String url = ChatConfiguration.getShareFileServiceUrl()+ENDURL;
		Map<String,String> Params = new HashMap<String, String>();
		Params.put("k", uploadEntity.fkey);
		JSONObject respone = mOapHtppApi.postByMap(url, Params).asJSONObject();
		boolean isSuccess = true;
		if(null==respone){
			isSuccess = false;
			uploadEntity.errMsg.append("uploadFileEnd:"+uploadEntity.nowTry+" time,error:null json**");
		}
		else{
			try {
                // getInt throws JSONException when "result" is absent, which the catch below turns
                // into a logged failure.
                if(respone.getInt("result")==200){            
                    ;
                } else {     
                	uploadEntity.errMsg.append("uploadFileEnd:"+uploadEntity.nowTry+" time,error:"+respone.getString("errorinfo")+"**");
                	isSuccess = false;
                }
            } catch (JSONException e) {
            	uploadEntity.errMsg.append("uploadFileEnd:"+uploadEntity.nowTry+" time,error:json error:"+respone.toString()+"**");
            	isSuccess = false;
            }
		}
		return isSuccess;
	}
	
	/**
	 * 真正执行文件传送
	 * @param uploadEntity
	 * @return
	 * @throws HttpException
	 */
	public boolean uploadFileUpdate(UploadEntity uploadEntity) throws HttpException{   
		File file = uploadEntity.file;
        // Returns false without writing to errMsg, so doUpload retries the same way until
        // repeatTimes runs out.
        if(null ==file){
        	return false;
        }
        long totalLen = file.length(); // 总长度
        URL url;
        HttpURLConnection conn = null;
	    InputStream input = null;
	    InputStream responseInput = null;
	    DataOutputStream dos = null;
	    try{  
	    	
	    	// 要传送的缓冲包
	    	byte[] bufferOut = new byte[uploadEntity.packageSize];
	    	
	    	url = new URL(uploadEntity.url);
	    	Log.d("xx", "curpos:"+uploadEntity.curPos);
	        input =  new FileInputStream(file);
	        // Starts reading at curPos, so chunks already acknowledged by the server are not sent
	        // again.
	        input.skip(uploadEntity.curPos); // 增加跳过长度
	        StringBuilder sb = null;
	        byte[] end_data = null;
            int res = 405;
            int curRead = 0;
	        // Each chunk goes out as its own multipart POST on a new connection, and the loop
	        // stops at end of file. An empty file sends nothing and the method returns true.
	        while (-1 != (curRead= input.read(bufferOut,0,uploadEntity.packageSize))) { //读取文件   
	        
	            // A new random boundary is made for each request and also written into the
	            // Content-Type header below.
	            String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成  
	            String PREFIX = "--" , LINEND = "\r\n";  
	            String MULTIPART_FROM_DATA = "multipart/form-data";
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setReadTimeout(60000); // 1分钟超时
	            conn.setDoInput(true);  // 允许输入流  
	            conn.setDoOutput(true); // 允许输出流  
	            conn.setUseCaches(true);  // 允许使用缓存 
	            
	            // Depends on createFile having stored a valid share-service sid first.
	            conn.setRequestProperty("Cookie", "PHPSESSID="+ChatGlobalVariable.mShareFileServiceSid); 
	            conn.setRequestMethod("POST");  
	            conn.setRequestProperty("connection", "keep-alive");
	            conn.setRequestProperty("Charsert", "UTF-8");  
	            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
	            Map<String,String> Params = new HashMap<String, String>();
	            Params.put("k", uploadEntity.fkey);
	            Params.put("rs", ""+uploadEntity.curPos);
	            // rs and re form an inclusive byte range. For example, curPos 8192 and curRead
	            // 8192 give rs=8192 and re=16383.
	            Params.put("re", ""+(uploadEntity.curPos+curRead-1));
	            sb = new StringBuilder();  	    
				for (Map.Entry<String, String> entry : Params.entrySet()){
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINEND);
					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
					sb.append(LINEND);
					sb.append(entry.getValue());
					sb.append(LINEND);
				}
				
				dos = new DataOutputStream(conn.getOutputStream());  
				dos.write(sb.toString().getBytes());  
				if(null !=file){
				    sb = new StringBuilder();  
				    sb.append(PREFIX);
				    sb.append(BOUNDARY);
				    sb.append(LINEND);
				    String ss = "Content-Disposition: form-data; name=\"chunk\"; filename=\"0\"" + LINEND;
				    sb.append(ss);
				    sb.append("Content-Type: application/octet-stream" + LINEND);
				    sb.append(LINEND);
				    dos.write(sb.toString().getBytes());  
				    dos.write(bufferOut,0,curRead); //写入文件数据  
				    dos.write(LINEND.getBytes()); //换行用于结束  
				}  
				// The closing delimiter is "--" + boundary + "--" followed by CRLF, which ends the
				// multipart body.
				end_data= new StringBuilder().append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINEND).toString().getBytes();  
				dos.write(end_data); //分界线  
				dos.flush();
				// The status is read before the offset moves, so curPos advances only after a 200
				// response.
				res = conn.getResponseCode();
				responseInput = conn.getInputStream();
				if (res != HttpURLConnection.HTTP_OK) {
				    throw new HttpException("error response code");
				}
				uploadEntity.curPos += curRead;
				// Reports the acknowledged byte count against the file length after every chunk.
				MessageDispatcher.getInstance().notifyProgressed(uploadEntity.generateId, uploadEntity.curPos, totalLen);
				responseInput.close();
				responseInput = null;
				// Resources are closed and set to null after each good chunk, so the finally block
				// only handles those left open by a failing iteration.
				dos.close();
				dos = null;
				conn.disconnect();
				conn = null;
	        }   
	        
	       
		    
	    } catch (IOException e) {  
	    	// The error is logged and packageSize is halved, for example 8192 >> 1 = 4096, while
	    	// curPos stays at the last acknowledged chunk so the next try resumes from there.
	    	uploadEntity.errMsg.append("uploadFileUpdate:"+uploadEntity.nowTry+" time,error:"+e.getMessage()+",uploadEntity.packageSize:"+uploadEntity.packageSize+"**");
	    	uploadEntity.packageSize =  uploadEntity.packageSize >> uploadEntity.shiftCount;
	    	return false;
	    } finally {
	    	
	    	try { 
	    		if(null != input){
	    			input.close();
	    		}
	    		if(null != responseInput){
	    			responseInput.close();
	    		}
	    		if(null != dos){
	    			dos.close();
	    		}
	    		if(null !=conn){
	    			conn.disconnect();
	    		} 
	      } catch (IOException ex) { 
	          ex.printStackTrace(); 
	      }
	      
	    }
	    return true;
	}
    /**
     * 在服务器创建文件，返回fkey
     * @param uploadEntity
     * @return
     * @throws HttpException 
     */
    public String createFile(UploadEntity uploadEntity,boolean isReLogin) throws HttpException {
        String url = ChatConfiguration.getShareFileServiceUrl() + CREATEURL;
        Map<String, String> Params = new HashMap<String, String>();
        File file = uploadEntity.file;
        String uapSid = uploadEntity.uapSid;
        long size = file.length();
        String md5 = null;
        String mimeType = "application/octet-stream";
        String sha = null;
     
        try {
            // The cached global sid is reused, and a login happens only when it is empty.
            String sid = ChatGlobalVariable.mShareFileServiceSid;
            
            if(TextUtils.isEmpty(sid)){
            	sid = loginShareFileService(uapSid);
            }
            
            if(TextUtils.isEmpty(sid)){
            	return "";
            }
            // The new sid is stored globally so that chunk requests and later uploads reuse it.
            if(!sid.equals(ChatGlobalVariable.mShareFileServiceSid)){
            	ChatGlobalVariable.mShareFileServiceSid = sid;
            }
            
            // Both digests read the whole file. An IOException here is recorded and becomes an
            // empty key, which doUpload treats as a failed try.
            md5 = MD5Arithmetic.getFileMD5String(file);
            sha = MD5Arithmetic.getFileSHAString(file);
        } catch (IOException e) {
            if(e!=null){
                uploadEntity.errMsg.append("createFile:" + uploadEntity.nowTry + " time,error:" + e.getMessage() + "**");
            }
            return "";
        }
        String fileName = FileHelper.getFilename(file.getName());
        Params.put("n", fileName);
        Params.put("sz", "" + size);
        Params.put("m", md5);
        Params.put("s", mimeType);
        Params.put("sh", sha);
        // The create request must carry the share-service sid, not the uap sid passed to the
        // constructor.
        mOapHtppApi.setSid(ChatGlobalVariable.mShareFileServiceSid);
        JSONObject respone = mOapHtppApi.postByMap(url, Params).asJSONObject();
        // A null response throws instead of returning "", which ends doUpload's create retries at
        // once.
        if (null == respone) {
            throw new HttpException("createFile error:no response data from server");
        }
        try {
            int resultCode = respone.getInt("result");
            String errorinfo = JSONObjecthelper.getString(respone, "errorinfo");
            // 200 returns the fkey. 403 clears the cached sid and, only when isReLogin is true,
            // logs in again and recurses with false, so there is at most one relogin. Any other
            // code clears the sid and throws.
            switch (resultCode) {
                case 200: {
                    String fkey = JSONObjecthelper.getString(respone, "fkey");
                    return fkey;
                }
                case 403: {// 未授权
                	ChatGlobalVariable.mShareFileServiceSid = "";
            		if(isReLogin){
            		    Log.d("debug", "relogin");
            			String sid = loginShareFileService(uapSid);
            			if(!TextUtils.isEmpty(sid)){
            				ChatGlobalVariable.mShareFileServiceSid = sid;
            				String hash = createFile(uploadEntity,false);
            				return hash;
            			}
            			else{
            				throw new HttpException("relogin shareServer fail:" + "no sid response from server");
            			}
            			
            		}
                	else{
                		throw new HttpException("relogin shareServer fail:" + errorinfo);
                	}
                }
                default:
                	ChatGlobalVariable.mShareFileServiceSid = "";
                	if(isReLogin){
                		throw new HttpException("relogin shareServer fail:" + errorinfo);
                	}
                	else{
                		throw new HttpException("createFile error:" + errorinfo);
                	}
            }
        } catch (JSONException e) {
            throw new HttpException("get json error:" + respone.toString());
        }
    }
	
	/**
	 * 登录共享文件服务器，返回的sid保存在ChatGlobalVariable中，其他接口还想使用共享文件服务器sid需要使用返回的sid
	 * 
	 * @param uapsid  用于登录登录共享文件服务器使用
	 * @return
	 * @throws HttpException
	 */
	public String loginShareFileService(String uapsid) throws HttpException {
		// The uap sid travels in the query string of the check request.
		String url =  ChatConfiguration.getShareFileServiceUrl() +"check.php?s="+uapsid;
		
		JSONObject respone = mOapHtppApi.getAndReloginIfNeed(url, uapsid).asJSONObject();
		if (null == respone) {
			throw new HttpException("loginShareFileService fail");
		}
		String sid = null;
		try {
			int i = respone.getInt("result");
			switch (i) {
			case 200:
			    
				break;
			
			// On 406 a fresh uap sid is fetched through CommonInterfaceManager, and the check is
			// repeated once with a plain get. The repeat is skipped when no new sid comes back.
			case 406: { // need relogin
				BaseCommonStruct st = new BaseCommonStruct();
				int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ON_GET_RELOGINSID_91002, st);
				if (ret == CIConst.COM_RET_OK) {
					if (st.obj2 instanceof String) {
						uapsid = (String) st.obj2;
					} else
						uapsid = "";
				} else
					uapsid = "";
				if (!TextUtils.isEmpty(uapsid)) {
					url = ChatConfiguration.getShareFileServiceUrl() + "check.php?s=" + uapsid;
					respone = mOapHtppApi.get(url).asJSONObject();
					if (null == respone) {
		                throw new HttpException("loginShareFileService fail");
		            }
					i = respone.getInt("result");
					if (i != 200) {
					    throw new HttpException("loginShareFileService fail:" + respone.getString("errorinfo"));
					}
					
				}
				break;
			}
			default:
				throw new HttpException("loginShareFileService fail:" + respone.getString("errorinfo"));
			}
			// The sid comes from whichever response was kept last. If it is missing, the
			// JSONException becomes an HttpException, and the caller is left to store the sid
			// globally.
			sid = respone.getString("sid");

		} catch (JSONException e) {
			throw new HttpException("loginShareFileService fail:json error"); 
		}
		return sid;
	}
	
	/**
	 * Each failure is appended to errorMsg and the method returns the empty fkey instead of
	 * throwing.
	 */
	public String transmitFile(String uidAndKey, StringBuilder errorMsg){
		// uidAndKey is appended as-is after the carry path, so the caller supplies the rest of the
		// request URL.
		String url =  ChatConfiguration.getShareFileServiceUrl() +TRANSMIT_URL+uidAndKey;
		String fkey = "";
		try {
            //使用应用sid登录共享文件服务器
            String sid = loginShareFileService(ApplicationVariable.INSTANCE.getSid());
            if(TextUtils.isEmpty(sid)){
            	errorMsg.append("loginShareFileService fail");
            	return "";
            }
            // A separate HttpComExt is used, so this request does not touch the sid held by
            // mOapHtppApi.
            HttpComExt com = new HttpComExt(sid);
            JSONObject respone = com.get(url).asJSONObject();
		
    		if (null == respone) {
    			throw new HttpException("transmitFile fail");
    		}
    		int i = respone.getInt("result");
    		if (i != 200) {
                throw new HttpException("transmitFile fail:" + respone.getString("errorinfo"));
            }
    		// The fkey is taken from the response only when result is 200.
    		fkey = respone.getString("fkey");
        } catch (ResponseException e1) {
            e1.printStackTrace();
            errorMsg.append(e1.getMessage());
            return fkey;
        } catch (HttpException e1) {
            e1.printStackTrace();
            errorMsg.append(e1.getMessage());
            return fkey;
        } catch (JSONException e) {
            errorMsg.append(e.getMessage());
            e.printStackTrace();
            return fkey;
        }
		return fkey;
	}

}
