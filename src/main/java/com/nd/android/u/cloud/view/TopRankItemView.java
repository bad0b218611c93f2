/*
 * Ranking row showing a user's avatar, name and count. setData stores the uid as the view's tag,
 * fills the texts and picks the icon after the count. A click reads that tag back and sends it
 * with the context through the common interface to the WEIBO_MODELID profile entry. init finds the
 * child views right after inflation and installs that click handler.
 */
package com.nd.android.u.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.utils.HeadImageLoader;

public class TopRankItemView extends RelativeLayout {
    private Context mContext;

    /**
     * Only FIRST_LINE_TYPE changes rendering in setData; the other two values get the same flower
     * icon.
     */
    public static final int FIRST_LINE_TYPE = 1;
    public static final int SECOND_LINE_TYPE = 2;
    public static final int OTHER_LINE_TYPE = 3;

    private TopCropImageView mIvHead;
    private TextView mTvName;
    private TextView mTvNum;

    /**
     * A single parameter object is reused for every click, with lPara and obj1 overwritten each
     * time.
     */
    private BaseCommonStruct mParams = new BaseCommonStruct();
    public TopRankItemView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.top_rank_item_view, this, true);
        init();
    }

    /**
     * Used when the view is declared in XML; it inflates the same layout as the other constructor.
     */
    public TopRankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.top_rank_item_view, this, true);
        init();
    }

    public void init() {
        mIvHead = (TopCropImageView)findViewById(R.id.ivhead);
        mTvName = (TextView)findViewById(R.id.tvname);
        mTvNum = (TextView)findViewById(R.id.tvnum);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the uid stored by setData, read back as a Long.
                mParams.lPara = (Long) v.getTag();
                mParams.obj1 = mContext;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_ACTIVITY_TO_PROFILE_32101, mParams);
            }
        });
    }

    public void setData(RankInfo info, int screenWidth, int topType, HeadImageLoader.ImageType showType) {
        // A null info returns at once and leaves whatever was shown before.
        if (info == null) {
            return;
        }
        setTag(info.uid);
        mTvName.setText(info.userName);
        // Appending an empty string turns total into a string for setText.
        mTvNum.setText(info.total + "");

        if (topType == FIRST_LINE_TYPE) {
            mTvNum.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.wbflow_toprankactivity_heart), null);
        } else {
            mTvNum.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.flower_icon), null);
        }
        // The gap between the count and its icon is 3 pixels.
        mTvNum.setCompoundDrawablePadding(3);

        HeadImageLoader.displayRankImage(screenWidth, info.uid, info.sysAvatarId, mIvHead, showType);
    }
}
