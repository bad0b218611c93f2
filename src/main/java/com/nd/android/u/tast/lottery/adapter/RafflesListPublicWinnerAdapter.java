/*
 * Groups lottery winner records by prize ID, pairs each prize's winners, and shows one list row
 * per prize with the prize name and an image loaded from the service. init fills mLotDatasMap with
 * every winner under its prize ID, then turns each map entry into a list of LotUsersData pairs in
 * lotUsersDataList, which getCount and getItem read. When the input is null or empty, init adds
 * one empty list and sets IsNull, and getView then shows the no-winners layout instead. A further
 * init call adds to the existing map and list rather than replacing them.
 */
package com.nd.android.u.tast.lottery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.LotUsersData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RafflesListPublicWinnerAdapter extends BaseAdapter{
	/**
	 * One entry per prize, each a list of winner pairs, so its size is the row count; in the empty
	 * case it holds a single empty list.
	 */
	List<List<LotUsersData>> lotUsersDataList = new ArrayList<List<LotUsersData>>();
	public RafflesListPublicWinnerAdapter(Context context, List<LotUserData> lotUsersData) {
		mContext = context;
		// Instance field initializers run before this constructor body, so mLotDatasMap already
		// exists when init uses it here.
		init(lotUsersData);
	}
	
	public void init(List<LotUserData> lotUsersData) {
		if(null!=lotUsersData&&lotUsersData.size()!=0) {
			for(LotUserData data:lotUsersData) {		
				if(mLotDatasMap.containsKey(data.getPrize_id())) {
					List<LotUserData> datalist = mLotDatasMap.get(data.getPrize_id());
					datalist.add(data);
				} else {
					List<LotUserData> datalist = new ArrayList<LotUserData>();
					datalist.add(data);
					mLotDatasMap.put(data.getPrize_id(), datalist);
				}
			}
			// HashMap key order is unspecified, so prize rows do not follow the order of the input
			// list.
			Set<Long> keySet = mLotDatasMap.keySet();
			LotUsersData lotUser = null; 
			for (Long key : keySet) {	
				List<LotUserData> dataList = mLotDatasMap.get(key);
				List<LotUsersData> userPairs = new ArrayList<LotUsersData>();
				// Winners at even indexes open a new pair and odd ones complete it. For winners A,
				// B, C: A opens a pair, B fills its second slot and the pair is added, then C
				// opens a pair that is added at once because it is last, with lotUser2 left null.
				for (int i = 0; i < dataList.size(); i++) {
					if (i%2 == 0) {
						lotUser = new LotUsersData();
						lotUser.setLotUser1(dataList.get(i));
						if(i==dataList.size()-1) {
							userPairs.add(lotUser);
						}
					} else if(null!= lotUser) {
						lotUser.setLotUser2(dataList.get(i));
						userPairs.add(lotUser);
					} else break;
				}
				lotUsersDataList.add(userPairs);
			}
		} else {
			lotUsersDataList.add(new ArrayList<LotUsersData>());
			IsNull = true;
		}
	}

	private boolean IsNull = false;
	private Map<Long, List<LotUserData>> mLotDatasMap = new HashMap<Long,List<LotUserData>>();
	private Context mContext;
	
	
	@Override
	public int getCount() {
		return lotUsersDataList.size();
	}

	@Override
	public List<LotUsersData> getItem(int position) {
		return lotUsersDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottert_public_list_winners_item, null);
			holder = new ViewHolder();
			holder.tv_prize_name = (TextView)convertView.findViewById(R.id.tv_prize_name);
			holder.ly_nowinners = (RelativeLayout)convertView.findViewById(R.id.ly_nowinners);
			holder.img_gift = (ImageView)convertView.findViewById(R.id.img_gift);
			holder.btn_try = (Button)convertView.findViewById(R.id.btn_try);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// In the empty case every row shows the no-winners layout, and its button starts
		// LotMainActivity from mContext.
		if(IsNull) {
			holder.ly_nowinners.setVisibility(View.VISIBLE);
			holder.btn_try.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, LotMainActivity.class);
					mContext.startActivity(intent);
				}
			});
		} else {	
			List<LotUsersData> dataLst = getItem(position);
			if (null != dataLst) {
				// Each prize list has at least one pair, because a prize key is only created
				// together with a winner, so index 0 exists; the name comes from that pair's first
				// winner.
				holder.tv_prize_name.setText(dataLst.get(0).getLotUser1().getPrize_name());
				int imageSize = 128;
				// For prize ID 7 the image path is the service URL followed by
				// lottery/img?pid=7&size=128.
				String UrlString = Configuration.getOAPServiceUrl()+"lottery/img?pid=";
				String imgPath64 = UrlString+ dataLst.get(0).getLotUser1().getPrize_id()+"&size="+imageSize;
				TaskComFactory.appendSid2Url(imgPath64,ApplicationVariable.INSTANCE.getSid());
				ImageLoader.getInstance().displayImage(imgPath64, holder.img_gift, TaskModelManager.INSTANCE.taskImageOptions);
			}
			// Set on every bind, not only on inflation, so a row view reused from convertView also
			// gets the state for this mode.
			holder.ly_nowinners.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views on the row through setTag, so a reused row skips findViewById.
	 */
	static final class ViewHolder {
		TextView tv_prize_name;
		RelativeLayout ly_nowinners;
		ImageView img_gift;
		Button btn_try;
	}
}
