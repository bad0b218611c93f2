/*
 * Routes numbered requests from other modules to weibo features through onCommonInterModelProc.
 * Each request id reads its inputs from fields of the caller's BaseCommonStruct and calls the
 * weibo manager or local database, or starts an activity, service or dialog. Results are written
 * back into that same struct (obj2, sPara, iPara, bPara), and the method returns a status code.
 * The flower count and the feature flags sit in static GlobalSetting fields, so they are shared
 * across the whole process.
 */
package com.nd.android.u.weiboInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.ICommonInterObserver;
import com.common.commonInterface.ISendFlowerDialogListener;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.cropimage.ui.CropImageActivity;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.PostTweetService;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.ui.wbflow.SendFlowerDialog;
import com.nd.weibo.ui.wbflow.SendFlowerManagerActivity;
import com.nd.weibo.util.WeiboActivityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**********************************************************
 * 功能：微博通用接口实现
 * 
 **********************************************************/

public class WeiboCommonInterImpl implements ICommonInterObserver
{
	/**
	 * These writes go to static flags, so they stay in effect for all instances; the no-argument
	 * constructor leaves them unchanged.
	 */
	public WeiboCommonInterImpl(boolean bNeedLottery, boolean bNeedAlbum, boolean bNeedContactInfo)
	{
		GlobalSetting.gIsNeedLottery = bNeedLottery;
		GlobalSetting.gIsNeedAlbum = bNeedAlbum;
		GlobalSetting.gIsNeedContactInfo = bNeedContactInfo;
	}
	
	public WeiboCommonInterImpl()
	{
		
	}
	
