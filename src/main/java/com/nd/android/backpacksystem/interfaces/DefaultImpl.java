/*
 * Default InterfaceForDifference: returns fixed resource ids for the coin icon and the
 * person-picker tab titles, passes coin/score and department-user requests to
 * BackpackCallOtherModel, and reads a user's join date from the OA user-info service over HTTP.
 */
package com.nd.android.backpacksystem.interfaces;

import android.content.Context;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.ErpGrowUpInfo;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.List;

import org.json.JSONObject;

public class DefaultImpl implements InterfaceForDifference{

	public DefaultImpl() {
	}
	
	
	@Override
	public int getCoinIcon() {
		return R.drawable.icon_bottom_nd_coin;
	}

	
	@Override
	public ErpGrowUpInfo getCoinAndScore(Context context) {
		return BackpackCallOtherModel.getErpGroupUpInfo(context);
	}


	@Override
	public int getSelectPersonForSendTabTitle() {
		return R.array.select_gift_person;
	}


	@Override
	public List<OapUserSimple> getDepartmentList() {
		return BackpackCallOtherModel.getDepartmentUserSimpleList();
	}

	/**
	 * Declared final so subclasses keep this lookup. It requests createtime and joindate for uid
	 * within the current unit, authenticated by the session id, and returns joindate. An
	 * HttpException is printed and yields 0, as does a missing or non-numeric joindate via
	 * optLong.
	 */
	@Override
	public final long getStudentCreateTimeBase(long uid) {

		StringBuffer getStudenMenuListAccessUrl = new StringBuffer(Configuration.getOAServiceUrl());

		getStudenMenuListAccessUrl.append("/v2/api/org/userinfo").append("?uid=").append(uid).append("&columns=createtime,joindate").append("&unit_id=")
				.append(ApplicationVariable.INSTANCE.getUnitid());

		HttpComExt oapApi = new HttpComExt();
		oapApi.setSid(ApplicationVariable.INSTANCE.getSid());

		JSONObject json = null;
		try {
			json = oapApi.get(getStudenMenuListAccessUrl.toString()).asJSONObject();
		} catch (HttpException e) {
			e.printStackTrace();
		}

		return json != null ? json.optLong("joindate") : 0;
	}

}
