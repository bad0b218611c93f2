/*
 * A TopRankView that lists who sent flowers to a given user. It supplies the received-flower page
 * through getSendFlowerToMeList and fills in display names before returning. Its getRankList
 * returns null.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.view.TopRankView;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;

/**
 * 收到的花数排行
 */
public class TopRankFlowerToMeView extends TopRankView {
	public TopRankFlowerToMeView(Context context) {
		super(context);
	}

	public TopRankFlowerToMeView(Context context, int nRankType,int screenWidth) {
		super(context, nRankType,screenWidth);
	}

	@Override
	protected ArrayList<RankInfo> getRankList(int history, long departid,
			int gender, int pageSize, int rank_min, int rank_max) {
		return null;
	}

	@Override
	protected int getSendFlowerToMeList(long uid, int isfuid,
			int pos, ArrayList<RankInfo> listUser, String order) {
		int nCount = 0;
		// Asks for up to 30 rows, starting at offset pos, and places them in listUser. The
		// returned count comes straight from the manager, not from the list size.
		nCount = NdWeiboManager.getInstance(getContext()).getFlowerInfoRecv(uid, isfuid, pos, 30, order, listUser);
		// Each row gets its display name from a user lookup. When the lookup returns null, the row
		// shows its uid as text; for example, uid 1024 shows as 1024.
		for(RankInfo user:listUser){
			OapUser oapUser = WeiboCallOtherModel.synGetOapUser(user.uid);
			if(null!=oapUser)
				user.userName = oapUser.getUserName();
			else
				user.userName = user.uid+"";
		}
		return nCount;
	}

}
