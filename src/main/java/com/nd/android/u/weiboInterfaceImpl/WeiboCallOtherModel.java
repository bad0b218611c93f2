/*
 * Static bridge that lets the weibo code reach the contact, album, task, chat, backpack and main
 * modules. Every method fills a new BaseCommonStruct, passes it with a module id and a function id
 * to CommonInterfaceManager.INSTANCE.CommonInterfaceID, and reads results from the same struct
 * after the call: obj2 for objects, bPara for success flags, iPara or lPara for numbers. Most
 * lookup methods treat a nonzero return code as failure, log it under TAG and return null, an
 * empty string, false or 0; the screen-opening and notify methods ignore the return code. No state
 * is shared between calls except the log tag.
 */
package com.nd.android.u.weiboInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.contact.BlackListPerson;
import com.common.commonInterface.task.BirthBlessResult;
import com.common.commonInterface.task.BirthUserData;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeiboCallOtherModel{
	private static final String TAG = "WeiboCallOtherModel";
	/**
	 * Returns param.iPara even when the call fails and the failure is only logged, so a failed
	 * lookup yields whatever iPara held before the call.
	 */
	public static int getUserSysAvatarId(long uid){
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_SYSAVATAR_ID_10002,param);
		if(iret!=0){
			Log.e(TAG,"getUserSysAvatarId ret:"+iret+"  --uid:"+uid+"  --id:10002");
		}
		return param.iPara;		
	}
	/**
	 * Returns the OapUser left in obj2, or null when the return code is nonzero or obj2 is not an
	 * OapUser.
	 */
	public static OapUser getLocalOapUser(long uid){
		OapUser oapuser = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_OAPUSER_FROM_LOCAL_10001,param);
		if(iret!=0){
			Log.e(TAG,"getLocalOapUser ret:"+iret+"  --uid:"+uid+"  --id:10001");
		}else if(param.obj2 != null && param.obj2 instanceof OapUser){
			oapuser = (OapUser)param.obj2;
		}
		return oapuser ;		
	}
	/**
	 * Builds on getLocalOapUser, so a user not found locally gives an empty name rather than null;
	 * for a found user, getUserName is returned as is.
	 */
	public static String getUserName(long uid){
		String name = "";
		OapUser user = WeiboCallOtherModel.getLocalOapUser(uid);
		if(user!=null)name = user.getUserName();
		return name;
	}
	/**
	 * Same result handling as getLocalOapUser, but asks the contact module's server function
	 * CONTACT_GET_OAPUSER_FROM_SERVER_11003 instead of the local one.
	 */
	public static OapUser synGetOapUser(long uid){
		OapUser oapuser = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_OAPUSER_FROM_SERVER_11003,param);
		if(iret!=0){
			Log.e(TAG,"synGetOapUser ret:"+iret+"  --uid:"+uid+"  --id:11003");
		}else if(param.obj2 != null && param.obj2 instanceof OapUser){
			oapuser = (OapUser)param.obj2;
		}
		return oapuser ;	
	}
	/**
	 * Returns the list from obj2 cast to TagInfo elements, or null on a nonzero return code or
	 * when obj2 is not a List.
	 */
	public static List<TagInfo> getTagInfo(long uid) {
		List<TagInfo> taglist = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_USER_TAGINFO_FROM_SERVER_11004,param);
		if(iret!=0){
			Log.e(TAG,"getTagInfo ret:"+iret+"  --uid:"+uid+"  --id:11004");
		}else if(param.obj2 != null && param.obj2 instanceof List<?>){
			taglist = (List<TagInfo>)param.obj2;
		}
		return taglist ;	
	}
	/**
	 * The uapid goes to the album module in lPara; the result is accepted only if obj2 is an
	 * ArrayList, otherwise null.
	 */
	public static ArrayList<Image> getImage(long uapid){
		ArrayList<Image> imglist = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uapid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID,CIConst.ALBUM_GET_IMAGE_DATA_71001,param);
		if(iret!=0){
			Log.e(TAG,"getImage ret:"+iret+"  --uapid:"+uapid+"  --id:71001");
		}else if(param.obj2 != null && param.obj2 instanceof ArrayList<?>){
			imglist = (ArrayList<Image>)param.obj2;
		}
		return imglist ;	
	}
	/**相册选取照片*/
	public static void doPhoto(Fragment ctx,long oapid1,long oapid2,int inRequestCode){
		BaseCommonStruct param = new BaseCommonStruct();
		param.iPara = inRequestCode;
		param.obj1 = ctx;
		long[] i = {oapid1,oapid2};
		param.obj2 = i;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID,CIConst.ALBUM_ACTIVITY_TO_PERBROWSER_72002,param);	
	}
	/**
	 * Inputs: fragment in obj1, request code in iPara, user id in lPara; the return code is
	 * ignored.
	 */
	public static void doPersonalityTag(Fragment ctx,long oapid,int inRequestCode){
		BaseCommonStruct param = new BaseCommonStruct();
		param.iPara = inRequestCode;
		param.obj1 = ctx;
		param.lPara = oapid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_TO_TAGDETAILACTIVITY_10102,param);	
	}
	
	public static void doBlackList(Fragment ctx,int inRequestCode){
		BaseCommonStruct param = new BaseCommonStruct();
		param.iPara = inRequestCode;
		param.obj1 = ctx;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_TO_BLACKLISTACTIVITY_10103,param);	
	}
	
	public static void doLotHistory(Activity act){
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = act;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_TO_RAFFLESSLIST_80003,param);		
	}
	
	public static void doBackpack(Activity act){
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = act;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.BACKPACK_MODELID,CIConst.BACKPACK_GOTO_BACKPACK_MAIN_ACTIVITY_112001,param);		
	}
	
	/**
	 * jsarry is passed through unchanged in sPara and haslove in bPara; this method neither parses
	 * nor checks them.
	 */
	public static void doHiddenLoveManage(Activity act,String jsarry,boolean haslove){
		BaseCommonStruct param = new BaseCommonStruct();
		param.sPara = jsarry;
		param.bPara = haslove;
		param.obj1 = act;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_TO_HIDDENLOVEMANAGE_10105,param);	
	}
	
	public static void doBirthdayGiftGiver(Activity act){
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = act;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_TO_BIRGHTDAY_GIFT_80001,param);	
	}
	/**
	 * Needs two conditions: a zero return code and bPara set to true by the task module; only then
	 * is obj2 taken, and only if it is a BirthUserData, otherwise the result is null.
	 */
	public static BirthUserData getBirthuser(long birthuid){
		BirthUserData birthuser = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = birthuid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_GET_BIRTH_USER_81001,param);
		if(iret!=0){
			Log.e(TAG,"getBirthuser ret:"+iret+"  --uid:"+birthuid+"  --id:81001");
		}else{
			if(param.bPara){//成功
				if(param.obj2 instanceof BirthUserData){
					birthuser = (BirthUserData)param.obj2;
				}
			}
		}
		return birthuser;	
	}
	/**
	 * Returns the BirthBlessResult from obj2, or null on a nonzero return code or another type.
	 */
	public static BirthBlessResult postBless(long birthuid){
		BirthBlessResult res = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = birthuid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_POST_BLESS_GET_JSON_81002,param);
		if(iret!=0){
			Log.e(TAG,"postBless ret:"+iret+"  --uid:"+birthuid+"  --id:81002");
		}else if(param.obj2 != null && param.obj2 instanceof BirthBlessResult){
			res = (BirthBlessResult)param.obj2;
		}
		return res ;	
	}
	
	/**
	 * Hands the activity in obj1 and the uid in lPara to the chat module; nothing is returned.
	 */
	public static void  openChat(Activity act,long uid){
		BaseCommonStruct param = new BaseCommonStruct();		
		param.obj1 = act;
		param.lPara = uid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID,CIConst.CHAT_TO_CHAT_ACTIVITY_22060,param);		
	}
	
	/**
	 * The result is bPara as left by the contact module, returned whether or not the call
	 * succeeded. errorMsg is rewritten only when the return code is nonzero, bPara is false and
	 * sPara is non-empty; its old content is then cleared and replaced by sPara, so the caller's
	 * builder works as an out parameter and must not be null.
	 */
	public static boolean relieveFriend(long uid,StringBuilder errorMsg){
		BaseCommonStruct param = new BaseCommonStruct();		
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_DELETE_FRIEND_11001,param);
		if(iret!=0){
			Log.e(TAG,"relieveFriend ret:"+iret+"  --uid:"+uid+"  --id:11001");
			if((param.bPara == false) && !TextUtils.isEmpty(param.sPara)){
				errorMsg.delete(0, errorMsg.length());
				errorMsg.append(param.sPara);
			}
		}
		return param.bPara ;
	}
	
	/**
	 * Same result and error-message rules as relieveFriend, using the add-follow function
	 * CONTACT_ADD_FOLLOW_11002.
	 */
	public static boolean addFriend(long uid,StringBuilder errorMsg){
		BaseCommonStruct param = new BaseCommonStruct();		
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_ADD_FOLLOW_11002,param);
		if(iret!=0){
			Log.e(TAG,"addFriend ret:"+iret+"  --uid:"+uid+"  --id:11002");
			if((param.bPara == false) && !TextUtils.isEmpty(param.sPara)){
				errorMsg.delete(0, errorMsg.length());
				errorMsg.append(param.sPara);
			}
		}
		return param.bPara ;
	}
	
	/**
	 * Passes the application context taken from act, not act itself, in obj1, with id in iPara.
	 */
	public static void toMainFrame(Context act,int id){
		BaseCommonStruct param = new BaseCommonStruct();	
		Context ctx = act.getApplicationContext();
		param.obj1 =ctx;
		param.iPara = id;			
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID,CIConst.MAIN_ACTIVITY_TO_MAIN_92002,param);
	}
	
	/**头像相关操作成功后通知*/
	public static void doModheadSuccess(){
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = 0l;
		param.iPara = 1;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID,CIConst.CHAT_CHANGE_IMAGE_20059,param);
		param.iPara = 0;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID,CIConst.CHAT_CHANGE_IMAGE_20059,param);
	}
	/**更新绑定用户的头像信息*/
	public static void updateBindUserHeadInfo(BindUser bindUser) {
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = bindUser;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_UPDATE_USERINFO_IN_DATABASE_10010,param);
	}
	
	/**Top排行榜*/
	public static void doTopRank(Context ctx) {
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = ctx;
		param.lPara = 0;
		// The uid comes from ApplicationVariable and is looked up through getLocalOapUser, so this
		// reads local contact data before the screen opens.
		OapUser oapUser = getLocalOapUser( ApplicationVariable.INSTANCE.getOapUid());
		if(oapUser != null && oapUser.getGender() == 1){
			param.iPara = 2;
		}
		else{
			param.iPara = 1;
		}
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_TO_TOPRANKACTIVITY_10106,param);
		
	}
	/**抽奖列表公共界面*/
	public static void doRafflesListPublic(Activity act) {
		BaseCommonStruct param = new BaseCommonStruct();
		param.obj1 = act;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_TO_RAFFLESSLIST_PUBLIC_80004,param);
	}
	
	/**搜索@列表*/
	public static List<SearchContract> searchAtList(long uid, String key,
			int page, int pageCount) {
		List<SearchContract> list = null;
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		param.sPara = key;
		int [] ipara = new int[2];
		ipara[0] = page;
		ipara[1] = pageCount;
		param.obj1 = ipara;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_SEARCH_CONTACT_BY_KEY_10011,param);
		if(iret!=0){
			Log.e(TAG,"searchAtList ret:"+iret+"  --uid:"+uid+"  --id:10011");
		}else if(param.obj2 != null && param.obj2 instanceof List<?>){
			list = (List<SearchContract>)param.obj2;
		}
		return list ;	
	}
	
	/**
	 * Takes no input and returns the list of String arrays the task module leaves in obj2, or
	 * null.
	 */
	public static List<String[]> toTastGetData(){
		List<String[]> toast = null;
		BaseCommonStruct param = new BaseCommonStruct();
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID,CIConst.TASK_GET_RAFFLES_RECORD_81003,param);
		if(iret!=0){
			Log.e(TAG,"toTastGetData ret:"+iret+"  --id:81003");
		}else if(param.obj2 != null && param.obj2 instanceof List<?>){
			toast = (List<String[]>)param.obj2;
		}
		return toast ;	
	}
	
	/** 获取本地黑名单*/
	public static ArrayList<Long> getBlackLists(){
		ArrayList<Long> black = null;
		BaseCommonStruct param = new BaseCommonStruct();
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_LOCAL_BLACKLIST_10108,param);
		if(iret!=0){
			Log.e(TAG,"getBlackLists ret:"+iret+"  --id:10108");
		}else if(param.obj2 != null && param.obj2 instanceof ArrayList<?>){
			ArrayList<BlackListPerson> plist = (ArrayList<BlackListPerson>)param.obj2;
			if(plist != null && plist.size() != 0){
				black= new ArrayList<Long>();
				for(BlackListPerson pro : plist){
					black.add(pro.uid);
				}
			}
		}
		return black;
	}
	
	/** 加入黑名单*/
	public static boolean addToBlackList(long uid){
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_ADD_TO_BLACKLIST_11006, param);
		if(iret!=0){
			Log.e(TAG,"addToBlackList ret:"+iret+"---uid:"+uid+"  --id:11006");
		}
		return param.bPara;
	}
	/** 从黑名单删除*/
	public static boolean delFromBlackList(long uid){
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_DELETE_FROM_BLACKLIST_11007, param);
		if(iret!=0){
			Log.e(TAG,"delFromBlackList ret:"+iret+"---uid:"+uid+"  --id:11007");
		}
		return param.bPara;
	}
	/** 判断用户是否在黑名单之中*/
	public static boolean isInBlackList(long uid){
		BaseCommonStruct param = new BaseCommonStruct();
		param.lPara = uid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_IS_IN_BLACKLIST_10104, param);
		if(iret!=0){
			Log.e(TAG,"isInBlackList ret:"+iret+"---uid:"+uid+"  --id:10104");
		}
		return param.bPara;
	}
	
	/**获取用户SID*/
	public static String getRelginSid(){
		BaseCommonStruct param = new BaseCommonStruct();
		String sid = "";
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID,CIConst.MAIN_ON_GET_RELOGINSID_91002,param);
		if(iret!=0){
			Log.e(TAG,"getRelginSid ret:"+iret+"  --id:91002");
		}else if(param.obj2 != null && param.obj2 instanceof String){
			sid = (String)param.obj2;
		}
		return sid ;	
	}
	/**获取用户暗恋中存储的信息*/
	public static JSONObject getMyHiddenLoveInfos(){
		JSONObject hiddenLovesJson = null;
		BaseCommonStruct param = new BaseCommonStruct();
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_MYHIDDEN_LOVE_INFO_11010,param);
		if(iret!=0){
			Log.e(TAG,"getMyHiddenLoveInfos ret:"+iret+"  --id:11010");
		}else if(param.obj2 != null && param.obj2 instanceof JSONObject){
			hiddenLovesJson = (JSONObject)param.obj2;
		}
		return hiddenLovesJson ;	
	}
	/**添加暗恋
	 * @param otheruid 要暗恋用户的用户id
	 * @param errorMsg 返回的错误msg
	 * @return true-暗恋成功，false---暗恋失败
	 * */
	public static boolean addHiddenLove(long otheruid,StringBuilder errorMsg){
		BaseCommonStruct param = new BaseCommonStruct();		
		param.lPara = otheruid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_ADD_HIDDEN_LOVE_11011,param);
		if(iret!=0){
			Log.e(TAG,"addHiddenLove ret:"+iret+"---uid:"+otheruid+"  --id:11011");
			if((param.bPara == false) && !TextUtils.isEmpty(param.sPara)){
				errorMsg.delete(0, errorMsg.length());
				errorMsg.append(param.sPara);
			}
		}
		return param.bPara;
	}
	
	/**显示相册小图*/
	public static void showAlbumSmallImage(String informationStr,ImageView imv){
 		BaseCommonStruct param = new BaseCommonStruct();	
		param.sPara = informationStr;
		param.obj1 = imv;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID,CIConst.ALBUM_SHOW_SMALLIMAGE_70001,param);
	}

	/**获取个人上级部门名称 */
	public static String[] getParentsDepartName(long oapuid){
		BaseCommonStruct param = new BaseCommonStruct();	
		param.lPara = oapuid;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_PARENTS_DEPART_NAME_10018,param);
		String[] names = null;
		if((param.obj2 instanceof String[])){
			if(((String[])param.obj2).length==3){
				names = (String[])param.obj2;				
			}
		}
		return names;
	}
	
	/**更新oapuser基本信息与扩展信息 */
	public static void updateOapUserInfo(OapUser user){
		BaseCommonStruct param = new BaseCommonStruct();	
		param.obj1 = user;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_UPDATE_OAP_USERINFO_10019,param);
	}
	/**获取用户基本信息与扩展信息 接口（仅UID） */
	public static OapUser getOapUserBaseAndExtInfo(long oapuid){
		OapUser user = null;
		BaseCommonStruct param = new BaseCommonStruct();	
		param.lPara = oapuid;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_OAPUSER_DIRECT_FROM_SERVER_11012,param);
		if(iret!=0){
			Log.e(TAG,"getOapUserBaseAndExtInfo ret:"+iret+"  --id:11012");
		}else if(param.obj2 != null && param.obj2 instanceof OapUser){
			user = (OapUser)param.obj2;
		}
		return user;
	}
	/**修改用户基本信息与扩展信息 */
	public static boolean modifyOapUserBaseAndExtInfo(JSONObject modifyJson){
		BaseCommonStruct param = new BaseCommonStruct();	
		param.obj1 = modifyJson;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_UPDATE_OAPUSER_INFO_11013,param);
		boolean modified = false;
		if(iret!=0){
			Log.e(TAG,"modifyOapUserBaseAndExtInfo ret:"+iret+"11013");
		}else{
			modified = param.bPara;
		}
		return modified;
	}
	
	/**根据昵称获取用户ID */
	public static long getUidByName(String name){
		BaseCommonStruct param = new BaseCommonStruct();	
		param.sPara = name;
		long uid = 0;
		int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,CIConst.CONTACT_GET_UID_BY_NAME_10020,param);
		if(iret!=0){
			Log.e(TAG,"getUidByName ret:"+iret+"  --name:"+name+"11013");
		}else{
			uid = param.lPara;
		}
		return uid;
	}
}
