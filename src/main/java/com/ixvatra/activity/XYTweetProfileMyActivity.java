/*
 * Shows the signed-in user's own profile page. It sets the uid, MINE mode and layouts, builds the
 * page through the base activity, then keeps the header (name, avatar, level, coins, lottery
 * count, sign button) and the tweet list current. Local broadcasts drive most updates: a composed
 * tweet is prepended as a placeholder, later replaced by the server copy or flagged as failed, and
 * profile edits are routed to the header or fragment. A background task fetches the score, after
 * which the header is redrawn from the local score. On user switch, clearOldAccountUI wipes state
 * and refreshWhenSwitchUser reloads it.
 */
package com.ixvatra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.common.ApplicationVariable;
import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.AllCommonUtils;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.cloud.ui.event.TabUIRefresh;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.contact.ui.activity.MyContact;
import com.nd.cropimage.bussiness.PortraitModify;
import com.nd.cropimage.ui.ModifyPortraitActivity;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.ui.TweetComposeActivity;
import com.nd.weibo.util.ConvertTweetListUtils;
import com.nd.weibo.util.RequestCode;
import com.nd.weibo.util.Utils;
import com.nd.weibo.widget.CommonView;
import com.ixvatra.android.u.ixvatraInterfaceImpl.IxvatraCallOtherModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博主页 Me
 */
public class XYTweetProfileMyActivity extends XYTweetProfileBaseActivity implements View.OnClickListener, TabUIRefresh {
    /**
     * True from onCreate until the first onResume. That first resume only clears this tab's reload
     * flag; every later resume checks whether the user has switched.
     */
    private boolean mIsInitData = false;
    /**
     * Receives portrait upload results from the PortraitModify created in
     * mUpdatePersonInfoReceiver. It is built in onCreate without an explicit Looper, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler mHander;

    /**
     * Kept so that onResume and stopTask can cancel a running fetch before it redraws the header.
     */
    private GetLevelTask getlevelTask;

    /**
     * ARGB text colour for the lottery button while at least one chance remains; white is used
     * otherwise.
     */
    private static final int COLOR_HAS_LOTTERY_NUMBER = 0xFFC3796C;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The uid, MINE mode and both layout ids are assigned before super.onCreate, so the base
        // class's onCreate already sees them.
        mUid = ApplicationVariable.INSTANCE.getOapUid();
        mWhose = MINE;
        mHeaderLayoutId = R.layout.ixvatra_list_header_my;
        mContentLayoutId = R.layout.ixvatra_profile_my_page;

        super.onCreate(savedInstanceState);
        // Set only after super.onCreate returns, so the first onResume that follows can tell it is
        // the initial load.
        mIsInitData = true;
        mHander = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                // A null message is handled like result code 2, an upload failure.
                if (msg == null) {
                    ToastUtils.display(R.string.header_pic_upload_fail);
                    return;
                }

