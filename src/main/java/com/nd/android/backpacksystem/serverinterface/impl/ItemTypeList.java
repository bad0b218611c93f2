/*
 * Implements the item type list command as a GET to itemc/itemtypelist, with an optional
 * updatetime query value taken from ItemTypeListUrlParams. A 200 reply's data array is mapped
 * entry by entry into BaseItemProperty objects. Only those passing the property's own validity
 * check are returned.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No8.
 *
 * ITEM_TYPE_LIST描述资源列表命令实现.
 * 此命令返回资源都带有URL信息.
 **********************************************************/

/**
 * The Class ItemTypeList.
 */
public class ItemTypeList extends ServerInterfaceImpl {
    
    /* 
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#getHttpMethod()
     */
    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestStr()
     */
    @Override
    public String requestStr() {
        return "itemc/itemtypelist";
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestUrlParams(java.lang.Object)
     */
    @Override
    public Map<String, String> requestUrlParams(Object objParams) {
        // Any other object, or params failing validation, give an empty map, so only sid and cuid
        // are sent.
        if (!(objParams instanceof ItemTypeListUrlParams)) {
            return new HashMap<String, String>(0);
        }
        ItemTypeListUrlParams params = (ItemTypeListUrlParams) objParams;
        if (params.isObjectValid()) {
            return params.doConvert();
        }
        return new HashMap<String, String>(0);
    }

    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#resolveSuccessResponse
     * (org.json.JSONObject)
     */
    @Override
    public Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException {
        List<BaseItemProperty> list = new ArrayList<BaseItemProperty>();
        // getJSONArray throws when data is missing, and resolveResponse then returns its empty
        // failure result rather than an empty list.
        JSONArray jsonArray = jsonResponse.getJSONArray("data");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // A non-object entry throws here and discards the whole reply, not just that entry.
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            BaseItemProperty data = new BaseItemProperty();
            // Absent numeric fields fall back to -1 and strings to an empty string. monopoly falls
            // back to 0 before value2Flag converts it.
            data.setItemTypeId(jsonObj.optLong("itemtype", INVALID_VALUE));
            data.setName(jsonObj.optString("title"));
            data.setBrief(jsonObj.optString("desc"));
            data.setPeriodOfValidity(jsonObj.optLong("save_time", INVALID_VALUE));
            data.setIconUrl(jsonObj.optString("iconurl"));
            data.setDefalutMsg(jsonObj.optString("givemsg"));
            data.setExclusiveFlag(BaseItemProperty.EXCLUSIVE_FLAG.value2Flag(jsonObj.optInt("monopoly")));
            // thankmsg is optional; when it is absent setThankMsg is never called for this entry.
            JSONArray thankMsgJsonArray = jsonObj.optJSONArray("thankmsg");
            if (null != thankMsgJsonArray) {
                int msgCount = thankMsgJsonArray.length();
                String[] thankMsgArray = new String[msgCount];
                for (int count = 0; count < msgCount; count++) {
                    thankMsgArray[count] = thankMsgJsonArray.getString(count);
                }
                data.setThankMsg(thankMsgArray);
            }
            // Entries are filtered rather than rejected, so a reply whose entries all fail gives
            // an empty list that still counts as success.
            if (data.isObjectValid()) {
                list.add(data);
            }
        }
        return list;
    }

    /**********************************************************
     * No15.
     * 
     * ItemTypeListUrlParams描述资源列表URL参数.
     **********************************************************/
    
    /**
     * The Class ItemTypeListUrlParams.
     */
    public static class ItemTypeListUrlParams implements VerifyObject, UrlParamsConvert {
        
        /** The m update time. */
        public int mUpdateTime = INVALID_VALUE;

        /* 
         * @see com.nd.android.backpacksystem.data.VerifyObject#isObjectValid()
         */
        @Override
        public boolean isObjectValid() {
            // Accepts -1 and every larger value; e.g. -2 fails, and requestUrlParams then sends no
            // updatetime.
            return mUpdateTime >= INVALID_VALUE;
        }

        /* 
         * @see com.nd.android.backpacksystem.serverinterface.impl.UrlParamsConvert#doConvert()
         */
        @Override
        public Map<String, String> doConvert() {
            Map<String, String> urlArams = new HashMap<String, String>();
            // -1 means the value is left out; e.g. 1200 gives {updatetime=1200}.
            if (mUpdateTime != INVALID_VALUE) {
                urlArams.put("updatetime", String.valueOf(mUpdateTime));
            }
            return urlArams;
        }
    }
}
