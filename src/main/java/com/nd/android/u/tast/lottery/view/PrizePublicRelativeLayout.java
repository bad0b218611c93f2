/*
 * Builds one prize-rank section of the public winners list: a header with the rank and the winner
 * count, a more button, and one row per prize. init takes the rank's winner data and the
 * activity's prize list, groups the winners by prize id, and adds a
 * PrizePublicWinnerRelativeLayout for each prize. A prize with no winners is passed as null. The
 * more button opens RafflesListPublicDetailActivity with the rank as the lotRank extra.
 */
package com.nd.android.u.tast.lottery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.lottery.activity.RafflesListPublicDetailActivity;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.RafflesListPublic;

import java.util.ArrayList;
import java.util.List;

public class PrizePublicRelativeLayout extends LinearLayout {
	/**
	 * Set only by the one-argument constructor.
	 */
	PrizePublicRelativeLayout mPrizePublicRelativeLayout;
	Context mContext;
	LinearLayout llPriseTypeAdd;
	Button btn_more; // 更多
	ImageView img_prize_level; // 奖项标题图片
	TextView tv_prize_level; // 奖项
	TextView tv_winners_num; // 中奖人数

	public PrizePublicRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lottert_public_list_item, this);
		findView();
		setClick();
	}

	public PrizePublicRelativeLayout(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lottert_public_list_item, this);
		mPrizePublicRelativeLayout = this;
		findView();
		setClick();
	}

	private void findView() {
		btn_more = (Button) findViewById(R.id.btn_more);
		img_prize_level = (ImageView) findViewById(R.id.img_prize_level);
		tv_prize_level = (TextView) findViewById(R.id.tv_prize_level);
		tv_winners_num = (TextView) findViewById(R.id.tv_winners_num);
		llPriseTypeAdd = (LinearLayout) findViewById(R.id.llPriseTypeAdd);
	}

	private void setClick() {
	}

	/**
	 * 数据判断
	 * 
	 * @param rp
	 *            所拥有奖项的中奖人数和中奖人的信息（含中奖人的获奖详细和没有中奖人）
	 * @param levelLotList
	 *            抽奖活动下所有奖项
	 */
	public void init(final RafflesListPublic rp,
			ArrayList<LotPrise> levelLotList) {
		// A null rp leaves the section with its layout defaults and no prize rows.
		if (rp != null) {
			// 更多查询
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, RafflesListPublicDetailActivity.class);
					intent.putExtra("lotRank", rp.getRank());
					mContext.startActivity(intent);
				}
			});

			// intRankTostringRank also sets or hides the header image. Rank 2 gives 二等奖 with the
			// second-prize image, and rank 12 gives 12等奖 with the image hidden.
			int rank = rp.getRank(); // 得到奖项等级
			int total = rp.getAllTotal(); // 得到该奖项的中奖人总数
			// 第几等奖
			tv_prize_level.setText(intRankTostringRank(rank) + "等奖");

			// 该奖项无人获奖
			if (total == 0) {
				// The count is shown in brackets. A total of 0 shows the none-yet text, 150 shows
				// 99+, and 42 shows 42 people.
				tv_winners_num.setText("(暂无)");
			} else if (total > 99) {
				tv_winners_num.setText("(99+人)"); // 大于99人显示
			} else {
				tv_winners_num.setText("(" + total + "人)");
			}

			// 得获奖人数，
			List<LotUserData> lotUsersData = rp.getLotUserData();

			// 当没有获奖记录的时候隐藏按钮
			if (lotUsersData.size() == 0) {
				// The more button is hidden only when this list is empty. A non-empty list keeps
				// the button's layout visibility.
				btn_more.setVisibility(View.GONE);
			}

			// This list is reused for each prize. The child's init reads the entries at once to
			// fill its rows, so clearing the list for the next prize does not change views already
			// built.
			ArrayList<LotUserData> datalist = new ArrayList<LotUserData>();

			// Each prize in levelLotList gets exactly one row. A winner whose prize id matches
			// none of these prizes is not shown here.
			for (LotPrise prise : levelLotList) {
				datalist.clear();
				for (LotUserData data : lotUsersData) {
					if (data.getPrize_id() == prise.getPrize_id()) {
						datalist.add(data);
					}
				}
				if (datalist.size() != 0) {
					PrizePublicWinnerRelativeLayout prizePublicRelativeLayout = new PrizePublicWinnerRelativeLayout(
							mContext);
					prizePublicRelativeLayout.init(datalist, prise);
					llPriseTypeAdd.addView(prizePublicRelativeLayout);
				} else {
					PrizePublicWinnerRelativeLayout prizePublicRelativeLayout = new PrizePublicWinnerRelativeLayout(
							mContext);
					// An empty group is passed as null, which the child treats as the no-winner
					// state.
					prizePublicRelativeLayout.init(null, prise);
					llPriseTypeAdd.addView(prizePublicRelativeLayout);
				}
			}
		}
	}

	/**
	 * Maps ranks 1 to 10 to Chinese numerals and any other rank to its decimal digits. Only ranks
	 * 1 to 3 get a header image; for the rest, the image view is set to GONE.
	 */
	private String intRankTostringRank(int rank) {
		boolean isSpecial = false;
		String result = "";
		switch (rank) {
		case 1:
			img_prize_level.setImageResource(R.drawable.prize_first);
			result = "一";
			isSpecial = true;
			break;
		case 2:
			img_prize_level.setImageResource(R.drawable.prize_second);
			result = "二";
			isSpecial = true;
			break;
		case 3:
			img_prize_level.setImageResource(R.drawable.prize_third);
			result = "三";
			isSpecial = true;
			break;
		case 4:
			result = "四";
			break;
		case 5:
			result = "五";
			break;
		case 6:
			result = "六";
			break;
		case 7:
			result = "七";
			break;
		case 8:
			result = "八";
			break;
		case 9:
			result = "九";
			break;
		case 10:
			result = "十";
			break;
		default:
			result = rank + "";
			break;
		}
		if (!isSpecial) {
			img_prize_level.setVisibility(View.GONE);
		}
		return result;
	}
}