                // Code 1 means the upload succeeded and the avatar is redrawn. Codes 0 and 2 show
                // different error toasts, and any other code is ignored.
                switch (msg.what) {
                case 0:
                    ToastUtils.display(R.string.portrait_error_picture);
                    break;
                case 1:
                    updateAvatar();
                    break;
                case 2:
                    ToastUtils.display(R.string.header_pic_upload_fail);
                    break;
                }
            }
        };
    }

    @Override
    protected void initHeaderView() {
        // Reads mWeiboUser without a null check, so it must already be loaded when the base class
        // calls this.
        String name = mWeiboUser.nickName;
        mHeaderViewHolder.txtName.setText(name);
        Utils.setMarqueeText(this, name, mHeaderViewHolder.txtName);
        super.initHeaderView();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mWriteTweet.setOnClickListener(this);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        // The lottery button is shown only while GlobalSetting.gIsNeedLottery is set;
        // refreshOapScore then fills in its count and style.
        if (GlobalSetting.gIsNeedLottery) {
            mHeaderViewHolder.actionButtongift.setVisibility(View.VISIBLE);
        } else {
            mHeaderViewHolder.actionButtongift.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(boolean first) {
        super.initData(first);
        // Receivers are registered only on the first load. refreshWhenSwitchUser calls
        // initData(false), so a user switch never registers them twice. onDestroy removes all
        // three.
        if (first) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshLocalTweet,
                    new IntentFilter("refresh-local-tweet"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mAddLocalTweetReceiver,
                    new IntentFilter("add-local-tweet"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mUpdatePersonInfoReceiver,
                    new IntentFilter(PersonInfoBroadHelper.ACTION_HOMEPAGE_UPDATE));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setRequestMsg();
    }

    /**
     * Reloads the header image from the current user's sysavatar and asks the fragment, if any, to
     * refresh its personal-info view.
     */
    private void updateAvatar() {
        HeadImageLoader.displayImage(mUid, ApplicationVariable.INSTANCE.getCurrentUser().getSysavatar(),
                mHeaderViewHolder.imgAvatar);
        if (mFragment != null) {
            mFragment.update(CommonView.ViewType.PERSONALINFO, (float) 0.0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWeiboUser != null) {
            int bindState = Manager.getInstance(this).getBindState(Manager.BUSINESSID_GET_TEETLIST_FRIENDS);
            // The timeline is refreshed only when getBindState returns STATE_CHANGED or
            // STATE_UNBIND. With no Sina access token, the Sina uid sent is 0.
            if (Manager.STATE_CHANGED == bindState
                    || Manager.STATE_UNBIND == bindState) {
                Manager weiboManager = Manager.getInstance(this);
                if (GlobalSetting.accessTokenSina != null) {
                    mSinaUid = Long.valueOf(GlobalSetting.accessTokenSina.getSinaUid());
                }else{
                    mSinaUid =0l;
                }
                weiboManager.refreshUserTimeline(mUid,mSinaUid, true, mCallback);
            }

        } else {
            Log.d("debug", "user not initalized");
        }

        // The sign label and score header are redrawn from the locally stored score on every
        // resume, without a network call.
        updateMySignatureText();

        refreshOapScore();

        // The network fetch runs only when mMyTweetRefresh is set, and the flag is cleared right
        // away. A running task is cancelled first, so its onPostExecute is skipped and only the
        // newest task redraws.
        if (GlobalSetting.mMyTweetRefresh) {
            if (getlevelTask != null && getlevelTask.getStatus() == AsyncTask.Status.RUNNING) {
                getlevelTask.cancel(true);
            }
            getlevelTask = new GetLevelTask();
            getlevelTask.execute();

            GlobalSetting.mMyTweetRefresh = false;
        }

        // The first resume after onCreate clears this tab's reload flag. Later resumes let
        // AllCommonUtils check for an account switch.
        if (mIsInitData) {
            SwitchUserReloadManager.INSTANCE.setReloadFlag(getTabIdentifier(), false);
            mIsInitData = false;
        } else {
            AllCommonUtils.tabActivityCheckUserSwitch(this, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 修改头像返回的图片交给mUpdatePersonInfoReceiver上传
        if (requestCode == RequestCode.REQUEST_MODIFY_AVARTAR && resultCode == RESULT_OK && data != null) {
            // The two image Uris are forwarded as a local broadcast with the same extra names that
            // the avatar branch of mUpdatePersonInfoReceiver reads.
            PersonInfoBroadHelper.INSTANCE.sendModifyAvaBroadCast(this,
                    (Uri) data.getParcelableExtra("headUri"), (Uri) data.getParcelableExtra("showUriStr"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the score fetch before the receivers are removed, so no late callback redraws a
        // destroyed page.
        stopTask();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddLocalTweetReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshLocalTweet);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdatePersonInfoReceiver);
    }

    @Override
    protected void stopTask() {
        super.stopTask();
        if (getlevelTask != null && getlevelTask.getStatus() == AsyncTask.Status.RUNNING) {
            getlevelTask.cancel(true);
        }
    }

    /**
     * Handles the result for a tweet posted from this page. The tweet is matched by its
     * "localCreateAt" value. A parsable "topicinfo" JSON means success; an empty extra or a JSON
     * error leaves newTi null and takes the failure branch.
     */
    private BroadcastReceiver mRefreshLocalTweet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getStringExtra("topicinfo");
            long localCreatAt = intent.getLongExtra("localCreateAt", 0);
            TopicInfo newTi = null;
            if (!TextUtils.isEmpty(str)) {
                try {
                    newTi = new TopicInfoParser().parse(new JSONObject(str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (newTi != null) {
                ConvertTweetListUtils.convertTopic(newTi, true);
                TopicInfoList mLocalTweetList = mAdapter.getData();
                int i = 0;
                // 更新adapter
                for (i = 0; i < mLocalTweetList.size(); i++) {
                    TopicInfo localTweet = mLocalTweetList.get(i);
                    // Matches only a placeholder (post_time 0) whose nonzero localCreateAt equals
                    // the broadcast's. For example, a placeholder at index 2 with localCreateAt 5
                    // is replaced in place by the parsed tweet, so the list order is kept. Only
                    // the first match is replaced.
                    if (0 == localTweet.post_time && 0 != localCreatAt && localCreatAt == localTweet.localCreateAt) {
                        mLocalTweetList.remove(i);
                        mLocalTweetList.add(i, newTi);

                        mAdapter.setData(mLocalTweetList);
                        break;
                    }

                }

                // 更新缓存
                if(mLocalTweetListCache != null){
	                // Once the server copy exists, the pending entry is dropped from the cache.
	                // This loop does not test post_time, only the nonzero localCreateAt.
	                for (i = 0; i < mLocalTweetListCache.size(); i++) {
	                    TopicInfo localTweet = mLocalTweetListCache.get(i);
	                    if (0 != localCreatAt && localCreatAt == localTweet.localCreateAt) {
	                        mLocalTweetListCache.remove(i);

	                        break;
	                    }
	
	                }
                }
            } else {
                // Send failed: the matching item in the adapter is flagged isFailToSend, and the
                // cached placeholder is left as it is.
                TopicInfoList mLocalTweetList = mAdapter.getData();
                for (TopicInfo ti : mLocalTweetList) {
                    if (0 != localCreatAt && localCreatAt == ti.localCreateAt) {
                        ti.isFailToSend = true;
                        break;
                    }
                }
            }

            // Runs in both branches, so a replacement or a failure flag is drawn immediately.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Dispatches on the "code" extra. A missing code reads as 0, and a code that matches no case
     * does nothing.
     */
    private BroadcastReceiver mUpdatePersonInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", 0);
            switch (code) {
            case PersonInfoBroadHelper.ParamCode.PARAM_MODIFY_AVARTAR: {
                Uri avatarUri = null;
                Uri showAvatarUri = null;
                File myAvatarFile = null;
                File myShowAvatarFile = null;

                if (intent.hasExtra("headUri")) {
                    avatarUri = (Uri) intent.getParcelableExtra("headUri");
                    // Each Uri is resolved to a local file path before the upload starts, so the
                    // file can be deleted afterwards.
                    myAvatarFile = new File(CommUtil.getImgLocalPathByUri(XYTweetProfileMyActivity.this, avatarUri));
                }
                if (intent.hasExtra("showUriStr")) {
                    showAvatarUri = (Uri) intent.getParcelableExtra("showUriStr");
                    myShowAvatarFile = new File(CommUtil.getImgLocalPathByUri(XYTweetProfileMyActivity.this, showAvatarUri));
                }
                // PortraitModify reports back through mHander with what codes 0, 1 or 2.
                PortraitModify pModify = new PortraitModify(XYTweetProfileMyActivity.this, avatarUri, showAvatarUri, mHander);
                pModify.updateImage();

                // The local image files resolved above are deleted once updateImage has been
                // called.
                if (null != myAvatarFile && myAvatarFile.exists()) {
                    myAvatarFile.delete();
                }
                if (null != myShowAvatarFile && myShowAvatarFile.exists()) {
                    myShowAvatarFile.delete();
                }
            }
                break;
            case PersonInfoBroadHelper.ParamCode.PARAM_PERSONALITYTAG: {
                ArrayList<TagInfo> taglist;
                taglist = (ArrayList<TagInfo>) intent.getSerializableExtra("taglist");

                if (null != mFragment) {
                    mFragment.updateTagList(taglist);
                }
            }
                break;
            case PersonInfoBroadHelper.ParamCode.PARAM_ALBUM: {
                ArrayList<Image> images = (ArrayList<Image>) intent.getSerializableExtra("albumlist");

                if (null != mFragment) {
                    mFragment.updateImageList(images);
                }
            }
                break;
            case PersonInfoBroadHelper.ParamCode.PARAM_BLACKLIST: {
                ArrayList<BlackListPerson> blacks;
                blacks = (ArrayList<BlackListPerson>) intent.getSerializableExtra("blacklist");

                if (null != mFragment) {
                    mFragment.updateBalckList(blacks);
                }
            }
                break;
            case PersonInfoBroadHelper.ParamCode.PARAM_MODIFY_MY_INFO: {
                BindUser bindser = (BindUser) intent.getSerializableExtra("binduser");
                if (null != bindser) {
                    updateSignature(bindser.getSignature());
                }
            }
                break;
            case PersonInfoBroadHelper.ParamCode.PARAM_UPDATE_AVARTAR: {
                // Avatar-update broadcasts can concern any uid. Only a match with this page's mUid
                // redraws the header, and a missing extra reads as 0.
                long oapuid = intent.getLongExtra("oapuid", 0);
                if (oapuid == mUid) {
                    updateAvatar();
                }
            }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Builds a placeholder tweet for text just composed locally. It has tid 0 and carries
     * localCreateAt, the key mRefreshLocalTweet later uses to find it. The placeholder is
     * prepended to both the pending cache and the adapter list.
     */
    private BroadcastReceiver mAddLocalTweetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            ArrayList<String> paths = intent.getStringArrayListExtra("img_paths");
            long localCreateAt = intent.getLongExtra("localCreateAt", 0);
            TopicInfo ti = new TopicInfo();
            // Each path becomes an Image with only image_original set. With null or empty paths,
            // ti.image is left unset.
            if (null != paths && !paths.isEmpty()) {
                ti.image = new ImageList();
                for (String path : paths) {
                    com.nd.weibo.buss.type.Image image = new com.nd.weibo.buss.type.Image();
                    image.image_original = path;
                    ti.image.add(image);
                }
            }
            ti.tid = 0L;
            // content holds the processed display text, while article keeps the raw text as typed.
            ti.content = Utils.processLongTweet(content);
            ti.article = content;
            ti.localCreateAt = localCreateAt;
            ti.user = new UserInfo();
            if (mLocalTweetListCache == null) {
                mLocalTweetListCache = new TopicInfoList();
            }

            ConvertTweetListUtils.convertTopic(ti, true);

            mLocalTweetListCache.add(0, ti);

            TopicInfoList tiList = mAdapter.getData();
            // If the adapter has no list yet, a new one is created so the placeholder can still be
            // shown.
            if (tiList == null) {
                tiList = new TopicInfoList();
            }
            tiList.add(0, ti);

            mAdapter.setData(tiList);
            mAdapter.notifyDataSetChanged();

            // The list was just given an item, so this normally hides the empty view.
            if (null != mAdapter.getData() && !mAdapter.getData().isEmpty()) {
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        }
    };

    @Override
    protected XYTweetProfileBaseActivity.HeaderViewHolder createHeaderViewHolder() {
        return super.createHeaderViewHolder();
    }

    /**
     * Does nothing when no local score is stored, leaving the previous header values in place.
     */
    private void refreshOapScore() {
        OapScore myoapScore = IxvatraCallOtherModel.getMyOapScoreFromLocal();
        if (myoapScore != null) {
            mHeaderViewHolder.txtlevel.setText(getString(R.string.ixvatra_score_level) + myoapScore.getLevel());
            mHeaderViewHolder.golden.setText(getString(R.string.ixvatra_score_money) + myoapScore.getTotalmoney());
            setLevelviewData();

            // A chance count above 0 uses the lottery1 background with COLOR_HAS_LOTTERY_NUMBER; 0
            // or less uses lottery0 with white text. The count itself is shown as the button text
            // either way.
            if (myoapScore.getLotterychance() > 0) {
                mHeaderViewHolder.actionButtongift.setBackgroundResource(R.drawable.ixvatra_lottery1);
                mHeaderViewHolder.actionButtongift.setTextColor(COLOR_HAS_LOTTERY_NUMBER);
            } else {
                mHeaderViewHolder.actionButtongift.setBackgroundResource(R.drawable.ixvatra_lottery0);
                mHeaderViewHolder.actionButtongift.setTextColor(Color.WHITE);
            }

            mHeaderViewHolder.actionButtongift.setText(String.valueOf(myoapScore.getLotterychance()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_avatar) {
            // The current avatar is redrawn, then the portrait editor opens. Its result returns
            // through onActivityResult under REQUEST_MODIFY_AVARTAR.
            HeadImageLoader.displayImage(mUid, WeiboCallOtherModel.getUserSysAvatarId(mUid), mHeaderViewHolder.imgAvatar);
            Intent intent = new Intent(XYTweetProfileMyActivity.this, ModifyPortraitActivity.class);
            intent.putExtra("MINE", true);
            intent.putExtra("uid", mUid);
            startActivityForResult(intent, RequestCode.REQUEST_MODIFY_AVARTAR);
        } else if (id == R.id.go_setting) {
        	// Staff open MyContact directly. Every other identity goes through the Ixvatra contact
        	// page for this uid.
        	if(ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF) {
        		Intent intent = new Intent(XYTweetProfileMyActivity.this, MyContact.class);
        		startActivity(intent);
        	} else {
        		IxvatraCallOtherModel.gotoJMContactAcitvity(XYTweetProfileMyActivity.this,mUid);
        	}
        } else if(id == R.id.bt_left) {
        	Intent intent = new Intent(XYTweetProfileMyActivity.this, TweetComposeActivity.class);
            startActivity(intent);
		} else if(id == R.id.bt_right) {
            // Without a network connection only a toast is shown. Otherwise a signstatus of 1
            // leads to doMoreExperience and any other state to doSign; updateMySignatureText uses
            // the same test to choose the button label.
            if (!CommUtil.JudgeNetWorkStatus(XYTweetProfileMyActivity.this)) {
                Toast.makeText(XYTweetProfileMyActivity.this, R.string.net_warn_no_network, Toast.LENGTH_LONG).show();
            } else {
                OapScore myoapScore = IxvatraCallOtherModel.getMyOapScoreFromLocal();
                if (myoapScore != null && myoapScore.getSignstatus() == 1) {
                    IxvatraCallOtherModel.doMoreExperience(XYTweetProfileMyActivity.this);
                } else {
                    IxvatraCallOtherModel.doSign(XYTweetProfileMyActivity.this);
                }
            }
		} else if(id == R.id.btn_gift) {
            // Mirrors initComponentValue: the lottery opens only while gIsNeedLottery is set, and
            // otherwise a tip toast is shown.
            if (GlobalSetting.gIsNeedLottery) {
                IxvatraCallOtherModel.doLotMain(XYTweetProfileMyActivity.this);
            } else {
                ToastUtils.display(XYTweetProfileMyActivity.this, R.string.ixvatra_no_lotter_tip);
            }
		} else if(id == R.id.weibo_prompt_btn) {
        	Intent intent = new Intent(XYTweetProfileMyActivity.this, TweetComposeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void processGetUserTaskPublish(Object obj) {
        // Only OapScore results are handled. The sign button's click listener is attached here,
        // and clearOldAccountUI removes it again.
        if (obj instanceof OapScore) {
            updateMySignatureText();

            refreshOapScore();
            mHeaderViewHolder.rightButton.setOnClickListener(this);
        }
    }

    /**
     * Fetches the score on a worker thread and discards the return value. onPostExecute then
     * redraws from getMyOapScoreFromLocal, so the header shows whatever score is stored locally at
     * that point.
     */
    private class GetLevelTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            IxvatraCallOtherModel.getOapScoreFromNet(mUid);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshOapScore();
        }
    }

    /**
     * xy数据填充
     * 
     */
    private void setLevelviewData() {

        // Progress is measured within the current level. With totalexp 150, minscore 100 and
        // maxscore 300: jf_a = 50, jf_b = 200, progress = 25, and the label shows 50. The int cast
        // truncates any fraction.
        OapScore oapScore = IxvatraCallOtherModel.getMyOapScoreFromLocal();
        if (oapScore != null) {
            int jiFen = oapScore.getTotalexp(); // 当前积分
            int thisGradeJF = oapScore.getMinscore(); // 本级积分
            int nextGradeJF = oapScore.getMaxscore();// 下级积分

            int jf_a = jiFen - thisGradeJF;
            int jf_b = nextGradeJF - thisGradeJF;

            int progress =(int) (jf_a * 100.0 / (jf_b * 1.0));
            mHeaderViewHolder.levelview.setProgress(progress);
            mHeaderViewHolder.levelview.setText(jf_a + "");
        }

    }

    /**
     * 切换用户时标识本页所在的Tab
     */
    @Override
    public SwitchUserReloadManager.TabIdentifier getTabIdentifier() {
        return SwitchUserReloadManager.TabIdentifier.TAB_ME;
    }

    /**
     * 清空退出的用户数据 1清空列表信息 2清除adapter 3图像处理 <数据检查>
     */
    @Override
    public void clearOldAccountUI() {
        // Cancelling the task first means a fetch for the old account cannot redraw the header
        // after it is cleared.
        stopTask();
        if(mLocalTweetListCache != null) {
        	mLocalTweetListCache.clear();
        }
        if (mAdapter != null) {
            TopicInfoList list = mAdapter.getData();
            if (list != null) { // 安全性判断
                list.clear();
            }
            mAdapter.notifyDataSetChanged();
        }
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder.txtName.setText("");
            mHeaderViewHolder.txtlevel.setText("");
            mHeaderViewHolder.golden.setText("");
            mHeaderViewHolder.txtSignature.setText(R.string.ixvatra_no_sign);
            mHeaderViewHolder.imgAvatar.setOnClickListener(null);
            mHeaderViewHolder.imgAvatar.setBackgroundResource(R.drawable.ixvatra_default_face);
            mHeaderViewHolder.rightButton.setOnClickListener(null);
            mHeaderViewHolder.leftButton.setOnClickListener(null);
            mHeaderViewHolder.actionButtongift.setOnClickListener(null);
        }
        if (mFragment != null) {
            mFragment.clearDatas();
        }
        // The birthday views are reset only when the banner was set up.
        if (isInitBirthdayBanner) {
            mTxtHeartNum.setOnClickListener(null);
            birthdayView.setVisibility(View.GONE);
        }
        mBlessCnt = 0;
        mFlowerInfo = null;
        setRequestMsg();
        // With both users null, onResume logs and skips the timeline refresh until the reload
        // supplies new data. mUid is then re-read so the reload targets the new account.
        mOapUser = null;
        mWeiboUser = null;
        mUid = ApplicationVariable.INSTANCE.getOapUid();
    }

    @Override
    public void loadDataToMemory() {
    }

    /**
     * 用户切换登陆后显示新用户数据，进行数据重载
     */
    @Override
    public void refreshWhenSwitchUser() {
        // 调用initData方法获取数据
        initData(false);
    }

    @Override
    protected void initBirthdayBanner(final int isblessed, final int blesscount) {
        // On the user's own page, the banner shows a happy-birthday label instead of the blessing
        // button. Tapping the heart count opens the birthday gift giver.
        super.initBirthdayBanner(isblessed, blesscount);
        mTextSendGift.setVisibility(View.VISIBLE);
        mblessingBtn.setVisibility(View.GONE);
        mTextSendGift.setText(R.string.happy_birthday);
        mTxtHeartNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                WeiboCallOtherModel.doBirthdayGiftGiver(XYTweetProfileMyActivity.this);
            }
        });
    }

    protected void updateMySignatureText() {
        // Defaults to the sign label. It switches to "more experience" only when the local score
        // reports signstatus 1.
        mHeaderViewHolder.rightButton.setText(R.string.ixvatra_sign);

        OapScore myoapScore = IxvatraCallOtherModel.getMyOapScoreFromLocal();
        if (myoapScore != null && 1 == myoapScore.getSignstatus()) {
            mHeaderViewHolder.rightButton.setText(R.string.ixvatra_more_experience);
        }
    }

}
