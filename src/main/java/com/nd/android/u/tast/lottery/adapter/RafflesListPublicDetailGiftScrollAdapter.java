/*
 * Shows the prizes of a draw as selectable items, each with its name, winner count and an image
 * loaded from the prize image URL. The item at selectedPosition gets the selected background and
 * every other item gets the plain one. setSelectedPosition moves the highlight and redraws the
 * rows. Because selectedPosition starts at 0, the first prize is highlighted until another one is
 * chosen.
 */
package com.nd.android.u.tast.lottery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.dataStructure.Prize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RafflesListPublicDetailGiftScrollAdapter extends BaseAdapter {

	public List<Prize> mPrize;
	/**
	 * Starts at 0, so the first item is highlighted before any selection is made.
	 */
	private int selectedPosition = 0; 
	private Context mContext;	
    private int imageSize=128;
    private String UrlString=OapLotteryCom.LOT_NEW_SERVER_URL+"prize/img?pid=";

	public RafflesListPublicDetailGiftScrollAdapter(Context context,List<Prize> prize) {
		this.mContext = context;
		this.mPrize=prize;
		init();
	}
	
    public void init() {
    }

	@Override
	public int getCount() {
		return mPrize.size();
	}

	@Override
	public Prize getItem(int position) {
		return mPrize.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Stores the index and redraws, so the previously selected row returns to the plain
	 * background.
	 */
	public void setSelectedPosition(int position) { 
        selectedPosition = position; 
        notifyDataSetChanged();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottert_public_detail_giftscroll_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_gift = (ImageView) convertView.findViewById(R.id.img_gift);
			viewHolder.tv_giftname = (TextView) convertView.findViewById(R.id.tv_giftname);
			viewHolder.tv_winnersnum = (TextView) convertView.findViewById(R.id.tv_winnersnum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        Prize prize=getItem(position);
        viewHolder.tv_giftname.setText(prize.prize_name);
		viewHolder.tv_winnersnum.setText("("+String.valueOf(prize.prize_num)+"人)");
        
        // The unit id is read on each bind rather than once when the adapter is built.
        int unitid=ApplicationVariable.INSTANCE.getUnitid(); 
		// For prize_id 4 and unitid 3 this is UrlString followed by "4&unitid=3&size=128".
		String imgPath95=UrlString+prize.prize_id+"&unitid="+unitid+"&size="+imageSize;
		TaskComFactory.appendSid2Url(imgPath95, ApplicationVariable.INSTANCE.getSid());  

		ImageLoader.getInstance().displayImage(imgPath95, viewHolder.img_gift, TaskModelManager.INSTANCE.taskImageOptions);
		// Both branches set the background because a recycled row may still carry the selected
		// one.
		if(selectedPosition == position)
		{
			viewHolder.img_gift.setBackgroundResource(R.drawable.bg_prize_check_select);
		}
		else
		{
			viewHolder.img_gift.setBackgroundResource(R.drawable.bg_prize_check);
		}
		return convertView;
	}	

	static final class ViewHolder {

		ImageView img_gift;
		TextView tv_giftname;
		TextView tv_winnersnum;
		
	}
	
	
}
