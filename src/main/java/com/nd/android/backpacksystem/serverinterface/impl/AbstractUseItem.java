/*
 * Base for the item-use commands: each POSTs to itemc/useitem with only sid and cuid in the query.
 * Subclasses build the body, optionally through requestObjHelper, which writes the itemid and
 * amount pair.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractUseItem extends ServerInterfaceImpl {
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * getHttpMethod()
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
        return "itemc/useitem";
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestUrlParams(java.lang.Object)
     */
    @Override
    public Map<String, String> requestUrlParams(Object objParams) {
        // A fresh mutable map is needed because joinUrl adds sid and cuid to it.
        return new HashMap<String, String>();
    }

    /**
     * Request obj helper.
     * 
     * @param requestParams
     *            the request params
     * @return the jSON object
     */
    protected JSONObject requestObjHelper(Object requestParams) {
        // Returns {} for anything that is not a valid AbstractRequestParams, so bad input still
        // posts an empty body rather than failing; e.g. itemid 5, amount 2 gives
        // {"itemid":5,"amount":2}.
        JSONObject jsonObj = new JSONObject();
        if (requestParams instanceof AbstractRequestParams) {
            AbstractRequestParams params = (AbstractRequestParams) requestParams;
            if (params.isObjectValid()) {
                try {
                    jsonObj.put("itemid", params.mItemId);
                    jsonObj.put("amount", params.mAmount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObj;
    }

    /**********************************************************
     * No13.
     * 
     * AbstractRequestParams描述使用礼物时请求参数.
     **********************************************************/

    /**
     * The Class AbstractRequestParams.
     */
    public static class AbstractRequestParams implements VerifyObject {
        
        /** The m item id. */
        public long mItemId;
        
        /** The m amount. */
        public long mAmount;
        
        /*
         * @see
         * com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // An item id of zero is accepted, while the amount must be at least one; e.g. amount 0
            // makes requestObjHelper return {}.
            return mItemId >= 0 && mAmount > 0;
        }
    }
}
