/*
 * Receives requests routed to the album module and dispatches on the function ID. It can show an
 * album thumbnail, refresh and return an album's photo list, or open the group or personal album
 * browser. Each case reads its arguments from the caller's BaseCommonStruct, may write results
 * back into it, and returns a CIConst status code. IDs with no case return COM_RET_NO_ID_DIFINE,
 * and a null application context ends every request early with COM_RET_ERROR.
 */
package com.nd.android.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.ICommonInterObserver;
import com.common.http.HttpException;
import com.nd.album.R;
import com.nd.album.com.AlbumCom;
import com.nd.album.data.ImageCacheOpt;
import com.nd.album.db.dao.AlbumDAOImpl;
import com.nd.album.ui.activity.AlbumBrowserActivity;
import com.nd.album.ui.activity.GroupAlbumActivity;
import com.nd.album.util.UrlUtil;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册模块对外提供的公共接口实现
 */
public class AlbumCommonInterImpl implements ICommonInterObserver {

	@Override
	public int onCommonInterModelProc(int iModelID, BaseCommonStruct inPut) {
		// Left unchanged for any ID that matches no case, so the caller can tell an unhandled ID
		// from a failed one.
		int iRet = CIConst.COM_RET_NO_ID_DIFINE;
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		if (context == null) {
			return CIConst.COM_RET_ERROR;
		}
		switch (iModelID) {
		case CIConst.ALBUM_SHOW_SMALLIMAGE_70001: {	//相册图片显示
			// This case needs an ImageView in obj1 and a non-empty image URI in sPara; otherwise
			// it returns COM_RET_PARA_ERROR and loads nothing.
			if(inPut.obj1 != null && inPut.obj1 instanceof ImageView && !TextUtils.isEmpty(inPut.sPara))
			{
				ImageView imageView = (ImageView) inPut.obj1;
				String imgURI = inPut.sPara;
				
				// The local session id is appended to the URI before it is handed to Universal
				// Image Loader, along with the album cache options and the shared loading
				// listener.
				ImageLoader.getInstance().displayImage(UrlUtil.appendSid2Url(imgURI, ApplicationVariable.INSTANCE.getLocalSid()), imageView, 
						ImageCacheOpt.getAlbumCacheOpt(ApplicationVariable.INSTANCE.applicationContext), ImageCacheOpt.getImageLoadingListener());
				iRet = CIConst.COM_RET_OK;
			}
			else
			{
				iRet = CIConst.COM_RET_PARA_ERROR;
			}
		}
		break;
		case CIConst.ALBUM_GET_IMAGE_DATA_71001:
			
			try {							
				// If getAllPhoto throws HttpException, control jumps past deleteAlbum, so the rows
				// already stored for this lPara survive and are still returned below.
				ArrayList<Image> resultList = AlbumCom.getInstance().getAllPhoto(inPut.lPara);
				
				//先删除该专辑下所有内容
				AlbumDAOImpl.INSTANCE.deleteAlbum(inPut.lPara);
				
				//先将查询结果存储至数据库，再在数据库中获取分组后数据列表。
				if (resultList != null && resultList.size() > 0) {
					// A null or empty server result still leaves the album's old rows deleted, so
					// findAlbum then sees an emptied album.
					AlbumDAOImpl.INSTANCE.insertAlbum(resultList);				
				}					
			}
			catch (HttpException e1) {
				e1.printStackTrace();
			}
			
			// The answer always comes from the local database, not from resultList, so a failed
			// fetch returns earlier cached rows; the status is OK whenever findAlbum returns
			// non-null.
			inPut.obj2 = AlbumDAOImpl.INSTANCE.findAlbum(inPut.lPara);
			iRet = (inPut.obj2 != null) ? CIConst.COM_RET_OK : CIConst.COM_RET_ERROR;
			break;
		case CIConst.ALBUM_ACTIVITY_TO_GROUPBROWSER_72001:	//群相册
			if (inPut.obj1 != null && inPut.obj1 instanceof Activity) {
				Activity showActivity = (Activity)inPut.obj1;
				Intent intent = new Intent(showActivity, GroupAlbumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("gid", inPut.lPara);
				BaseCommonStruct group = new BaseCommonStruct();
				group.lPara = inPut.lPara;
				// iPara is preset to -1, so the category put in the bundle stays -1 if the contact
				// module does not fill it.
				group.iPara = -1;
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,
						CIConst.CONTACT_GET_CATEGORY_BYGID_10323, group);
				bundle.putInt("category", group.iPara);
				intent.putExtras(bundle);
				showActivity.startActivity(intent);
				iRet = CIConst.COM_RET_OK;
			}
			else {
				iRet =CIConst.COM_RET_PARA_ERROR;
			}
			break;
		case CIConst.ALBUM_ACTIVITY_TO_PERBROWSER_72002 : {	//云相册
			long uapId = 0, oapId = 0;
			// A null obj2 passes this cast and is caught by the check below, but an obj2 of
			// another type throws ClassCastException here.
			long param[] = (long[]) inPut.obj2;
			// The param array must be exactly [uapId, oapId]; for example, {0, 42} passes this
			// check and then reaches the uapId == 0 branch.
			if( (inPut.obj1 == null) || (param == null) || (param.length != 2) ) {
				iRet = CIConst.COM_RET_PARA_ERROR;
				break;
			}
			
			uapId = param[0];
			oapId = param[1];
			// A uapId of 0 opens no browser. The toast text depends on whether oapId is the
			// current user and, for the current user, on the configured product.
			if (uapId == 0) {
				if (oapId == ApplicationVariable.INSTANCE.getOapUid()) {
					if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP) {
						ToastUtils.display(context, R.string.my_no_uapuid_tip);
					} else {
						ToastUtils.display(context, R.string.my_no_uapuid_tip_JM);
					}
				} else {
					ToastUtils.display(context, R.string.other_no_uapuid_tip);
				}
				iRet = CIConst.COM_RET_PARA_ERROR;
				break;
			}
			
			Activity showActivity = null;
			Fragment fromFragment = null;	// 如果不为空，用此Fragment启动一个Activity
			// obj1 may be an Activity or a support Fragment. When it is a Fragment, the Fragment
			// starts the browser, so the result for inPut.iPara comes back to that Fragment.
			if (inPut.obj1 instanceof Activity) {
				showActivity = (Activity)inPut.obj1;
			}
			else if (inPut.obj1 instanceof Fragment){
				fromFragment = (Fragment)inPut.obj1;
				showActivity = fromFragment.getActivity();
			}
			
			if (showActivity != null) {
				Intent intent = new Intent(showActivity, AlbumBrowserActivity.class);
				intent.putExtra("UAP_ID", uapId);
				intent.putExtra("OAP_ID", oapId);
				if (fromFragment != null) {
					fromFragment.startActivityForResult(intent, inPut.iPara);
				}
				else {
					showActivity.startActivityForResult(intent, inPut.iPara);
				}
			}
			
			// This line is also reached when obj1 is neither an Activity nor a Fragment, or when
			// the Fragment has no Activity; in those cases nothing is started.
			iRet = CIConst.COM_RET_OK;
			break;
		}
		default:
			break;
		}
		return iRet;
	}
}
