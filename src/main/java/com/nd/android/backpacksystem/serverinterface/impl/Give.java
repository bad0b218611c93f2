/*
 * Implements the give command as a POST to itemc/give. GiveRequestParams is checked and written
 * into the JSON body, and a 200 reply becomes a GiveResponse holding the itemid_num count and a
 * voice URL. No query values are supplied, so the URL carries only sid and cuid.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import android.text.TextUtils;

import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No6.
 * 
 * GIVE描述赠送命令实现.
 **********************************************************/

/**
 * The Class Give.
 */
public class Give extends ServerInterfaceImpl {
    
    /* 
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#getHttpMethod()
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestStr()
     */
    @Override
    public String requestStr() {
        return "itemc/give";
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestUrlParams(java.lang.Object)
     */
    @Override
    public Map<String, String> requestUrlParams(Object objParams) {
        // Empty but mutable, since joinUrl adds sid and cuid to it.
        return new HashMap<String, String>(0);
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestObj(java.lang.Object)
     */
    @Override
    public JSONObject requestObj(Object requestParams) {
        // Wrong type and failed validation both yield {}, which is still posted; nothing here
        // reports the rejection to the caller.
        if (!(requestParams instanceof GiveRequestParams)) {
            return new JSONObject();
        }
        GiveRequestParams params = (GiveRequestParams) requestParams;
        if (!params.isObjectValid()) {
            return new JSONObject();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            // A valid body always carries tuid, itemid and amount.
            jsonObj.put("tuid", params.mToUid);
            jsonObj.put("itemid", params.mItemId);
            jsonObj.put("amount", params.mAmount);
            // Optional fields are written only when non-empty, so null and "" are both left out of
            // the body.
            if (!TextUtils.isEmpty(params.mMessage)) {
                jsonObj.put("message", params.mMessage);
            }
            // Voice data is sent only when present, and isObjectValid has already required
            // voiceext alongside it.
            if (!TextUtils.isEmpty(params.mVoiceData)) {
                jsonObj.put("voicedata", params.mVoiceData);
            }
            if (!TextUtils.isEmpty(params.mVoiceExt)) {
                jsonObj.put("voiceext", params.mVoiceExt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#resolveSuccessResponse
     * (org.json.JSONObject)
     */
    @Override
    public Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException {
        GiveResponse response = new GiveResponse();
        // A missing itemid_num stays -1, which GiveResponse.isObjectValid treats as invalid. The
        // object is returned either way, so the ResolvedResponse still counts as valid.
        response.mItemNum = jsonResponse.optInt("itemid_num", INVALID_VALUE);
        // optString gives an empty string when url is absent.
        response.mVoiceUrl = jsonResponse.optString("url");
        return response;
    }

    /**********************************************************
     * No13.
     * 
     * GiveRequestParams描述赠送时请求参数.
     **********************************************************/
    
    /**
     * The Class GiveRequestParams.
     */
    public static class GiveRequestParams implements VerifyObject {
        
        /** The m to uid. */
        public long mToUid;
        
        /** The m item id. */
        public long mItemId;
        
        /** The m amount. */
        public int mAmount;
        
        /** The m message. */
        public String mMessage;
        
        /** The m voice data. */
        public String mVoiceData;
        
        /** The m voice ext. */
        public String mVoiceExt;

        /* 
         * @see com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // Recipient, item and amount must all be positive, and voice data needs an extension;
            // e.g. voicedata set with voiceext empty fails, while neither set passes.
            return mToUid > 0 && mItemId > 0 && mAmount > 0 && (TextUtils.isEmpty(mVoiceData) || !TextUtils.isEmpty(mVoiceExt));
        }
    }

    /**********************************************************
     * No14.
     * 
     * GiveResponse描述赠送时响应消息.
     **********************************************************/
    
    /**
     * The Class GiveResponse.
     */
    public static class GiveResponse implements VerifyObject {
        
        /** The m item num. */
        public int mItemNum = INVALID_VALUE;
        
        /** The m voice url. */
        public String mVoiceUrl;

        /* 
         * @see com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // Valid once the count is zero or more; the -1 default marks a reply without
            // itemid_num.
            return mItemNum > INVALID_VALUE ? true : false;
        }
    }
}
