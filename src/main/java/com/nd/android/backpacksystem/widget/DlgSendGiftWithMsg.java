/*
 * Dialog for giving a backpack item to another user, with a count, a blessing of up to 140
 * characters and an optional voice message recorded while a button is held. setData must run after
 * the constructor, which only inflates and wires the views, to load the receiver, the item and its
 * defaults. Holding the record button starts AudioRecordManager and a thread that pings the
 * handler about once a second to drive the progress ring and ripples; releasing stops both, and
 * the recorder listener keeps the finished file path. doSend validates input and either passes
 * Give.GiveRequestParams to the DialogCallBack or runs SendGift against the server.
 */
package com.nd.android.backpacksystem.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.audio.AudioPlayer;
import com.common.audio.AudioRecordManager;
import com.common.smiley.SmileyView;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.helper.Utils;
import com.nd.android.backpacksystem.listener.CountTextWatcher;
import com.nd.android.backpacksystem.listener.DialogCallBack;
import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.ServerInterface;
import com.nd.android.backpacksystem.serverinterface.impl.Give;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.SpenEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * The class used for send gifts with blessing msg dialog view.
 * 
 */

public class DlgSendGiftWithMsg extends Dialog {

    /**
     * Extension used both for recording file names in initRecord and as mVoiceExt in every send
     * request.
     */
    private final String RECORD_EXT = ".amr";
    /**
     * Event posted on the default EventBus after a successful send; subscribers match on this
     * string value.
     */
    public static final String SEND_FINISH_SELECT_GIFT_PERSON_ACTIVITY = "send_finish_select_gift_person_activity";

    /**
     * Character limit for the blessing: shown in the counter, colored red when exceeded, and
     * enforced by doSend refusing to send.
     */
    private final int MAX_INPUT_WORDS_LENGTH = 140;
    /**
     * LEFT_BRACKET and SPRIT locate the typed count inside the formatted counter text, so
     * afterTextChanged can color just that number.
     */
    private final String LEFT_BRACKET = "(";
    private final String SPRIT = "/";
    /**
     * Maximum recording length in seconds: it is the progress ring's max, the recorder's limit and
     * the cap for mRecordTime, and getRealTime multiplies it by 1000 to clamp millisecond
     * durations.
     */
    private final int mMaxTime = 120;

    /**
     * Playback row for the last finished recording; shown together with the delete button on
     * record success and hidden whenever a file is deleted.
     */
    private LinearLayout mLlRecordMsg;
    private TextView mTvRecordLength;
    private ImageView mIvRecordAnimat;
    private Button mBtnDeleteRecord;

    private TextView mTvInputWordsLength;
    private AudioRecordManager mAudioRecordManager;

    private EditText mEtSendCount;

    private RelativeLayout mRlRecordSmiley;
    private SmileyView mSmileyView;

    private Button mBtnLongClickRecord;
    private SpenEditText mEtBlessing;
    private TextView mTvTouchToRecord;
    private CircularSeekBar mCsbProgress;

    /**
     * Three ripple images per side; the handler restarts one left/right pair per tick in rotation,
     * so the ripples appear staggered.
     */
    private ImageView mIvLeftRipple1, mIvLeftRipple2, mIvLeftRipple3;
    private ImageView mIvRightRipple1, mIvRightRipple2, mIvRightRipple3;
    private AnimationSet mLeftRippleAmtSet1, mLeftRippleAmtSet2, mLeftRippleAmtSet3;
    private AnimationSet mRightRippleAmtSet1, mRightRippleAmtSet2, mRightRippleAmtSet3;
    private TextView mTvRecordingTime;

    private InputMethodManager mInputMethodManager;
    private Activity mActivity;
    private Window mWindow;

