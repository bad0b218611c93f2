/*
 * Shows a group's notice and, when the caller allows it, lets the user edit and save it. The gid
 * and canEdit flag come from intent extras; without canEdit the save button is hidden, the text
 * box is disabled and the counter area is removed. Saving finishes at once when the text equals
 * the stored notice. Otherwise it checks network and online state, opens the base class's
 * group-operation dialog and sends a modify-notice request, whose key is handed to the base class.
 * On success the new notice is written into the group and its stored row before the screen closes.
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

public class GroupNoticesActivity extends GroupOpActivity
{
    private TextView currentSignNumText;
    private EditText noticesText;
    private long gid;
    private OapGroup group;
    private boolean canEdit;

    /**
     * Shows the text's length after each change. setText also fires this, so a loaded notice shows
     * its length right away.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            currentSignNumText.setText(s.length() + "");
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void afterTextChanged(Editable s)
        {

        }
    };

    @Override
    protected final boolean _onCreate(Bundle savedInstanceState)
    {
        setGroupOpMsg(getResources().getString(R.string.waiting_for_save));
        // initComponent must run before initComponentValue, because it looks up the group and
        // reads canEdit, which the value step depends on.
        if (super._onCreate(savedInstanceState))
        {
            setContentView(R.layout.changegroup_notices);
            initComponent();
            initEvent();
            initComponentValue();
            return true;
        }

        return false;
    }

    @Override
    protected final void initComponent()
    {
        super.initComponent();
        noticesText = (EditText) findViewById(R.id.group_notices_text);
        currentSignNumText = (TextView) findViewById(R.id.currentSignNumText);
        noticesText.addTextChangedListener(textWatcher);
        setActivityTitle(R.string.group_notice);
        rightBtn.setText(R.string.save);
        // Without a gid extra, gid stays 0 and the lookup uses 0. A missing canEdit extra reads as
        // false, so the screen opens read-only.
        if(getIntent().getExtras().containsKey("gid")){
            gid = getIntent().getExtras().getLong("gid");
        }
        group = GroupVariable.getInstance().findGroupByGid(gid); 
        canEdit = getIntent().getExtras().getBoolean("canEdit");
        if(!canEdit){
            rightBtn.setVisibility(View.INVISIBLE);
            noticesText.setEnabled(false);
            findViewById(R.id.RelativeLayout01).setBackgroundResource(R.color.transparent);
            findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void initComponentValue()
    {
        super.initComponentValue();
        if (group != null)
        {
            // An empty notice shows a placeholder. That placeholder is only a hint, so it is never
            // part of the box's text.
            if(TextUtils.isEmpty(TextHelper.getFliteStr(group.getNotice()))){
                noticesText.setText("");
                noticesText.setHint(R.string.no_group_notices);
            }else{
                noticesText.setText(TextHelper.getFliteStr(group.getNotice()));
            }
        }
    }
    
    public final void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED()
    {
        initComponentValue();
    }

    /**
     * Holds the text that was sent, so groupOpMsgSuccess stores exactly what the request carried.
     */
    String noticesStr = "";

    @Override
    protected final void rightBtnHandle()
    {
        noticesStr = noticesText.getText().toString();
        if (group == null)
        {
            ToastUtils.display(this, R.string.modify_fail);
            return;
        }
        // The raw box text is compared with the unfiltered stored notice, so an unchanged notice
        // skips the request and just reports success.
        if (noticesStr.equals(group.getNotice()))
        {
        	ToastUtils.display(this, R.string.modify_discussion_success);
            finish();
        }
        else
        {
            // Network availability is checked before online state. When offline, the chat module
            // is asked to reconnect and no request is sent.
            if (!IMSStateManager.getInstance().isNetworkAvailable())
            {
            	ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext,R.string.network_error_to_set_network);
                return;
            }
            if (!IMSStateManager.getInstance().isOnline())
            {
            	ToastUtils.display(ApplicationVariable.INSTANCE.applicationContext,R.string.option_fail);
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061, null);
                return;
            }
            // The dialog opens before sending. A null key means no request went out, so the dialog
            // closes at once. Otherwise the key is handed to the base class through setGenKey.
            startGroupOp();
            String mGenKey = ContactCallOtherModel.ChatEntry.ImsSendModifyGroupNotice(gid, ChatGroup.getNormalGroupType(), noticesStr);
            if (mGenKey != null)
            {
                setGenKey(mGenKey);
            }else{
                dismissDialog();
            }
        }
    }

    @Override
    protected final void setGroupOpMsg(String groupOpMsg)
    {
        mGroupOpmessage = groupOpMsg;
    }

    @Override
    protected final void groupOpMsgFail()
    {
        ToastUtils.display(this, R.string.modify_fail);
    }

    @Override
    protected final void groupOpMsgSuccess()
    {
        OapGroupDao groupDao = ContactDaoFactory.getImpl(OapGroupDao.class);
        // The new notice is set on the group before it is written to storage, so the stored row and
        // the in-memory group both hold the new notice.
        group.setNotice(noticesStr);
        groupDao.updateGroup(group);
        ToastUtils.display(this, R.string.modify_discussion_success);
        finish();
    }

    @Override
    protected final void setGenKey(String key)
    {
        mGenKey = key;
    }
}
