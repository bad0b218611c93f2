/*
 * Serves the backpack's requests from other modules, keyed by request id. Two ids open
 * BackpackMainActivity, both tabs or the gift box only. One id posts RECEIVE_NEW_GIFT on the
 * default EventBus. One id shows DlgSendGiftWithMsg. Parameters come in a BaseCommonStruct and are
 * type-checked before use.
 */
package com.nd.android.backpacksystem.commonInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.ICommonInterObserver;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.activity.BackpackMainActivity;
import com.nd.android.backpacksystem.fragment.BackpackMainFragment;
import com.nd.android.backpacksystem.widget.DlgSendGiftWithMsg;
import com.nd.android.u.cloud.bean.OapUserSimple;

import de.greenrobot.event.EventBus;

/**
 * 背包模块对外提供的公共接口实现
 */
public class BackpackCommonInterImpl implements ICommonInterObserver {

	/**
	 * Returns 0 on success, -1 for bad input and -1001 for an unknown id.
	 */
	@Override
	public int onCommonInterModelProc(int nRequestId, BaseCommonStruct dataParam) {
		switch (nRequestId) {
		case CIConst.BACKPACK_GOTO_BACKPACK_MAIN_ACTIVITY_112001:	//进入背包界面
		case CIConst.BACKPACK_GOTO_GIFT_BOX_ACTIVITY_112003: {		//进入我的礼物界面(只有礼物盒)
			// obj1 must be a Context to start the activity from; anything else returns the
			// parameter error.
			if (dataParam == null || !(dataParam.obj1 instanceof Context))
				return CIConst.COM_RET_PARA_ERROR;
			Context context = (Context) dataParam.obj1;
			Intent intent = new Intent(context, BackpackMainActivity.class);
			if (nRequestId == CIConst.BACKPACK_GOTO_GIFT_BOX_ACTIVITY_112003)
				intent.putExtra(BackpackMainFragment.FRAGMENT_TYPE, 258);
			context.startActivity(intent);
			return CIConst.COM_RET_OK;
		}
		case CIConst.BACKPACK_GIFT_APP_MSG_112002:	//收到赠送消息，打开着的背包标出新礼物
			// This case reads no parameters, so dataParam may be null.
			EventBus.getDefault().post(BackpackMainFragment.RECEIVE_NEW_GIFT);
			return CIConst.COM_RET_OK;
		case CIConst.BACKPACK_OPEN_DLG_SEND_GIFT_WITH_MSG_112004: {	//弹出框向obj2的用户送lPara的物品
			if (dataParam == null || !(dataParam.obj1 instanceof Activity) || !(dataParam.obj2 instanceof OapUserSimple))
				return CIConst.COM_RET_PARA_ERROR;
			DlgSendGiftWithMsg dialog = new DlgSendGiftWithMsg((Activity) dataParam.obj1, R.style.BackpackDialog, null);
			// lPara is the id of the item that the dialog offers to send to the obj2 user.
			dialog.setData((OapUserSimple) dataParam.obj2, dataParam.lPara);
			dialog.show();
			return CIConst.COM_RET_OK;
		}
		default:
			return CIConst.COM_RET_NO_ID_DIFINE;
		}
	}
}
