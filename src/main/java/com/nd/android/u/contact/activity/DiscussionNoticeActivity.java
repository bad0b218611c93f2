/*
 * Lets the user edit a discussion group's notice and send the change through the chat module.
 * initComponent looks up the cached group by the "gid" extra, and initComponentValue fills the
 * field with its filtered notice, while a text watcher keeps a character counter in step. On save,
 * rightBtnHandle either closes at once when nothing changed, reports a network or offline problem,
 * or sends the modify request and keeps the returned key through setGenKey. groupOpMsgSuccess then
 * writes the saved text into the cached group, persists it through OapGroupDao and closes the
 * screen.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class DiscussionNoticeActivity extends GroupOpActivity
{
    private long gid;
    /**
     * Cached group for gid, or null when the lookup finds none; every use checks for null, so the
     * field starts empty and a successful save skips the database write.
     */
    private OapGroup group;
    private ProgressDialog init_dialog;
    private EditText noticeText;
    private TextView currentSignNumText;
    /**
     * Text captured when save is pressed; groupOpMsgSuccess stores this value, so it holds what
     * was sent rather than any later edit.
     */
    private String noticeStr = "";
    
    @Override
    protected final boolean _onCreate(Bundle savedInstanceState) {
    	// Set before super._onCreate so the saving message is already in place while the base
    	// class runs its own creation.
    	setGroupOpMsg(getResources().getString(R.string.waiting_for_save));
        // If the base creation fails, no layout is set and no views are initialised.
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
        noticeText = (EditText) findViewById(R.id.group_introduction_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
        
        setActivityTitle(R.string.discussion_style);      
        rightBtn.setText(R.string.save);

        // Without the extra, gid keeps its default 0 and the lookup below runs with that value.
        if (getIntent().getExtras().containsKey("gid")) {
            gid = getIntent().getExtras().getLong("gid");
        }
        
        group = GroupVariable.getInstance().findGroupByGid(gid);
        
        noticeText.addTextChangedListener(textWatcher);
        
        init_dialog = new ProgressDialog(this);
        init_dialog.setMessage(getResources().getString(R.string.wait_for_modify));
        init_dialog.setIndeterminate(true);
        init_dialog.setCancelable(true);
    }
    
    @Override
    protected final void initComponentValue() {
        super.initComponentValue();
        if(group != null) {
            noticeText.setText(TextHelper.getFliteStr(group.getNotice()));
        }
    }

    /**
     * Group-info change pushes are ignored here, so the text being edited is never replaced.
     */
    @Override
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr) {
    }       
    
    @Override
    protected final void rightBtnHandle() {
        noticeStr = noticeText.getText().toString();
        // Unchanged text counts as success with no request sent; when group is null the comparison
        // is skipped and the text always goes to the network checks.
        if (group != null && noticeStr.equals(group.getNotice())) {
            ToastUtils.display(this, R.string.modify_discussion_success);
            this.finish();
        } else if (!IMSStateManager.getInstance().isNetworkAvailable()) {
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.network_error_to_set_network);
        } else if (!IMSStateManager.getInstance().isOnline()) {
            // Offline: the user gets a failure toast and the chat module is asked to reconnect,
            // but the edit is not kept for a later retry.
            ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext, R.string.option_fail);
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061, null);
        } else {
            startGroupOp();
            // A non-null key is handed to setGenKey; a null key means nothing is pending, so
            // dismissDialog is called instead.
            String mGenKey = ContactCallOtherModel.ChatEntry.ImsSendModifyGroupNotice(gid,ChatGroup.getDiscussionGroupType(), noticeStr);
            if (mGenKey != null) {
            	setGenKey(mGenKey);
            } else {
            	dismissDialog();
            }
        }
    }
    
    @Override
    protected final void onDestroy() {
        // Cancels the progress dialog built in initComponent before the base teardown runs.
        if (null != init_dialog) {
            init_dialog.cancel();
        }
        super.onDestroy();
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
        if (group != null) {
            group.setNotice(noticeStr);
            ContactDaoFactory.getImpl(OapGroupDao.class).updateGroup(group);
        }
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
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Shows the current length in chars, for example "hello" gives "5"; it also fires when
            // setText loads the stored notice.
            currentSignNumText.setText(new StringBuilder(String.valueOf(s.length())).toString());
        }
    };
}
