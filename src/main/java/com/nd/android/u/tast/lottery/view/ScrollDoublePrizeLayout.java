/*
 * Shows the latest two lottery winners in a LinearLayout that inflates four winner slots, each
 * with a head image, name, prize and time view. update() turns a list of LotUsersData into string
 * rows. It sends each item's first winner into one static list and its second winner into the
 * other, then calls init(), which writes the first row of each list into slots 1 and 3 and hides
 * slots 2 and 4. The two lists are static, so every instance of this view shares them, and each
 * update() on any instance replaces what earlier calls stored.
 */
package com.nd.android.u.tast.lottery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskPubFunction;
import com.nd.android.u.tast.lottery.dataStructure.LotUsersData;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 双行滚动广播中奖信息视图
 */
public class ScrollDoublePrizeLayout extends LinearLayout {
    Context mContext;

    LinearLayout layout13;
    LinearLayout layout24;

    /**
     * Four slots, each a RelativeLayout with four child views; slots 1 and 3 show data, while
     * init() only hides slots 2 and 4.
     */
    RelativeLayout lot_user1;
	ImageView lot_user1_head;
	TextView lot_user1_name;
	TextView lot_user1_prise;
	TextView lot_user1_time;
	
	RelativeLayout lot_user2;
	ImageView lot_user2_head;
	TextView lot_user2_name;
	TextView lot_user2_prise;
	TextView lot_user2_time;
	
	RelativeLayout lot_user3;
	ImageView lot_user3_head;
	TextView lot_user3_name;
	TextView lot_user3_prise;
	TextView lot_user3_time;
	
	RelativeLayout lot_user4;
	ImageView lot_user4_head;
	TextView lot_user4_name;
	TextView lot_user4_prise;
	TextView lot_user4_time;
	
	/**
	 * Shared by all instances. Each row is {uid as text, name, rank label plus prize name, create
	 * time}; update() fills these lists and init() reads them.
	 */
	static List<String[]> mdata12 = new ArrayList<String[]>();
	static List<String[]> mdata34 = new ArrayList<String[]>();
	
    public ScrollDoublePrizeLayout(Context context) {
    	
        this(context, null);
    }

