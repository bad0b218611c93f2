/*
 * Static contact helpers. One builds a FlowTag for a user from the user cache and the department
 * manager. One sets a ListView's height to the total height of all its rows. One fetches full user
 * records for search results and stores them in both the database and the user cache.
 */
package com.nd.android.u.contact.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.ui.event.FlowViewOnClickListener;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.List;

import org.json.JSONException;

/**
 * 公共函数(Contact)
 * 
 */
public final class ContactPubFunction {
	
	private static final String TAG = "ContactPubFunction";
	
	private ContactPubFunction(){
		
	}
	
	/**
	 * 获得FlowTag（uid)条目
	 */
	public static FlowTag getFlowTagbyUid(long uid, FlowViewOnClickListener   flowViewClickListener){
		FlowTag flowTag = new FlowTag();
		flowTag.uid = uid; 
		// The display name is taken from the user's comment field, and the department name is
		// resolved in two steps, from uid to deptid and then to the name.
		OapUser mu = UserCacheManager.getInstance().getUser(uid);
		flowTag.mUserNameText= mu.getComment(); 
		flowTag.mSignText = mu.getSignature();
		flowTag.sysAvatarId = mu.getSysavatar();
		
		int deptid = OapDepartManager.getInstance().getDeptid(uid);
		flowTag.departName = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);
		flowTag.setClickListener(flowViewClickListener);
		
		return flowTag;
	}
	
	/**
	 * 重新计算ListView高度
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView){
   	 ListAdapter listAdapter = listView.getAdapter(); 
   	    // Without an adapter the layout height is left unchanged.
   	    if (listAdapter == null) {
   	        // pre-condition
   	        return;
   	    }

   	    int totalHeight = 0;
   	    int len = listAdapter.getCount();
   	    for (int i = 0; i < len; i++) { 
   	        // Each row is built fresh with no recycled view and measured with unspecified specs
   	        // (0, 0), so every row reports its natural height.
   	        View listItem = listAdapter.getView(i, null, listView);
   	        listItem.measure(0, 0);  
   	        totalHeight += listItem.getMeasuredHeight(); 
   	    }

   	    ViewGroup.LayoutParams params = listView.getLayoutParams();
   	    // Dividers fall only between rows. For example, 3 rows of 50px with a 1px divider give 150
   	    // + 2 = 152.
   	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
   	    listView.setLayoutParams(params);
    }
	  
	
	/**
	 * 
	 * 将网络搜索到的好友，保存到本地
	 */
	public static boolean saveNetSearchFirends(List<OapUserSimple> oapUserSimples){
		
		// Returns false for a null or empty input, when the lookup fails or returns no users, or
		// when saving throws; otherwise true.
		boolean nRet = true;
		
		if (null==oapUserSimples || oapUserSimples.size()==0) {
			return false;
		}
		
		List<OapUser>  resulList = null;
		
		 
		try {
			
			// Joins the fids into one comma-separated string, so fids 12, 34 and 56 become
			// "12,34,56" for a single request.
			String sUids = ""+oapUserSimples.get(0).fid;
			for (int nIndex=1;nIndex<oapUserSimples.size();nIndex++) {
				sUids = sUids + ","+oapUserSimples.get(nIndex).fid;
			}
			
			 
			// An HttpException or JSONException is only printed and leaves resulList null, which
			// the check below turns into false.
			resulList = ContactOapComFactory.getInstance().getOapUserCom().getUserListInfo(sUids);
			
		} 
		catch (HttpException e) {
			 e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (null==resulList || resulList.size()==0) {
			return false;
		}
		
		
		//保存到数据库并且更新缓存
		try {
			  
			  // Users are inserted into the database before the cache is updated, so a failed
			  // insert skips caching entirely; cache entries are keyed by fid.
			  ContactDaoFactory.getImpl(OapUserDao.class).insertUser(resulList);
			  
			  for (OapUser iTem:resulList) {
				  UserCacheManager.getInstance().putCache(iTem.getFid(), iTem);
			  }
		  
		} 
		catch (Exception e ) {
			  e.printStackTrace();
			  nRet = false;
		}
		
		
		return nRet;
	}
 }
