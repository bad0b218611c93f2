/*
 * Shows a schoolmate's profile for the user id passed in the intent: it first fills the fields
 * from a locally stored record, then a background task fetches the user's full record, saves it
 * locally and reads the relationship, and the task listener overwrites the fields with that data.
 * onCreate reads the id, then binds the views, fills local values and starts the fetch, then wires
 * the clicks; filling must follow binding because it writes into the bound views. The task writes
 * mNetOapUser, mRelation and mstrErrMsg, and the listener reads them once it completes. Leaving
 * through the header button or the back key cancels a running fetch and broadcasts the newest
 * known record.
 */
package com.nd.contact.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.helper.PersonInfoBroadHelper;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.contact.utils.ContactConstellation;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.util.WeiboActivityUtils;

import java.util.Date;
import java.util.regex.Pattern;

public class SchoolMateContact extends HeaderActivity {

    protected static final String TAG = "SchoolMateContact";
    /**
     * Stays 0 when the intent carries no "lUid" extra, and that 0 is then used for every lookup.
     */
    private long m_lUid = 0;
    private Button m_btnReturn;
    private TextView m_tvHeadTitle;
    private RelativeLayout m_rlConstellation;
    private TextView m_tvConstellation;
    private RelativeLayout m_rlSex;
    private TextView m_tvSex;
    private TextView m_tvNativePlace;
    private LinearLayout m_llAssociation;
    private TextView m_tvMobilePhone;
    private TextView m_tvEmail;
    private RelativeLayout m_rlWeibo;
    private TextView m_tvWeibo;

    private TextView m_tvCollege;
    private TextView m_tvMajor;
    private TextView m_tvCollegeAge;

    private TextView m_tvCollegeTip;
    private TextView m_tvMajorTip;
    private TextView m_tvCollegeAgeTip;

    protected GenericTask m_getInfoTask;
    private String mstrErrMsg;

    private OapUser mNetOapUser;
    private OapUser mLocalOapUser;
    /**
     * Written by the fetch task and compared with 3 when deciding whether contact details may be
     * shown; if the relation lookup throws, it keeps its previous value, starting at 0.
     */
    private int mRelation;

    protected TaskListener mGetInfoTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // On failure the task has set mstrErrMsg before returning; on success the view update
            // still does nothing when no record was fetched.
            if (result == TaskResult.FAILED) {
                Toast.makeText(SchoolMateContact.this, mstrErrMsg, Toast.LENGTH_SHORT).show();
            }
            else {
                setPersonThirdInfoToView();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id must be read before initComponentValue, because both the local lookup and the
        // fetch use it.
        m_lUid = getIntent().getLongExtra("lUid", 0);

        initComponent();

        initComponentValue();

        initEvent();

    }

    protected boolean _onCreate(Bundle savedInstanceState) {
        // The layout is only set when the parent setup succeeds, yet true is returned either way.
        if (super._onCreate(savedInstanceState)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.school_mate_contact);
        }

