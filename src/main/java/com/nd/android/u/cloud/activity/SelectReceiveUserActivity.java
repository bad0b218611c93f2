/*
 * Shows the organization contact tree as one flat list. Group rows expand or collapse in place,
 * user rows toggle a checked state, and a field shows the chosen receivers' names with a count on
 * the finish button. memberList is that flat list: expanding inserts a group's descendants after
 * its row, collapsing removes them, and the adapter is pointed back at it after each change.
 * showSelectUserName reads the static selectedList of TreeNodeStatusObserverListeren into
 * selectList, which the finish tap uses. With exactly one active receiver other than the current
 * user, the finish tap sends that uid to the chat module.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.SelectMemberAdapter;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.listener.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SelectReceiveUserActivity extends HeaderActivity implements View.OnClickListener {
    protected EditText mSelectUserNamesEditText;// 选择人员显示列表
    protected Button mFinishBtn;// 选择人员的完成按钮
    protected ListView listView;// 联系人列表
    protected SelectMemberAdapter selectMemberAdapter;// 联系人适配器

    /**
     * Visible rows of the tree in display order. It is null until the first onStart, which uses
     * null as the signal to create it and start InitMemberListTask, so later starts keep the
     * current expansion.
     */
    protected List<TreeNode> memberList;

    /**
     * Registered with the TreeNodePro singleton in _onCreate, before onStart first refreshes the
     * selection summary.
     */
    protected TreeNodeStatusObserverListeren tnObserver;
    protected String sendmsg = "";//需要发送的信息
    /**
     * Read from the intent extra "jumpback" on each onStart. When true, the left header button
     * opens PersonalMessageActivity with sendmsg instead of finishing.
     */
    protected boolean jumpback;
    protected int personpermission = 0;

    protected TextView promptText;
    protected LinearLayout promptLayout;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.select_receive_user);
            initComponent();
            initEvent();

            tnObserver = new TreeNodeStatusObserverListeren();
            TreeNodePro.getInstance().setTnObserver(tnObserver);

            personpermission = 3;
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 显示标题、按钮等
        initComponentValue();

        // Extras are read here, not in _onCreate, so an intent delivered through onNewIntent
        // (which calls setIntent) takes effect when the activity comes back to the front.
        Intent intent = getIntent();
        jumpback = intent.getBooleanExtra("jumpback", false);
        sendmsg = intent.getStringExtra("sendmsg");
        // Only the first start builds the list and starts the task; restarts just refresh checked
        // states and the summary.
        if (memberList == null) {
            memberList = new ArrayList<TreeNode>();
            initMemberList();
        }
        refresh();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart always runs before this, so memberList normally exists here. Node statuses are
        // revalidated and the rows redrawn on every resume.
        if (memberList != null) {
            TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);
            if (selectMemberAdapter != null)
                selectMemberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        this.mSelectUserNamesEditText = (EditText)this.findViewById(R.id.select_receive_member_text_selected);
        this.mFinishBtn = (Button)this.findViewById(R.id.select_receive_member_btn_finish);
        this.listView = (ListView)this.findViewById(R.id.select_receive_member_listview);
        this.promptText = (TextView)this.findViewById(R.id.select_receive_member_prompt);
        this.promptLayout = (LinearLayout)this.findViewById(R.id.select_layout_receive_member_prompt);

        this.listView.setCacheColorHint(0);
        this.listView.setDivider(null);
        this.setActivityTitle(R.string.select_receive_one);

        this.selectMemberAdapter = new SelectMemberAdapter(this);
        // The right header button is hidden; the choice is confirmed with mFinishBtn instead.
        this.rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        this.mFinishBtn.setOnClickListener(this);
        this.listView.setOnItemClickListener(onItemClickListener);
    }
    /*
     * 绑定Item被点击事件的监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's node list, which setNodeList keeps pointed at
            // memberList, so position + 1 below is the row right after this one in memberList.
            TreeNode treeNode = selectMemberAdapter.getNodeList().get(position);// 对象赋值

                if (treeNode != null) {
                    switch(treeNode.getType()) {
                        // Unit, department, class and virtual rows toggle between expanded and
                        // collapsed; collapsing removes the descendant rows below, expanding
                        // inserts the children.
                        case TreeNode.OAPUNITNODETYPE:
                        case TreeNode.OAPDEPARTNODETYPE:
                        case TreeNode.OAPCLASSTYPE:
                        case TreeNode.VIRTUALTYPE:
                            if (treeNode.isExpanded()) {
                                // isFirst true makes setCollNode mark this node collapsed; nested
                                // groups keep their own expanded flag.
                                setCollNode(treeNode, memberList, position + 1, false, true);
                                selectMemberAdapter.setNodeList(memberList);
                                selectMemberAdapter.notifyDataSetChanged();
                                showSelectUserName();
                            } else {
                                setExpand(treeNode, position);
                            }
                            break;
                        // A user row flips its checked state, and the names and finish count are
                        // recomputed right after.
                        case TreeNode.OAPUSERNODETYPE:
                            treeNode.toggleChecked();
                            selectMemberAdapter.notifyDataSetChanged();
                            showSelectUserName();
                            break;
                    }
                }
        }
    };
    @Override
    protected void leftBtnHandle(){
        // This branch starts PersonalMessageActivity without finishing this activity.
        if (jumpback) {
            Intent intent = new Intent();
            intent.setClass(this, PersonalMessageActivity.class);
            intent.putExtra("sendmsg", sendmsg);
            startActivity(intent);
        } else {
            this.finish();
        }
        
    }

    @Override
    protected void rightBtnHandle(){
        super.rightBtnHandle();
    }

    /**
     * 启动初始化成员列表的任务
     */
    public void initMemberList() {
        // A new task is made only when none is running, so calls from onStart and handler_x20005
        // never overlap. A finished task is replaced because an AsyncTask can execute only once.
        if (mInitUnitTask == null || mInitUnitTask.getStatus() != AsyncTask.Status.RUNNING) {
            mInitUnitTask = new InitMemberListTask();
            mInitUnitTask.setListener(mInitUnitListTaskListener);
            TaskParams params = new TaskParams();
            mInitUnitTask.execute(params);
        }
    }

    /**
     * Removes, from index onward, each row whose parent is node. It first recurses into expanded
     * non-user children so their own rows, which follow them, go too. Removal is always at index,
     * so the removed rows must follow index contiguously; i is stepped back after each removal so
     * the shifted slot is checked again. Only the top call (isFirst) changes the node's expanded
     * flag; nested children keep theirs, so addChildNode later reopens them as they were.
     */
    public void setCollNode(TreeNode node, List<TreeNode> treeNodeList,
                            int index, boolean expand, boolean isFirst) {
        // 如果有任何一个为空，或者该组头部收起，则不操作
        if (node == null || node.getChildreNodeList() == null || treeNodeList == null || !node.isExpanded())
            return;

        // 对组头部操作
        if (isFirst){
            node.setExpand(expand);
        }

        TreeNode row = null;// 临时对象
        for (int i = index; i < treeNodeList.size(); i++) {
            row = treeNodeList.get(i);

            if (node == null) {
                return;
            }

            if (row.getParent() != null && row.getParent().equals(node)) {
                // Example: rows [A, a1, x, a2, B] with a1 expanded and x its child, collapsing A
                // from index 1: a1 is removed, the recursion removes x, then a2 is removed,
                // leaving [A, B].
                treeNodeList.remove(index);// 移除项
                i--;

                if (row.isExpanded() && row.getType() != TreeNode.OAPUSERNODETYPE) // 如果该子节点已经展开且不是成员节点
                    setCollNode(row, treeNodeList, index, false, false);
            }
        }
    }

    /**
     * Only a collapsed node is expanded; its children go into memberList right after index. The
     * view scrolls the row to the top only when the node has group or user children, so an empty
     * group does not move the list.
     */
    public void setExpand(TreeNode node, int index) {
        if (node == null)
            return;
        if (!node.isExpanded())
            node.setExpand(true);
        else
            return;
        addChildNode(node, memberList, index + 1);
        selectMemberAdapter.setNodeList(memberList);
        selectMemberAdapter.notifyDataSetChanged();
        if ((node.getChildreNodeList() != null && node.getChildreNodeList().size() != 0) || (node.getUserchildrenList() != null && node.getUserchildrenList().size() != 0))
            listView.setSelection(index);
    }

    /**
     * 向list中加入节点
     * @param node
     * @param nodelist
     * @param index
     * @return 增加节点的个数
     */
    public int addChildNode(TreeNode node, List<TreeNode> nodelist, int index) {
        // num counts each child and, for expanded children, their shown descendants, whether or
        // not a row was inserted, so it is both the offset for the next insertion and the return
        // value. Example: children c1 (collapsed) and c2 (expanded, two children) at index 5 put
        // c1 at 5, c2 at 6 and c2's children at 7 and 8, returning 4.
        int num = 0;
        if (node == null)
            return num;
        try
        {
            if (node.getChildrenTreeNodeList() != null){
                for (TreeNode tn : node.getChildrenTreeNodeList()) {
                    // A node already in the list is not inserted again, and an offset past the end
                    // is skipped because List.add throws there; the count still advances in both
                    // cases.
                    if (index+num <= nodelist.size() && !nodelist.contains(tn))
                        nodelist.add(index+num, tn);
                    ++num;
                    if (tn.isExpanded()) {
                        num += addChildNode(tn, nodelist, index + num);
                    }
                }

            }
        }
        catch (RuntimeException e)
        {
        	e.printStackTrace();
        	num = 0;
        }
        return num;
    }

    /**
     * With an empty memberList the list is hidden and the prompt follows SysParam's
     * organization-contact fetch state: loading text, a link to reload the organization contacts,
     * or a retry link after a failure. Other states leave the previous text. A non-empty list is
     * bound to the adapter and shown instead.
     */
    protected void showPrompt() {
        if (memberList == null || memberList.size() == 0) {
            this.promptLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            switch (SysParam.getInstance().getObtainUnitContact()) {
                case SysParam.PARAM_INIT: {
                    this.promptText.setText(com.nd.album.R.string.loading);
                    this.promptLayout.setVisibility(View.VISIBLE);
                    this.listView.setVisibility(View.GONE);
                }
                    break;
                case SysParam.ALREADY_GET: {
                    // Html.fromHtml renders the u tags, so the text shows underlined like a link.
                    String text = "<u>" + this.getResources().getString(R.string.reload_org_contact) + "</u>";
                    this.promptText.setText(Html.fromHtml(text));
                    this.promptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap resets the state to PARAM_INIT and starts ObtainUnitRable for
                            // the current user on the background pool. It removes its own listener
                            // so a second tap cannot start another fetch, then reruns showPrompt,
                            // which shows the loading text while the state is still PARAM_INIT.
                            SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
                            if (SysParam.getInstance().getObtainUnitContact() != SysParam.WAIT_GET) {
                                NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                            }
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                    });
                } break;
                case SysParam.FAIL_GET_INTERR: {
                    String text = "<u>" + this.getResources().getString(com.nd.album.R.string.reload) + "</u>";
                    this.promptText.setText(Html.fromHtml(text));
                    this.promptText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same retry path as the reload link above.
                            SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
                            if (SysParam.getInstance().getObtainUnitContact() != SysParam.WAIT_GET) {
                                NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                            }
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                    });
                } break;
            }
        } else {
            selectMemberAdapter.setNodeList(memberList);
            this.listView.setAdapter(selectMemberAdapter);
            this.promptLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            selectMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-runs list initialisation; initMemberList ignores the call while a previous task is still
     * running.
     */
    public void handler_x20005() {
        initMemberList();
    }

    @Override
    public void handler_CMD_635() {
        refresh();
    }

    /**
     * 刷新节点选中状态和已选人员显示
     */
    public void refresh() {
        // Statuses are revalidated first, so the redraw and the summary both run on the updated
        // nodes.
        TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);
        selectMemberAdapter.notifyDataSetChanged();
        showSelectUserName();
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the task's thread if the background step is in progress.
        if (mInitUnitTask != null && mInitUnitTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitUnitTask.cancel(true);
        }

        super.onDestroy();
    }

    public GenericTask mInitUnitTask;
    /**
     * Views are redrawn only on TaskResult.OK; any other result leaves them as onPreExecute set
     * them, with the prompt shown and the list hidden.
     */
    public TaskListener mInitUnitListTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (TaskResult.OK == result) {
                showPrompt();
            }
        }
    };

    /**
     * 清空成员列表
     *
     */
    public class InitMemberListTask extends GenericTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the prompt and hides the list before the background step, so no stale rows
            // stay visible while the list is emptied.
            SelectReceiveUserActivity.this.promptLayout.setVisibility(View.VISIBLE);
            SelectReceiveUserActivity.this.listView.setVisibility(View.GONE);
        }

        @Override
        public TaskResult _doInBackground(TaskParams... params) {

            // The task only empties memberList, and a null list still counts as success.
            if (memberList == null){
                return TaskResult.OK;
            } else {
                memberList.clear();
            }

            return TaskResult.OK;

        }

    }
    
    /**
     * Rebuilds the comma-separated names and the finish count from selectedList and keeps that
     * list in selectList for onClick. The current user is left out of both. Any other selected uid
     * whose cached user is missing or whose getIsactive() is not 1 is counted in cnt and
     * subtracted. Example: [self, 10, 11, 12] with 12 inactive shows the names of 10 and 11 and a
     * count of 4 - 1 - 1 = 2.
     */
    public void showSelectUserName(){
        selectList = TreeNodeStatusObserverListeren.selectedList;
        if (selectList != null && selectList.size() != 0) {
            boolean containsSelf = false;
            if (selectList.contains(ApplicationVariable.INSTANCE.getCurrentUser().getUid())) {
                containsSelf = true;
                // 只选择了自己
                if (selectList.size() == 1) {
                    mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), 0));
                    mSelectUserNamesEditText.setText("");
                    mFinishBtn.setEnabled(false);
                    return;
                }
            }
            // strBuf is a field reused across calls, so it is emptied first.
            if (strBuf.length() > 0) {
                strBuf.delete(0, strBuf.length());
            }
            int i = 0;
            int cnt=0;
            for (long fid:selectList){
            	 if(fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
            		 OapUser user = UserCacheManager.getInstance().getUser(fid);
                     if(user!=null && user.getIsactive()==1){
                    	 // i counts names appended so far, so only the first name goes in without
                    	 // a leading comma.
                    	 if (0 == i++) {
                             strBuf.append(user.getUserName());
                         } else {
                             strBuf.append("," + user.getUserName());
                         }
                     }else{
                    	 ++cnt;
                     }
            	 }
            }

            this.mSelectUserNamesEditText.setText(strBuf.toString());
            int size;
            if (containsSelf) {
                size = selectList.size() - 1 - cnt;
            } else {
                size = selectList.size() - cnt;
            }
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), size));
            // Finish is enabled only when at least one other active user is selected.
            if (size == 0)
                mFinishBtn.setEnabled(false);
            else 
                mFinishBtn.setEnabled(true);
          
        }else {
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), 0));
            mSelectUserNamesEditText.setText("");
            mFinishBtn.setEnabled(false);
        }
    }
    
    /**
     * Set only by showSelectUserName; it is null until the first summary refresh, and onClick
     * reads it.
     */
    protected ArrayList<Long> selectList;
    StringBuffer strBuf = new StringBuffer();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_receive_member_btn_finish:
                if(selectList!=null && selectList.size()!=0){
                    // 统计自己和未激活的用户
                    int activeeder=0;
                    if(selectList.contains(ApplicationVariable.INSTANCE.getCurrentUser().getUid())) {
                        activeeder+=1;
                    }
                    // activeeder adds one for the current user and one for each uid whose cached
                    // user is missing or inactive; selectList.size() minus it is the number of
                    // valid receivers. Example: [self, 10, 12] with self and 10 active and 12
                    // inactive gives 3 - 2 = 1 receiver, uid 10.
                    for(int i=0;i<selectList.size();++i){
                        long fid = selectList.get(i);
                        OapUser user = UserCacheManager.getInstance().getUser(fid);
                        if(user==null || user.getIsactive()!=1){
                            activeeder+=1;
                        }
                    }
                    // Only the single-receiver case is handled; with zero or several valid
                    // receivers the tap does nothing more in this method.
                    if((selectList.size()-activeeder)==1){
                        // 只剩一个接收人
                        for(int i=0;i<selectList.size();++i){
                            long uid = selectList.get(i);
                            OapUser user = UserCacheManager.getInstance().getUser(uid);
                            // This check skips the same users the count above excluded: null,
                            // any value other than 1, and the current user.
                            if((user==null || user.getIsactive()!=1)
                                    || uid ==ApplicationVariable.INSTANCE.getCurrentUser().getUid())
                                continue;
                            // The receiver's uid goes in lPara, and the loop stops after the first
                            // uid sent.
                            int cmdid = 22060;
                            BaseCommonStruct cmd_struct = new BaseCommonStruct();
                            cmd_struct.lPara = uid;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, cmdid, cmd_struct);
                            break;
                        }
                    }
                      
                }
                break;
            default:
                break;
        }
    }
}