    private MyItems mMyItems;
    /**
     * Seconds counted by MyTimeThread during the current press, capped at mMaxTime and reset to 0
     * on both press and release.
     */
    private int mRecordTime = 0;
    /**
     * Shared between the recorder callback and MyTimeThread: onRecordStart sets it to the start
     * time, the thread moves it to the time of each tick, and initRecord names the next file after
     * its current value.
     */
    private long mStarTime = 0;
    private long mCurTime = 0;
    /**
     * fid of the receiver from setData, sent as mToUid.
     */
    private long mSendUserId;
    /**
     * True only while the record button is held; MyTimeThread loops while it stays true, so
     * clearing it on release ends the thread.
     */
    private boolean mIsTouching = false;
    /**
     * True from a press starting the recorder until release or onRecordSuccess; it gates
     * audioFinish and the deletion of the older file in the handler.
     */
    private boolean mIsRecording = false;
    /**
     * Set when playback of the recorded message starts and cleared by animationReset or a playback
     * exception; while it is true, a click on the row stops playback instead of starting it.
     */
    private boolean mIsPlayRecording = false;
    /**
     * mRecordPath is the file of the recording in progress or the one doSend will read;
     * mOldRecordPath keeps the last successful file so a failed new attempt can fall back to it.
     */
    private String mRecordPath = "";
    private String mOldRecordPath = "";
    private AnimationDrawable mAnimationRecord;
    private DialogCallBack mDialogCallBack;
    /**
     * Holds the latest timer thread; a new one is created and started on every press.
     */
    private Thread mThread;

