/*
 * Lists the winners of one prize, with each row showing a user's avatar, name and win time. The
 * avatar is loaded by uid together with a system avatar id obtained from the contact model.
 * setLotUserData swaps in a whole new list and redraws the rows.
 */
package com.nd.android.u.tast.lottery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RafflesListPublicDetailAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	List<LotUserData> mprize=new ArrayList<LotUserData>();

	private int selectedPosition =-1; 
	
	private Context mContext;	
	
	public RafflesListPublicDetailAdapter(Context context,List<LotUserData> prize) {
		this.mContext = context;
		this.mprize=prize;
		init();
	}
	
    public void init() {
    }
    
    public void setSelectedPosition(int position) { 
        selectedPosition = position; 
    }

    /**
     * Replaces the list reference rather than copying its items, then redraws every row.
     */
    public void setLotUserData(List<LotUserData> prize) {
    	
    	this.mprize=prize;
    	notifyDataSetChanged();
    }
    
    
	@Override
	public int getCount() {
		return mprize.size();
	}

	@Override
	public LotUserData getItem(int position) {
		return mprize.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottert_public_detail_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.lot_user_head = (ImageView) convertView.findViewById(R.id.lot_user_head);
			viewHolder.lot_user_name = (TextView) convertView.findViewById(R.id.lot_user_name);
			viewHolder.lot_user_time = (TextView) convertView.findViewById(R.id.lot_user_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LotUserData ld=getItem(position);
		// The uid is passed both directly and through toContactGetSysAvatarID, which supplies the
		// avatar id the loader needs.
		HeadImageLoader.displayImage(ld.getUid(),TaskCallOtherModel.toContactGetSysAvatarID(ld.getUid()), viewHolder.lot_user_head);
		viewHolder.lot_user_name.setText(ld.getUser_name());
		viewHolder.lot_user_time.setText(ld.getCreate_dt());
		return convertView;
	}	

	static final class ViewHolder {

		ImageView lot_user_head;
		TextView lot_user_name;
		TextView lot_user_time;
		
	}
	
	
	
	
}
