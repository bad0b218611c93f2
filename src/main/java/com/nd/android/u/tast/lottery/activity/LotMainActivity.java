/*
 * Runs a 20-cell prize wheel. A background task loads the prize list and a winners marquee, the
 * activity shows how many draws are left, and each start click spins a highlight around the cells
 * while a worker thread asks the server for the result. The spin is a Runnable reposted on
 * timerHandler every 100 ms. It reads answer, which the worker thread sets to the won list index
 * or to -2 on failure, and sends messages whose handler moves the highlight, stops on the won cell
 * and opens the result dialog, or ends the spin on failure or timeout. mCanLot gates the start
 * button and is only turned on after the prize list has loaded or a spin has ended. The draw count
 * comes from the launching intent or, when that is 0, from the server on each resume; it is pushed
 * to a global score object on pause and handled again in onDestroy.
 */
package com.nd.android.u.tast.lottery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.task.Raffles;
import com.common.commonInterface.task.RafflesList;
import com.common.http.HttpException;
import com.nd.android.u.cloud.view.widge.ScrollDoubleLayout;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.LotUsersData;
import com.nd.android.u.tast.lottery.util.LotResultDialogListener;
import com.nd.android.u.tast.lottery.util.LotResultPopDialog;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LotMainActivity extends Activity implements View.OnClickListener {
    /**
     * Format string with three %d slots (cid, unitid, size), built on the lottery server base URL
     * in onCreate and filled per prize by initPriseList.
     */
    private String JACKPOT_IMG_URL;
    private Context ctx;
    private ImageButton btn_back;
    /**
     * Winners marquee, fed two columns of rows by initLotUsersList; a click on it opens the full
     * record list.
     */
    private ScrollDoubleLayout scrollDoubleLayout1;
    /**
     * Container shown while there are winner records; tv_no_lot_users is shown in its place when
     * there are none.
     */
    private RelativeLayout lotlay;
    private TextView tv_no_lot_users;

    private LinearLayout ll_start_lot;

    /**
     * The 20 wheel cells. chgBackGrountOver and chgBackGrountNormal address them by 1-based
     * number, and cell n shows mLotPriseList entry n-1.
     */
    private LinearLayout ll_lot1, ll_lot2, ll_lot3, ll_lot4, ll_lot5, ll_lot6, ll_lot7, ll_lot8, ll_lot9, ll_lot10,
                     ll_lot11, ll_lot12, ll_lot13, ll_lot14, ll_lot15, ll_lot16, ll_lot17, ll_lot18, ll_lot19, ll_lot20;
    /**
     * Four groups of cells whose size initComponent sets from the screen width.
     */
    private LinearLayout ll_lot0105, ll_lot0610, ll_lot1115, ll_lot1620;
    /**
     * Prize images per cell, filled by initPriseList in the same 1..20 numbering as the cell
     * layouts.
     */
    private ImageView aiv_lot1_img, aiv_lot2_img, aiv_lot3_img, aiv_lot4_img, aiv_lot5_img, aiv_lot6_img, aiv_lot7_img, aiv_lot8_img,
                      aiv_lot9_img, aiv_lot10_img, aiv_lot11_img, aiv_lot12_img, aiv_lot13_img, aiv_lot14_img,
                      aiv_lot15_img, aiv_lot16_img, aiv_lot17_img, aiv_lot18_img, aiv_lot19_img, aiv_lot20_img;
    private TextView lot1_name, lot2_name, lot3_name, lot4_name, lot5_name, lot6_name, lot7_name, lot8_name, lot9_name,
                     lot10_name, lot11_name, lot12_name, lot13_name, lot14_name, lot15_name, lot16_name, lot17_name,
                     lot18_name, lot19_name, lot20_name;

    /**
     * Progress dialog shown only while the prize info task runs.
     */
    private ProgressDialog m_dialog;
    /**
     * Task handles are kept so getLotteryInfo and getLotteryCount don't start a second task while
     * one is RUNNING; the info task is also cancelled in onDestroy.
     */
    private GenericTask mGetLotInfoTask;
    private GenericTask mGetLotCountTask;

    /**
     * Winner records grouped two per entry; written on the info task's background thread and read
     * on the UI thread in its onPostExecute.
     */
    private List<LotUsersData> mLotUsersList = new ArrayList<LotUsersData>();
    /**
     * Prize entries in wheel order, filled by getLotList in the background; index i is shown in
     * cell i+1 and is the value answer refers to.
     */
    private List<LotPrise> mLotPriseList = new ArrayList<LotPrise>();

    /**
     * Single highlight drawable shared by whichever cell is current; decoded once in onCreate,
     * then recycled and nulled in onDestroy, after which chgBackGrountOver does nothing.
     */
    private BitmapDrawable mLotOnBgBitmapDrawable;

    /**
     * Step counts are taken modulo this value to pick the cell to light.
     */
    private final int PRISE_NUM = 20;                // 20个奖品
    /**
     * One full lap of 20 steps therefore takes 2 s.
     */
    private final int TIME_POS = 100;                // 每跳一格的间隔(毫秒)

    /**
     * Laps to run before stopping. Each spin resets it to 2, the waiting branch of timeThread
     * raises it, and reaching 10 ends the spin as a timeout.
     */
    private int mCurrentCircleNum = 2;
    /**
     * Step value where the wheel rests. The info load highlights this cell, and each finished spin
     * sets it to the won index, from which timerCnt restarts.
     */
    private int mCurrentPos = 1;                    // current position
    /**
     * Spin state polled by timeThread: -1 while waiting for the server, -2 after a failed draw,
     * 0..19 as the index of the won prize in mLotPriseList. The worker thread in onClick writes
     * it, and so does the handler.
     */
    private int answer = -1;

    /**
     * Running step count; the cell lit for a step is (timerCnt % 20) + 1.
     */
    private int timerCnt = mCurrentPos;
    /**
     * Gate for the start button. It is false until the prize list loads and while a spin runs, and
     * turns true again when a spin fails, times out or ends without a result, or when the dialog
     * asks for another draw.
     */
    private boolean mCanLot = false;
    /**
     * Draws left. The value comes from the intent, or from the server when that is 0, and drops by
     * one per successful draw; that step never takes it below 0.
     */
    private int mLotNum = 0;
    /**
     * True when the intent supplied a nonzero count. False makes onResume fetch the count and
     * onDestroy store it in preferences.
     */
    private boolean mLotNumSave = true;
    /**
     * Set after the first successful draw so that onDestroy posts the result event.
     */
    private boolean mHasLoted = false;

    /**
     * Item type from the intent (default 10000). It is sent with the count and result requests,
     * selects the tip image and goes into the closing event.
     */
    private int mItemtype = 10000;   // 物品类型
    /**
     * Id returned by getLotList together with the prize list, and sent back with each result
     * request.
     */
    private int mTurnId = 0;
    /**
     * Last draw result, written by the worker thread; the stop message opens the dialog with it.
     */
    private LotUserData mPrise;

    /**
     * Handles the result dialog's choice: 2 re-enables the start button for another draw, while 0
     * and any other value leave through onBackPressed.
     */
    private LotResultDialogListener myListener = new LotResultDialogListener() {
        @Override
        public void onResult(int result) {
            switch (result) {
            case 0:
                onBackPressed();
                break;
            case 2:
                // 继续抽奖，再孵一次
                mCanLot = true;
                break;
            default:
                onBackPressed();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lot_main);
        ctx = this;
        // Example: cate_id 12 and unitid 3 later format to
        // ...jackpot/img?cid=12&unitid=3&size=280.
        JACKPOT_IMG_URL = OapLotteryCom.LOT_NEW_SERVER_URL + "jackpot/img?cid=%d&unitid=%d&size=%d";
        Intent intent = getIntent();
        mItemtype = intent.getIntExtra("itemtype", 10000);
        // A count of 0, which is also the default when the extra is missing, means the count must
        // come from the server, so mLotNumSave turns false.
        mLotNum = intent.getIntExtra("lotnum", 0);
        if (0 == mLotNum) {
            mLotNumSave = false;
        }

        // The highlight bitmap is decoded once into a drawable that every cell reuses.
        if (mLotOnBgBitmapDrawable == null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            //获取资源图片
            Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.lot_on_bg);
            mLotOnBgBitmapDrawable = new BitmapDrawable(bg);
        }

        // initComponent must run first: initEvent's initLotTimes draws into the digit views it
        // looks up, and the handler initEvent builds must exist before any start click.
        initComponent();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the intent gave no count, every resume asks the server again; a result of 0 or a
        // failure leaves mLotNum unchanged.
        if (!mLotNumSave) {
            getLotteryCount();
        }
        Log.e("抽奖次数", ""+mLotNum);
    }

    @Override
    protected void onPause() {
        // Pushes the current count to the shared score object each time the activity pauses.
        TaskGlobalVariable.getInstance().mOapScore.setLotterychance(mLotNum);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保存抽奖数据
        if (!mLotNumSave) {
            // Private mode: world-writeable files throw a SecurityException since Android 7. The
            // count is stored under "lotteryDraw" only when it came from the server, which matches
            // the onResume rule.
            SharedPreferences sp = getSharedPreferences("GrowUpData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("lotteryDraw", mLotNum);
            editor.commit();
        }
        // 发送抽奖事件
        if (mHasLoted) {
            // The event is a JSON string holding the event type, the item type and the remaining
            // count, posted on the default EventBus; a JSONException skips the puts after it but
            // the string is still posted.
            JSONObject json = new JSONObject();
            try {
                json.put("string_backpack_event_type", "string_backpack_lotter_return");
                json.put("string_backpack_event_item_type", mItemtype);
                json.put("string_backpack_event_lotnum", mLotNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(json.toString());
        }
        // Stops the spin loop so that no further step messages reach the views.
        timerHandler.removeCallbacks(timeThread);
        if (mGetLotInfoTask != null && AsyncTask.Status.RUNNING == mGetLotInfoTask.getStatus()) {
            mGetLotInfoTask.cancel(true);
        }
        // 复原
        chgBackGrountNormal(mCurrentPos);
        // Cell mCurrentPos gets its plain background back first; then the shared bitmap is
        // recycled and the drawable nulled, which turns chgBackGrountOver into a no-op.
        if (mLotOnBgBitmapDrawable != null) {
            Bitmap bmp = mLotOnBgBitmapDrawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            mLotOnBgBitmapDrawable = null;
        }
    }

    protected void initComponent() {
        // Looks up every view written later and registers this activity as click handler for the
        // back button, the marquee, the empty-records text and the start button.
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        scrollDoubleLayout1 = (ScrollDoubleLayout)findViewById(R.id.scroll_lot_users1);
        scrollDoubleLayout1.setOnClickListener(this);
        lotlay = (RelativeLayout)findViewById(R.id.lotlay);
        tv_no_lot_users = (TextView)findViewById(R.id.tv_no_lot_users);
        tv_no_lot_users.setOnClickListener(this);

        ll_start_lot = (LinearLayout)findViewById(R.id.ll_start_lot);
        ll_start_lot.setOnClickListener(this);
        // 新年提示图标
        if (mItemtype == 10001) {
            // Item types 10001 and 10002 each show their own tip image; any other type leaves the
            // tip view as the layout defines it.
            ImageView ivLotTip = (ImageView)findViewById(R.id.iv_new_year_tip);
            ivLotTip.setVisibility(View.VISIBLE);
            ivLotTip.setBackgroundResource(R.drawable.lot_new_year_tip);
        } else if (mItemtype == 10002) {
            ImageView ivLotTip = (ImageView)findViewById(R.id.iv_new_year_tip);
            ivLotTip.setVisibility(View.VISIBLE);
            ivLotTip.setBackgroundResource(R.drawable.lot_new_year_tip_2);
        }

        // Cell n is ll_lotn; the switches in chgBackGrountOver, chgBackGrountNormal and
        // initPriseList depend on this numbering.
        ll_lot1 = (LinearLayout)findViewById(R.id.ll_lot1);
        ll_lot2 = (LinearLayout)findViewById(R.id.ll_lot2);
        ll_lot3 = (LinearLayout)findViewById(R.id.ll_lot3);
        ll_lot4 = (LinearLayout)findViewById(R.id.ll_lot4);
        ll_lot5 = (LinearLayout)findViewById(R.id.ll_lot5);
        ll_lot6 = (LinearLayout)findViewById(R.id.ll_lot6);
        ll_lot7 = (LinearLayout)findViewById(R.id.ll_lot7);
        ll_lot8 = (LinearLayout)findViewById(R.id.ll_lot8);
        ll_lot9 = (LinearLayout)findViewById(R.id.ll_lot9);
        ll_lot10 = (LinearLayout)findViewById(R.id.ll_lot10);
        ll_lot11 = (LinearLayout)findViewById(R.id.ll_lot11);
        ll_lot12 = (LinearLayout)findViewById(R.id.ll_lot12);
        ll_lot13 = (LinearLayout)findViewById(R.id.ll_lot13);
        ll_lot14 = (LinearLayout)findViewById(R.id.ll_lot14);
        ll_lot15 = (LinearLayout)findViewById(R.id.ll_lot15);
        ll_lot16 = (LinearLayout)findViewById(R.id.ll_lot16);
        ll_lot17 = (LinearLayout)findViewById(R.id.ll_lot17);
        ll_lot18 = (LinearLayout)findViewById(R.id.ll_lot18);
        ll_lot19 = (LinearLayout)findViewById(R.id.ll_lot19);
        ll_lot20 = (LinearLayout)findViewById(R.id.ll_lot20);

        aiv_lot1_img = (ImageView)findViewById(R.id.aiv_lot1_img);
        aiv_lot2_img = (ImageView)findViewById(R.id.aiv_lot2_img);
        aiv_lot3_img = (ImageView)findViewById(R.id.aiv_lot3_img);
        aiv_lot4_img = (ImageView)findViewById(R.id.aiv_lot4_img);
        aiv_lot5_img = (ImageView)findViewById(R.id.aiv_lot5_img);
        aiv_lot6_img = (ImageView)findViewById(R.id.aiv_lot6_img);
        aiv_lot7_img = (ImageView)findViewById(R.id.aiv_lot7_img);
        aiv_lot8_img = (ImageView)findViewById(R.id.aiv_lot8_img);
        aiv_lot9_img = (ImageView)findViewById(R.id.aiv_lot9_img);
        aiv_lot10_img = (ImageView)findViewById(R.id.aiv_lot10_img);
        aiv_lot11_img = (ImageView)findViewById(R.id.aiv_lot11_img);
        aiv_lot12_img = (ImageView)findViewById(R.id.aiv_lot12_img);
        aiv_lot13_img = (ImageView)findViewById(R.id.aiv_lot13_img);
        aiv_lot14_img = (ImageView)findViewById(R.id.aiv_lot14_img);
        aiv_lot15_img = (ImageView)findViewById(R.id.aiv_lot15_img);
        aiv_lot16_img = (ImageView)findViewById(R.id.aiv_lot16_img);
        aiv_lot17_img = (ImageView)findViewById(R.id.aiv_lot17_img);
        aiv_lot18_img = (ImageView)findViewById(R.id.aiv_lot18_img);
        aiv_lot19_img = (ImageView)findViewById(R.id.aiv_lot19_img);
        aiv_lot20_img = (ImageView)findViewById(R.id.aiv_lot20_img);

        lot1_name = (TextView)findViewById(R.id.lot1_name);
        lot2_name = (TextView)findViewById(R.id.lot2_name);
        lot3_name = (TextView)findViewById(R.id.lot3_name);
        lot4_name = (TextView)findViewById(R.id.lot4_name);
        lot5_name = (TextView)findViewById(R.id.lot5_name);
        lot6_name = (TextView)findViewById(R.id.lot6_name);
        lot7_name = (TextView)findViewById(R.id.lot7_name);
        lot8_name = (TextView)findViewById(R.id.lot8_name);
        lot9_name = (TextView)findViewById(R.id.lot9_name);
        lot10_name = (TextView)findViewById(R.id.lot10_name);
        lot11_name = (TextView)findViewById(R.id.lot11_name);
        lot12_name = (TextView)findViewById(R.id.lot12_name);
        lot13_name = (TextView)findViewById(R.id.lot13_name);
        lot14_name = (TextView)findViewById(R.id.lot14_name);
        lot15_name = (TextView)findViewById(R.id.lot15_name);
        lot16_name = (TextView)findViewById(R.id.lot16_name);
        lot17_name = (TextView)findViewById(R.id.lot17_name);
        lot18_name = (TextView)findViewById(R.id.lot18_name);
        lot19_name = (TextView)findViewById(R.id.lot19_name);
        lot20_name = (TextView)findViewById(R.id.lot20_name);

        ll_lot0105 = (LinearLayout)findViewById(R.id.ll_lot0105);
        ll_lot0610 = (LinearLayout)findViewById(R.id.ll_lot0610);
        ll_lot1115 = (LinearLayout)findViewById(R.id.ll_lot1115);
        ll_lot1620 = (LinearLayout)findViewById(R.id.ll_lot1620);

        // Three digit images for the draw count, drawn by initLotTimes.
        iv_lot_num_f = (ImageView)findViewById(R.id.iv_lot_num_f);
        iv_lot_num_s = (ImageView)findViewById(R.id.iv_lot_num_s);
        iv_lot_num_t = (ImageView)findViewById(R.id.iv_lot_num_t);

        // 屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each group is one fifth of the screen width; for example, a 1080 px wide screen gives
        // 216 px. ll_lot0105 and ll_lot1115 get it as height, ll_lot0610 and ll_lot1620 as width.
        // The casts need each group's parent to be a RelativeLayout, or they throw
        // ClassCastException.
        if (dm.widthPixels > 0) {
            int width = dm.widthPixels / 5;
            if (width > 0) {
                // 设定layout尺寸
                RelativeLayout.LayoutParams mlp=(RelativeLayout.LayoutParams) ll_lot0105.getLayoutParams();
                mlp.height = width;
                ll_lot0105.setLayoutParams(mlp);

                RelativeLayout.LayoutParams mlp1=(RelativeLayout.LayoutParams) ll_lot0610.getLayoutParams();
                mlp1.width = width;
                ll_lot0610.setLayoutParams(mlp1);

                RelativeLayout.LayoutParams mlp2=(RelativeLayout.LayoutParams) ll_lot1115.getLayoutParams();
                mlp2.height = width;
                ll_lot1115.setLayoutParams(mlp2);

                RelativeLayout.LayoutParams mlp3=(RelativeLayout.LayoutParams) ll_lot1620.getLayoutParams();
                mlp3.width = width;
                ll_lot1620.setLayoutParams(mlp3);
            }
        }
    }


    protected void initEvent() {
        // Starts the background load of prizes and records and draws the starting count; the start
        // button stays disabled until this load succeeds.
        getLotteryInfo();
        initLotTimes();

        // 抽奖
        timerHandler = new Handler() {
            // Created in onCreate, so it runs on the UI thread's looper. timeThread sends it one
            // message per step: what -1 and 0 end a spin without a prize, 1 stops on the prize,
            // and anything else (timeThread uses 2) moves the highlight.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Failed draw: obj is the step modulo 20. The wheel rests there, the out-of-range
                // index -1 resets all cells, and the start button is enabled again.
                case -1:
                    // 抽奖失败
                    mCanLot = true;
                    answer = -2;
                    if (msg.obj!=null) {
                        mCurrentPos = (Integer) msg.obj;
                        timerCnt = mCurrentPos;
                        chgBackGrountNormal(-1);
                    }
                    break;
                // Timeout after too many laps; it gets the same reset as a failure, plus a toast.
                case 0: // 抽奖超时
                    mCanLot = true;
                    answer = -2;
                    if (msg.obj!=null) {
                        mCurrentPos = (Integer) msg.obj;
                        timerCnt = mCurrentPos;
                        chgBackGrountNormal(-1);
                    }
                    ToastUtils.display(ctx, R.string.lot_fail_timeout);
                    break;
                case 1: // 抽奖结束
                    // Rests on the won index and lights cell answer+1, the cell that shows that
                    // prize. For example, answer 5 resets cell 5 and lights cell 6. answer returns
                    // to -1 for the next spin.
                    mCurrentPos = answer;
                    answer = -1;

                    chgBackGrountNormal(mCurrentPos);
                    chgBackGrountOver(mCurrentPos+1);

                    timerCnt = mCurrentPos;

                    // A null result shows an error toast and re-enables the start button instead
                    // of opening the dialog.
                    if (mPrise != null) {
                        LotResultPopDialog lrPopDialog = new LotResultPopDialog(ctx, myListener);
                        if (lrPopDialog.isShow()) {
                            lrPopDialog.dismissDialogL();
                        }
                        lrPopDialog.setPriseData(mPrise);
                        lrPopDialog.showDialog();
                    } else {
                        ToastUtils.display(ctx, R.string.lottery_finish_error);
                        mCanLot = true;
                    }
                    break;
                default:
                    // 抽奖中
                    if (msg.obj!=null) {
                        // obj p lights cell p+1 and resets the cell before it; p 0 wraps,
                        // resetting cell 20 and lighting cell 1.
                        int pos = (Integer)msg.obj;
                        if (pos == 0) {
                            chgBackGrountNormal(PRISE_NUM);
                            chgBackGrountOver(pos+1);
                        } else {
                            chgBackGrountNormal(pos);
                            chgBackGrountOver(pos+1);
                        }
                    }
                    break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Start clicks are ignored while a spin runs or before the prize list has loaded; with no
        // draws left they only show the no-draws toast.
        if (v.getId() == R.id.ll_start_lot) {
            // 开始抽奖
            if (mCanLot && mLotNum > 0) {

                // Each spin starts with two laps planned and no answer. The timer starts at once,
                // so the wheel turns while the server is asked.
                mCurrentCircleNum = 2;
                mCanLot = false;
                answer = -1;
                timerHandler.postDelayed(timeThread, TIME_POS);

                // The result request runs on a plain thread. That thread only writes mPrise and
                // answer, and all view and count changes go through runOnUiThread.
                new Thread (){
                    @Override
                    public void run() {
                        //获取抽奖数据
                    	mPrise = TaskComFactory.getInstance().getLotteryCom().getLotResult(mItemtype, mTurnId);
                        // A nonzero prize_id counts as success; otherwise answer -2 makes the next
                        // tick end the spin as a failure.
                        if (mPrise.getPrize_id() != 0) {
                            answer = -1;
                            // 对比CATE_ID，取得抽奖结果的POS
                            int priseLen = mLotPriseList.size();
                            // The result maps to a wheel slot by cate_id. With duplicate ids the
                            // last match wins; with no match answer stays -1, and the wheel runs
                            // on until the timeout branch stops it.
                            for (int i=0; i<priseLen; i++) {
                                LotPrise priseItem = mLotPriseList.get(i);
                                if (priseItem.getCate_id() == mPrise.getCate_id()) {
                                    answer = i; 
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The count drops as soon as the server confirms the draw,
                                    // before the wheel stops, and the digits are redrawn at once.
                                    mHasLoted = true;
                                    if (mLotNum>0)
                                        mLotNum = mLotNum - 1;
                                    initLotTimes();
                                }
                            });
                        } else {
                            answer = -2;
                            // Error code 409 shows the pool-update toast and reloads prizes and
                            // records, which also refreshes mTurnId. Other errors show the text
                            // carried in the result's prize_name.
                            if (mPrise.getErrorcode() == 409) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.display(ctx, getString(R.string.lot_pool_update));
                                        getLotteryInfo();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    	ToastUtils.display(ctx, mPrise.getPrize_name());
                                    }
                                });
                            }
                        }
                    }
                }.start();
            } else {
                // With draws left but mCanLot false, the click is dropped without feedback.
                if (mLotNum == 0) {
                    ToastUtils.display(ctx, R.string.lot_fail_notimes);
                }
            }
        } else if (v.getId() == R.id.scroll_lot_users1 || v.getId() == R.id.tv_no_lot_users) {
            // 中奖记录
            Intent intent = new Intent(this, RafflesListPublicActivity.class);
            // Both the marquee and the empty-records text open the full winners list.
            startActivity(intent);
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private Runnable timeThread = new Runnable() {
        // One step of the spin, run every 100 ms on timerHandler. It reposts itself only in the
        // two moving branches, so the failure, stop and timeout branches each end the loop.
        public void run() {
            // The failure check comes first, so a failure ends the spin on the next tick whatever
            // lap the wheel is on.
            if (answer == -2) {
                // 1、抽奖失败
                Message msg = new Message();
                msg.what = -1;
                msg.obj = timerCnt%PRISE_NUM;
                timerHandler.sendMessage(msg);
            } else if (answer >= 0) {
                // 2、已抽到奖品
                if (timerCnt >= ((mCurrentCircleNum * PRISE_NUM) + answer)) {
                    // 2.1、意味着应该停止转动了
                    Message msg = new Message();
                    // Reached when timerCnt hits mCurrentCircleNum * 20 + answer. Example: answer
                    // 5 with 2 laps runs until timerCnt is 45; the last move sends 44 % 20 = 4,
                    // lighting cell 5, and this stop message then lights cell 6. The waiting
                    // branch raises the lap count whenever timerCnt completes a lap, so the stop
                    // point lies ahead of timerCnt when the answer arrives.
                    msg.what = 1;
                    timerHandler.sendMessage(msg);
                } else {
                    // 2.2、继续转到奖品位置
                    Message msg = new Message();
                    msg.what = 2;
                    // 改变背景
                    msg.obj = timerCnt%PRISE_NUM;
                    timerHandler.sendMessage(msg);
                    timerCnt++;
                    timerHandler.postDelayed(timeThread, TIME_POS);
                }
            } else {
                // 3、当前正在抽奖
                if (mCurrentCircleNum >= 10) {
                    // 抽奖超时
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = timerCnt%PRISE_NUM;
                    timerHandler.sendMessage(msg);
                } else {
                    // Adds a lap each time timerCnt reaches mCurrentCircleNum * 20. Once the lap
                    // count is 10, the branch above ends the spin as a timeout; from a start near
                    // step 1 that happens at step 180, about 18 s.
                    if (timerCnt >= (mCurrentCircleNum * PRISE_NUM)) {
                        mCurrentCircleNum++;
                    }
                    // 改变背景
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = timerCnt%PRISE_NUM;
                    timerHandler.sendMessage(msg);
                    timerCnt++;
                    timerHandler.postDelayed(timeThread, TIME_POS);
                }
            }
        }
    };

    /**
     * Built in initEvent; onClick's postDelayed relies on that having run in onCreate.
     */
    private Handler timerHandler;

    private void chgBackGrountOver(int index) {
        // Puts the shared highlight drawable on cell index (1..20). It does nothing once the
        // drawable is gone or its bitmap is recycled, and only logs for any other index.
        if (mLotOnBgBitmapDrawable != null) {
            Bitmap bmp = mLotOnBgBitmapDrawable.getBitmap();
            // This unbraced if guards the whole switch below.
            if (bmp != null && !bmp.isRecycled())
            switch(index) {
                case 1:
                    ll_lot1.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 2:
                    ll_lot2.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 3:
                    ll_lot3.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 4:
                    ll_lot4.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 5:
                    ll_lot5.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 6:
                    ll_lot6.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 7:
                    ll_lot7.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 8:
                    ll_lot8.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 9:
                    ll_lot9.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 10:
                    ll_lot10.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 11:
                    ll_lot11.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 12:
                    ll_lot12.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 13:
                    ll_lot13.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 14:
                    ll_lot14.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 15:
                    ll_lot15.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 16:
                    ll_lot16.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 17:
                    ll_lot17.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 18:
                    ll_lot18.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 19:
                    ll_lot19.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                case 20:
                    ll_lot20.setBackgroundDrawable(mLotOnBgBitmapDrawable);
                    break;
                default :
                    Log.e("LotMain", "chgBackGrountOver default:"+index);
                    break;
            }
        }
    }

    private void chgBackGrountNormal(int index) {
        // Restores cell index (1..20) to its plain background: prise_bg1 for odd cells, prise_bg2
        // for even ones. Any other index, such as the -1 used after a failure, resets all 20
        // cells.
        switch(index) {
            case 1:
                ll_lot1.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 2:
                ll_lot2.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 3:
                ll_lot3.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 4:
                ll_lot4.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 5:
                ll_lot5.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 6:
                ll_lot6.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 7:
                ll_lot7.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 8:
                ll_lot8.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 9:
                ll_lot9.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 10:
                ll_lot10.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 11:
                ll_lot11.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 12:
                ll_lot12.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 13:
                ll_lot13.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 14:
                ll_lot14.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 15:
                ll_lot15.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 16:
                ll_lot16.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 17:
                ll_lot17.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 18:
                ll_lot18.setBackgroundResource(R.drawable.prise_bg2);
                break;
            case 19:
                ll_lot19.setBackgroundResource(R.drawable.prise_bg1);
                break;
            case 20:
                ll_lot20.setBackgroundResource(R.drawable.prise_bg2);
                break;
            default :
                Log.e("LotMain", "chgBackGrountNormal default:"+index);
                ll_lot1.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot2.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot3.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot4.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot5.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot6.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot7.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot8.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot9.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot10.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot11.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot12.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot13.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot14.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot15.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot16.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot17.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot18.setBackgroundResource(R.drawable.prise_bg2);
                ll_lot19.setBackgroundResource(R.drawable.prise_bg1);
                ll_lot20.setBackgroundResource(R.drawable.prise_bg2);
                break;
        }
    }

    private void getLotteryCount() {
        // Starts a count fetch unless one is still RUNNING, so repeated resumes don't overlap.
        if (mGetLotCountTask == null || mGetLotCountTask.getStatus() != GenericTask.Status.RUNNING) {
            mGetLotCountTask = new GetLotteryCountTask();
            mGetLotCountTask.setListener(mGetLotCountTaskListener);
            TaskParams params = new TaskParams();
            mGetLotCountTask.execute(params);
        }
    }
    /**
     * Redraws the digits only on success with a positive count; a failure keeps the last digits
     * shown.
     */
    private TaskListener mGetLotCountTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK && mLotNum > 0) {
                initLotTimes();
            }
        }
    };
    private class GetLotteryCountTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // Runs off the UI thread and writes mLotNum directly. A server count of 0 or less
                // leaves the old value, and an HttpException reports FAILED.
                int count = TaskComFactory.getInstance().getLotteryCom().getItemByType(mItemtype);
                if (count > 0) {
                    mLotNum = count;
                }
            } catch (HttpException e) {
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private void getLotteryInfo() {
        // Same single-run guard as the count fetch; a 409 reload requested while a load is still
        // running is dropped.
        if (mGetLotInfoTask == null || mGetLotInfoTask.getStatus() != GenericTask.Status.RUNNING) {
            mGetLotInfoTask = new GetLotteryask();
            mGetLotInfoTask.setListener(mGetLotInfoTaskListener);
            TaskParams params = new TaskParams();
            mGetLotInfoTask.execute(params);
        }
    }

    private class GetLotteryask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // lotHislist
            try {                
                // Records are optional: an HttpException here only stores its status code in
                // message, and loading goes on. An empty list leaves mLotUsersList as it was.
                RafflesList lotHislist = TaskComFactory.getInstance().getLotteryCom().getRecordMarqueeRaffles();
                if (lotHislist.size() > 0) {
                    initLotUsersListFromRafflesList(lotHislist);
                }
            } catch (HttpException e1) {
                message = e1.getStatusCode() + "";
                e1.printStackTrace();
            }
            // lotPriseList
            try {
            	// The prize list is required: getLotList fills mLotPriseList and returns the turn
            	// id, and an HTTP or JSON error fails the task with the status code or the
            	// exception text as message.
            	mTurnId = TaskComFactory.getInstance().getLotteryCom().getLotList(mLotPriseList);
            } catch (HttpException e) {
                message = e.getStatusCode() + "";
                return TaskResult.FAILED;
            } catch (JSONException e) {
                message = e.getMessage();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

        private void initLotUsersListFromRafflesList(RafflesList lotHislist) {
            // Packs records in pairs: even indexes start a new entry as user 1, and odd indexes
            // fill user 2 and add the entry. Five records give 3 entries; the last holds only user
            // 1 and is added by the last-record check.
            mLotUsersList.clear();
            LotUsersData lotUser = null;
            for (int i=0; i<lotHislist.size(); i++) {
                Raffles lotHisItem = lotHislist.get(i);
                if (i%2 == 0) {
                    lotUser = new LotUsersData();
                    lotUser.setLotUser1(new LotUserData());
                    lotUser.getLotUser1().setId(lotHisItem.getId());
                    lotUser.getLotUser1().setUid(lotHisItem.getUId());
                    lotUser.getLotUser1().setUser_name(lotHisItem.getUserName());
                    lotUser.getLotUser1().setRank(lotHisItem.getRank());
                    lotUser.getLotUser1().setPrize_name(lotHisItem.getPrize_name());
                    lotUser.getLotUser1().setCreate_dt(lotHisItem.getCreate_dt());
                    lotUser.getLotUser1().setPrize_id(lotHisItem.getPrize_id());
                    lotUser.getLotUser1().setFlag(lotHisItem.getFlag());
                    // 最后一条, 只有一个
                    if (i == lotHislist.size()-1) {
                        mLotUsersList.add(lotUser);
                    }
                } else {
                    if (lotUser == null) {
                        return;
                    }
                    lotUser.setLotUser2(new LotUserData());
                    lotUser.getLotUser2().setId(lotHisItem.getId());
                    lotUser.getLotUser2().setUid(lotHisItem.getUId());
                    lotUser.getLotUser2().setUser_name(lotHisItem.getUserName());
                    lotUser.getLotUser2().setRank(lotHisItem.getRank());
                    lotUser.getLotUser2().setPrize_name(lotHisItem.getPrize_name());
                    lotUser.getLotUser2().setCreate_dt(lotHisItem.getCreate_dt());
                    lotUser.getLotUser2().setPrize_id(lotHisItem.getPrize_id());
                    lotUser.getLotUser2().setFlag(lotHisItem.getFlag());
                    mLotUsersList.add(lotUser);
                }
            }
        }
    }
    private TaskListener mGetLotInfoTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            // Shows a cancelable progress dialog while loading; since no cancel listener is set,
            // cancelling it only hides it and the task keeps running.
            m_dialog = ProgressDialog.show(ctx, "",
                    getString(R.string.lot_get_data_waiting), true);
            m_dialog.setCancelable(true);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog!=null){
                m_dialog.dismiss();
            }
            // On success it fills the marquee and the cells, lights cell mCurrentPos and enables
            // the start button. On failure the button stays disabled, and a message of "-1" picks
            // the 网络异常 toast over 网络通信失败.
            if (result == TaskResult.OK) {
                initLotUsersList();

                initPriseList();

                chgBackGrountOver(mCurrentPos);

                mCanLot = true;
            } else if (task.message!=null && "-1".equals(task.getMessage())) {
                ToastUtils.display(ctx, "网络异常");
            } else {
                ToastUtils.display(ctx, "网络通信失败");
            }
        }
    };

    private void initLotUsersList() {
        // A null or empty list shows the no-records text and hides the marquee container.
        if (mLotUsersList == null) {
            // 暂无抽奖记录显示
            tv_no_lot_users.setVisibility(View.VISIBLE);
            lotlay.setVisibility(View.GONE);
        } else {
            if (mLotUsersList.size() > 0) {
                // 初始化抽奖记录
                tv_no_lot_users.setVisibility(View.GONE);
                lotlay.setVisibility(View.VISIBLE);
                // Splits the pairs into two marquee columns: user 1 of each pair goes to data12,
                // user 2 to data34.
                List<String[]> data12 = new ArrayList<String[]>();
                List<String[]> data34 = new ArrayList<String[]>();
                for (LotUsersData userData: mLotUsersList) {
                    if (userData.getLotUser1() != null) {
                        String str_lot_user_head = userData.getLotUser1().getUid()+"";
                        String str_lot_user_name = userData.getLotUser1().getUser_name();
                        String str_lot_user_prise = userData.getLotUser1().getPrize_name();
                        String str_lot_user_time = userData.getLotUser1().getCreate_dt();
                        // Each row is {uid as text, empty string, user name, prize name, create
                        // time}. Rows with any null text field are skipped, so the two columns can
                        // differ in length.
                        String[] str = new String[] {str_lot_user_head, "", str_lot_user_name, str_lot_user_prise, str_lot_user_time};
                        if (str_lot_user_head != null && str_lot_user_name != null &&
                            str_lot_user_prise !=null && str_lot_user_time !=null) {
                            data12.add(str);
                        }
                    }
                    if (userData.getLotUser2() != null) {
                        String str_lot_user_head = userData.getLotUser2().getUid()+"";
                        String str_lot_user_name = userData.getLotUser2().getUser_name();
                        String str_lot_user_prise = userData.getLotUser2().getPrize_name();
                        String str_lot_user_time = userData.getLotUser2().getCreate_dt();
                        String[] str = new String[] {str_lot_user_head, "", str_lot_user_name, str_lot_user_prise, str_lot_user_time};
                        if (str_lot_user_head != null && str_lot_user_name != null &&
                            str_lot_user_prise !=null && str_lot_user_time !=null) {
                            data34.add(str);
                        }
                    }
                }
                scrollDoubleLayout1.update(data12, data34);
            } else {
                // 暂无抽奖记录显示
                tv_no_lot_users.setVisibility(View.VISIBLE);
                lotlay.setVisibility(View.GONE);
            }
        }
    }

    private void initPriseList() {
        // Prize i goes to cell i+1 with its image and cate_name. Entries past index 19 have no
        // cell and are skipped, and cells beyond a shorter list keep their layout content.
        int priseLen = mLotPriseList.size();
        String sid = ApplicationVariable.INSTANCE.getSid();
        long unitid = ApplicationVariable.INSTANCE.getUnitid();
        
        for (int i=0; i<priseLen; i++) {
            LotPrise priseItem = mLotPriseList.get(i);
            // The %d slots need integer values for cate_id and unitid, or String.format throws;
            // the size is fixed at 280.
            String imgUrl = String.format(JACKPOT_IMG_URL, priseItem.getCate_id(), unitid, 280);
            switch(i) {
                case 0:
                    setValue(aiv_lot1_img, lot1_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 1:
                    setValue(aiv_lot2_img, lot2_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 2:
                    setValue(aiv_lot3_img, lot3_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 3:
                    setValue(aiv_lot4_img, lot4_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 4:
                    setValue(aiv_lot5_img, lot5_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 5:
                    setValue(aiv_lot6_img, lot6_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 6:
                    setValue(aiv_lot7_img, lot7_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 7:
                    setValue(aiv_lot8_img, lot8_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 8:
                    setValue(aiv_lot9_img, lot9_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 9:
                    setValue(aiv_lot10_img, lot10_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 10:
                    setValue(aiv_lot11_img, lot11_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 11:
                    setValue(aiv_lot12_img, lot12_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 12:
                    setValue(aiv_lot13_img, lot13_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 13:
                    setValue(aiv_lot14_img, lot14_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 14:
                    setValue(aiv_lot15_img, lot15_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 15:
                    setValue(aiv_lot16_img, lot16_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 16:
                    setValue(aiv_lot17_img, lot17_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 17:
                    setValue(aiv_lot18_img, lot18_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 18:
                    setValue(aiv_lot19_img, lot19_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                case 19:
                    setValue(aiv_lot20_img, lot20_name, sid, imgUrl, priseItem.getCate_name());
                    break;
                default:
                    break;
            }
        }
    }

    private void setValue(ImageView asyncImageView, TextView textView, String sid, String url, String name) {    	
    	// Universal Image Loader fetches the image asynchronously with the shared task image
    	// options, while the name text is set right away.
    	ImageLoader.getInstance().displayImage(url, asyncImageView, TaskModelManager.INSTANCE.taskImageOptions);
        textView.setText(name);
    }

    private ImageView iv_lot_num_f;
    private ImageView iv_lot_num_s;
    private ImageView iv_lot_num_t;
    private void initLotTimes() {
        // Splits the count into hundreds, tens and units. 57 gives 0, 5, 7: the hundreds view is
        // GONE, and 5 and 7 are shown. 7 leaves tens INVISIBLE so that its space is kept. 105
        // shows 1, 0, 5, and 1000 or more shows 999.
        int bai = mLotNum/100;
        int shi = mLotNum%100/10;
        int ge = mLotNum%10;

        if (bai>=10) {
            iv_lot_num_f.setBackgroundResource(getResidfromNum(9));
            iv_lot_num_s.setBackgroundResource(getResidfromNum(9));
            iv_lot_num_t.setBackgroundResource(getResidfromNum(9));
            iv_lot_num_f.setVisibility(View.VISIBLE);
            iv_lot_num_s.setVisibility(View.VISIBLE);
            iv_lot_num_t.setVisibility(View.VISIBLE);
        } else if (bai>0) {
            iv_lot_num_f.setVisibility(View.VISIBLE);
            iv_lot_num_f.setBackgroundResource(getResidfromNum(bai));
            iv_lot_num_s.setVisibility(View.VISIBLE);
            iv_lot_num_s.setBackgroundResource(getResidfromNum(shi));
            iv_lot_num_t.setVisibility(View.VISIBLE);
            iv_lot_num_t.setBackgroundResource(getResidfromNum(ge));
        } else {
            iv_lot_num_f.setVisibility(View.GONE);
            if (shi>0) {
                iv_lot_num_s.setVisibility(View.VISIBLE);
                iv_lot_num_s.setBackgroundResource(getResidfromNum(shi));
                iv_lot_num_t.setVisibility(View.VISIBLE);
                iv_lot_num_t.setBackgroundResource(getResidfromNum(ge));
            } else {
                iv_lot_num_s.setVisibility(View.INVISIBLE);
                iv_lot_num_t.setVisibility(View.VISIBLE);
                iv_lot_num_t.setBackgroundResource(getResidfromNum(ge));
            }
        }
    }

    private int getResidfromNum(int num) {
        // Maps a digit 0 to 9 to its drawable; any other value falls back to lot_num0.
        int ret = R.drawable.lot_num0;
        switch(num) {
            case (0) :
                ret = R.drawable.lot_num0;
                break;
            case (1) :
                ret = R.drawable.lot_num1;
                break;
            case (2) :
                ret = R.drawable.lot_num2;
                break;
            case (3) :
                ret = R.drawable.lot_num3;
                break;
            case (4) :
                ret = R.drawable.lot_num4;
                break;
            case (5) :
                ret = R.drawable.lot_num5;
                break;
            case (6) :
                ret = R.drawable.lot_num6;
                break;
            case (7) :
                ret = R.drawable.lot_num7;
                break;
            case (8) :
                ret = R.drawable.lot_num8;
                break;
            case (9) :
                ret = R.drawable.lot_num9;
                break;
        }
        return ret;
    }
}
