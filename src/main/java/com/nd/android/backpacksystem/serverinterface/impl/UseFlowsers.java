/*
 * Sends flowers through the shared itemc/useitem POST. The body is the itemid and amount pair from
 * the nested AbstractRequestParams plus a sendflower object naming the recipient. A successful
 * reply yields no parsed data.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.rj.common.interfaces.VerifyObject;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No9.
 *
 * USE_FLOWERS描述使用鲜花命令实现.
 **********************************************************/

/**
 * The Class UseFlowsers.
 */
public class UseFlowsers extends AbstractUseItem {
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestObj(java.lang.Object)
     */
    @Override
    public JSONObject requestObj(Object requestParams) {
        // Wrong type or failed validation gives {}, which is still posted.
        if (!(requestParams instanceof UseFlowsersRequestParams)) {
            return new JSONObject();
        }
        UseFlowsersRequestParams params = (UseFlowsersRequestParams) requestParams;
        if (!params.isObjectValid()) {
            return new JSONObject();
        }
        // Validation above has already checked the nested params, so the helper fills itemid and
        // amount; e.g. item 7, amount 1, recipient 42 gives
        // {"itemid":7,"amount":1,"sendflower":{"tuid":42}}.
        JSONObject jsonObj = requestObjHelper(params.mAbstractParams);
        JSONObject jsonFlowsers = new JSONObject();
        try {
            jsonFlowsers.put("tuid", params.mToUid);
            jsonObj.put("sendflower", jsonFlowsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * resolveSuccessResponse(org.json.JSONObject)
     */
    @Override
    public Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException {
        // With null here, a 200 reply gives a ResolvedResponse whose isSuccess is true but whose
        // isObjectValid is false.
        return null;
    }
    
    /**********************************************************
     * No13.
     * 
     * UseFlowsersRequestParams描述使用鲜花时请求参数.
     **********************************************************/

    /**
     * The Class UseFlowsersRequestParams.
     */
    public static class UseFlowsersRequestParams implements VerifyObject {
        
        /** The m abstract params. */
        public AbstractRequestParams mAbstractParams;
        
        /** The m to uid. */
        public long mToUid;
        
        /*
         * @see
         * com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // Requires non-null, valid nested params and a positive recipient id.
            return null != mAbstractParams && mAbstractParams.isObjectValid() && mToUid > 0;
        }
    }
}
