/*
 * Receives calls that other modules route to the task module and answers each one by its numeric
 * id in onCommonInterModelProc. Navigation ids check that msg.obj1 holds an Activity or Context
 * and start a task screen from it. Data ids call the HTTP helpers (OapBirthdayCom, AjaxCom and the
 * lottery com from TaskComFactory) directly on the caller's thread, and return results through
 * msg.obj2 and msg.bPara. The return value is always one of four CIConst codes: OK, parameter
 * error, general error or undefined id. The constructor stores the lottery flag and customer uid
 * in the TaskGlobalVariable singleton, whose score object the score cases also read and update.
 */
package com.nd.android.u.tast.taskInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.ICommonInterObserver;
import com.common.commonInterface.task.BirthBlessResult;
import com.common.commonInterface.task.BirthUserData;
import com.common.commonInterface.task.Raffles;
import com.common.commonInterface.task.RafflesList;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.birthday.activity.BirthdayActivity;
import com.nd.android.u.tast.birthday.activity.BirthdayGiftGiverActivity;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.com.OapBirthdayCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity;
import com.nd.android.u.tast.experience.activity.MoreExperienceActivity;
import com.nd.android.u.tast.experience.activity.ReceiveExperienceActivity;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;
import com.nd.android.u.tast.lottery.activity.RafflesListActivity;
import com.nd.android.u.tast.lottery.activity.RafflesListPublicActivity;
import com.nd.android.u.utils.JSONObjecthelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *任务模块的公共接口实现
 */
public class TaskCommonInterImpl implements ICommonInterObserver{
	/**
	 * These fields keep only the most recent Intent, birthday helper and Activity. Each call
	 * overwrites them, so an instance holds a reference to the last Activity it was given.
	 */
	private Intent intent = null;
	private OapBirthdayCom oc = null;
	private Activity act = null;
	
	/**
	 * 根据配置标识进行初始化
	 * @param isLottery 是否是抽奖进入模块
	 * @param customerUid 客户uid
	 */
	public TaskCommonInterImpl(boolean isLottery, long customerUid){
		// The singleton is process-wide, so constructing a second instance overwrites the flag and
		// uid that the first one set.
		TaskGlobalVariable.getInstance().setLottery(isLottery);
		TaskGlobalVariable.getInstance().setCustomerUid(customerUid);
	}
	
