/*
 * Posts an image file to the share-file service through one static HttpComExt, whose sid becomes
 * the share-service session id after a login. loginShareFileService checks the app-wide sid and,
 * on result 406, asks the main module for a relogin sid and checks again. It then stores the
 * returned "sid" in both the instance field and the shared client. postImageToShareFileService
 * logs in first when no share sid is held, and logs in again and retries once when the upload
 * answers 403.
 */
package com.nd.android.u.chat.business.httpcom;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpAuthException;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.utils.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCom
{
    private static ImageCom instance = new ImageCom();
    /**
     * A single client shared by all callers and by getOapApi, whose sid loginShareFileService
     * replaces.
     */
    private static HttpComExt mOapHttpApi = new HttpComExt(ApplicationVariable.INSTANCE.getSid());
    /**
     * Starts non-empty, so the first postImageToShareFileService call skips the up-front login and
     * depends on the 403 retry.
     */
    private String mSharefileSid = "123";

    public static HttpComExt getOapApi() {
        if(null == mOapHttpApi) {
            mOapHttpApi = new HttpComExt(ApplicationVariable.INSTANCE.getSid());
        }
        return mOapHttpApi;
    }

    public static ImageCom getInstance()
    {
        if(null == instance) {
            instance = new ImageCom();
        }
        return instance;
    }

    public void loginShareFileService() throws HttpException
    {
        String surl = ChatConfiguration.getShareFileServiceUrl() + "check.php?s=" + ApplicationVariable.INSTANCE.getSid();
        JSONObject jsonrsp = mOapHttpApi.getAndReloginIfNeed(surl, ApplicationVariable.INSTANCE.getSid()).asJSONObject();
        if(null == jsonrsp)
        {
            throw new HttpException("loginShareFileService fail");
        }

        int retcode;
        try
        {
            retcode = jsonrsp.getInt("result");
            // Result 200 falls through to read "sid" below; so does 406 when no relogin sid is
            // obtained, reading "sid" from the 406 response.
            if(retcode == 200)
            {
            }
            else if(retcode == 406)
            {
                // need relogin
                BaseCommonStruct msg = new BaseCommonStruct();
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
                    jsonrsp = mOapHttpApi.get(surl).asJSONObject();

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
            }
            else
            {
                throw new HttpException("loginShareFileService fail:" + jsonrsp.toString());
            }

            // A missing "sid" raises JSONException, turned into HttpException below; an empty one
            // throws here and leaves the client's sid unchanged.
            mSharefileSid = jsonrsp.getString("sid");
            if(TextUtils.isEmpty(mSharefileSid)) {
                throw new HttpException("loginShareFileService fail:null sid");
            } else {
                mOapHttpApi.setSid(mSharefileSid);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw new HttpException("loginShareFileService fail:"+e.getMessage());
        }
    }

    /*
     * file  源文件
     */
    public JSONObject postImageToShareFileService(File file) throws HttpException
    {
        if(TextUtils.isEmpty(mSharefileSid)) {
            loginShareFileService();
        }

        // The URL carries the app-wide sid as a query value, while the client sends the
        // share-service sid.
        String _fullUrl = ChatConfiguration.getShareFileServiceUrl() + "ops/upload_rest.php?s=" + ApplicationVariable.INSTANCE.getSid();
        JSONObject json = mOapHttpApi.post(_fullUrl, file, null).asJSONObject();
        if(null == json)
        {
            throw new HttpException("postImageToShareFileService fail");
        }
        try
        {
            // json is checked for null above, so a post that gave no JSON throws HttpException.
            if(json.getInt("result") == 403)
            {
                Log.d("debug", "postImageToShareFileService relogin");
                loginShareFileService();
                json = mOapHttpApi.post(_fullUrl, file, null).asJSONObject();
            }
        }
        catch(JSONException e)
        {
            throw new HttpAuthException("JSONException:" + e.getMessage());
        }

        return json;
    }
}
