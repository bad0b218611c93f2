/*
 * Static helpers that let the album module reach other modules without direct references. Each one
 * packs its arguments into a fresh BaseCommonStruct and sends it through
 * CommonInterfaceManager.INSTANCE with a target model ID and a function ID. Where a result is
 * expected, it reads the result back from fields of that same struct once CommonInterfaceID
 * returns. Those results therefore rely on the receiving module filling the struct before the call
 * returns. No state is shared between calls, because every call builds its own struct.
 */
package com.nd.android.u;

import android.content.Context;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.album.R;
import com.nd.android.u.cloud.bean.OapUser;

import java.util.ArrayList;

public class AlbumCallOtherModel {
	
	public static void doReceivePoints(Context context) {
		BaseCommonStruct resultModel = new BaseCommonStruct();
		resultModel.obj1 = context;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.MAIN_MODELID,
				CIConst.MAIN_ACTIVITY_TO_RECEIVEPOINT_92003,
				resultModel);
	}

	public static int getUserSysAvatarId(long uid) {
		BaseCommonStruct bcs = new BaseCommonStruct();
		bcs.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,
																	CIConst.CONTACT_GET_SYSAVATAR_ID_10002, 
																	bcs);
		// The contact module's answer comes back in iPara of the same struct the uid was sent in.
		return bcs.iPara;
	}
	
	public static OapUser getOapUserLocal(long uid) {
		OapUser oapUser = null;
		BaseCommonStruct bcs = new BaseCommonStruct();
		bcs.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,
				CIConst.CONTACT_GET_OAPUSER_FROM_LOCAL_10001, 
				bcs);
		// The instanceof test also rejects null, so this returns null whenever the contact module
		// left no OapUser in obj2.
		if (bcs.obj2 instanceof OapUser)
			oapUser = (OapUser)bcs.obj2;
		return oapUser;
	}
	
	public static void doModheadSuccess() {
		BaseCommonStruct bcs = new BaseCommonStruct();
		bcs.lPara = 0;
		// The same struct goes out twice to CHAT_CHANGE_IMAGE, with lPara 0 both times: first with
		// iPara 1, then with iPara 0.
		bcs.iPara = 1;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.CHAT_MODELID,
				CIConst.CHAT_CHANGE_IMAGE_20059,
				bcs);
		bcs.iPara = 0;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.CHAT_MODELID,
				CIConst.CHAT_CHANGE_IMAGE_20059,
				bcs);
	}
	
	/**
	 * 跳转至截取框，截取图片 小于图片的大小为取原大小
	 * @param owner 启动截取图片的Context
	 * @param orgUri 原图片的uri
	 * @param width 截取后图片宽度
	 * @param height 截取后图片高度
	 * @param resultRequestCode 结束后回调的requestCode
	 */
	public static void doCropImage(Context owner, String orgUri,
			int width, int height, int resultRequestCode) {
						
		BaseCommonStruct bcs = new  BaseCommonStruct();
		bcs.obj1 = owner;
		bcs.sPara = orgUri;
		bcs.iPara = resultRequestCode;
		// Width and height travel as a two-element int array in obj2, with index 0 as width and
		// index 1 as height; the receiver must read them in that order.
		int[] data = { width, height }; 
		bcs.obj2 = data;
		
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, 
				CIConst.WEIBO_ACTIVITY_TO_CROPIMAGE_32102, 
				bcs);
	}
	
	/**
	 * @details 判断当前用户是否是指定群的管理员
	 * @param gid 群gid
	 * @return true当前用户是群管理员,false当前用户不是群管理员
	 */
	public static boolean isManager(long gid){
		BaseCommonStruct bcs = new BaseCommonStruct();
		bcs.lPara = gid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.CONTACT_MODELID,
				CIConst.CONTACT_IS_GROUPMANAGER_10313,
				bcs);
		// bPara holds whatever the contact module set for the gid in lPara.
		return bcs.bPara;
	}
	
	/**
	 * 公用的分享图片函数
	 * @param fliePaths 要分享的图片路径
	 */
	public static void sharePic(ArrayList<String> fliePaths){
		
		// The title comes from the application context's resources, so applicationContext must
		// already be set, or this line throws NullPointerException.
		String title = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.share_pic);
		BaseCommonStruct bcs = new BaseCommonStruct();
		bcs.obj1 = title;
		bcs.obj2 = fliePaths;
		
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_WEIBO_POST_WEIBO_30001, bcs);
	}

}
