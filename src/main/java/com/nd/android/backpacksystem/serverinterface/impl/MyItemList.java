/*
 * Implements the my item list command as a GET to itemc/myitemlist, paged through StartCountParams
 * query values. A 200 reply's data array becomes MyItems entries, each stamped with the reply's
 * single servertime. Only valid entries are kept.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No11.
 *
 * MY_ITEM_LIST描述我的所有资源列表命令实现.
 **********************************************************/

/**
 * The Class MyItemList.
 */
public class MyItemList extends ServerInterfaceImpl {

    /**
     * 每次获取的资源个数.
     */
    public static final int FETCH_SIZE_EACH_TIME = 21;
    
    /*
     * @see com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl
     * #getHttpMethod()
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
        return "itemc/myitemlist";
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestUrlParams(java.lang.Object)
     */
    @Override
    public Map<String, String> requestUrlParams(Object objParams) {
        // Input that is not a StartCountParams, or invalid start and count values, falls back to
        // an empty map, so the request is sent without paging.
        if (!(objParams instanceof StartCountParams)) {
            return new HashMap<String, String>(0);
        }
        StartCountParams params = (StartCountParams) objParams;
        if (params.isObjectValid()) {
            return params.doConvert();
        }
        return new HashMap<String, String>(0);
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * resolveSuccessResponse(org.json.JSONObject)
     */
    @Override
    public Object resolveSuccessResponse(JSONObject jsonResponse) throws JSONException {
        List<MyItems> list = new ArrayList<MyItems>();
        // servertime is read once from the top level and copied into every item; a missing value
        // becomes -1.
        long serverTime = jsonResponse.optLong("servertime", INVALID_VALUE);
        // A missing data array throws and turns the whole reply into resolveResponse's empty
        // failure result.
        JSONArray jsonArray = jsonResponse.getJSONArray("data");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            MyItems data = new MyItems();
            // Missing fields default to -1; whether such an item survives depends on
            // MyItems.isObjectValid.
            data.setItemId(jsonObj.optLong("itemid", INVALID_VALUE));
            data.setItemTypeId(jsonObj.optInt("itemtype", INVALID_VALUE));
            data.setAmount(jsonObj.optInt("pack_num", INVALID_VALUE));
            data.setDelTime(jsonObj.optLong("del_time", INVALID_VALUE));
            data.setServerTime(serverTime);
            // Invalid entries are dropped silently, so fewer items than the server sent may come
            // back.
            if (data.isObjectValid()) {
                list.add(data);
            }
        }
        return list;
    }
}
