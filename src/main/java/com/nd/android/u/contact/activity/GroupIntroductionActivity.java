/*
 * Shows a group's introduction and, when the "canEdit" extra is true, lets the user edit it and
 * send the change through the chat module. initComponent resolves the cached group from the "gid"
 * extra and switches the screen to read-only when editing is not allowed; initComponentValue then
 * fills the field, using a placeholder when the introduction is empty. On save, rightBtnHandle
 * rejects a missing group, closes at once on unchanged text, reports network or offline problems,
 * or sends the request and keeps its key through setGenKey. groupOpMsgSuccess writes the saved
 * text into the cached group, persists it through OapGroupDao and finishes.
 */
package com.nd.android.u.contact.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class GroupIntroductionActivity extends GroupOpActivity {
    private long gid;
    private OapGroup group;
    private EditText introductionText;
    /**
     * Read from the extras; a missing "canEdit" reads as false, which gives the read-only layout.
     */
    private boolean canEdit;
    private TextView currentSignNumText;
    /**
     * Text captured when save is pressed and written to the group on success.
     */
    String introductionStr = "";

    @Override
    protected final boolean _onCreate(Bundle savedInstanceState) {
        // Set before super._onCreate so the saving message is already in place while the base
        // class runs its own creation.
        setGroupOpMsg(getResources().getString(R.string.waiting_for_save));
        if (!super._onCreate(savedInstanceState)) {
            return false;
        }

        setContentView(R.layout.changegroup_introduction);
        initComponent();
        initEvent();
        initComponentValue();
        return true;
    }

    @Override
    protected final void initComponent() {
        super.initComponent();
        introductionText = (EditText) findViewById(R.id.group_introduction_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);

        setActivityTitle(R.string.group_info);
        rightBtn.setText(R.string.save);

        // Without the extra, gid stays 0 and the lookup below runs with that value.
        if (getIntent().getExtras().containsKey("gid")) {
            gid = getIntent().getExtras().getLong("gid");
        }

        group = GroupVariable.getInstance().findGroupByGid(gid);

        introductionText.addTextChangedListener(textWatcher);

        canEdit = getIntent().getExtras().getBoolean("canEdit");

        // Read-only mode hides the save button, disables the field, removes LinearLayout01 and
        // clears the RelativeLayout01 background.
        if (!canEdit) {
            rightBtn.setVisibility(View.INVISIBLE);
            introductionText.setEnabled(false);
            findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
            findViewById(R.id.RelativeLayout01).setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    protected final void initComponentValue() {
        super.initComponentValue();
        if(group != null) {
            // Emptiness is tested on the filtered text, so an introduction that filters down to
            // nothing also gets the placeholder.
            if (TextUtils.isEmpty(TextHelper.getFliteStr(group.getIntroduction()))) {
                // In edit mode the placeholder is shown as a hint, so it never becomes the
                // starting text.
                if (canEdit) {
                    introductionText.setText("");
                    introductionText.setHint(R.string.no_group_introduction);
                } else {
                    // In read-only mode the placeholder is real text, since a disabled field has
                    // nothing to edit.
                    introductionText.setText(R.string.no_group_introduction);
                }
            } else {
                introductionText.setText(TextHelper.getFliteStr(group.getIntroduction()));
            }
        }
    }

    /**
     * Reloads the field from the cached group, replacing anything typed but not yet saved.
     */
    public final void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
        initComponentValue();
    }

    @Override
    protected final void rightBtnHandle() {
        introductionStr = introductionText.getText().toString();
        // A missing group is reported as a failure up front, so no request is sent for it.
        if (group == null) {
            ToastUtils.display(this, R.string.modify_fail);
            return;
        }
        // Compares with the raw stored introduction; for example, saving an unchanged empty field
        // against an empty introduction closes with the success toast and no request.
        if (introductionStr.equals(group.getIntroduction())) {
            ToastUtils.display(this, R.string.modify_discussion_success);
            this.finish();
        } else if (!IMSStateManager.getInstance().isNetworkAvailable()) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.network_error_to_set_network);
        } else if (!IMSStateManager.getInstance().isOnline()) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.option_fail);
            // Offline: a failure toast, then the chat module is asked to reconnect; the edit
            // itself is not kept.
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061, null);
        } else {
            startGroupOp();
            // A non-null key is handed to setGenKey; a null key means nothing is pending, so
            // dismissDialog is called instead.
            String mGenKey = ContactCallOtherModel.ChatEntry.ImsSendModifyIntroduction(gid, introductionStr);
            if (mGenKey != null) {
                setGenKey(mGenKey);
            } else {
                dismissDialog();
            }
        }

    }

    @Override
    protected final void setGroupOpMsg(String groupOpMsg) {
    	mGroupOpmessage = groupOpMsg;
    }

    @Override
    protected final void groupOpMsgFail() {
    	ToastUtils.display(this, R.string.modify_fail);
    }

    @Override
    protected final void groupOpMsgSuccess() {
        // rightBtnHandle starts the operation only when group is non-null, and this method
        // dereferences it without a check.
        group.setIntroduction(introductionStr);
        ContactDaoFactory.getImpl(OapGroupDao.class).updateGroup(group);
        ToastUtils.display(this, R.string.modify_discussion_success);
        finish();
    }

    @Override
    protected final void setGenKey(String key) {
        mGenKey = key;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length in chars, for example "abc" gives "3"; setText and setHint
            // calls made while loading update it too.
            currentSignNumText.setText(new StringBuilder(String.valueOf(s.length())).toString());
        }
    };
}