	/**
	 * 模块功能调用接口
	 * @param 常量id
	 * @param 结构BaseCommonStruct
	 * return 0表示成功，其他为错误码
	 */
	@Override
	public int onCommonInterModelProc(int nId, BaseCommonStruct commonData)
	{
		// Stays OK unless a branch sets an error code, so ids that only fetch or fire an action
		// report success regardless of their outcome.
		int nRet = CIConst.COM_RET_OK;
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		// Every request needs the application context, so a missing context fails before the id is
		// examined.
		if(context == null)
		{
			Log.e("WeiboCommonInterImpl", "id:"+nId+ " applicationContext is null");
			nRet = CIConst.COM_RET_ERROR;
			return nRet;
		}
		
		switch(nId)
		{
			case CIConst.WEIBO_FLOWER_SET_FLOWER_NUM_30003:			//设置当前微博附带送花数量
			{
				if(commonData == null)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					// Overwrites the shared count outright with iPara, without any range check.
					GlobalSetting.flowerNum = commonData.iPara;
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_MODIFY_FLOWER_NUM_30002:				//增加送花数量
			{
				if(commonData == null)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					// The increment applies only when the count is already positive: a count of 0
					// plus 5 stays 0, while 3 plus 5 becomes 8.
					if(GlobalSetting.flowerNum > 0)
					{
						GlobalSetting.flowerNum += commonData.iPara;
					}
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_COUNT_BY_TYPE_30004:				//获取后台信息个数
			{
				// iPara is both the input (the item type) and the output (the count), so the
				// caller's value is replaced.
				if(commonData == null)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
					commonData.iPara = NdWeiboManager.getInstance(context).getItemCountInBacksystem(commonData.iPara);
			}
			break;
			case CIConst.WEIBO_IXVATRA_SET_SCORE_REFRESH_30100:				//设置我的微博刷新标志
			{
				if(commonData == null)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
					GlobalSetting.mMyTweetRefresh= commonData.bPara;
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_FLOWERRANK_31101://获取月排行榜
			{
				// obj1 must be an int[4]; its elements fill the first, third, fourth and fifth
				// arguments, with lPara placed second.
				int[] nUids = (int[])commonData.obj1;
				if(nUids == null || nUids.length != 4)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
					break;
				}
				try
				{
					commonData.obj2 = NdWeiboManager.getInstance(context).getFlowerRank(nUids[0], commonData.lPara, 
							nUids[1], nUids[2], nUids[3]);
				} catch (WeiBoException e)
				{
					e.printStackTrace();
					nRet = CIConst.COM_RET_ERROR;
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_MYTHANK_MSG_31102://获取微送花排行榜信息
			{
				// Reads the stored message for the logged-in user with type 2 from the local
				// database rather than the server.
				commonData.obj2 = NdWeiboDatabase.getInstance(context).getFlowerMessageInfo(
						ApplicationVariable.INSTANCE.getOapUid(), 2);
				if(commonData.obj2 == null)
				{
					nRet = CIConst.COM_RET_ERROR;
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_REQUEST_MSG_31103://获取circle用户送花信息
			{
				try
				{
					commonData.obj2 = NdWeiboManager.getInstance(context).getUserFlowerInfo(commonData.lPara);
				} catch (WeiBoException e)
				{
					e.printStackTrace();
					nRet = CIConst.COM_RET_ERROR;
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_ADRANK_31104://获取排行榜广告数据
			{
				commonData.obj2 = NdWeiboManager.getInstance(context).getRankAdData();
				if(commonData.obj2 == null)
				{
					nRet = CIConst.COM_RET_ERROR;
				}
			}
			break;
			case CIConst.WEIBO_FLOWER_GET_THANK_TEXT_MESSAGE_31105://获取排行榜广告信息
			{
				// A zero lPara counts as a missing id.
				if(commonData == null || commonData.lPara == 0)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					try
					{
						FlowerMessageInfo flowerMessageInfo = NdWeiboManager.getInstance(context).
								getFlowerMessage(commonData.lPara, 2);
						if(flowerMessageInfo == null)
						{
							nRet = CIConst.COM_RET_ERROR;
						}
						else
						{
							// sPara is filled only for content type 0 with non-empty text;
							// otherwise it keeps the caller's value while the status stays OK.
							if(flowerMessageInfo.contentType == 0)
							{
								if(!TextUtils.isEmpty(flowerMessageInfo.msg_text))
									commonData.sPara = flowerMessageInfo.msg_text;
							}
						}
					} catch (WeiBoException e)
					{
						e.printStackTrace();
						nRet = CIConst.COM_RET_ERROR;
					}
				}
			}
			break;
			case CIConst.WEIBO_ACTIVITY_TO_CROPIMAGE_32102:			//微博裁剪图片
			{
				// obj2 carries the output width and height, sPara the image URI and iPara the
				// request code, so the cropped result comes back to the caller's onActivityResult.
				int[] ss = (int[])commonData.obj2;
				if(commonData.obj1 == null || !(commonData.obj1 instanceof Activity) || ss == null || ss.length != 2)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					Activity ctx = (Activity)commonData.obj1;
					Intent i = new Intent(ctx,CropImageActivity.class);
			    	i.setClass(ctx, CropImageActivity.class);
			    	i.putExtra("outputX", ss[0]);
					i.putExtra("outputY", ss[1]);
					i.putExtra("mCropUri", commonData.sPara);
					ctx.startActivityForResult(i, commonData.iPara);//传入的requestCode
				}
			}
			break;
			case CIConst.WEIBO_ACTIVITY_TO_PROFILE_32101:				//打开tweetProfile界面
			{
				if(commonData.obj1 == null || !(commonData.obj1 instanceof Activity))
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					WeiboActivityUtils.toTweetProfileActivity((Activity)commonData.obj1, commonData.lPara);
				}
			}
			break;
			case CIConst.WEIBO_ACTIVITY_TO_SENDFLOWERMANAGER_32103://打开微递送花列表
			{
				if(commonData.obj1 == null || !(commonData.obj1 instanceof Context))
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					Context con = (Context)commonData.obj1;
					Intent intent = new Intent(con, SendFlowerManagerActivity.class);
					// The uid comes from the current user, not from commonData.
					intent.putExtra("uid", ApplicationVariable.INSTANCE.getCurrentUser().getUid());//circle uid
					con.startActivity(intent);
				}
			}
			break;
			case CIConst.WEIBO_REL_ADD_FOLLOW_31001:			//关注
			{
				List<?> list = null;
				// This default is replaced by the exception's message when that message is
				// non-empty, so obj2 always receives a displayable string.
				String sErrMsg = context.getString(R.string.follow_error);
				try
				{
					list = NdWeiboManager.getInstance(context).followNd(commonData.lPara);	
				} catch (WeiBoException e)
				{
					if(!TextUtils.isEmpty(e.getMessage()))
					{
						sErrMsg = e.getMessage();
					}
					e.printStackTrace();
				}
				
				// Success is judged by a non-empty returned list, so both an exception and an
				// empty list produce the error branch.
				if(list != null && list.size() > 0)
				{
					commonData.obj2 = context.getString(R.string.follow_success);
				}
				else
				{
					nRet = CIConst.COM_RET_ERROR;
					commonData.obj2 = sErrMsg;
				}
			}
			break;
			case CIConst.WEIBO_REL_DEL_FOLLOW_31002:			//取消关注
			{
				List<?> list = null;
				try
				{
					list = NdWeiboManager.getInstance(context).unFollowNd(commonData.lPara);	
				} catch (WeiBoException e)
				{
					e.printStackTrace();
				}
				
				if(list != null && list.size() > 0)
				{
					commonData.obj2 = context.getString(R.string.unfollow_success);
				}
				else
				{
					nRet = CIConst.COM_RET_ERROR;
					// Unlike follow, the exception text is discarded and a fixed message is used.
					commonData.obj2 = context.getString(R.string.unfollow_error);
				}
			}
			break;
			case CIConst.WEIBO_REL_GET_COMMONFRIEND_31003:			//获取共同关注
			{
				int[] uids = (int[])commonData.obj1;
				if(uids == null || uids.length != 2)
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					// The pair is passed in reverse order: obj1 {a, b} becomes getCommonFriend(b,
					// a).
					commonData.obj2 =NdWeiboManager.getInstance(context).getCommonFriend(uids[1], uids[0]);
					if(commonData.obj2 == null)
						nRet = CIConst.COM_RET_ERROR;
				}
			}
			break;
			case CIConst.WEIBO_REL_CHECK_IS_FOLLOWING_31004:			//检查当前用户是否是自己关注的人的
			{
				// The answer goes into bPara and the status stays OK.
				commonData.bPara = NdWeiboManager.getInstance(context).checkUidIsMyFolling(commonData.lPara);
			}
			break;
			case CIConst.WEIBO_REL_DEL_LOCAL_FOLLOW_31005:			//从本地删除关注人
			{
				// Removes the followed user only from local storage; nothing is sent to the
				// server.
				NdWeiboDatabase.getInstance(context).delIdol(commonData.lPara);
			}
			break;
			case CIConst.WEIBO_REL_GET_FOLLOWINGLIST_31006:			//获取当前登陆用户关注列表
			{
				ArrayList<Idol> idollist = NdWeiboManager.getInstance(context).getFollowingList();
				ArrayList<Long> idlist = new ArrayList<Long>();
				if(idollist!=null){
					int len = idollist.size();
					for(int i=0;i<len;i++)
						idlist.add(idollist.get(i).user.uid);
				}
				// obj2 always receives a list, empty when the manager returns null.
				commonData.obj2 = idlist;
			}
			break;
			case CIConst.WEIBO_REL_ADD_BATCH_FOLLOW_31007:			//批量关注
			{
				if(commonData.obj1 == null || !(commonData.obj1 instanceof List<?>))
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
				}
				else
				{
					List<Long> uids = 	(List<Long>)commonData.obj1;
					List<?> list = null;
					try{
						list = NdWeiboManager.getInstance(context).followNd(uids);	
					}catch (WeiBoException e){
						e.printStackTrace();
					}
					if(list != null && list.size() > 0){
						// True only when the counts match: three requested uids with two returned
						// give false while the status stays OK.
						commonData.bPara = uids.size() == list.size();
					}else{
						nRet = CIConst.COM_RET_ERROR;
					}
				}
			}
			break;
			case CIConst.WEIBO_WEIBO_POST_WEIBO_30001:// 微送花发送微博
			{
				// instanceof is false for null, so both fields must be non-null to pass; the null
				// checks below therefore hold whenever this point is reached.
				if(!(commonData.obj1 instanceof String) || !(commonData.obj2 instanceof ArrayList<?>)){
					nRet = CIConst.COM_RET_PARA_ERROR;
					break;
				}
				Intent intentService = new Intent(context, PostTweetService.class);
				if (commonData.obj1 != null)
				{
					intentService.putExtra("content", (String)commonData.obj1);
				}
				if (commonData.obj2 != null)
				{
					intentService.putExtra("img_paths", (ArrayList<String>)commonData.obj2);
				}
				// Records the time the post was queued, for the service's use.
				long localCreateAt = Calendar.getInstance().getTimeInMillis();
				intentService.putExtra("localCreateAt", localCreateAt);
				context.startService(intentService);
			}
			break;
			case CIConst.WEIBO_FLOWER_SENDFLOWER_DIALOG_30201://打开送花框
			{
				if(commonData.obj1 == null || !(commonData.obj1 instanceof Activity))
				{
					nRet = CIConst.COM_RET_PARA_ERROR;
					break;
				}
				// The network check uses the caller's activity; without a connection a toast is
				// shown and no dialog opens.
				if(!CommUtil.JudgeNetWorkStatus((Context)commonData.obj1))
				{
					ToastUtils.display(R.string.net_warn_no_network);
					nRet = CIConst.COM_RET_NO_NETWORK;
				}
				else
				{
					ISendFlowerDialogListener listener = null;
					// The listener is optional; any other obj2 is ignored and null is passed.
					if(commonData.obj2 instanceof ISendFlowerDialogListener)
					{
						listener = (ISendFlowerDialogListener)commonData.obj2;
						
					}
					SendFlowerDialog sFDialog = new SendFlowerDialog((Activity)commonData.obj1,listener);
					try
					{
						// A null or non-numeric sPara leaves the dialog's own default count.
						sFDialog.mFlowerNum = Integer.parseInt(commonData.sPara);
					} catch (NumberFormatException e)
					{
						
					}
					sFDialog.mItemId = commonData.iPara;
					sFDialog.mFromBackSys = commonData.bPara;
					// The fields above are set before the dialog is shown, with lPara passed to
					// it.
					sFDialog.showDialog(commonData.lPara);
				}
			}
			break;
			default:
			{
				// Any id not listed returns this code and leaves commonData unchanged.
				nRet = CIConst.COM_RET_NO_ID_DIFINE;
			}
		}
		return nRet;
	}

}
