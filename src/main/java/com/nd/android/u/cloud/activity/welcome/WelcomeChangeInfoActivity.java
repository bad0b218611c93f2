/*
 * Lets the user correct the high school and hometown shown in the new-student welcome flow. The
 * form is first filled from the codes held by WelcomeInfo.INSTANCE, which are turned into display
 * names through the school and region databases. Typing in the school field filters
 * SelectSchoolListView, and picking an entry stores its code through dataSelected. Tapping the
 * hometown row opens AddressSelector, and onActivityResult stores the code it returns. The right
 * header button sends changed codes through UpdateInfo, which finishes the activity on success;
 * the left button asks for confirmation through WelcomeDialog before changes are dropped.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.address.ui.AddressSelector;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.activity.welcome.com.GetOrUpdateStudentInfo;
import com.nd.android.u.cloud.activity.welcome.com.UpdateStudentInfo;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;
import com.nd.rj.common.administrativeregions.lib.SQLiteHandle;

/**
 * 新生欢迎，修改学校信息界面
 */
public class WelcomeChangeInfoActivity extends HeaderActivity implements View.OnClickListener,
        SelectSchoolListView.OnDataSelectedListener {

    /** 故乡（村庄）请求码 */
    private final static int SELECT_ADDRESS_REQUEST_CODE = 500;

    private TextView mHomeTextView;
    private EditText mSchoolEditText;
    private ImageButton mClearButton;
    private SelectSchoolListView mListView;

    /** 高中编码 */
    private String mHighSchoolCode = null;

    /** 故乡编码 */
    private String mHomeCode = null;

    /**
     * Bundle keys under which the picked codes are saved in the instance state;
     * onSaveInstanceState writes them only when the code is non-empty.
     */
    public final static String AREA_CODE = "area_code";
    public final static String SCHOOL_CODE = "school_code";

    /** 动画时间 */
    public static final int ANIMATION_DURATION = 200;

    /**
     * The layout must be set before initComponent looks up views. initEvent runs after
     * initComponentValue, so the prefilled school name is set before the text watcher exists and
     * does not refilter the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_changeinfo);

        initComponent();
        initComponentValue();
        initEvent();
    }

    /**
     * Reuses the inherited header title and right button, then looks up the form's own views.
     */
    @Override
    protected void initComponent() {
        super.initComponent();
        Resources res = getResources();
        titleText.setText(res.getString(R.string.guide_welcome_header3));
        rightBtn.setText(res.getString(R.string.guide_welcome_complete));
        rightBtn.setVisibility(View.VISIBLE);

        mSchoolEditText = (EditText) findViewById(R.id.tv_welcome_school);
        mHomeTextView = (TextView) findViewById(R.id.tv_welcome_home);
        mClearButton = (ImageButton) findViewById(R.id.image_btn_clear);
        mListView = (SelectSchoolListView) findViewById(R.id.lv_selectschool);
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();

        // Prefill comes from WelcomeInfo, not from mHighSchoolCode or mHomeCode, so those fields
        // stay null until the user picks something; changeInfo treats null as unchanged.
        WelcomeInfo info = WelcomeInfo.INSTANCE;
        String schoolCode = info.getHighSchoolCode();
        String areaCode = info.getAreaCode();

        if (!TextUtils.isEmpty(schoolCode)) {
            SchoolInfoHandle.INSTANCE.openDatabase(this);

            mSchoolEditText.setText(SchoolInfoHandle.INSTANCE.getSchoolNameByCode(schoolCode));
            // The watcher is not attached yet, so the clear button must be shown here by hand. It
            // is shown only when the code resolved to a non-empty name.
            if (!TextUtils.isEmpty(mSchoolEditText.getText().toString())) {
                mClearButton.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(areaCode)) {
            SQLiteHandle.INSTANCE.openDatabase(this);

            mHomeTextView.setText(AdministrativeRegionsHandle.INSTANCE.getFullName(
                    areaCode, true));
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        // The row and its text view both open the address picker.
        findViewById(R.id.rl_home).setOnClickListener(this);
        mHomeTextView.setOnClickListener(this);

        mListView.setOnDataSelectedListener(this);
        mSchoolEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mIsSelect is true only while dataSelected sets the text, so a picked name
                // neither refilters the list nor changes the clear button.
                if (!mIsSelect) {
                    String str = s.toString();

                    // Every typed change is passed to the list, including the empty string after
                    // clearing.
                    mListView.updateInfo(str);

                    if (!TextUtils.isEmpty(str)) {
                        mClearButton.setVisibility(View.VISIBLE);
                    } else {
                        mClearButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mClearButton.setOnClickListener(this);
    }

    /**
     * Back goes through changeInfo(true): with unsaved changes it asks first, otherwise it just
     * closes.
     */
    @Override
    protected void leftBtnHandle() {
        changeInfo(true);
    }

    /**
     * Complete goes through changeInfo(false), which submits any change without asking.
     */
    @Override
    protected void rightBtnHandle() {
        changeInfo(false);
    }

    /**
     * 修改学生基本信息
     */
    private void changeInfo(boolean isShowDialog) {
        // A field counts as changed only when its picked code is non-empty and differs from the
        // stored one. For example, with a stored area code A, mHomeCode null means unchanged,
        // while mHomeCode B means changed.
        boolean isChange = false;

        WelcomeInfo info = WelcomeInfo.INSTANCE;
        String areaCode = info.getAreaCode();
        if (!TextUtils.isEmpty(mHomeCode) && !mHomeCode.equals(areaCode)) {
            isChange = true;
        }

        String schoolCode = info.getHighSchoolCode();
        if (!TextUtils.isEmpty(mHighSchoolCode) && !mHighSchoolCode.equals(schoolCode)) {
            isChange = true;
        }

        if (isChange) {
            if (isShowDialog) {
                // The positive button finishes the activity without saving. The negative listener
                // is null, so that button only closes the dialog and the user stays on the form.
                WelcomeDialog dialog = new WelcomeDialog(this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                }, null);

                dialog.show();
            } else {
                updateInfo();
            }
        } else {
            // Nothing changed, so the activity closes without any request.
            finish();
        }
    }

    /**
     * Both codes are sent, even though the one the user did not pick is still null. The task is
     * built with its dialog flag set to true.
     */
    private void updateInfo() {
        UpdateStudentInfo.UpdateStudentInfoReqParams params = new UpdateStudentInfo.UpdateStudentInfoReqParams();
        params.mAreacode = mHomeCode;
        params.mHighSchoolCode = mHighSchoolCode;

        UpdateInfo updateInfo = new UpdateInfo(this, true);
        updateInfo.execute(params);
    }

    /**
     * Guard read by the school text watcher; see dataSelected.
     */
    private boolean mIsSelect = false;

    /**
     * listview选择
     */
    @Override
    public void dataSelected(String schoolName, String schoolCode) {
        // Set before setText because setText calls afterTextChanged synchronously, and reset right
        // after.
        mIsSelect = true;
        mHighSchoolCode = schoolCode;
        mSchoolEditText.setText(schoolName);
        mIsSelect = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_btn_clear:
                // Clearing the text triggers the watcher, which hides this button and passes an
                // empty string to the list.
                mSchoolEditText.setText("");
                break;
            case R.id.rl_home:
            case R.id.tv_welcome_home:
                Intent intent = new Intent(WelcomeChangeInfoActivity.this,
                        AddressSelector.class);
                // Passes the current hometown code, which is null until a hometown has been
                // picked.
                intent.putExtra("code", mHomeCode);
                intent.putExtra("isClick", false);

                startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
                break;

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys are checked because onSaveInstanceState omits empty codes.
        if (savedInstanceState.containsKey(AREA_CODE)) {
            mHomeCode = savedInstanceState.getString(AREA_CODE);
        }

        if (savedInstanceState.containsKey(SCHOOL_CODE)) {
            mHighSchoolCode = savedInstanceState.getString(SCHOOL_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(mHomeCode)) {
            outState.putString(AREA_CODE, mHomeCode);
        }

        if (!TextUtils.isEmpty(mHighSchoolCode)) {
            outState.putString(SCHOOL_CODE, mHighSchoolCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only an OK result from the address request is handled. The returned code is always
        // stored, but the label changes only when Utils resolves it to a non-empty name; otherwise
        // the old text stays.
        if (requestCode == SELECT_ADDRESS_REQUEST_CODE && resultCode == RESULT_OK) {
            mHomeCode = data.getStringExtra("newCode");

            String hometown = Utils.getHometownByCode(mHomeCode);
            if (!TextUtils.isEmpty(hometown)) {
                mHomeTextView.setText(hometown);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新学生信息
     */
    class UpdateInfo extends GetOrUpdateStudentInfo {

        public UpdateInfo(Activity context, boolean isShowDialog) {
            super(context, isShowDialog);
        }

        /**
         * Runs the base success handling first, then closes the outer activity. This is the only
         * path by which a submitted change finishes the screen.
         */
        @Override
        public void success() {
            super.success();

            WelcomeChangeInfoActivity.this.finish();
        }
    }

}