	/**
	 * 任务模块处理其他模块调用的方法
	 */
	@Override
	public int onCommonInterModelProc(int id, BaseCommonStruct msg) {
		// Starts as OK; each case overwrites it on bad input or a failed request, and unknown ids
		// fall to the default branch.
		int nRet = CIConst.COM_RET_OK;
		switch(id){
			case CIConst.TASK_TO_LOT_MAIN_80002: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToLotMain(msg);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;
			
			case CIConst.TASK_TO_RAFFLESSLIST_80003: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToActivity(msg, RafflesListActivity.class);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;
			case CIConst.TASK_TO_RAFFLESSLIST_PUBLIC_80004: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToActivity(msg, RafflesListPublicActivity.class);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;

			case CIConst.TASK_TO_BIRGHTDAY_GIFT_80001: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToActivity(msg, BirthdayGiftGiverActivity.class);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;
			case CIConst.TASK_TO_BIRGHTDAY_80005: 
				// Any Context is accepted here. taskToActivity starts the screen from it, in a new
				// task when it is not an Activity.
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Context){
					taskToActivity(msg, BirthdayActivity.class);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;
			case CIConst.TASK_TO_RECEIVE_EXPERIENCE_80006: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Context){
					taskToReceiveExperience(msg);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;			

			case CIConst.TASK_TO_DATA_WIDGET_80007: 
				// taskToBirthdayActivity opens DateWidgetActivity, the date picker screen.
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToBirthdayActivity(msg);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;	

			case CIConst.TASK_TO_MORE_EXPERIENCE_80008: 
				if(msg != null && msg.obj1 != null && msg.obj1 instanceof Activity){
					taskToMoreExperienceActivity(msg);
				}else{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				break;	
				
			case CIConst.TASK_GET_SCORE_DATA_80009:
				if(msg == null)	{
					nRet = CIConst.COM_RET_PARA_ERROR;
				} else {
					// Returns the cached score object without any request. Case 81004 refreshes
					// that same object when it is asked for the current user's own uid.
					msg.obj2 = TaskGlobalVariable.getInstance().mOapScore;
				}
				
				break;
				
				//查询生日用户信息
			case CIConst.TASK_GET_BIRTH_USER_81001:
				// A uid of 0 counts as missing. A null response is an error, but a response
				// without a data object is still OK with bPara false, so callers must check bPara
				// before reading obj2.
				if(msg == null || msg.lPara == 0)	{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}else {
					try {
						oc = new OapBirthdayCom();
						JSONObject json = oc.getBirthuser(msg.lPara);
						if ( json != null ) {
							JSONObject dataJson = JSONObjecthelper.getJSONObject(json, "data");
							if (dataJson == null ) {
								msg.bPara = false;
							} else {
							    BirthUserData data = new BirthUserData(dataJson);
							    msg.bPara=true;
							    msg.obj2=data;
							}
							nRet = CIConst.COM_RET_OK;
						}
						else {
							nRet = CIConst.COM_RET_ERROR;
						}
					} catch (HttpException e) {
						nRet = CIConst.COM_RET_ERROR;
					}
				}
				break;
			case CIConst.TASK_POST_BLESS_GET_JSON_81002:
				if(msg == null || msg.lPara == 0)	{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}else {
					oc = new OapBirthdayCom();
					try {
						// The success event is posted to EventBus as a JSON string holding the
						// blessed uid and count before mbParseResult is checked. Subscribers
						// therefore receive it even when parsing failed and this call returns an
						// error.
						BirthBlessResult retBless = new BirthBlessResult(oc.postBlessGetJson(msg.lPara));
						//发送成功的事件
						JSONObject jsonParam = new JSONObject();  
						try {
							jsonParam.put("task_key_bless_fid", retBless.lUid);
							jsonParam.put("task_key_bless_count", retBless.iBlessCount);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						EventBus.getDefault().post(jsonParam.toString());
						if(retBless.mbParseResult==true){
							nRet = CIConst.COM_RET_OK;
							msg.obj2=retBless;
						}else{
							//return data error
							nRet= CIConst.COM_RET_ERROR;
						}
					} catch (HttpException e) {
						nRet = CIConst.COM_RET_ERROR;
					}
				}
				break;			
			
			case CIConst.TASK_GET_RAFFLES_RECORD_81003: 
				if(msg == null){
					nRet = CIConst.COM_RET_PARA_ERROR;
				}else if(ApplicationVariable.INSTANCE.applicationContext == null){
					Log.e("TaskCommonInterImpl", "id:" + id + " applicationContext is null");
					nRet = CIConst.COM_RET_ERROR;
				}else{
					try {
						
						String str_lot_user_head = ""; //中奖人头像
						String str_lot_user_depart = ""; //中奖人部门
						String str_lot_user_name = ""; //中奖人姓名
						String str_lot_user_prise = ""; //中奖产品
						String str_lot_user_time = ""; //中奖时间
						
						// Each row has five strings, {uid, department, name, prize, time}, one
						// more than the rows ScrollDoublePrizeLayout builds. A null or empty
						// raffle list still returns OK with an empty list in obj2.
						List<String[]> retData = new ArrayList<String[]>();
						RafflesList raffList = TaskComFactory.getInstance().getLotteryCom().getRecordMarqueeRaffles();
					 
						if(raffList != null && raffList.size()>0){
							retData.clear();
							for(Raffles userData : raffList){
		
								str_lot_user_head = userData.getUId() + ""; 
								BaseCommonStruct sendMsg =  new BaseCommonStruct();
								sendMsg.lPara = userData.getUId();
								// The department is requested from the contact module
								// synchronously for every winner, and the return code is not
								// checked. A null or empty sPara falls back to the
								// lot_no_depart_info string.
								CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_DEPT_NAME_10301, sendMsg);
								str_lot_user_depart = sendMsg.sPara;
								//获取不到部门信息的情况
								if(TextUtils.isEmpty(str_lot_user_depart)){
									str_lot_user_depart = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.lot_no_depart_info);
								}
								
								str_lot_user_name = userData.getUserName();
								str_lot_user_prise = userData.getPrize_name();
								str_lot_user_time = userData.getCreate_dt();
								String str[] = {str_lot_user_head , str_lot_user_depart , str_lot_user_name , str_lot_user_prise , str_lot_user_time};

								retData.add(str);
								
							}
						}
						
						msg.obj2 = retData;
						nRet = CIConst.COM_RET_OK;
						
					} catch (HttpException e) {
						nRet = CIConst.COM_RET_ERROR;
					}
				}
				break;
			
			// 获取用户积分信息，lPara 为要获取的用户 uid
			case CIConst.TASK_GET_SCORE_INFO_81004://OapScore
				AjaxCom ac;
				if(msg == null || msg.lPara == 0)	{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}else {
					ac = new AjaxCom();
					try {
						JSONObject ob= ac.getUserscore(msg.lPara);
						// For the current user, the global mOapScore is updated in place,
						// including the lottery chance count from getItemByType(10000), and then
						// returned. Any other uid gets a fresh OapScore. So a request with one's
						// own uid changes what case 80009 later returns, and a request for another
						// uid leaves it unchanged.
						if(msg.lPara == ApplicationVariable.INSTANCE.getOapUid()){//自己获取的抽奖机会
							TaskGlobalVariable.getInstance().mOapScore.setScoreData(ob);
							int count = TaskComFactory.getInstance().getLotteryCom().getItemByType(10000);
							TaskGlobalVariable.getInstance().mOapScore.setLotterychance(count);
							msg.obj2 = TaskGlobalVariable.getInstance().mOapScore;
						} else{//获取别人的积分信息
							OapScore os = new OapScore();
				    		os.setScoreData(ob);
				    		msg.obj2=os;
						}
						nRet = CIConst.COM_RET_OK;
					} catch (HttpAuthException e) {
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					} catch (ResponseException e) {
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					} catch (HttpServerException e) {
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					} catch (HttpException e) {
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					}catch (Exception e) {
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					}
				}
				break;

			default:
				nRet = CIConst.COM_RET_NO_ID_DIFINE;
				break;
		}
		
		return nRet;
	}

