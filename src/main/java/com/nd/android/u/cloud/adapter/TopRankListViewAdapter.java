/*
 * Adapter for a ranking list that packs ranks into rows of up to three equal-weight item views.
 * Row 0 shows the first rank alone with a large avatar, and row 1 shows ranks 1 and 2 with medium
 * avatars. Each later row shows three ranks starting at index position*3-3, with default avatars.
 * getCount turns the rank count into this row count, getView fills the three views of a reused row
 * and hides the unused ones, and setRankInfos swaps in the list that both of them read.
 */
package com.nd.android.u.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.view.TopRankItemView;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopRankListViewAdapter extends BaseAdapter {
    private Context mContext;

    private List<RankInfo> mlistRank;

    private int mTopType;
    private int mScreenWidth;

    public TopRankListViewAdapter(Context context, int topType, int screenWidth) {
        mContext = context;
        mlistRank = new ArrayList<RankInfo>();
        mTopType = topType;
        mScreenWidth = screenWidth;
    }

    /**
     * Row count: 0 or 1 rank gives that many rows, 2 or 3 ranks give two rows, and more give (size
     * - 1) / 3 + 2; for example, 7 ranks give 6 / 3 + 2 = 4 rows holding [0], [1,2], [3,4,5] and
     * [6].
     */
    @Override
    public int getCount() {
        if (mlistRank == null) {
            return 0;
        }
        int size = mlistRank.size();
        switch (size) {
            case 0:
            case 1:
                return size;
            case 2:
            case 3:
                return 2;
            default:
                return (size - 1) / 3 + 2;
        }
    }

    @Override
    public Object getItem(int position) {
        return mlistRank.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopRankItemView firstView;
        TopRankItemView secondtView;
        TopRankItemView thirdView;
        // A new row is a horizontal LinearLayout with three TopRankItemView children that share
        // the width by weight 1; the code below depends on their order through getChildAt.
        if (convertView == null) {
            LinearLayout llItem = new LinearLayout(mContext);
            firstView = new TopRankItemView(mContext);
            secondtView = new TopRankItemView(mContext);
            thirdView = new TopRankItemView(mContext);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.weight = 1;
            layout.setMargins(3, 3, 3, 3);
            llItem.addView(firstView, layout);
            llItem.addView(secondtView, layout);
            llItem.addView(thirdView, layout);
            convertView = llItem;
        }
        LinearLayout llItem = (LinearLayout) convertView;
        firstView = (TopRankItemView) llItem.getChildAt(0);
        secondtView = (TopRankItemView) llItem.getChildAt(1);
        thirdView = (TopRankItemView) llItem.getChildAt(2);
        switch (position) {
            case 0:
                firstView.setData(mlistRank.get(0), mScreenWidth, mTopType, HeadImageLoader.ImageType.LARGE);//头像更大
                firstView.setVisibility(View.VISIBLE);
                secondtView.setVisibility(View.GONE);
                thirdView.setVisibility(View.GONE);
                break;
            case 1:
                firstView.setData(mlistRank.get(1), mScreenWidth, mTopType, HeadImageLoader.ImageType.MIDIUM);//头像大一些
                firstView.setVisibility(View.VISIBLE);
                if (mlistRank.size() > 2) {
                    secondtView.setData(mlistRank.get(2), mScreenWidth, mTopType, HeadImageLoader.ImageType.MIDIUM);//头像大一些
                    secondtView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's share of the width, so the
                    // shown item keeps the same size as in full rows.
                    secondtView.setVisibility(View.INVISIBLE);
                }
                thirdView.setVisibility(View.GONE);
                break;
            default:
                // Rows from 2 on hold three ranks each, after the three ranks shown in rows 0 and
                // 1; for example, row 3 starts at index 9 - 3 = 6.
                int beginindex = position * 3 - 3;

                firstView.setData(mlistRank.get(beginindex), mScreenWidth, mTopType, HeadImageLoader.ImageType.DEFAULT);
                firstView.setVisibility(View.VISIBLE);
                if (mlistRank.size() > beginindex + 1) {
                    secondtView.setData(mlistRank.get(beginindex + 1), mScreenWidth, mTopType, HeadImageLoader.ImageType.DEFAULT);
                    secondtView.setVisibility(View.VISIBLE);
                } else {
                    secondtView.setVisibility(View.INVISIBLE);
                }
                if (mlistRank.size() > beginindex + 2) {
                    thirdView.setData(mlistRank.get(beginindex + 2), mScreenWidth, mTopType, HeadImageLoader.ImageType.DEFAULT);
                    thirdView.setVisibility(View.VISIBLE);
                } else {
                    thirdView.setVisibility(View.INVISIBLE);
                }
                break;
        }

        return convertView;
    }

    /**
     * Replaces the list reference without notifying observers; a null list makes getCount return
     * 0.
     */
    public void setRankInfos(List<RankInfo> listRank) {
        this.mlistRank = listRank;
    }
}
