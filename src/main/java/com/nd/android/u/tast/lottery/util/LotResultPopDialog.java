/*
 * Shows a pop-up announcing a lottery prize the user has won and handles what the user does next.
 * The caller sets the prize with setPriseData before calling showDialog, which inflates the
 * layout, fills it from that data and shows it until it is closed. Button clicks branch on the
 * prize flag. Flag 1 goes through startGetPrise to a confirmation alert, flag 2 opens the
 * experience-claim screen, and any other flag shows a toast and closes. Each close path goes
 * through dismissDialogL, which tells the listener with code 2 and clears the shown state.
 */
package com.nd.android.u.tast.lottery.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.buss.TaskPubFunction;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.experience.activity.ReceiveExperienceActivity;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LotResultPopDialog extends Dialog {
    private Context mContext = null;

    private LotResultDialogListener myListener = null;

    private ImageView aiv_prise_img;
    private TextView tv_prise_name;
    private TextView tv_priseRank;
    private Button btnDo, btnSell;

    private LotUserData mPriseData;

    private Window window = null;

    /**
     * True between showDialog and dismissDialogL, so the dialog is not inflated and shown a second
     * time while it is already open.
     */
    private boolean mShow = false;

    /**
     * 0 means claiming and 1 means selling. It is set by startGetPrise and read only there.
     */
    private int mButtonType = 0;// ///当前点击的按钮类型

    /**
     * Format template with three %d slots, filled in setView with the prize id, the unit id and
     * the image size.
     */
    private String PRISE_IMG_URL;

    /**
     * Read once at construction, so a later change in ApplicationVariable is not seen by this
     * dialog.
     */
    private int unitid;

    public LotResultPopDialog(Context context,
            LotResultDialogListener onOKClickListener) {
        super(context);
        this.mContext = context;
        this.myListener = onOKClickListener;
        this.PRISE_IMG_URL = OapLotteryCom.LOT_NEW_SERVER_URL
                + "prize/img?pid=%d&unitid=%d&size=%d";
        unitid = ApplicationVariable.INSTANCE.getUnitid();

    }

    private View.OnClickListener OnBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_get_prise) {
                // Flag 1 hands off to startGetPrise, which shows a confirmation alert and closes
                // this dialog only when OK is pressed.
                if (mPriseData.getFlag() == 1) {// //可以立即去完成
                    startGetPrise(false);
                    return;
                } else if (mPriseData.getFlag() == 2) {// //打开体验领取界面
                    Intent intent = new Intent();
                    intent = new Intent(mContext, ReceiveExperienceActivity.class);
                    mContext.startActivity(intent);
                    dismissDialogL();
                } else {// //已购买礼品
                    ToastUtils.displayTimeLong(mContext, mContext
                            .getString(R.string.lot_get_prise_already_get)
                            + mPriseData.getPrize_name());
                    dismissDialogL();
                    return;
                }
            } else if (v.getId() == R.id.btn_sell) {
                // When prize data is set, setView hides this sell button.
                startGetPrise(true);
                return;
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void setView() {

        aiv_prise_img = (ImageView) findViewById(R.id.aiv_prise_img);
        tv_priseRank = (TextView) findViewById(R.id.tv_priseRank);
        tv_prise_name = (TextView) findViewById(R.id.tv_prise_name);
        btnDo = (Button) findViewById(R.id.btn_get_prise);
        btnDo.setOnClickListener(OnBtnClick);
        btnSell = (Button) findViewById(R.id.btn_sell);
        btnSell.setOnClickListener(OnBtnClick);

        // Without prize data the views keep their layout defaults, and the sell button keeps its
        // layout visibility.
        if (mPriseData != null) {
            // ///加载图片

            String imgUrl = String.format(PRISE_IMG_URL,
                    mPriseData.getPrize_id(), unitid, 280);// //dialog的宽度为280
            // For prize id 7 and unit id 3, the request is the server URL plus
            // prize/img?pid=7&unitid=3&size=280, matching the 280 dialog width.
            ImageLoader.getInstance().displayImage(imgUrl, aiv_prise_img, TaskModelManager.INSTANCE.taskImageOptions);

            tv_priseRank.setText(TaskPubFunction.getLotRankString(mPriseData
                    .getRank()));
            tv_prise_name.setText(mPriseData.getPrize_name());
            btnSell.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the dialog is already shown. Call setPriseData first, because setView and
     * the click handler both read mPriseData.
     */
    public void showDialog() {
        if (!mShow) {
            setContentView(R.layout.lot_result_pop_dialog);
            setView();
            window = getWindow();
            window.setWindowAnimations(R.style.PopSlideAnimation);
            window.setGravity(-1);
            mShow = true;
            show();

        }
    }

    /**
     * The single close path. It notifies the listener with 2 before dismissing, then clears mShow
     * so that showDialog can run again.
     */
    public void dismissDialogL() {
        if (myListener != null) {
            myListener.onResult(2);// ///关闭窗口
        }
        dismiss();
        mShow = false;
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through dismissDialogL instead of the default cancel, so the listener is
        // notified.
        dismissDialogL();

    }

    @Override
    public void cancel() {
        // Cancelling (e.g. touching outside) is treated the same as closing.
        dismissDialogL();
        super.cancel();
    }

    public boolean isShow() {
        return mShow;
    }

    /**
     * 开始获取大奖
     * 
     * @param isSell 是否卖出
     */

    protected void startGetPrise(boolean isSell) {

        // When claiming, the button switches to the confirm text and stops taking clicks, so
        // repeated taps cannot start a second claim.
        if (isSell) {// ///卖出
            mButtonType = 1;// ///卖出

        } else {// ///领取
            mButtonType = 0;// ///领取物品（普通礼物）
            btnDo.setText(R.string.lot_prise_comfirm);
            btnDo.setClickable(false);
        }

        // For flag 1, selling is not supported and only shows a toast and closes. Claiming shows
        // an alert whose OK button also closes this dialog.
        if (mPriseData.getFlag() == 1) {// ////如果是可以领取的奖品
            if (1 == mButtonType) {// ///如果是卖掉
                ToastUtils.displayTimeLong(mContext, mContext.getString(
                        R.string.lot_function_not_support));
                dismissDialogL();
                return;
            }

            // ///////////领取奖品
            Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle(
                    R.string.lot_get_prise_tip_title).setMessage(
                    R.string.lot_get_prise_tip_info).setPositiveButton(
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialogL();
                        }
                    }).create();
            alertDialog.show();
            return;

        } else {
            // Any other flag shows the success toast and closes at once.
            ToastUtils.displayTimeLong(mContext, mContext
                            .getString(R.string.lot_get_prise_success));
            dismissDialogL();
            return;
        }

    }

    public void setPriseData(LotUserData data) {
        mPriseData = data;
    }

}