	/**
	 * 跳转到指定的界面
	 * @param msg
	 * @param class1 指定的界面class
	 */
	private void taskToActivity(BaseCommonStruct msg, Class<?> class1) {
		// Starting an Activity from a non-Activity Context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK, so only that case adds the flag.
		Context con = (Context)msg.obj1;
		Intent raffListIntent = new Intent(con, class1);
		if (!(con instanceof Activity)) {
			raffListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		con.startActivity(raffListIntent);
	}

	/**
	 * 拼装好各种intent跳转到大转盘主界面
	 * @param msg #msg.iPara：抽奖类型; #msg.bPara：为true时把msg.lPara作为抽奖次数传入
	 */
	private void taskToLotMain(BaseCommonStruct msg) {
		// itemtype is added only when iPara is positive, and lotnum only when bPara is true, as
		// lPara cast to int. For example, iPara 3, bPara true and lPara 5 give the extras
		// itemtype=3 and lotnum=5, while iPara 0 with bPara false gives a bare Intent. Both
		// branches start the same Intent.
		Activity lotMainactivity = (Activity)msg.obj1;
		intent = new Intent(lotMainactivity, LotMainActivity.class);
		if (msg.iPara > 0) {
			intent.putExtra("itemtype", msg.iPara);
		}
		if (msg.bPara == true) {//带上抽奖次数
			intent.putExtra("lotnum", (int)msg.lPara);
        	lotMainactivity.startActivity(intent);
		}else {
	        lotMainactivity.startActivity(intent);
		}
	}
	
	/**
	 * 拼装好各种intent跳转到收取经验页面
	 * @param msg
	 */
	private void taskToReceiveExperience(BaseCommonStruct msg) {
		// Reached from case 80006, which accepts any Context; the Intent is started directly on
		// that context with no extra flags.
		Context con = (Context)msg.obj1;
		intent = new Intent(con, ReceiveExperienceActivity.class);
        con.startActivity(intent);
	}
	
	/**
	 * 拼装好各种intent跳转到选择日期界面
	 * @param msg
	 */
	private void taskToBirthdayActivity(BaseCommonStruct msg) {
		// Reached from case 80007. The Activity is stored in the act field before
		// DateWidgetActivity is started from it.
		act = (Activity)msg.obj1;
		Intent birthdayIntent = new Intent(act, DateWidgetActivity.class);
        act.startActivity(birthdayIntent);
	}
	
	/**
	 *  拼装好各种intent跳转到更多经验页面
	 * @param msg
	 */
	private void taskToMoreExperienceActivity(BaseCommonStruct msg) {
		// Like taskToBirthdayActivity, this stores the Activity in act, and it reuses the shared
		// intent field to start MoreExperienceActivity.
		act = (Activity)msg.obj1;
        intent = new Intent(act, MoreExperienceActivity.class);
        act.startActivity(intent);
	}
	
}