    /**
     * The constructor of the class.
     *
     * @param activity the activity context.
     * @param theme the dialog theme.
     * @param dialogCallBack if set, receives the send request instead of this dialog sending it.
     */
    public DlgSendGiftWithMsg(Activity activity, int theme, DialogCallBack dialogCallBack) {
        // Order matters: the layout must be set before initView looks up views, and initEvent
        // attaches listeners to the views initView found.
        super(activity, theme);
        mActivity = activity;
        mDialogCallBack = dialogCallBack;
        mInputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.dlg_send_gift_with_msg);
        initView();
        initEvent();
        initAnimation();
    }

    /**
     * Set data to the dialog.
     *
     * @param oapUserSimple the gift receiver.
     * @param itemId the id of the gift send by receiver.
     */
    public void setData(OapUserSimple oapUserSimple, long itemId) {
        mSendUserId = oapUserSimple.fid;

        /* Hide the bottom panel when the visible frame is smaller than the root view, e.g. when the soft keyboard shows. */
        final View vRoot = findViewById(R.id.rlRoot);
        // Each call to setData adds one more listener to the root; all of them run on every layout
        // pass.
        vRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                vRoot.getWindowVisibleDisplayFrame(r);
                // Example: a root height of 1920 px with a visible frame from 0 to 1200 gives 1200
                // - 1920 = -720, so hidBottom runs; equal heights give 0 and leave the panel
                // alone.
                int heightDiff = r.bottom - r.top - vRoot.getRootView().getHeight();
                if (heightDiff < 0) {
                    hidBottom();
                }
            }
        });

        // itemId must refer to an item BackpackSystemData already holds, since both lookups are
        // dereferenced directly; the type's property supplies icon, name and default blessing.
        mMyItems = BackpackSystemData.INSTANCE.getMyItem(itemId);
        BaseItemProperty itemProperty = BackpackSystemData.INSTANCE.getItemProperty(mMyItems.getItemTypeId());

        String strTemp = itemProperty.getIconUrl();
        ImageView ivGiftImage = (ImageView)findViewById(R.id.ivGiftImage);
        // The placeholder icon is set first so the view shows it until ImageLoader finishes
        // loading the URL.
        ivGiftImage.setImageResource(R.drawable.icon_gift_normal);
        ImageLoader.getInstance().displayImage(strTemp, ivGiftImage);

        strTemp = itemProperty.getName();
        TextView tvGiftName = (TextView)findViewById(R.id.tvGiftName);
        if (!TextUtils.isEmpty(strTemp)) {
            tvGiftName.setText(strTemp);
        } else {
            tvGiftName.setText("");
        }

        /* Send count starts at 1 and is limited by CountTextWatcher to the owned amount. */
        mEtSendCount.setText("1");
        mEtSendCount.setSelection(mEtSendCount.getText().length());
        new CountTextWatcher(1, mMyItems.getAmount(), mEtSendCount);

        strTemp = itemProperty.getDefalutMsg();
        if (!TextUtils.isEmpty(strTemp)) {
            mEtBlessing.setText(strTemp);
        } else {
            mEtBlessing.setText("");
        }

        // Cursor goes to the end of the default blessing and focus to the blessing field, so
        // typing appends to the default text.
        mEtBlessing.setSelection(mEtBlessing.getText().length());
        mEtBlessing.requestFocus();

        strTemp = oapUserSimple.username;
        TextView tvName = (TextView)findViewById(R.id.tvName);
        if (!TextUtils.isEmpty(strTemp)) {
            tvName.setText(strTemp);
        } else {
            tvName.setText("");
        }

        ImageView ivUserHeader = (ImageView)findViewById(R.id.ivUserHeader);
        HeadImageLoader.displayImage(oapUserSimple.fid, (byte) 2, ivUserHeader, 8);
    }

    /**
     * OnClick event.
     */
    private View.OnClickListener mOnClickListene = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves five views and branches on view id. A row click toggles
            // playback: while playing it only calls stopPlay, whose stop listener resets the
            // animation; otherwise it plays the file at mRecordPath if it exists, registers finish
            // and stop listeners and starts the row's frame animation.
            int id = v.getId();
            if (R.id.llRecordMsg == id) {
                if (mIsPlayRecording) {
                    AudioPlayer.getInstance().stopPlay();
                    return;
                } else {
                    try {
                        File file = new File(mRecordPath);
                        if (!file.exists()) {
                            return;
                        }
                        AudioPlayer.getInstance().play(new File(mRecordPath), mActivity);
                        AudioPlayer.getInstance().setOnPlayFinishListener(mOnPlayFinishListener);
                        AudioPlayer.getInstance().setOnPlayStopListener(mOnPlayStopListener);
                        mIsPlayRecording = true;
                        // The row image's drawable is an AnimationDrawable; this same reference is
                        // later stopped by animationReset and by onRecordSuccess.
                        mAnimationRecord = (AnimationDrawable)mIvRecordAnimat.getDrawable();
                        mAnimationRecord.start();
                    } catch (IllegalArgumentException exception) {
                        mIsPlayRecording = false;
                    } catch (IllegalStateException exception) {
                        mIsPlayRecording = false;
                    } catch (IOException exception) {
                        mIsPlayRecording = false;
                    }
                }
            }

            // Delete stops any playback, then removes the current recording file, clears
            // mRecordPath and hides the row.
            if (R.id.btnDeleteRecord == id) {
                AudioPlayer.getInstance().stopPlay();
                deleteRecordFile(true);
            }

            // btnFace opens the bottom panel with the smiley view shown, btnRecord the same panel
            // with it hidden, and btnSend starts sending.
            if (R.id.btnFace == id) {
                showBottom(true);
            } else if (R.id.btnRecord == id) {
                showBottom(false);
            } else if (R.id.btnSend == id) {
                doSend();
            }
        }
    };

    private void initView() {
        mWindow = getWindow();
        // Full width, wrapping height, vertically centered; showBottom later moves the window to
        // the bottom and hidBottom back.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.CENTER_VERTICAL);

        mLlRecordMsg = (LinearLayout)findViewById(R.id.llRecordMsg);
        mTvRecordLength = (TextView)findViewById(R.id.tvRecordLength);
        mIvRecordAnimat = (ImageView)findViewById(R.id.ivRecordAnimat);
        mBtnDeleteRecord = (Button)findViewById(R.id.btnDeleteRecord);

        mRlRecordSmiley = (RelativeLayout)findViewById(R.id.rlRecordSmiley);
        mTvRecordingTime = (TextView)findViewById(R.id.tvRecordingTime);
        mEtSendCount = (EditText)findViewById(R.id.etSendCount);
        mTvInputWordsLength = (TextView)findViewById(R.id.tvInputWordsLength);
        // The counter starts at 0; setData later sets the default blessing after initEvent has
        // added mMsgTextWatcher, so the counter updates then.
        mTvInputWordsLength.setText(getWordsLengthString(0));
        mEtBlessing = (SpenEditText)findViewById(R.id.etBlessing);

        mSmileyView = (SmileyView)findViewById(R.id.smiley_view);
        mSmileyView.setParam(mEtBlessing, 1);
        mSmileyView.showSelection(1);
        mSmileyView.hideCatagory(0);
        mSmileyView.hideCatagory(3);
        // Smileys stay hidden until btnFace opens the panel.
        mSmileyView.setShow(false);

        mBtnLongClickRecord = (Button)findViewById(R.id.btnLongClickRecord);
        mTvTouchToRecord = (TextView)findViewById(R.id.tvTouchToRecord);
        mCsbProgress = (CircularSeekBar)findViewById(R.id.csbProgress);
        // The ring's max equals the maximum seconds, so each tick of mRecordTime moves it one
        // step; for example, 30 seconds fills a quarter.
        mCsbProgress.setMax(mMaxTime);
        mIvLeftRipple1 = (ImageView)findViewById(R.id.ivLeftRipple1);
        mIvLeftRipple2 = (ImageView)findViewById(R.id.ivLeftRipple2);
        mIvLeftRipple3 = (ImageView)findViewById(R.id.ivLeftRipple3);
        mIvRightRipple1 = (ImageView)findViewById(R.id.ivRightRipple1);
        mIvRightRipple2 = (ImageView)findViewById(R.id.ivRightRipple2);
        mIvRightRipple3 = (ImageView)findViewById(R.id.ivRightRipple3);
    }

    private void initEvent() {
        // Recording is driven by a touch listener rather than a click because it needs both press
        // and release.
        mBtnLongClickRecord.setOnTouchListener(mTouchListener);
        findViewById(R.id.btnFace).setOnClickListener(mOnClickListene);
        findViewById(R.id.btnRecord).setOnClickListener(mOnClickListene);
        findViewById(R.id.btnSend).setOnClickListener(mOnClickListene);
        mLlRecordMsg.setOnClickListener(mOnClickListene);
        mBtnDeleteRecord.setOnClickListener(mOnClickListene);
        mEtBlessing.addTextChangedListener(mMsgTextWatcher);
    }

    /**
     * ACTION_DOWN resets the second counter, shows ripples and the ring, starts the recorder and a
     * new MyTimeThread. ACTION_UP or ACTION_CANCEL clears mIsTouching so the thread exits, asks
     * the recorder to finish (its listener then reports success or failure) and resets every
     * recording indicator. Returning false leaves the event unconsumed, so the button's own touch
     * handling still runs.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mRecordTime = 0;
                    mIsTouching = true;
                    showRipple();
                    mCsbProgress.setVisibility(View.VISIBLE);
                    // initRecord returns true in every case, so mIsRecording is set on each press.
                    mIsRecording = initRecord();

                    mThread = new Thread(new MyTimeThread());
                    mThread.start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsTouching = false;
                    if (mIsRecording) {
                        mIsRecording = false;
                        mAudioRecordManager.audioFinish();
                    }
                    mRecordTime = 0;
                    clearAllAnimation();
                    hideRipple();
                    mTvTouchToRecord.setText(R.string.long_click_to_start_record);
                    mCsbProgress.setProgress(0);
                    mTvRecordingTime.setVisibility(View.GONE);
                    mCsbProgress.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Builds the file path from mStarTime plus the extension, shows the 0-of-max time text and
     * prepares the recorder. The manager is created once with the listener and time limit; later
     * presses only give it a new path. Playback is stopped before audioStart so the two never
     * overlap.
     */
    private boolean initRecord() {
        mRecordPath = Utils.getStorePath(mActivity, String.valueOf(mStarTime), RECORD_EXT);
        mTvRecordingTime.setVisibility(View.VISIBLE);
        mTvRecordingTime.setText(String.format(mActivity.getString(R.string.recording_time), 0, mMaxTime));
        mTvTouchToRecord.setText(R.string.lift_up_to_finish_record);

        if (null == mAudioRecordManager) {
            mAudioRecordManager = new AudioRecordManager(mRecordListener);
            mAudioRecordManager.setRecrodPath(mRecordPath);
            mAudioRecordManager.setMaxRecordTime(mMaxTime);
        } else {
            mAudioRecordManager.setRecrodPath(mRecordPath);
        }

        AudioPlayer.getInstance().stopPlay();
        mAudioRecordManager.audioStart();
        return true;
    }

    /**
     * Creates any missing ripple set and fills each with its own freshly loaded alpha, scale and
     * side-specific translate animations; clearing the list first means a repeat call replaces the
     * contents instead of adding to them, and fresh loads mean no Animation object is shared
     * between sets.
     */
    private void initAnimation() {
        if (null == mLeftRippleAmtSet1) {
            mLeftRippleAmtSet1 = new AnimationSet(true);
        }
        if (null == mLeftRippleAmtSet2) {
            mLeftRippleAmtSet2 = new AnimationSet(true);
        }
        if (null == mLeftRippleAmtSet3) {
            mLeftRippleAmtSet3 = new AnimationSet(true);
        }

        initLeftAnimation(mLeftRippleAmtSet1);
        initLeftAnimation(mLeftRippleAmtSet2);
        initLeftAnimation(mLeftRippleAmtSet3);

        if (null == mRightRippleAmtSet1) {
            mRightRippleAmtSet1 = new AnimationSet(true);
        }
        if (null == mRightRippleAmtSet2) {
            mRightRippleAmtSet2 = new AnimationSet(true);
        }
        if (null == mRightRippleAmtSet3) {
            mRightRippleAmtSet3 = new AnimationSet(true);
        }

        initRightAnimation(mRightRippleAmtSet1);
        initRightAnimation(mRightRippleAmtSet2);
        initRightAnimation(mRightRippleAmtSet3);
    }

    private void initLeftAnimation(AnimationSet leftAnimationSet) {
        leftAnimationSet.getAnimations().clear();
        leftAnimationSet.addAnimation(getAlphaAnimation());
        leftAnimationSet.addAnimation(getScaleAnimation());
        leftAnimationSet.addAnimation(getLeftTranslateAnimation());
    }

    private void initRightAnimation(AnimationSet rightAnimationSet) {
        rightAnimationSet.getAnimations().clear();
        rightAnimationSet.addAnimation(getAlphaAnimation());
        rightAnimationSet.addAnimation(getScaleAnimation());
        rightAnimationSet.addAnimation(getRightTranslateAnimation());
    }

    /**
     * Each call inflates a new Animation from the resource rather than returning a cached one.
     */
    private Animation getAlphaAnimation() {
        return AnimationUtils.loadAnimation(mActivity, R.anim.record_ripple_alpha);
    }

    private Animation getScaleAnimation() {
        return AnimationUtils.loadAnimation(mActivity, R.anim.record_ripple_scale);
    }

    private Animation getLeftTranslateAnimation() {
        return AnimationUtils.loadAnimation(mActivity, R.anim.record_ripple_left_translate);
    }

    private Animation getRightTranslateAnimation() {
        return AnimationUtils.loadAnimation(mActivity, R.anim.record_ripple_right_translate);
    }

    /**
     * Delete voice file.
     *
     * @param isDeleteCur is delete current voice.
     */
    private void deleteRecordFile(boolean isDeleteCur) {
        // true targets the current recording (delete button); false targets the previous
        // successful one (handler, after 2 seconds of a new recording). The chosen path field is
        // cleared so later sends and fallbacks no longer see the file. The row and delete button
        // hide in both cases, and nothing happens when the chosen path is already empty.
        String recordPath = isDeleteCur ? mRecordPath : mOldRecordPath;
        if (!TextUtils.isEmpty(recordPath)) {
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }

            if (isDeleteCur) {
                mRecordPath = "";
            } else {
                mOldRecordPath = "";
            }

            mLlRecordMsg.setVisibility(View.GONE);
            mBtnDeleteRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Send gift to receiver.
     */
    public void doSend() {
        // Checks run in order: network, blessing length, then a non-empty count. The first failure
        // shows a toast and returns without sending anything.
        if (!CommUtil.JudgeNetWorkStatus(mActivity)) {
            Utils.showCustomToast(mActivity, R.string.network_error_to_set_network, null);
            return;
        }

        if (mEtBlessing.getText().length() > MAX_INPUT_WORDS_LENGTH) {
            ToastUtils.display(mActivity, R.string.words_length_too_long);
            return;
        }

        if (TextUtils.isEmpty(mEtSendCount.getText())) {
            ToastUtils.display(mActivity, R.string.send_count_empty);
            return;
        }

        Give.GiveRequestParams giveRequestParams = new Give.GiveRequestParams();
        giveRequestParams.mItemId = mMyItems.getItemId();
        // Integer.valueOf throws on non-numeric text, so the count field must hold only digits;
        // CountTextWatcher was given the range 1 to the owned amount.
        giveRequestParams.mAmount = Integer.valueOf(mEtSendCount.getText().toString());
        giveRequestParams.mToUid = mSendUserId;
        // The current recording is sent as Base64 with the ".amr" extension.
        // Base64 is ASCII text; with no recording there is nothing to read and no voice is sent.
        byte[] voiceData = FileHelper.tansferToByteArrayBASE64Encode(new File(mRecordPath));
        giveRequestParams.mVoiceData = voiceData == null ? null : new String(voiceData);
        giveRequestParams.mVoiceExt = RECORD_EXT;

        String message = mEtBlessing.getText().toString();
        giveRequestParams.mMessage = message;

        // With a DialogCallBack, the caller receives the parameters through doRefresh and this
        // dialog never contacts the server; otherwise a new SendGift task sends them.
        if (null != mDialogCallBack) {
            mDialogCallBack.doRefresh(giveRequestParams);
        } else {
            new SendGift(mActivity, this).execute(giveRequestParams);
        }
    }

    /**
     * The keyboard is hidden first; otherwise the layout listener from setData would still see the
     * reduced visible frame and hide the panel again. Gravity BOTTOM then pins the window, with
     * the panel, to the bottom of the screen.
     */
    private void showBottom(boolean showSmiley) {
        mInputMethodManager.hideSoftInputFromWindow(mEtBlessing.getWindowToken(), 0);

        mRlRecordSmiley.setVisibility(View.VISIBLE);
        mSmileyView.setShow(showSmiley);
        mWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Recenters the window and hides the panel; the smiley view's own shown state is left as it
     * is.
     */
    private void hidBottom() {
        mWindow.setGravity(Gravity.CENTER_VERTICAL);
        mRlRecordSmiley.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (mRlRecordSmiley.getVisibility() == View.VISIBLE) {
            hidBottom();
            mInputMethodManager.hideSoftInputFromWindow(mEtBlessing.getWindowToken(), 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All six images become visible; they only move once the handler starts their animation sets.
     */
    private void showRipple() {
        mIvLeftRipple1.setVisibility(View.VISIBLE);
        mIvLeftRipple2.setVisibility(View.VISIBLE);
        mIvLeftRipple3.setVisibility(View.VISIBLE);
        mIvRightRipple1.setVisibility(View.VISIBLE);
        mIvRightRipple2.setVisibility(View.VISIBLE);
        mIvRightRipple3.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the images' space in the layout, so surrounding views do
     * not shift when recording ends.
     */
    private void hideRipple() {
        mIvLeftRipple1.setVisibility(View.INVISIBLE);
        mIvLeftRipple2.setVisibility(View.INVISIBLE);
        mIvLeftRipple3.setVisibility(View.INVISIBLE);
        mIvRightRipple1.setVisibility(View.INVISIBLE);
        mIvRightRipple2.setVisibility(View.INVISIBLE);
        mIvRightRipple3.setVisibility(View.INVISIBLE);
    }

    /**
     * Polls the clock while the button is held. Once at least 1000 ms have passed since mStarTime,
     * it moves mStarTime to now, adds one second (capped at mMaxTime) and posts message 1 to the
     * handler. Example: mStarTime 10000 and now 11002 give one tick, and mStarTime becomes 11002,
     * so each tick is measured from the previous one.
     */
    private class MyTimeThread implements Runnable {
        @Override
        public void run() {
            while (mIsTouching) {
                try {
                    mCurTime = System.currentTimeMillis();
                    if ((mCurTime - mStarTime) < 1000 ) {
                        continue;
                    }

                    mStarTime = mCurTime;
                    // Checked again because a release can land between the loop test and here; in
                    // that case no tick is posted and the loop ends.
                    if (mIsTouching) {
                        mRecordTime++;
                        if (mRecordTime >= mMaxTime) {
                            mRecordTime = mMaxTime;
                        }

                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void clearAllAnimation() {
        mIvLeftRipple1.clearAnimation();
        mIvLeftRipple2.clearAnimation();
        mIvLeftRipple3.clearAnimation();
        mIvRightRipple1.clearAnimation();
        mIvRightRipple2.clearAnimation();
        mIvRightRipple3.clearAnimation();
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * dialog, and all view changes for ticks happen here rather than in MyTimeThread. Each message
     * sets the ring progress, may delete the older file, updates the elapsed-of-max text, and then
     * either stops all ripples at the limit or restarts one pair.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mCsbProgress.setProgress(mRecordTime);

            // From the second tick of an active recording, the previous successful file is
            // removed; before that, a failed short attempt can still fall back to it in
            // onRecordFail.
            if (mRecordTime >= 2) {
                if (mIsRecording) {
                    /* If recording more than 2 seconds, then delete old audio file. */
                    deleteRecordFile(false);
                }
            }

            if (mRecordTime >= mMaxTime) {
                mRecordTime = mMaxTime;
            }

            mTvRecordingTime.setText(String.format(mActivity.getString(R.string.recording_time), mRecordTime, mMaxTime));

            if (mRecordTime >= mMaxTime) {
                clearAllAnimation();
            } else {
                // The pair is chosen by seconds mod 3: second 4 gives 1 and restarts the second
                // pair, second 5 the third pair and second 6 the first, so each pair replays every
                // three seconds.
                switch (mRecordTime % 3) {
                    case 0:
                        mIvLeftRipple1.clearAnimation();
                        mIvLeftRipple1.startAnimation(mLeftRippleAmtSet1);
                        mIvRightRipple1.clearAnimation();
                        mIvRightRipple1.startAnimation(mRightRippleAmtSet1);
                        break;
                    case 1:
                        mIvLeftRipple2.clearAnimation();
                        mIvLeftRipple2.startAnimation(mLeftRippleAmtSet2);
                        mIvRightRipple2.clearAnimation();
                        mIvRightRipple2.startAnimation(mRightRippleAmtSet2);
                        break;
                    case 2:
                        mIvLeftRipple3.clearAnimation();
                        mIvLeftRipple3.startAnimation(mLeftRippleAmtSet3);
                        mIvRightRipple3.clearAnimation();
                        mIvRightRipple3.startAnimation(mRightRippleAmtSet3);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Only start, success and failure matter here; volume updates are ignored.
     */
    private AudioRecordManager.onAudioRecordListener mRecordListener = new AudioRecordManager.onAudioRecordListener() {
        @Override
        public void onVolumeChanged(int volume, long time) {

        }

        // On success the new file becomes the fallback, the row shows the clamped length, and the
        // row's frame animation is stopped on its first frame. mRecordPath keeps pointing at the
        // new file, which is what doSend reads.
        @Override
        public void onRecordSuccess(String url, long time) {
            mIsRecording = false;
            mOldRecordPath = mRecordPath;

            long realTime = getRealTime(time);
            mTvRecordLength.setText(Utils.recordTimeToString((int)realTime));
            mLlRecordMsg.setVisibility(View.VISIBLE);
            mBtnDeleteRecord.setVisibility(View.VISIBLE);
            mAnimationRecord = (AnimationDrawable)mIvRecordAnimat.getDrawable();
            mAnimationRecord.stop();
            mAnimationRecord.selectDrawable(0);
        }

        @Override
        public void onRecordStart() {
            mStarTime = System.currentTimeMillis();
        }

        @Override
        public void onRecordFail(int errorType, String errorMsg) {
            // The current path goes back to the last successful recording, if one is still kept.
            mRecordPath = mOldRecordPath;
            // Each known error type gets its own toast; any other type falls back to the generic
            // recording error message.
            switch (errorType) {
                case AudioRecordManager.ERROR.TIME_TOO_SHORT:
                    ToastUtils.display(R.string.recording_too_short);
                    break;
                case AudioRecordManager.ERROR.STOP_EXCEPTION:
                    ToastUtils.display(R.string.recording_error_stop);
                    break;
                case AudioRecordManager.ERROR.START_EXCEPTION:
                    ToastUtils.display(R.string.recording_error_start);
                    break;
                case AudioRecordManager.ERROR.EMPTY_FILE_NAME:
                    ToastUtils.display(R.string.recording_error_empty_file);
                    break;
                case AudioRecordManager.ERROR.STILL_RECORDING:
                    ToastUtils.display(R.string.recording_error_recording);
                    break;
                default:
                    ToastUtils.display(mActivity, R.string.error_on_recording);
                    break;
            }
        }
    };

    /**
     * Clamps the record time in milliseconds to the maximum record time.
     */
    private long getRealTime(long time) {
        // Example: 125000 ms becomes 120000 because the cap is 120 × 1000; 45000 ms passes through
        // unchanged.
        long realTime = time;
        if (time > mMaxTime * 1000) {
            realTime = mMaxTime * 1000;
        }
        return realTime;
    }

    private TextWatcher mMsgTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Length counts the chars of the whole text, including anything the smiley view
            // inserted into the field.
            int length = s.toString().length();
            String strWordsLength = getWordsLengthString(length);
            if (length > MAX_INPUT_WORDS_LENGTH) {
                int inputWordsIndex = strWordsLength.indexOf(LEFT_BRACKET);
                int spritWordsIndex = strWordsLength.indexOf(SPRIT);
                SpannableStringBuilder style = new SpannableStringBuilder(strWordsLength);
                // Over the limit, the span from just after the first "(" up to the first "/" turns
                // red; for a counter reading "(141/140)" it colors "141". The bounds come from
                // indexOf, so the counter resource must contain both characters.
                style.setSpan(new ForegroundColorSpan(Color.RED), inputWordsIndex + 1, spritWordsIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTvInputWordsLength.setText(style);
            } else {
                mTvInputWordsLength.setText(strWordsLength);
            }
        }
    };

    /**
     * Formats the counter resource with the current length and the limit; for example, length 12
     * fills in 12 and 140.
     */
    private String getWordsLengthString(int length) {
        return String.format(mActivity.getString(R.string.send_gift_msg_words_length), length, MAX_INPUT_WORDS_LENGTH);
    }

    /**
     * A natural end and an explicit stop both reset the row's animation the same way.
     */
    private AudioPlayer.onPlayFinishListener mOnPlayFinishListener = new AudioPlayer.onPlayFinishListener() {
        @Override
        public void onFinish() {
            animationReset();
        }
    };

    private AudioPlayer.onPlayStopListener mOnPlayStopListener = new AudioPlayer.onPlayStopListener() {
        @Override
        public void onStop() {
            animationReset();
        }
    };

    /**
     * Acts only while the frame animation runs: it clears the playing flag, stops the animation
     * and shows frame 0 again.
     */
    private void animationReset() {
        if (mAnimationRecord.isRunning()) {
            mIsPlayRecording = false;
            mAnimationRecord.stop();
            mAnimationRecord.selectDrawable(0);
        }
    }

    @Override
    public void cancel() {
        AudioPlayer.getInstance().stopPlay();
        super.cancel();
    }

    /**
     * The class used for send the blessing msg and gift to the receiver. And request server to set info.
     *
     */
    static class SendGift extends NdTinyHttpAsyncTask<Give.GiveRequestParams, Void, String> {
        /**
         * isSuccess is written in doInBackground and read in onPostExecute to choose between
         * toast-and-finish and the failure dialog.
         */
        private ProgressDialog mProgressDialog;
        private boolean isSuccess = false;
        private Activity mActivity;
        DlgSendGiftWithMsg mDlgSendGiftWithMsg;

        public SendGift(Activity activity, DlgSendGiftWithMsg dialog) {
            this.mActivity = activity;
            this.mDlgSendGiftWithMsg = dialog;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute closes it.
            mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.send_gifts_please_wait),
                    true, false);
        }

        @Override
        protected String doInBackground(Give.GiveRequestParams... params) {
            String result = "";
            ServerInterface request = new Give();
            Give.GiveRequestParams giveRequestParams = params[0];
            RequestResult requestResult = request.communicate(mActivity, null, giveRequestParams);
            ResolvedResponse resolvedResponse = request.resolveResponse(requestResult);
            if (!resolvedResponse.isObjectValid()) {
                result = mActivity.getString(R.string.send_gifts_fail);
            } else if (resolvedResponse.isSuccess()) {
                Give.GiveResponse giveResponse = (Give.GiveResponse)resolvedResponse.getResolvedObj();
                BackpackSystemData.INSTANCE.updateItemCount(giveRequestParams.mItemId, giveResponse.mItemNum);
                isSuccess = true;
                result = String.format(mActivity.getString(R.string.send_gifts_success),
                        Utils.getOapUserSimpleById(giveRequestParams.mToUid).username);
            } else {
                Object serverMsg = resolvedResponse.getResolvedObj();
                if (serverMsg instanceof String) {
                    result = (String) serverMsg;
                } else {
                    result = mActivity.getString(R.string.send_gifts_fail);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Progress is always cancelled, but the follow-up runs only if the activity is not
            // finishing. Success shows a toast, closes this dialog if it is still shown, posts the
            // finish event and finishes the activity; failure opens the choice dialog.
            mProgressDialog.cancel();
            if (!mActivity.isFinishing()) {
                if (isSuccess) {
                    Utils.showCustomToast(mActivity, result, null);
                    if (null != mDlgSendGiftWithMsg && mDlgSendGiftWithMsg.isShowing()) {
                        mDlgSendGiftWithMsg.cancel();
                    }
                    EventBus.getDefault().post(SEND_FINISH_SELECT_GIFT_PERSON_ACTIVITY);
                    mActivity.finish();
                } else {
                    requestFaildialog(result);
                }
            }
        }

        /**
         * The positive button cancels the gift dialog; the negative one retries through doSend,
         * which runs every validation again and starts a new SendGift.
         */
        private void requestFaildialog(String result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(result);
            builder.setPositiveButton(mActivity.getString(R.string.cancel_gift), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDlgSendGiftWithMsg.cancel();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(mActivity.getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDlgSendGiftWithMsg.doSend();
                    dialog.dismiss();
                }
            });
            AlertDialog failDialog = builder.create();
            failDialog.show();
        }
    }
}
