/*
 * Implements the inbox command as a GET to itemc/recvlist, paged through StartCountParams. A 200
 * reply's data array becomes ReceiveItems with sender, item type, count, message, voice URL and
 * times. Entries failing their validity check are left out.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * No4.
 * 
 * RECV_LIST描述收件箱命令实现.
 **********************************************************/

/**
 * The Class RecvList.
 */
public class RecvList extends ServerInterfaceImpl {

    /**
     * 每次获取的收件箱个数.
     */
    public static final int FETCH_SIZE_EACH_TIME = 20;
    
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
        return "itemc/recvlist";
    }
    
    /*
     * @see
     * com.nd.android.backpacksystem.serverinterface.ServerInterfaceImpl#
     * requestUrlParams(java.lang.Object)
     */
    @Override
    public Map<String, String> requestUrlParams(Object objParams) {
        // Invalid paging, e.g. count 0 or start -2, gives an empty map, so only sid and cuid are
        // sent.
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
        List<ReceiveItems> list = new ArrayList<ReceiveItems>();
        // A missing data array throws, and resolveResponse then returns its empty failure result.
        JSONArray jsonArray = jsonResponse.getJSONArray("data");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            ReceiveItems data = new ReceiveItems();
            // Numeric fields default to -1 and text fields to an empty string when absent.
            data.mFromUid = jsonObj.optLong("fuid", INVALID_VALUE);
            data.mItemType = jsonObj.optLong("itemtype", INVALID_VALUE);
            data.mAmount = jsonObj.optInt("count", INVALID_VALUE);
            data.mMessage = jsonObj.optString("message");
            data.mVoiceUrl = jsonObj.optString("voiceurl");
            data.mUpdateTime = jsonObj.optLong("updatetime", INVALID_VALUE);
            // Unlike MyItemList, servertime is read from each entry rather than from the top
            // level.
            data.mServerTime = jsonObj.optLong("servertime", INVALID_VALUE);
            // Because of this filter, a reply can succeed with fewer entries than the server sent,
            // or none.
            if (data.isObjectValid()) {
                list.add(data);
            }
        }
        return list;
    }
}
