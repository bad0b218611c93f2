/*
 * A flower ranking view. It supplies TopRankView with rows fetched from the weibo module and gives
 * each row a display name. getSendFlowerToMeList is a no-op that returns 0.
 */
package com.nd.android.u.contact.view;

import android.content.Context;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.view.TopRankView;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;

import java.util.ArrayList;

public class TopRankFlowerView extends TopRankView {
	public TopRankFlowerView(Context context,int rankType,int screenWidth) {
		super(context,rankType,screenWidth);
	}
	public TopRankFlowerView(Context context) {
		super(context);
	}
	/**
	 * rank_max is not forwarded to the fetch, and a null result is returned unchanged. Each
	 * entry's name comes from the user cache; if the user is missing, the uid is used as text, so
	 * uid 1001 shows as "1001".
	 */
	protected final ArrayList<RankInfo> getRankList(int history,long departid,int gender,int pageSize,int rank_min,int rank_max) {
		ArrayList<RankInfo> result=ContactCallOtherModel.WeiboEntry.getFlowerRank(history, departid, gender, pageSize, rank_min);
		if (null != result) {
			String tempName;
			OapUser oapUser;
			for (RankInfo info: result) {
				oapUser=UserCacheManager.getInstance().synGetUser(info.uid);
				if (null != oapUser) {
					tempName=oapUser.getUserName();
					info.userName=tempName;
				} else {
					tempName=info.uid+"";
					info.userName=tempName;
				}
				
			}
			return result;
		}
		return result;
	}
	protected final int getSendFlowerToMeList(long uid,int isfuid,int pos,ArrayList<RankInfo> listUser,String order)
	{	
		return 0;
	}
}
