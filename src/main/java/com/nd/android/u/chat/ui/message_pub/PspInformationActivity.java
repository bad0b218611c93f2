/*
 * Shows a public account's details screen: it reads the account id from the "phpid" extra and
 * fills in the description, follower count, name, portrait and verification badge from the locally
 * cached info. When the cache is marked incomplete, it asks the server for fresh data. Taps go
 * through onClick to the follow/unfollow dialog, the reminder toggle, the more-options popup, or a
 * jump to the account's main screen. Three listeners are registered at creation and removed in
 * onDestroy: an EventBus subscription for dialog results, a request-result observer that refreshes
 * the view when this account's data arrives, and a message-state observer that closes the screen
 * on status 18.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.ui.dialog.GroupOpDailog;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.controller.PortraitManager;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.IMessageObserverNew;
import com.nd.android.u.controller.observer.IRequstResultObserver;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.controller.observer.RequestResultNotifier;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 *
 *    公共帐号活动信息界面
 */
public class PspInformationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private GroupOpDailog mDissDialog = null;
    /**
     * Runs when the dialog reports an operation. A follow result switches the button to the
     * unfollow look and reveals the message and reminder rows without checking isSuccess. Any
     * other type closes the screen only when isSuccess is true, returning RESULT_OK with the
     * launching intent.
     */
    private GroupOpDailog.OnSuccessCallBack mcallback = new GroupOpDailog.OnSuccessCallBack() {
        @Override
        public void onOptionCallBack(int optType, boolean isSuccess) {
            if(optType == GroupOpDailog.OPTTYPEFOLLOW) {
                mfollowbtn.setText(R.string.unfollow);
                mfollowbtn.setBackgroundResource(R.drawable.btn_orange);
                mpspIntoducerl.setBackgroundResource(R.drawable.preference_first_item);
                mfindMsgrl.setVisibility(View.VISIBLE);
                mremindMsgrl.setVisibility(View.VISIBLE);
            }else if(isSuccess){
                PspInformationActivity.this.setResult(Activity.RESULT_OK, PspInformationActivity.this.getIntent());
                finish();
            }
        }
    };

    /**
     * The find-message and history rows both open the same main screen for this account, with the
     * id as a string under "phpid", and then finish this one. CLEAR_TOP closes any screens above
     * an existing instance of it in the task.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            this.finish();
        } else
        if (id == R.id.follow_btn) {
            switchFollowOption();
        } else
        if (id == R.id.remind_msg_rl) {
            switchRemindOption();
        } else
        if (id == R.id.find_msg_rl) {
            Intent intent = new Intent(this,PspMainFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("phpid", mPspId + "");
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
        } else
        if (id == R.id.find_history_rl) {
            Intent intent = new Intent(this,PspMainFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("phpid", mPspId + "");
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
        } else
        if (id == R.id.header_btn_right) {
            // The popup is created once, anchored to the right button's parent, and reused on
            // later taps.
            if(mPopMore == null) {
                mPopMore = new PspPopMore(this,mPspId,(View)mRightBtn.getParent());
            }
            mPopMore.show();
        }
    }

    private TextView  mtitleText;
    private Button    mleftBtn,mRightBtn;
    private RelativeLayout mfindHistoryrl,mpspIntoducerl,mremindMsgrl,mfindMsgrl;
    private ToggleButton mremindcb;
    private Button   mfollowbtn;
    private ImageView mlogoImgv;
    private TextView minterestTitle,mfollowNum,tvDesc;
    private MyGridView minterestgv;
    /**
     * Parsed from the "phpid" extra; stays 0 when the intent carries no extras.
     */
    private long     mPspId;
    private PspPopMore mPopMore;

    private PspInterestMemberAdapter adapter;
    private PublicNumberInfo mInfo;

    /**
     * Returns false and skips all setup when the base class declines creation, and closes the
     * screen at once when "phpid" is missing or not numeric. initView must run before initEvent,
     * because initEvent uses the views it looks up. The EventBus registration here is paired with
     * the unregister in onDestroy.
     */
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if(super._onCreate(savedInstanceState)) {
            this.setContentView(R.layout.chat_psp_information);
            Bundle bundle = this.getIntent().getExtras();
            if(bundle != null) {
                try{
                    // Long.parseLong throws on null or non-numeric text, which lands in the catch
                    // below.
                    mPspId = Long.parseLong(bundle.getString("phpid"));
                }catch(Exception e){
                    finish();
                    return false;
                }
            }
            initView();
            initEvent();
            EventBus.getDefault().register(this, GroupOpDailog.Params.class);
            return true;
        }
        return false;
    }

    private void initView() {
        mtitleText = (TextView) this.findViewById(R.id.header_text_title);
        mleftBtn   = (Button)this.findViewById(R.id.header_btn_left);
        mRightBtn  = (Button)this.findViewById(R.id.header_btn_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.top_button_setting_selector);

        mfindHistoryrl = (RelativeLayout)this.findViewById(R.id.find_history_rl);
        mpspIntoducerl = (RelativeLayout)this.findViewById(R.id.psp_intoduce);
        mremindMsgrl   = (RelativeLayout)this.findViewById(R.id.remind_msg_rl);
        mremindcb      = (ToggleButton)this.findViewById(R.id.switch_remind_cb);

        mfindMsgrl     = (RelativeLayout)this.findViewById(R.id.find_msg_rl);
        mfollowbtn     = (Button)this.findViewById(R.id.follow_btn);
        minterestgv    = (MyGridView)this.findViewById(R.id.psp_interest_grid);
        minterestTitle = (TextView)this.findViewById(R.id.name_tv);
        mfollowNum     = (TextView)this.findViewById(R.id.num_follow_tv);
        mlogoImgv      = (ImageView)this.findViewById(R.id.logo_imgv);
        tvDesc         = (TextView)findViewById(R.id.psp_desc_value_tv);
        // The adapter starts with an empty list, so the grid shows no members until a list is set
        // on it.
        if(adapter == null)
        {
            adapter = new PspInterestMemberAdapter(PspInformationActivity.this);
            minterestgv.setAdapter(adapter);
        }

        // Hidden by default; the data_complete check below only ever sets GONE again.
        mfollowbtn.setVisibility(View.GONE);
        // Reads the cached info. When it is null, every field below keeps its layout default and
        // no server request is made.
        mInfo = PublicNumberController.getPublicNumberInfo(mPspId);
        if(mInfo != null)
        {
            tvDesc.setText(mInfo.description);

            // Counts above 999 get grouping separators: with the pattern "0,000", 1234 prints as
            // 1,234 and 12345 as 12,345. Smaller counts are printed plain, since this pattern
            // would pad 42 to 0,042.
            if(mInfo.subcount>999){
                DecimalFormat df = new DecimalFormat();
                String    format = "0,000";
                df.applyPattern(format);
                try{
                    String   str = df.format(mInfo.subcount);
                    mfollowNum.setText(getString(R.string.psp_follow_num,str));
                }catch(Exception e){
                    mfollowNum.setText(getString(R.string.psp_follow_num,mInfo.subcount));
                }
            }else{
                mfollowNum.setText(getString(R.string.psp_follow_num,mInfo.subcount));
            }
            minterestTitle.setText(mInfo.name);
            PortraitManager.INSTANCE.displayPublicNumberPortrait(mPspId, mlogoImgv, true);

            // When data_complete is not 1, fetch from the server; the answer comes back through
            // the request observer below, which refreshes the portrait and name.
            if(mInfo.data_complete == 1){
                if(mInfo.subway != 2){
                    mfollowbtn.setVisibility(View.GONE);
                }
            }else{
                PublicNumberController.getPublicNumberInfoFromServer(mPspId);
            }

            // An auth of 1 puts the badge to the right of the name; any other value clears the
            // compound drawables.
            if (mInfo.auth == 1) {
                minterestTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.auth_recent, 0);
            }else{
                minterestTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void initEvent() {
        mtitleText.setText(getString(R.string.psp_info_title));
        mremindMsgrl.setOnClickListener(this);
        mfindMsgrl.setOnClickListener(this);
        mfindHistoryrl.setOnClickListener(this);
        mfollowbtn.setOnClickListener(this);
        mleftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // A saved receive type of 0 leaves the toggle unchecked and any other value checks it.
        // This is set before the listener is attached, so the initial state is not saved back.
        final int setgrouptype = ChatCallOtherModel.OrganizationEntry.getPspGroupMsgReceiveType(mPspId+"");
        if(setgrouptype == 0)
            mremindcb.setChecked(false);
        else{
            mremindcb.setChecked(true);
        }

        // Checking registers the account's group for receiving through the login manager and saves
        // type 1; unchecking only saves type 0. runOnUiThread runs the task immediately when
        // called on the UI thread, where this listener fires.
        mremindcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if(isChecked){
                    PspInformationActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            GroupLoginManager.getInstance().MASK2ReceiveLogRecGroup(mPspId+"", GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
                            ChatCallOtherModel.OrganizationEntry.saveFixGroupMsgReceiveType(mPspId+"", 1);
                        }
                    });
                }else{
                    PspInformationActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            ChatCallOtherModel.OrganizationEntry.saveFixGroupMsgReceiveType(mPspId+"", 0);
                        }
                    });
                }
            }
        });

        // Both observers are removed in onDestroy; the message observer listens on channel 5.
        RequestResultNotifier.INSTANCE.registObserver(observer);
        MessageDispatcherNew.getInstance().registObserver(5, observerNew);
    }

    /**
     * Called for every request result, but only results whose fid matches this account reload the
     * cached info. The view changes are posted to the UI thread and cover only the portrait, the
     * name and the follow button; the description and follower count stay as first drawn.
     */
    private IRequstResultObserver observer = new IRequstResultObserver() {

        @Override
        public void onRequstResult(int opCode, long fid, String string,
                String url) {
            if(fid == mPspId){
                mInfo = PublicNumberController.getPublicNumberInfo(mPspId);
                if(mInfo != null)
                {
                    PspInformationActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            PortraitManager.INSTANCE.displayPublicNumberPortrait(mPspId, mlogoImgv, true);
                            minterestTitle.setText(mInfo.name);
                            if(mInfo.data_complete == 1)
                            {
                                if(mInfo.subway != 2){
                                    mfollowbtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Flipping the toggle fires the checked-change listener set in initEvent, so a tap on the row
     * saves the new setting.
     */
    private void switchRemindOption()
    {
        if(mremindcb.isChecked())
        {
            mremindcb.setChecked(false);
        }else{
            mremindcb.setChecked(true);
        }
    }

    /**
     * Builds a new dialog on each call with the unfollow type, titled with the account name, or
     * with the id when the name is empty. If the button reads the follow text, followOption is
     * called directly; otherwise the confirmation dialog is shown. The instance is kept so that
     * onEventMainThread forwards results to it.
     */
    public void switchFollowOption()
    {
        int optType = GroupOpDailog.OPTTYPEUNFOLLOW;
        if(mInfo != null && !TextUtils.isEmpty(mInfo.name)){
            mDissDialog = new GroupOpDailog(this, mPspId+"", mInfo.name, optType, mcallback);
        }else{
            mDissDialog = new GroupOpDailog(this, mPspId+"", mPspId+"", optType, mcallback);
        }
        if(mfollowbtn.getText().equals(getString(R.string.follow))){
            mDissDialog.followOption();
        }else{
            mDissDialog.create().show();
        }
    }

    private IMessageObserverNew observerNew = new IMessageObserverNew() {

        @Override
        public void onReceiveMessage(IMessageInterface message)
        {
        }

        // Only status 18 is handled, and it closes this screen whichever message changed.
        @Override
        public void onMessageStateChanged(final IMessageInterface msg, final int status) {
            switch (status) {
                case 18:
                    PspInformationActivity.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            PspInformationActivity.this.finish();
                        }
                    });
                    break;
            }

        }

        @Override
        public void onSendNewMessage(IMessageInterface message) {
        }

        @Override
        public void onOtherMessageNotify(Message msg) {
        }
    };

    /**
     * Removes the three listeners registered in _onCreate and initEvent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RequestResultNotifier.INSTANCE.unregistObserver(observer);
        MessageDispatcherNew.getInstance().unregistObserver(5, observerNew);
    }

    /**
     * EventBus delivers dialog results here on the main thread, and an iRet of 0 reaches the
     * current dialog as success. The event is ignored while no dialog has been opened.
     */
    public final void onEventMainThread(GroupOpDailog.Params param) {
        if(param != null && mDissDialog != null) {
            mDissDialog.onReceveEvent((param.iRet == 0));
        }
    }
}
