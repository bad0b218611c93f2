/*
 * Uploads a local file to the share-file service in three HTTP phases. createFile gets a file key,
 * first making sure a share-service session id exists and logging in through loginShareFileService
 * if it does not. uploadFileUpdate then posts the file in multipart chunks, each tagged with its
 * byte range, and uploadFileEnd tells the server the upload is complete. doUpload runs these
 * phases in that order, retries each up to repeatTimes, and reports to an optional
 * IUploadListener. UploadEntity carries the per-upload state across retries, and the session id
 * lives in the shared static ChatGlobalVariable.mShareFileServiceSid, which is read, overwritten
 * and cleared here. transmitFile separately logs in and asks the service to carry an existing file
 * by key.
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
import com.nd.android.u.message.messageInterface.IMessageInterface;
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

public class AudioComNew
{
    /**
     * Mutable state for one upload, passed through every phase and kept across retries, so a
     * failed chunk loop resumes from curPos with a smaller packageSize.
     */
    public static class UploadEntity
    {
        /**
         * Chunk size in bytes (8192); doUpload raises packageSize back to MIN_PACKAGESIZE (1024)
         * before each upload try if halving has driven it lower.
         */
        public static final int DEFAULT_PACKAGESIZE = 8*1024;
        public static final int MIN_PACKAGESIZE = 1024;

        /**
         * Gathers one "**"-terminated message per failed try across all phases; nothing here
         * clears it.
         */
        public StringBuilder errMsg = new StringBuilder();

        public File file = null;
        public String uapSid = "";
        public String fkey = "";

        /**
         * Target of each chunk POST, built when the entity is created from the service URL at that
         * moment.
         */
        public String url = ChatConfiguration.getShareFileServiceUrl() + UPDATEURL;
        public int packageSize = DEFAULT_PACKAGESIZE;
        /**
         * Right shift applied to packageSize after an IOException in the chunk loop; with 1, 8192
         * becomes 4096, then 2048.
         */
        public int shiftCount = 1;
        /**
         * Tries per phase; with 0 or less no create is tried, so doUpload reports "create file
         * fail" at once.
         */
        public int repeatTimes = 3;
        /**
         * Zero-based try index, set by doUpload and used only in errMsg text.
         */
        public int nowTry = 0;
        /**
         * Offset of the next unsent byte, advanced only after a chunk gets HTTP 200.
         */
        public long curPos = 0;
        public boolean isUploadSuccess = false;

        public IMessageInterface message;
    }

    /* 创建文件id
     * 返回:文件id
     */
    public static final String CREATEURL = "ofs/upload_c_rest.php";
    // 上传文件索引
    public static final String UPDATEURL = "ofs/upload_u_rest.php";
    // 完成请求
    public static final String ENDURL    = "ofs/upload_e_rest.php";
    public static final String TRANSMIT_URL = "ofs/carry.php";

    final String multipart_form_data;
    final String twoHyphens;
    final String boundary;
    final String lineEnd;

    /**
     * Client for the create, end and login requests; createFile switches its sid to the
     * share-service session id before posting.
     */
    private HttpComExt mOapHtppApi;

    private IUploadListener mUploadListener;

    public AudioComNew(String uapSid)
    {
        multipart_form_data = "multipart/form-data";
        twoHyphens = "--";
        boundary = "****************fD4fH3gL0hK7aI6";
        lineEnd = System.getProperty("line.separator");
        mOapHtppApi = new HttpComExt(uapSid);
    }

    public void setOnUploadListener(IUploadListener uploadListener)
    {
        mUploadListener = uploadListener;
    }

    /**
     * Returns true only after uploadFileEnd succeeds; on every path that returns, exactly one of
     * onSuccess or onFail reaches the listener if one is set.
     */
    public boolean doUpload(UploadEntity uploadEntity)
    {
        try
        {
            // step=:1:create fkey
            String fkey = null;
            for(int i=0; i<uploadEntity.repeatTimes; ++i)
            {
                uploadEntity.nowTry = i;
                // An empty key (no session id, or an IOException while hashing) counts as a failed
                // try, while an HttpException from createFile skips the remaining tries through
                // the catch below.
                fkey = createFile(uploadEntity, true);
                if(!TextUtils.isEmpty(fkey))
                {
                    break;
                }
            }
            if(TextUtils.isEmpty(fkey))
            {
                if(null != mUploadListener)
                {
                    mUploadListener.onFail("create file fail", 0);
                }
                return false;
            }
            uploadEntity.fkey = fkey;

            // step=:2:upload file
            for(int i=0; i<uploadEntity.repeatTimes; ++i)
            {
                uploadEntity.nowTry = i;
                // With the defaults, two failed tries send 8192-byte then 4096-byte chunks and the
                // third sends 2048; this floor keeps the size at 1024 or more, and each try
                // resumes at curPos.
                if(uploadEntity.packageSize < UploadEntity.MIN_PACKAGESIZE)
                {
                    uploadEntity.packageSize = UploadEntity.MIN_PACKAGESIZE;
                }
                if(uploadFileUpdate(uploadEntity))
                {
                    uploadEntity.isUploadSuccess = true;
                    break;
                }
            }
            if(true != uploadEntity.isUploadSuccess)
            {
                if(null != mUploadListener)
                {
                    mUploadListener.onFail("upload file fail", 0);
                }

                return false;
            }

            // step=:3:finish ofs
            for(int i=0; i<uploadEntity.repeatTimes; ++i)
            {
                uploadEntity.nowTry = i;
                // Only the key is resent; a null response or any result other than 200 counts as a
                // failed try.
                if(uploadFileEnd(uploadEntity))
                {
                    if(null != mUploadListener)
                    {
                        mUploadListener.onSuccess(uploadEntity.fkey);
                    }

                    return true;
                }
            }
        }
        catch(HttpException e)
        {
            e.printStackTrace();
            if(null != mUploadListener)
            {
                mUploadListener.onFail("upload fail:" + e.getMessage(), 0);
            }
            return false;
        }

        // Reached only when every finish try returned false.
        if(null != mUploadListener)
        {
            mUploadListener.onFail("upload file end fail", 0);
        }
        return false;
    }

    /**
     * Posts the key as "k" to the end endpoint; a missing errorinfo field raises JSONException, so
     * the raw JSON is logged instead.
     */
    public boolean uploadFileEnd(UploadEntity uploadEntity) throws HttpException
    {
        String _fullUrl = ChatConfiguration.getShareFileServiceUrl() + ENDURL;

        Map<String,String> params = new HashMap<String, String>();
        params.put("k", uploadEntity.fkey);
        JSONObject jsonrsp = mOapHtppApi.postByMap(_fullUrl, params).asJSONObject();
        if(null == jsonrsp)
        {
            uploadEntity.errMsg.append("uploadFileEnd:" + uploadEntity.nowTry + " time,error:null json**");
            return false;
        }

        try
        {
            int retcode = jsonrsp.getInt("result");
            if(retcode == 200)
            {
                return true;
            }
            else
            {
                uploadEntity.errMsg.append("uploadFileEnd:" + uploadEntity.nowTry + " time,error:" + jsonrsp.getString("errorinfo")+"**");
                return false;
            }
        }
        catch(JSONException e)
        {
            uploadEntity.errMsg.append("uploadFileEnd:" + uploadEntity.nowTry + " time,error:json error:" + jsonrsp.toString() + "**");
            return false;
        }
    }

    /**
     * Sends the file from curPos to its end, one multipart POST per chunk of at most packageSize
     * bytes on a new HttpURLConnection, with the shared share-service sid as the PHPSESSID cookie.
     * Returns true when the end of the file is reached, at once if curPos is already there. On
     * IOException it logs, shrinks packageSize and returns false, leaving curPos after the last
     * confirmed chunk.
     */
    public boolean uploadFileUpdate(UploadEntity uploadEntity) throws HttpException
    {

        File sourceFile = uploadEntity.file;
        if(null==sourceFile)
        {
            return false;
        }

        long totalFileLength = sourceFile.length();

        FileInputStream filein = null;
        DataOutputStream outStream = null;
        InputStream in = null;
        HttpURLConnection conn = null;

        try
        {
            // Buffer is sized per call, so a packageSize shrunk by a failed call takes effect on
            // the next call.
            byte[] buffer = new byte[uploadEntity.packageSize];
            int length = -1;

            URL url = new URL(uploadEntity.url);

            Log.d("xx", "curpos:"+uploadEntity.curPos);
            filein = new FileInputStream(sourceFile);
            // Resumes after the bytes already confirmed by earlier 200 responses.
            filein.skip(uploadEntity.curPos);
            while ((length = filein.read(buffer, 0, uploadEntity.packageSize))!=-1)
            {
                // A new random boundary per chunk, declared in the Content-Type header and used
                // for every part of that chunk's body.
                String BOUNDARY =  java.util.UUID.randomUUID().toString();
                String PREFIX = "--" ;
                String LINEND = "\r\n";
                String MULTIPART_FROM_DATA = "multipart/form-data";

                conn = (HttpURLConnection)url.openConnection();
                conn.setReadTimeout(60000);
                conn.setDoInput(true);//允许输入
                conn.setDoOutput(true);//允许输出
                conn.setUseCaches(true);
                String sss = "PHPSESSID="+ChatGlobalVariable.mShareFileServiceSid;
                conn.setRequestProperty("Cookie", sss);
                conn.setRequestMethod("POST"); //Post方式发送数据
                conn.setRequestProperty("connection", "keep-alive");//保持链接
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary="+BOUNDARY);//定义数据内容的类型

                Map<String,String> params = new HashMap<String, String>();
                params.put("k", uploadEntity.fkey);
                params.put("rs", String.valueOf(uploadEntity.curPos));
                // The range is inclusive: a full 8192-byte chunk at curPos 8192 gives rs 8192 and
                // re 16383, and a final 100-byte chunk at 16384 gives re 16483.
                params.put("re", String.valueOf(uploadEntity.curPos+length-1));

                StringBuilder sb = new StringBuilder();
                // HashMap iteration order is unspecified, so the k, rs and re parts may go out in
                // any order; each part is the boundary line, a Content-Disposition line, a blank
                // line and the value.
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINEND);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                    sb.append(LINEND);
                    sb.append(entry.getValue());
                    sb.append(LINEND);
                }

                outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(sb.toString().getBytes());

                if(null != sourceFile)
                {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(PREFIX);
                    sb1.append(BOUNDARY);
                    sb1.append(LINEND);
                    // The chunk part is named "chunk" with a fixed filename; only the first length
                    // bytes of the buffer are written, since the last read may be short.
                    String filename = "0";
                    sb1.append("Content-Disposition: form-data; name=\"chunk\"; filename=\"" + filename + "\"" + LINEND);
                    sb1.append("Content-Type: application/octet-stream" + LINEND);
                    sb1.append(LINEND);

                    outStream.write(sb1.toString().getBytes());
                    outStream.write(buffer, 0, length);
                    outStream.write(LINEND.getBytes());
                }

                // The closing delimiter, boundary followed by "--", ends the multipart body.
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
                outStream.write(end_data);
                outStream.flush();

                // getResponseCode sends the request and waits, bounded by the 60-second read
                // timeout.
                int res = conn.getResponseCode();
                in = conn.getInputStream();
                if(res == HttpURLConnection.HTTP_OK)
                {
                    // Progress reports bytes confirmed so far against the file length read at the
                    // start of the call.
                    uploadEntity.curPos += length;
                    if(null != mUploadListener)
                    {
                        mUploadListener.onProgressed(uploadEntity.curPos, totalFileLength);
                    }
                }
                else
                {
                    throw new HttpException("error response code");
                }

                // Each chunk's streams and connection are closed and nulled, so finally only
                // closes what an exception left open.
                in.close();
                in = null;
                outStream.close();
                outStream = null;
                conn.disconnect();
                conn = null;
            }

            return true;
        }
        catch (IOException e)
        {
            uploadEntity.errMsg.append("uploadFileUpdate:" + uploadEntity.nowTry + " time,error:" + e.getMessage()+",uploadEntity.packageSize:"+uploadEntity.packageSize+"**");

            // For example 4096 >> 1 gives 2048 for the next try.
            uploadEntity.packageSize = uploadEntity.packageSize >> uploadEntity.shiftCount;

            return false;
        }finally
        {
            try{
                if (filein != null) {
                    filein.close();
                }
                if (in != null) {
                    in.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }catch(IOException e){e.printStackTrace();}
        }
    }

    /* 创建文件id
     * 返回:文件id
     */
    public String createFile(UploadEntity uploadEntity, boolean relogin) throws HttpException
    {
        // Makes sure a share-service sid is set, hashes the file with MD5 and SHA, then posts its
        // name, size, hashes and type; result 200 returns "fkey". Returns "" when no sid is
        // obtained or hashing throws IOException, and throws HttpException for a missing response,
        // JSON errors and other result codes.
        String _fullUrl = ChatConfiguration.getShareFileServiceUrl() + CREATEURL;
        Map<String,String> params = new HashMap<String, String>();

        File file = uploadEntity.file;
        String uapSid = uploadEntity.uapSid;

        long fileSize = file.length();

        String md5="";
        String mimeType="application/octet-stream";
        String sha="";
        String fileName="";


        try
        {
            String sid = ChatGlobalVariable.mShareFileServiceSid;
            // A login happens only when no session is cached; a stale cached sid shows up later as
            // result 403.
            if(TextUtils.isEmpty(sid))
            {
                sid = loginShareFileService(uapSid);
            }
            if(TextUtils.isEmpty(sid))
            {
                return "";
            }
            if(!sid.equals(ChatGlobalVariable.mShareFileServiceSid))
            {
                ChatGlobalVariable.mShareFileServiceSid = sid;
            }

            // get file md5
            md5 = MD5Arithmetic.getFileMD5String(file);

            // get file sha
            sha = MD5Arithmetic.getFileSHAString(file);
        }
        catch(IOException e)
        {
            if(e!=null)
            {
                uploadEntity.errMsg.append("createFile:" + uploadEntity.nowTry + " time,error:" + e.getMessage() + "**");
            }
            return "";
        }

        // get file name
        fileName = FileHelper.getFilename(file.getName());

        params.put("n", fileName);
        params.put("sz", fileSize + "");
        params.put("m", md5);
        params.put("s", mimeType);
        params.put("sh", sha);

        // The shared client keeps this sid, so later calls through it, such as uploadFileEnd, use
        // the share-service session.
        mOapHtppApi.setSid(ChatGlobalVariable.mShareFileServiceSid);
        JSONObject jsonrsp = mOapHtppApi.postByMap(_fullUrl, params).asJSONObject();

        if (null == jsonrsp)
        {
            throw new HttpException("createFile error:no response data from server");
        }

        try
        {
            int retcode = jsonrsp.getInt("result");
            String errorinfo = JSONObjecthelper.getString(jsonrsp, "errorinfo");

            if (retcode == 200)
            {
                return JSONObjecthelper.getString(jsonrsp, "fkey");
            }
            else if (retcode == 403)
            {
                // A 403 is handled as an expired session: the cached sid is cleared and, when
                // relogin is true, one login is made and createFile runs again with relogin false,
                // so a second 403 throws instead of looping.
                ChatGlobalVariable.mShareFileServiceSid = "";
                if(relogin)
                {
                    Log.d("debug", "relogin");
                    String sid = loginShareFileService(uapSid);
                    if(TextUtils.isEmpty(sid))
                    {
                        throw new HttpException("relogin shareServer fail:no sid response from server");
                    }
                    ChatGlobalVariable.mShareFileServiceSid = sid;
                    return createFile(uploadEntity, false);
                }
                throw new HttpException("relogin shareServer fail:" + errorinfo);
            }

            // Any other result code also clears the cached sid, so the next createFile logs in
            // again.
            ChatGlobalVariable.mShareFileServiceSid = "";
            if(relogin)
            {
                throw new HttpException("relogin shareServer fail:" + errorinfo);
            }
            throw new HttpException("createFile error:" + errorinfo);
        }
        catch (JSONException e)
        {
            throw new HttpException("get json error" + ":" + jsonrsp.toString());
        }
    }
    // ofs
    public String loginShareFileService(String uapSid)throws HttpException
    {
        // Trades a UAP sid for a share-service sid through check.php, returning "sid" on result
        // 200 and throwing with errorinfo on codes other than 200 and 406. Every JSONException
        // becomes an HttpException.
        String surl = ChatConfiguration.getShareFileServiceUrl() + "check.php?s=" + uapSid;
        JSONObject jsonrsp = mOapHtppApi.getAndReloginIfNeed(surl, uapSid).asJSONObject();
        if(null == jsonrsp)
        {
            throw new HttpException("loginShareFileService fail");
        }

        int retcode;
        try
        {
            retcode = jsonrsp.getInt("result");
            if(retcode == 200)
            {
                return jsonrsp.getString("sid");
            }
            else if(retcode == 406)
            {
                // need relogin
                BaseCommonStruct msg = new BaseCommonStruct();
                // Asks the main module for a relogin sid; a failed call or a non-String obj2
                // leaves sid empty, and then "sid" is read from the 406 response itself.
                int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ON_GET_RELOGINSID_91002, msg);

                String sid = "";
                if (ret == CIConst.COM_RET_OK && msg.obj2 instanceof String)
                {
                    sid = (String) (msg.obj2);
                }

                if(!TextUtils.isEmpty(sid))
                {
                    // relogin
                    surl = ChatConfiguration.getShareFileServiceUrl() + "check.php?s=" + sid;
                    jsonrsp = mOapHtppApi.get(surl).asJSONObject();

                    if(null == jsonrsp)
                    {
                        throw new HttpException("loginShareFileService fail");
                    }

                    retcode = jsonrsp.getInt("result");
                    if(retcode != 200)
                    {
                        throw new HttpException("loginShareFileService fail:" + jsonrsp.getString("errorinfo"));
                    }
                }
                return jsonrsp.getString("sid");
            }

            throw new HttpException("loginShareFileService fail:" + jsonrsp.getString("errorinfo"));
        }
        catch (JSONException e)
        {
            throw new HttpException("loginShareFileService fail:json error");
        }
    }

    /*
     * 文件集群转发
     */
    public String transmitFile(String uidAndKey, StringBuilder errorMsg)
    {
        // uidAndKey is appended straight to the carry path. The method logs in with the app-wide
        // sid, queries through a separate client holding the share-service sid, and returns the
        // new "fkey" on result 200. Caught failures are appended to errorMsg and "" is returned
        // instead of throwing.
        String _fullUrl = ChatConfiguration.getShareFileServiceUrl() + TRANSMIT_URL + uidAndKey;
        String re = "";
        try
        {
            String loginsid = loginShareFileService(ApplicationVariable.INSTANCE.getSid());
            if(TextUtils.isEmpty(loginsid))
            {
                errorMsg.append("loginShareFileService fail");
                return re;
            }

            HttpComExt mOapApi = new HttpComExt(loginsid);
            JSONObject jsonrsp = mOapApi.get(_fullUrl).asJSONObject();
            if(null != jsonrsp)
            {
                if (jsonrsp.getInt("result") == 200)
                {
                    re = jsonrsp.getString("fkey");
                }
                else
                {
                    throw new HttpException("transmitFile fail:" + jsonrsp.getString("errorinfo"));
                }
            } else {
                throw new HttpException("transmitFile fail");
            }
        }
        catch (ResponseException e)
        {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
        }
        catch (HttpException e)
        {
            e.printStackTrace();
            errorMsg.append(e.getMessage());
        }
        catch (JSONException e)
        {
            errorMsg.append(e.getMessage());
            e.printStackTrace();
        }

        return re;
    }
}