        return true;
    }

    protected void initComponent() {
        super.initComponent();

        m_btnReturn = (Button) findViewById(R.id.header_btn_left);
        m_tvHeadTitle = (TextView) findViewById(R.id.header_text_title);
        m_rlConstellation = (RelativeLayout) findViewById(R.id.rlConste);
        m_tvConstellation = (TextView) findViewById(R.id.xy_contact_tv_constellation);
        m_rlSex = (RelativeLayout) findViewById(R.id.rlSex);
        m_tvSex = (TextView) findViewById(R.id.xy_contact_tv_sex);
        m_tvNativePlace = (TextView) findViewById(R.id.xy_contact_native_place);
        m_llAssociation = (LinearLayout) findViewById(R.id.xy_contact_association);
        m_tvMobilePhone = (TextView) findViewById(R.id.xy_contact_tx_mobilephone);
        m_tvEmail = (TextView) findViewById(R.id.xy_contact_tx_email);
        m_rlWeibo = (RelativeLayout) findViewById(R.id.xy_contact_rl_weibo);
        m_tvWeibo = (TextView) findViewById(R.id.xy_contact_tv_weibo);

        m_tvCollege = (TextView) findViewById(R.id.userinfo_ext_text_major);
        m_tvMajor = (TextView) findViewById(R.id.userinfo_ext_text_class);
        m_tvCollegeAge = (TextView) findViewById(R.id.userinfo_ext_text_grade);

        m_tvCollegeTip = (TextView) findViewById(R.id.tvInfo1Title);
        m_tvMajorTip = (TextView) findViewById(R.id.tvInfo2Title);
        m_tvCollegeAgeTip = (TextView) findViewById(R.id.tvInfo3Title);
    }

    protected void initComponentValue() {
        super.initComponentValue();
        mLocalOapUser = WeiboCallOtherModel.getLocalOapUser(m_lUid);
        // Without a local record the page keeps its layout defaults until the network data arrives.
        if (mLocalOapUser == null) {
            // The weibo row stays unclickable until the fetched record allows contact details to
            // be shown.
            m_rlWeibo.setClickable(false);
            getPersonThirdInfo();
        }
        else {
            String str = String.format(getResources().getString(R.string.personal_onwer), mLocalOapUser.getUserName());
            m_tvHeadTitle.setText(str);

            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {
                String strBirthday = mLocalOapUser.getBirthday();
                if (strBirthday != null && !"".equals(strBirthday)) {
                    Pattern pattern = Pattern
                            .compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
                    // Only birthdays that this pattern does not match are parsed.
                    if (!pattern.matcher(strBirthday).matches()) {
                        try {
                            // Dashes are swapped for slashes so the Date string parser can read
                            // it, e.g. "1990-05-12" becomes "1990/05/12"; an unparseable string
                            // throws a runtime exception, which is caught, so the constellation
                            // text is left as it was.
                            m_tvConstellation.setText(ContactConstellation
                                    .getConstellation(new Date(strBirthday.replace("-", "/"))));
                        }
                        catch (RuntimeException er) {

                        }
                    }
                }
            }

            // A gender of 1 shows male, 0 shows secret, and every other value, e.g. 5, shows
            // female; the fetched-record path maps only 0, 1 and 2.
            m_tvSex.setText(mLocalOapUser.getGender() == 1 ? getString(R.string.male) : mLocalOapUser.getGender() == 0 ? getString(R.string.secret) : getString(R.string.female));

            // Province and city are joined with no separator, each passed through getFliteStr
            // first.
            m_tvNativePlace.setText(new StringBuilder(
                    String.valueOf(TextHelper.getFliteStr(mLocalOapUser.getProvince()))).append(TextHelper.getFliteStr(mLocalOapUser.getCity())).toString());

            // Contact details start hidden and are shown only once the fetched record permits
            // them.
            m_llAssociation.setVisibility(View.GONE);

            // Index 2 fills the college field, 1 the major field and 0 the third field; nothing is
            // set when the lookup returns null.
            String[] departs = WeiboCallOtherModel.getParentsDepartName(m_lUid);
            if (departs != null) {
                m_tvCollege.setText(TextHelper.getFliteStr(departs[2]));
                m_tvMajor.setText(TextHelper.getFliteStr(departs[1]));
                m_tvCollegeAge.setText(TextHelper.getFliteStr(departs[0]));
            }

            switch (Configuration.PRODUCT) {
                case PRODUCT_91XY:

                    m_rlConstellation.setVisibility(View.VISIBLE);
                    m_rlSex.setBackgroundResource(R.drawable.preference_item);
                    m_tvCollegeTip.setText(getString(R.string.xymy_info1_title));

                    // When the major field ended up empty, its whole middle row is hidden instead
                    // of showing an empty title.
                    if (TextUtils.isEmpty(m_tvMajor.getText().toString())) {
                        this.findViewById(R.id.rlayoutMiddle).setVisibility(View.GONE);
                    }
                    else {
                        m_tvMajorTip.setText(R.string.xymy_info2_title);
                    }
                    m_tvCollegeAgeTip.setText(R.string.xymy_info3_title);

                    break;
                default:
                    break;
            }
            // The fetch runs in both branches, so local values are only a first display that the
            // network data replaces.
            getPersonThirdInfo();
        }
    }

    /** 获取个人三方信息 */
    private void getPersonThirdInfo() {
        // A new task is started only when none exists or the previous one is not running, so
        // repeated calls never run two fetches at once.
        if (m_getInfoTask == null || m_getInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            m_getInfoTask = new GetThirdPersonInfoTask();
            m_getInfoTask.setListener(mGetInfoTaskListener);
            TaskParams params = new TaskParams();
            m_getInfoTask.execute(params);
        }
    }

    /** 把好友的三方信息设置到界面 */
    private void setPersonThirdInfoToView() {
        // Runs on the listener after the task; every field is refilled from the fetched record in
        // the same way as from the local one, so the two paths should be changed together.
        if (mNetOapUser != null) {
            String str = String.format(getResources().getString(R.string.personal_onwer), mNetOapUser.getUserName());
            m_tvHeadTitle.setText(str);

            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {
                String strBirthday = mNetOapUser.getBirthday();
                if (!TextUtils.isEmpty(strBirthday)) {
                    Pattern pattern = Pattern.compile("//^[\\d]{4}[-\\ ][\\d]{1,2}[-\\ ][\\d]{1,2}$//");
                    if (!pattern.matcher(strBirthday).matches()) {
                        try {
                            m_tvConstellation.setText(ContactConstellation.getConstellation(new Date(strBirthday.replace("-", "/"))));
                        }
                        catch (RuntimeException er) {

                        }
                    }
                }
            }

            // A value outside 0 to 2 leaves the gender text from the local record unchanged.
            switch (mNetOapUser.getGender()) {
                case 0:
                    m_tvSex.setText(getString(R.string.secret));
                    break;
                case 1:
                    m_tvSex.setText(getString(R.string.male));
                    break;
                case 2:
                    m_tvSex.setText(getString(R.string.female));
                    break;
                default:
                    break;
            }

            m_tvNativePlace.setText(new StringBuilder(
                    String.valueOf(TextHelper.getFliteStr(mNetOapUser.getProvince()))).append(TextHelper.getFliteStr(mNetOapUser.getCity())).toString());

            // Contact details are shown when fully open, or open to followers (relation 3)
            if (2 == mNetOapUser.getContactOpen()
                    || (1 == mNetOapUser.getContactOpen() && mRelation == 3)) {
                // Mobile, email and the weibo label are only filled in this branch, so they keep
                // their layout defaults whenever details are hidden.
                m_tvMobilePhone.setText(TextHelper.getFliteStr(mNetOapUser.getMobilehone()));
                m_tvEmail.setText(TextHelper.getFliteStr(mNetOapUser.getEmail()));
                m_tvWeibo.setText(new StringBuilder(String.valueOf(mNetOapUser.getUserName())).append(getString(R.string.weibo_site)).toString());
                m_rlWeibo.setClickable(true);
                m_llAssociation.setVisibility(View.VISIBLE);
            }
            else {
                // Hides the details even if an earlier state showed them.
                m_llAssociation.setVisibility(View.GONE);
            }
        }
    }

    protected void initEvent() {
        super.initEvent();

        m_btnReturn.setOnClickListener(detailOnClick);
        m_rlWeibo.setOnClickListener(detailOnClick);
    }

    /**
     * Shared by the header button and the weibo row and told apart by view id.
     */
    protected View.OnClickListener detailOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.header_btn_left) {
                finishActivity();
            }
            else if (id == R.id.xy_contact_rl_weibo) {
                // Opens the profile for the same id this page shows, not for the fetched record's
                // name.
                WeiboActivityUtils.toTweetProfileActivity(SchoolMateContact.this, m_lUid);
            }
        }
    };

    private void finishActivity() {
        // A running fetch is cancelled so it no longer writes the user fields once the page is
        // closing.
        if (m_getInfoTask != null && m_getInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            m_getInfoTask.cancel(true);
        }

        // Broadcasts the fetched record when there is one, otherwise the local record, which
        // itself may be null when neither was found.
        PersonInfoBroadHelper.INSTANCE.sendModifyOtherInfoBroadCast(SchoolMateContact.this,
                                                                    m_lUid,
                                                                    mNetOapUser == null ? mLocalOapUser : mNetOapUser);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The event still goes on to the parent handler after the activity has been
                // finished.
                finishActivity();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /** 获取三方个人信息 */
    protected class GetThirdPersonInfoTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskResult taskResult = TaskResult.OK;
            // The fetched record is saved locally before the relation is read, so the local copy
            // is updated even if the relation lookup fails.
            mNetOapUser = WeiboCallOtherModel.getOapUserBaseAndExtInfo(m_lUid);
            if (mNetOapUser != null) {
                WeiboCallOtherModel.updateOapUserInfo(mNetOapUser);
                try {
                    mRelation = NdWeiboManager.getInstance(SchoolMateContact.this).getRelationWithOther(m_lUid);
                }
                catch (WeiBoException e) {
                    // A relation failure does not fail the task; the profile still shows, with
                    // mRelation unchanged.
                    e.printStackTrace();
                }
            }
            else {
                // Only a missing record fails the task; the message is stored for the listener's
                // toast.
                mstrErrMsg = getString(R.string.get_third_person_info_error);
                taskResult = TaskResult.FAILED;
            }
            return taskResult;
        }
    }

}
