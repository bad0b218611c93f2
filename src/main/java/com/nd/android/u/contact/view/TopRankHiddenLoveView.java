/*
 * A hidden-love ranking view. It fetches rows through the secret-love component and names them the
 * same way as the flower view: the cached user name, or the uid as text. getSendFlowerToMeList
 * returns 0 and does nothing else.
 */
package com.nd.android.u.contact.view;

import android.content.Context;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.view.TopRankView;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.cache.UserCacheManager;

import java.util.ArrayList;

public class TopRankHiddenLoveView extends TopRankView {

	public TopRankHiddenLoveView(Context context,int rankType,int screenWidth) {
		super(context,rankType,screenWidth);
	}
	public TopRankHiddenLoveView(Context context) {
		super(context);
	}
	/**
	 * Iterates the result directly, so the fetch must return a non-null list. rank_max is not
	 * passed on.
	 */
	protected final ArrayList<RankInfo> getRankList(int history,long departid,int gender,int pageSize,int rank_min,int rank_max) {
		ArrayList<RankInfo> result=ContactOapComFactory.getInstance().getOapSecretLoveCom().getHiddenLoveRank(history, departid, gender, pageSize, rank_min);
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
	protected final int getSendFlowerToMeList(long uid,int isfuid,int pos,ArrayList<RankInfo> listUser,String order) {
		return 0;
	}

}
