/*
 * Builds one flower-ranking row entirely in code, with no layout file: the rank, a 40dp avatar, a
 * name that takes the remaining width, and a count with a flower icon. initData fills these views
 * from a RankInfo and can be called again when the row is reused.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.R;

/**
 * 鲜花榜（按时间）的一行：名次、头像、名字、鲜花数。
 */
public class TopRankByTimeItemView extends LinearLayout
{
    private final TextView mTvRanking;
    private final ImageView mIvHead;
    private final TextView mTvName;
    private final TextView mTvNum;

    public TopRankByTimeItemView(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        mTvRanking = new TextView(context);
        mTvRanking.setMinWidth(dp(24));
        addView(mTvRanking);
        mIvHead = new ImageView(context);
        addView(mIvHead, new LayoutParams(dp(40), dp(40)));
        mTvName = new TextView(context);
        mTvName.setPadding(pad, 0, pad, 0);
        mTvName.setSingleLine(true);
        // Width 0 with weight 1 stretches the name between the avatar and the count, which pushes
        // the count to the right edge.
        addView(mTvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvNum = new TextView(context);
        mTvNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flower, 0);
        mTvNum.setCompoundDrawablePadding(dp(3));
        addView(mTvNum);
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result; for example, 8dp is
     * 16px at a density factor of 2.
     */
    private int dp(int v)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void initData(RankInfo info)
    {
        if (info == null)
        {
            return;
        }
        // A rank of 0 or less shows an empty cell.
        mTvRanking.setText(info.ranking > 0 ? String.valueOf(info.ranking) : "");
        mTvName.setText(info.userName);
        mTvNum.setText(String.valueOf(info.total));
        HeadImageLoader.displayImage(info.uid, info.sysAvatarId, mIvHead);
    }
}