    /**
     * Inflates the double-row layout into this view itself and caches every slot's views once, so
     * init() can fill them without further lookups. The one-argument constructor reaches here with
     * null attrs.
     */
    public ScrollDoublePrizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lot_user_prize_doublelayout_item, this);

        layout13 = (LinearLayout)findViewById(R.id.layout1);
        layout24 = (LinearLayout)findViewById(R.id.layout2);
        
        lot_user1 = (RelativeLayout)findViewById(R.id.lot_user1);
		lot_user1_head = (ImageView)findViewById(R.id.lot_user1_head);
		lot_user1_name = (TextView)findViewById(R.id.lot_user1_name);
		lot_user1_prise = (TextView)findViewById(R.id.lot_user1_prise);
		lot_user1_time = (TextView)findViewById(R.id.lot_user1_time);
		
		lot_user2 = (RelativeLayout)findViewById(R.id.lot_user2);
		lot_user2_head = (ImageView)findViewById(R.id.lot_user2_head);
		lot_user2_name = (TextView)findViewById(R.id.lot_user2_name);
		lot_user2_prise = (TextView)findViewById(R.id.lot_user2_prise);
		lot_user2_time = (TextView)findViewById(R.id.lot_user2_time);
		
		lot_user3 = (RelativeLayout)findViewById(R.id.lot_user3);
		lot_user3_head = (ImageView)findViewById(R.id.lot_user3_head);
		lot_user3_name = (TextView)findViewById(R.id.lot_user3_name);
		lot_user3_prise = (TextView)findViewById(R.id.lot_user3_prise);
		lot_user3_time = (TextView)findViewById(R.id.lot_user3_time);
		
		lot_user4 = (RelativeLayout)findViewById(R.id.lot_user4);
		lot_user4_head = (ImageView)findViewById(R.id.lot_user4_head);
		lot_user4_name = (TextView)findViewById(R.id.lot_user4_name);
		lot_user4_prise = (TextView)findViewById(R.id.lot_user4_prise);
		lot_user4_time = (TextView)findViewById(R.id.lot_user4_time);
    }
    
    /**
     * Only row 0 of each list is shown: mdata12's first entry fills slot 1 and mdata34's first
     * entry fills slot 3, and slots 2 and 4 are hidden. An empty list leaves its slots exactly as
     * they were, so text from an earlier update stays on screen.
     */
    private void init(){

    	if(ScrollDoublePrizeLayout.mdata12 != null && ScrollDoublePrizeLayout.mdata12.size() > 0){
    		String str12_lot_user_head = ScrollDoublePrizeLayout.mdata12.get(0)[0];
    		String str12_lot_user_name = ScrollDoublePrizeLayout.mdata12.get(0)[1];
    		String str12_lot_user_prise = ScrollDoublePrizeLayout.mdata12.get(0)[2];
    		String str12_lot_user_time = ScrollDoublePrizeLayout.mdata12.get(0)[3];
    		// 显示中奖人1
    		long uid = 0;
    		// A head value that does not parse as a number leaves uid at 0, and the avatar is
    		// still requested for uid 0.
    		try {
				uid = Long.parseLong(str12_lot_user_head);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		HeadImageLoader.displayImage(uid, TaskCallOtherModel.toContactGetSysAvatarID(uid), lot_user1_head);
    		lot_user1_name.setText(str12_lot_user_name);
    		lot_user1_prise.setText(str12_lot_user_prise);
    		lot_user1_time.setText(str12_lot_user_time);
    		lot_user1.setVisibility(View.VISIBLE);
    		lot_user2.setVisibility(View.GONE);
        }
    	
    	if(ScrollDoublePrizeLayout.mdata34 != null && ScrollDoublePrizeLayout.mdata34.size() > 0){
    		String str34_lot_user_head = ScrollDoublePrizeLayout.mdata34.get(0)[0];
    		String str34_lot_user_name = ScrollDoublePrizeLayout.mdata34.get(0)[1];
    		String str34_lot_user_prise = ScrollDoublePrizeLayout.mdata34.get(0)[2];
    		String str34_lot_user_time = ScrollDoublePrizeLayout.mdata34.get(0)[3];
    		//显示中奖人3
    		long uid = 0;
    		try {
				uid = Long.parseLong(str34_lot_user_head);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		HeadImageLoader.displayImage(uid, TaskCallOtherModel.toContactGetSysAvatarID(uid), lot_user3_head);
    		lot_user3_name.setText(str34_lot_user_name);
    		lot_user3_prise.setText(str34_lot_user_prise);
    		lot_user3_time.setText(str34_lot_user_time);
    		lot_user3.setVisibility(View.VISIBLE);
    		lot_user4.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null list is ignored and the old rows stay. A non-null list, even an empty one, first
     * clears both shared lists. For example, two items that each have both winners give mdata12
     * and mdata34 two rows each, but only the first item's winners reach the screen.
     */
    public void update(List<LotUsersData> mLotUsersList){
    	
    	if(mLotUsersList != null){
	    	
	    	beforeUpdate();
	    	
	    	for(LotUsersData userData : mLotUsersList){

				if(userData.getLotUser1() != null){
					// Appending to an empty string turns the numeric uid into text, which init()
					// later parses back into a long for the avatar lookup.
					String str_lot_user_head = userData.getLotUser1().getUid() + "";
					String str_lot_user_name = userData.getLotUser1().getUser_name();
					String str_lot_user_prise = TaskPubFunction.getLotRankString(userData.getLotUser1().getRank()) + userData.getLotUser1().getPrize_name();
					String str_lot_user_time = userData.getLotUser1().getCreate_dt();
					String str[] = {str_lot_user_head , str_lot_user_name , str_lot_user_prise , str_lot_user_time};
					// String concatenation never yields null, so the head and prize values always
					// pass, and only name and time decide whether the row is kept. A dropped row
					// lets the next winner become row 0.
					if(str_lot_user_head != null && str_lot_user_name != null && str_lot_user_prise != null && str_lot_user_time != null){
						ScrollDoublePrizeLayout.mdata12.add(str);
					}
				}
				if(userData.getLotUser2() != null){
					String str_lot_user_head = userData.getLotUser2().getUid() + "";
					String str_lot_user_name = userData.getLotUser2().getUser_name();
					String str_lot_user_prise = TaskPubFunction.getLotRankString(userData.getLotUser2().getRank()) + userData.getLotUser2().getPrize_name();
					String str_lot_user_time = userData.getLotUser2().getCreate_dt();
					String str[] = {str_lot_user_head , str_lot_user_name , str_lot_user_prise , str_lot_user_time};
					if(str_lot_user_head != null && str_lot_user_name != null && str_lot_user_prise != null && str_lot_user_time != null){
						ScrollDoublePrizeLayout.mdata34.add(str);
					}
				}
			}
	    	init();
    	}
    }
    
    /**
     * Emptying both lists before the refill keeps rows from earlier calls from piling up.
     */
    private void beforeUpdate(){
    	ScrollDoublePrizeLayout.mdata12.clear();
    	ScrollDoublePrizeLayout.mdata34.clear();
    }

}
