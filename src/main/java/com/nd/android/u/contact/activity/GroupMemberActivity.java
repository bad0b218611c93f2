/*
 * Shows the members of one group in a list under the group's name and head image, and lets a group
 * manager add members or switch the list into its delete mode. On create, the group is looked up
 * from an intent extra: gid, deptid or classgid. Only the gid path starts a background
 * SynUserInfoTask, which fetches the group's info and members and copies them into the looked-up
 * group object. On success the task re-runs the visibility check and refreshes the list. The
 * adapter is built lazily once and reused by every refresh path: onStart, the info-changed and
 * member-refresh handlers, and task completion. Member deletion runs through the base class's
 * group-operation dialog and gen-key hooks, and this class supplies the wait message and the
 * outcome toasts for those hooks.
 */
package com.nd.android.u.contact.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.GroupOpActivity;
import com.nd.android.u.contact.adapter.GroupMemberAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.SimpleGroupHeadImageLoader;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.listener.GroupMemberDeleteOnClickListeren;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends GroupOpActivity
{
    protected static final String TAG = "GroupMemberActivity";
    protected ListView memberListView;
    protected ImageView groupfaceImg;
    protected TextView groupNameText;
    protected long gid;
    protected OapGroup group;
    protected boolean showBegin;
    protected GroupMemberAdapter groupMemberAdapter;
    
    protected GenericTask synGroupMemberInfoTask;
    private LinearLayout group_member_add_layout;
    private  Button group_member_addfriend;
    private List<OapGroupRelation> list; 
    
    /**
     * Flipped by the header's right button and handed to the adapter with setShowFlag. It starts
     * false, so the list first renders with the flag off.
     */
    private boolean isShowFlag = false;
    
    /**
     * Shared by the add layout, the add-friend button and the header's right button, as attached
     * in initEvent. Both add views open SelectRecipientActivity with the group under the "group"
     * extra, but only while the IM state is online. Offline, they show a failure toast and ask the
     * chat side to reconnect instead.
     */
    private View.OnClickListener imgOnClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (v.getId() == R.id.group_member_add_layout 
            		|| v.getId() == R.id.group_member_addfriend)
            {
                if (!IMSStateManager.getInstance().isOnline())
                {
                	ToastUtils.display(GroupMemberActivity.this, R.string.fail);
                    ContactCallOtherModel.ChatEntry.ImsSendCommandSendDoReconnectLogin();
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("group", group);
                    intent.setClass(GroupMemberActivity.this, SelectRecipientActivity.class);
                    startActivity(intent);
                }
            }
            else if (v.getId() == R.id.header_btn_right)
            {
                // Each tap inverts the flag, and notifyDataSetChanged makes the visible rows
                // redraw with the new value.
                isShowFlag = !isShowFlag;
                groupMemberAdapter.setShowFlag(isShowFlag);
                groupMemberAdapter.notifyDataSetChanged();
            }
        }
    };
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // The wait message is stored before the base _onCreate runs, so it is already set whenever
        // the base class uses it.
        setGroupOpMsg(getResources().getString(R.string.wait_for_delete_group_member));
        if (super._onCreate(savedInstanceState))
        {
            setContentView(R.layout.group_member);
            initComponent();
            Bundle bundle = getIntent().getExtras();
            // Only the first key present is used, checked in the order gid, deptid, classgid.
            // Department and class groups hide the add layout and never start the network sync, so
            // they rely on the group already held by GroupVariable. For them gid is never assigned
            // and stays 0.
            if(bundle.containsKey("gid")){
               gid = bundle.getLong("gid");
               group = GroupVariable.getInstance().findGroupByGid(gid);
               if (group != null)
               {
                   synGroupInfo();
               }
            }else if(bundle.containsKey("deptid")){
                long depgid = bundle.getLong("deptid");
                group = GroupVariable.getInstance().findGroupByDeptid(depgid);
                group_member_add_layout.setVisibility(View.GONE);
            }else if(bundle.containsKey("classgid")){
                long classgid = bundle.getLong("classgid");
                group = GroupVariable.getInstance().findGroupByClassGid(classgid);
                group_member_add_layout.setVisibility(View.GONE);
            }
            // With no matching group the activity finishes, yet _onCreate still returns true and
            // no listeners are attached.
            if (group == null)
            {
                finish();    
            }
            else
            {
                OapGroupPro.getInstance().getGroupMemberList(group);
                initEvent();
            }
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Acts only when the removed gid equals this screen's gid. It then passes this activity, with
     * iPara 2, to the main module through CommonInterfaceManager.
     */
    public void handler_CMD_RemoveGroup(Bundle bundle)
    {
    	if(bundle.containsKey("gid")){
    		long deletegid = bundle.getLong("gid");
    		if(deletegid == gid){
    			BaseCommonStruct param = new BaseCommonStruct(); 
    			param.obj1=this; 
    			param.iPara = 2;
    			CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_MAIN_92002, param);
    		}
    	}
    }
    
    /**
     * Re-reads name, head image and member list so an info change pushed elsewhere shows at once.
     */
    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED()
    {
        initComponentValue();
    }
    
    @Override
    public void handler_CMD_GROUP_MEMBER_REFRESH()
    {
        super.handler_CMD_GROUP_MEMBER_REFRESH();
        refreshAdapter();
    }
    
    @Override
    protected void onStart()
    {
        // Values are re-applied every time the activity becomes visible, for example on return
        // from SelectRecipientActivity, not only after creation.
        super.onStart();
        initComponentValue();
    }
    
    @Override
    protected void initComponent()
    {
        super.initComponent();
        memberListView = (ListView) findViewById(R.id.group_member_listview);
        groupfaceImg = (ImageView) findViewById(R.id.group_member_img_face);
        groupNameText = (TextView)findViewById(R.id.group_member_text_groupname);
    	group_member_add_layout = (LinearLayout)findViewById(R.id.group_member_add_layout);
    	     group_member_addfriend = (Button)findViewById(R.id.group_member_addfriend);
        // A zero cache hint and a null divider give a transparent list background with no
        // separator lines.
        memberListView.setCacheColorHint(0);
        memberListView.setDivider(null);
        titleText.setText(R.string.group_member);
    }
    
    @Override
    protected void initComponentValue()
    {
        super.initComponentValue();
        isShowView(); 
        if (group != null)
        {
            groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));
            SimpleGroupHeadImageLoader.displayGroupHeaderImage(groupfaceImg, group.getGroupKey());
            refreshAdapter();
        }
    }
    
    /**
     * The manager check uses the current user's uid. The add layout is shown only to a manager who
     * opened the screen by gid, so department and class groups never show it even to managers.
     * Managers also get the right button labelled with R.string.del. Non-managers, or a null
     * group, get both views hidden.
     */
    private void isShowView(){
        if (group != null
                && OapGroupPro.getInstance().isManager(group, ApplicationVariable.INSTANCE.getCurrentUser().getUid()))
        {
            group_member_add_layout.setVisibility(getIntent().getExtras().containsKey("gid") ? View.VISIBLE : View.GONE);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(R.string.del);
            rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
        }else{
            rightBtn.setVisibility(View.GONE);
            group_member_add_layout.setVisibility(View.GONE);
        }
    }
    @Override
    public void handler_CMD_31()
    {
        super.handler_CMD_31();
        refreshAdapter();
    }
    @Override
    public void handler_CMD_x20004() 
    {
    	super.handler_CMD_x20004();
    	refreshAdapter();
    }
    /**
     * The first call creates the adapter with the group key and a listener that forwards the
     * adapter's delete callbacks to the base class: the pending key to setGenKey, dialog start to
     * startGroupOp, and dialog end to dismissDialog. Later calls reuse that adapter. Members are
     * re-sorted on every call. The adapter's list is replaced only when the group's list is
     * non-null; otherwise the previous list stays and is just redrawn.
     */
    public void refreshAdapter()
    {
        if(groupMemberAdapter == null){
            groupMemberAdapter = new GroupMemberAdapter(this, group.getGroupKey(), new GroupMemberDeleteOnClickListeren.IDeleteGroupMemberListener()
            {
                @Override
                public void onSetKey(String mKey)
                {
                    setGenKey(mKey);
                }

                @Override
                public void onStartDialog()
                {
                   startGroupOp();
                }
                @Override
                public void onDismissDialog()
                {
                    dismissDialog();
                }
            });
            memberListView.setAdapter(groupMemberAdapter);
        }
        OapGroupPro.getInstance().sortGroupMember(group);
        if(group.getGMemberList() != null){
            groupMemberAdapter.setMemberList(group.getGMemberList());
        }
        groupMemberAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        group_member_add_layout.setOnClickListener(imgOnClick);
        group_member_addfriend.setOnClickListener(imgOnClick);
        rightBtn.setOnClickListener(imgOnClick);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped member comes from the adapter's own list, so positions match what is
                // drawn. A chat opens only when the user is cached, has isactive equal to 1 and is
                // not the current user. Every other case, including tapping yourself or an
                // uncached member, opens the tweet profile.
                OapGroupRelation groupmember = groupMemberAdapter.getMemberList().get(position);
                long fid = groupmember.getFid();
                OapUser user = UserCacheManager.getInstance().getUser(fid);
                if (null != user && user.getIsactive() == 1 && fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid())
                {
                    ContactCallOtherModel.ChatEntry.toChatActivity(GroupMemberActivity.this, -99, fid);
                }
                else
                {
                    ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(GroupMemberActivity.this, fid);
                }
            }
        });

        memberListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Touch scrolling sets the adapter's scrolling flag without a redraw. Reaching
                // idle clears it and redraws so rows refresh once scrolling stops.
                // SCROLL_STATE_FLING is not handled, so the flag keeps its previous value during a
                // fling.
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (groupMemberAdapter != null)
                        {
                            groupMemberAdapter.setScrollIng(false);
                            groupMemberAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (groupMemberAdapter != null)
                        {
                            groupMemberAdapter.setScrollIng(true);
                        }
                        break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }
    
    /**
     * 查询群信息
     */
    private void synGroupInfo()
    {
        // A new task is created only when none exists or the last one is not running, so repeated
        // calls never overlap two syncs. A finished task is replaced rather than re-run, since an
        // AsyncTask can execute only once.
        if (synGroupMemberInfoTask == null 
                || synGroupMemberInfoTask.getStatus() != AsyncTask.Status.RUNNING)
        {
           synGroupMemberInfoTask = new SynUserInfoTask();
           synGroupMemberInfoTask.setListener(synUserInfoTaskListener);
           TaskParams params = new TaskParams();
           synGroupMemberInfoTask.execute(params);
        }
    }
    
    /**
     * On OK the manager check runs again, because the fetched group info can change who manages
     * the group, and then the list is refreshed. On failure a toast appears only if showBegin is
     * true; this class never assigns showBegin, so it keeps its default of false.
     */
    protected TaskListener synUserInfoTaskListener = new TaskAdapter()
    {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (result == TaskResult.OK)
            {
                isShowView();
                refreshAdapter();
            }
            else
            {
                if (showBegin)
                {
                	ToastUtils.display(GroupMemberActivity.this,R.string.get_group_info_fail);
                }
            }
           if (synGroupMemberInfoTask != null && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING)
           {
               synGroupMemberInfoTask.cancel(true);
           }
        }
    };
    
    private class SynUserInfoTask extends GenericTask
    {
            /**
             * Runs off the UI thread. Both network fetches happen before the group is touched, so
             * an HttpException from either one returns FAILED with the group left unchanged.
             */
            protected TaskResult _doInBackground(TaskParams... params)
            {
                try
                {
                     
                    OapGroup grouptemp = SynOapGroupPro.getInstance().getGroupInfoByGid(gid);
                    list =  SynOapGroupPro.getInstance().getGroupMember(gid);
                    group.copyByOtherGroup(grouptemp);
                    // The fetched list is also kept in the list field and set on the group as its
                    // member list, which refreshAdapter later reads.
                    group.setGMemberList((ArrayList)list);
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                    return TaskResult.FAILED;
                }
                return TaskResult.OK;
            }
    }
    
    @Override
    protected void onDestroy()
    {
        // The group-operation dialog and any running sync are cancelled before super.onDestroy().
        // By AsyncTask rules, a task cancelled before it finishes gets onCancelled instead of
        // onPostExecute, so the listener does not refresh this activity's views.
        if (mGroupOpdialog != null)
        {
            mGroupOpdialog.cancel();
        }
        if(synGroupMemberInfoTask != null && synGroupMemberInfoTask.getStatus() == AsyncTask.Status.RUNNING){
            synGroupMemberInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * This and the three overrides below fill the base class's group-operation hooks. They supply
     * the wait message, the failure and success toasts for member deletion, and the key of the
     * pending request, which the adapter passes in through onSetKey.
     */
    @Override
    protected void setGroupOpMsg(String groupOpMsg)
    {
        this.mGroupOpmessage = groupOpMsg;
    }

    @Override
    protected void groupOpMsgFail()
    {
        ToastUtils.display(this, R.string.delete_group_member_fail);
    }

    @Override
    protected void groupOpMsgSuccess()
    {
        ToastUtils.display(this, R.string.delete_group_member_success);
    }

    @Override
    protected void setGenKey(String key)
    {
        this.mGenKey = key;
    }
}
