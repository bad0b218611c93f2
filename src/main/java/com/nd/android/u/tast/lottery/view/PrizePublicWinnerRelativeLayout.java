/*
 * Shows one prize inside a rank section: its name, its image, and up to two winners, or a
 * try-the-lottery button when nobody has won it. Both constructors inflate the same layout and
 * look up the views, and init then picks which state to show. In the no-winner state the winner
 * block is hidden and the button opens LotMainActivity; otherwise setUser1 and setUser2 fill in
 * and reveal the first two winner rows. Image URLs are built from the server base URL, the prize
 * id, the unit id and a fixed size of 128.
 */
package com.nd.android.u.tast.lottery.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.buss.TaskPubFunction;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.LotUsersData;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PrizePublicWinnerRelativeLayout extends LinearLayout {

    TextView tv_prize_name; // 奖品名称
    ImageView img_gift; // 奖品
    Button btn_try; // 去抽奖
    RelativeLayout ly_nowinners; // 为无人获此奖项按钮的父容器
    LinearLayout layout1;
    Context mContext;
    List<List<LotUsersData>> lotUsersDataList = new ArrayList<List<LotUsersData>>();
    /**
     * Read when the instance is created, before either constructor body runs.
     */
    private int unitid = ApplicationVariable.INSTANCE.getUnitid();

    public PrizePublicWinnerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lottert_public_list_winners_item, this);

        findView();
        setClick();
    }

    public PrizePublicWinnerRelativeLayout(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lottert_public_list_winners_item, this);

        findView();
        setClick();
    }

    private void findView() {
        tv_prize_name = (TextView) findViewById(R.id.tv_prize_name); // 奖品名称
        ly_nowinners = (RelativeLayout) findViewById(R.id.ly_nowinners); // 为无人获此奖项按钮的父容器
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        img_gift = (ImageView) findViewById(R.id.img_gift); // 奖品
        btn_try = (Button) findViewById(R.id.btn_try); // 去抽奖
    }

    private void setClick() {
    }

    /**
     * 中奖人信息以及奖品信息，没有中奖人时lotUsersData为null，最多显示2个中奖人
     * 
     * @param lotUsersData 该奖品的中奖人列表
     * @param prise 奖品
     */
    @SuppressWarnings("deprecation")
    public void init(List<LotUserData> lotUsersData, LotPrise prise) {
        // 没人中奖的情况
        if (lotUsersData == null || lotUsersData.size() == 0) {
            // A null list and an empty list both mean no winners. The winner block is hidden and
            // the no-winner container is shown.
            layout1.setVisibility(View.GONE);
            ly_nowinners.setVisibility(View.VISIBLE);
            // With a null prize, the no-winner container is shown, but the name, image and button
            // click stay unset.
            if (prise != null) {
                tv_prize_name.setText(getPrizeName(prise));
                // ///加载图片
                int imageSize = 128;
                String UrlString = OapLotteryCom.LOT_NEW_SERVER_URL
                        + "prize/img?pid=";
                // For prize id 5 and unit id 3, this gives the base URL plus
                // prize/img?pid=5&unitid=3&size=128.
                String imgPath64 = UrlString + prise.getPrize_id()
                        + "&unitid=" + unitid + "&size=" + imageSize;
                TaskComFactory.appendSid2Url(imgPath64,
                        ApplicationVariable.INSTANCE.getSid());
                
                ImageLoader.getInstance().displayImage(imgPath64, img_gift,
                        TaskModelManager.INSTANCE.taskImageOptions);
                // The try button opens the main lottery screen. It is wired only in the no-winner
                // state.
                btn_try.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                LotMainActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            // prise is dereferenced here without a null check, so callers must pass a prize
            // whenever they pass winners.
            tv_prize_name.setText(getPrizeName(prise));
            // ///加载图片
            int imageSize = 128;
            String UrlString = OapLotteryCom.LOT_NEW_SERVER_URL + "prize/img?pid=";
            String imgPath64 = UrlString + prise.getPrize_id() + "&unitid=" + unitid
                    + "&size="
                    + imageSize;
            TaskComFactory.appendSid2Url(imgPath64,
                    ApplicationVariable.INSTANCE.getSid());
            
            ImageLoader.getInstance().displayImage(imgPath64, img_gift, TaskModelManager.INSTANCE.taskImageOptions);
            // 如果只有一个人中奖
            if (lotUsersData.size() == 1) {
                setUser1(lotUsersData.get(0));
            } else {
                setUser1(lotUsersData.get(0));
                setUser2(lotUsersData.get(1));
            }
        }

    }

    /**
     * Prefers the short name and falls back to the full name when the short one is null or empty.
     */
    private String getPrizeName(LotPrise prise) {
        String name = "";
        if (!TextUtils.isEmpty(prise.getShort_name())) {
            name = prise.getShort_name();
        } else {
            name = prise.getPrize_name();
        }
        return name;
    }

    /**
     * Fills the second winner row and then makes it visible. The row shows the avatar looked up
     * from the user id, the name, the rank label followed by the prize name, and the creation
     * time.
     */
    private void setUser2(LotUserData data) {
        String str_lot_user_prise = TaskPubFunction.getLotRankString(data
                .getRank())
                + data.getPrize_name();
        ImageView lot_user2_head = (ImageView) findViewById(R.id.lot_user2_head);
        HeadImageLoader.displayImage(data.getUid(), TaskCallOtherModel.toContactGetSysAvatarID(data.getUid()), lot_user2_head);
        
        TextView lot_user2_name = (TextView) findViewById(R.id.lot_user2_name);
        lot_user2_name.setText(data.getUser_name());
        TextView lot_user2_prise = (TextView) findViewById(R.id.lot_user2_prise);
        lot_user2_prise.setText(str_lot_user_prise);
        TextView lot_user2_time = (TextView) findViewById(R.id.lot_user2_time);
        lot_user2_time.setText(data.getCreate_dt());
        RelativeLayout lot_user2 = (RelativeLayout) findViewById(R.id.lot_user2);
        lot_user2.setVisibility(View.VISIBLE);
    }

    /**
     * Works the same as setUser2 but for the first row; the two differ only in the view ids they
     * look up.
     */
    private void setUser1(LotUserData data) {
        String str_lot_user_prise = TaskPubFunction.getLotRankString(data
                .getRank())
                + data.getPrize_name();
        ImageView lot_user1_head = (ImageView) findViewById(R.id.lot_user1_head);
        HeadImageLoader.displayImage(data.getUid(), TaskCallOtherModel.toContactGetSysAvatarID(data.getUid()), lot_user1_head);
        TextView lot_user1_name = (TextView) findViewById(R.id.lot_user1_name);
        lot_user1_name.setText(data.getUser_name());
        TextView lot_user1_prise = (TextView) findViewById(R.id.lot_user1_prise);
        lot_user1_prise.setText(str_lot_user_prise);
        TextView lot_user1_time = (TextView) findViewById(R.id.lot_user1_time);
        lot_user1_time.setText(data.getCreate_dt());
        RelativeLayout lot_user1 = (RelativeLayout) findViewById(R.id.lot_user1);
        lot_user1.setVisibility(View.VISIBLE);
    }

}
