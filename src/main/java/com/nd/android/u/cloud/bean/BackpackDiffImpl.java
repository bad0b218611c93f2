/*
 * Supplies the backpack module's app-specific values: the coin icon, the user's score, and tab
 * titles and contact lists that depend on identity. Staff users get the second tab-title array and
 * the department list from BackpackCallOtherModel, and any other identity gets the other array and
 * the class list. Scores and class lists come from CommonInterfaceManager calls, where a result of
 * 0 means success. The join date comes from an HTTP request to the OA service.
 */
package com.nd.android.u.cloud.bean;

import android.content.Context;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.ErpGrowUpInfo;
import com.nd.android.backpacksystem.interfaces.InterfaceForDifference;
import com.nd.android.u.Configuration;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BackpackDiffImpl implements InterfaceForDifference {

    @Override
    public int getCoinIcon() {
        return R.drawable.icon_bottom_ixvatra_coin;
    }

    @Override
    public ErpGrowUpInfo getCoinAndScore(Context ctx) {
        // The coin count is always 0 here; only the available score is filled, and only when the
        // score call returns 0.
        ErpGrowUpInfo mErpInfo = new ErpGrowUpInfo();
        mErpInfo.mNdCoin = 0;
        BaseCommonStruct resp = new BaseCommonStruct();
        if (CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID, CIConst.TASK_GET_SCORE_DATA_80009, resp) == 0)
        {
            OapScore oapScore = (OapScore)resp.obj2;
            mErpInfo.mAvailableJF = oapScore.getTotalmoney();
        }
        return mErpInfo;
    }

    @Override
    public int getSelectPersonForSendTabTitle() {
        return ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF 
                ? R.array.select_person_for_send_tab_title2 
                : R.array.select_person_for_send_tab_title;
    }

    @Override
    public List<OapUserSimple> getDepartmentList() {
        return ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF 
                ? BackpackCallOtherModel.getDepartmentUserSimpleList() 
                : getClassList();
    }
    
    /**
     * 获取班级列表
     */
    private ArrayList<OapUserSimple> getClassList() {
        BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
        int result = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_CLASS_STUDENTS_10324, baseCommonStruct);
        // Falls back to an empty list when the call fails or returns anything other than an
        // ArrayList, so callers never receive null.
        return  (result == 0 && baseCommonStruct.obj2 != null && baseCommonStruct.obj2 instanceof ArrayList<?>) 
                ? (ArrayList<OapUserSimple>) baseCommonStruct.obj2 
                : new ArrayList<OapUserSimple>();
    }

    @Override
    public long getStudentCreateTimeBase(long uid) {
        // Builds a GET URL with the uid, the columns createtime and joindate, and the current unit
        // id; the session id is set on the client before the request.
        StringBuffer url = new StringBuffer(Configuration.getOAServiceUrl());
        url.append("/v2/api/org/userinfo").append("?uid=")
           .append(uid).append("&columns=createtime,joindate")
           .append("&unit_id=").append(ApplicationVariable.INSTANCE.getUnitid());
        
        HttpComExt oapApi = new HttpComExt();
        oapApi.setSid(ApplicationVariable.INSTANCE.getSid());
        JSONObject json = null;
        try {
            json = oapApi.get(url.toString()).asJSONObject();
        } catch (HttpException e) {
            e.printStackTrace();
        }
        // Returns 0 when the request throws HttpException or the response has no joindate.
        return (json != null) ? json.optLong("joindate") : 0;
    }

}
