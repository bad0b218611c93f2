/*
 * Lists the prize ranks of a public lottery draw, one row per RafflesListPublic. Each row shows
 * the rank label, the winner count and a medal image for ranks 1 to 3, plus a more button only
 * when the rank has winners. Rows reuse a ViewHolder, so the image and button visibility are set
 * again on every bind.
 */
package com.nd.android.u.tast.lottery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.RafflesListPublic;

import java.util.ArrayList;
import java.util.List;

public class RafflesListPublicAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	public List<RafflesListPublic>  mRafflesListPublic;

	private Context mContext;	
	
	public RafflesListPublicAdapter(Context context,List<RafflesListPublic> rafflesListPublic) {
		this.mContext = context;
		this.mRafflesListPublic=rafflesListPublic;
		init();
	}
	
    public void init() {
    }

	@Override
	public int getCount() {
		return mRafflesListPublic.size();
	}

	@Override
	public RafflesListPublic getItem(int position) {
		return mRafflesListPublic.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottert_public_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.btn_more = (Button) convertView.findViewById(R.id.btn_more);
			viewHolder.img_prize_level= (ImageView) convertView.findViewById(R.id.img_prize_level);
			viewHolder.tv_prize_level = (TextView) convertView.findViewById(R.id.tv_prize_level);
			viewHolder.tv_winners_num = (TextView) convertView.findViewById(R.id.tv_winners_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        RafflesListPublic rp=getItem(position);
        
		int rank=rp.getRank();
		int total=rp.getTotal();
		// Rank 2 with 5 winners shows "2等奖" and "(5人)".
		viewHolder.tv_prize_level.setText(String.valueOf(rank)+"等奖");
		viewHolder.tv_winners_num.setText("("+String.valueOf(total)+"人)");
		setRankImg(rank,viewHolder.img_prize_level);
		
		// The new empty list is replaced at once by rp's list, which must not be null because its
		// size is read below.
		List<LotUserData> lotuserdata=new ArrayList<LotUserData>();
		lotuserdata=rp.getLotUserData();
		
		// The button is hidden for a rank with no winners and shown otherwise, since a recycled
		// row may have hidden it for an earlier rank.
		if(lotuserdata.size()==0)
		{
			viewHolder.btn_more.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.btn_more.setVisibility(View.VISIBLE);
		}
		return convertView;
	}	

	static final class ViewHolder {

		ImageView img_prize_level;
		TextView tv_prize_level;
		TextView tv_winners_num;
		Button btn_more;
		
	}
    /**
     * Ranks 1, 2 and 3 get their own drawable as the background. Any other rank, including 0 or a
     * negative one, hides the image.
     */
    private void setRankImg(int rank,ImageView img_prize_level)
    {
    	// a recycled row may have hidden the image for a lower rank
    	img_prize_level.setVisibility(View.VISIBLE);
    	switch(rank)
    	{
			case 1 :
				img_prize_level.setBackgroundResource(R.drawable.prize_first);
				break;
			case 2:
				img_prize_level.setBackgroundResource(R.drawable.prize_second);
				break;
			case 3 :
				img_prize_level.setBackgroundResource(R.drawable.prize_third);
				break;
			default:
				img_prize_level.setVisibility(View.GONE);
				break;
    	}
    }
	
}
