/*
 * Uses gifts through the shared itemc/useitem POST, whose body is built entirely by
 * requestObjHelper from an AbstractRequestParams. A 200 reply lists the items obtained under
 * getitems. Each becomes a UseGiftsResponse and is kept only when valid.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.rj.common.interfaces.VerifyObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No10.
 *
 * USE_GIFTS描述使用礼物命令实现.
 **********************************************************/

/**
 * The Class UseGifts.
 */
public class UseGifts extends AbstractUseItem {
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestObj(java.lang.Object)
     */
    @Override
    public JSONObject requestObj(Object requestParams) {
        // Expects an AbstractRequestParams directly; any other object, or invalid params, gives
        // {}.
        return requestObjHelper(requestParams);
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * resolveSuccessResponse(org.json.JSONObject)
     */
    @Override
    public Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException {
        List<UseGiftsResponse> list = new ArrayList<UseGiftsResponse>();
        // getitems is required; if it is missing, the exception makes resolveResponse return its
        // empty failure result.
        JSONArray jsonArray = jsonResponse.getJSONArray("getitems");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            UseGiftsResponse data = new UseGiftsResponse();
            data.mItemType = jsonObj.optLong("itemtype", INVALID_VALUE);
            data.mAmount = jsonObj.optInt("count", INVALID_VALUE);
            // e.g. {"itemtype":3,"count":0} is dropped, while itemtype 0 with count 2 is kept.
            if (data.isObjectValid()) {
                list.add(data);
            }
        }
        return list;
    }

    /**********************************************************
     * No15.
     * 
     * UseGiftsResponse描述使用礼物时响应消息.
     **********************************************************/
    
    /**
     * The Class UseGiftsResponse.
     */
    public static class UseGiftsResponse implements VerifyObject {
        
        /** The m item type. */
        public long mItemType = INVALID_VALUE;
        
        /** The m amount. */
        public int mAmount = INVALID_VALUE;
        
        /*
         * @see
         * com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // Needs an item type of zero or more and a positive count; the -1 defaults from
            // missing fields fail both tests.
            return mItemType > INVALID_VALUE && mAmount > 0;
        }
    }
}
