/*
 * Lets the user tick message recipients in an expandable tree of units, departments and people,
 * then continues to PersonalMessageActivity. memberList is the flat row list the adapter shows:
 * top-level unit nodes, with the rows of each expanded node spliced in after it by addChildNode
 * and removed again by setCollNode. The tree is built by InitMemberListTask from the contact
 * database, and showPrompt swaps between the list and a loading or reload prompt. Ticks go through
 * TreeNodePro and the static TreeNodeStatusObserverListeren.selectedList, from which the names box
 * and the finish button are rebuilt on each refresh.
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
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.ui.adapter.SelectMemberAdapter;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.listener.TreeNodeStatusObserverListeren;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberActivity extends HeaderActivity implements View.OnClickListener {

    /**
     * When true, the back button opens PersonalMessageActivity instead of finishing this screen.
     */
    protected boolean jumpback;
    /**
     * Carried through to PersonalMessageActivity; becomes null if the intent has no "sendmsg"
     * extra.
     */
    protected String sendmsg = "";
    protected ListView listView;
    protected Button mFinishBtn;
    protected EditText mSelectUserNamesEditText;
    protected SelectMemberAdapter selectMemberAdapter;
    /**
     * Flat list of visible rows; null until the first onStart, then the same object is kept and
     * cleared and refilled on each rebuild.
     */
    protected List<TreeNode> memberList;
    public GenericTask mInitUnitTask;
    protected int personpermission = 2;
    protected TextView promptText;
    protected LinearLayout promptLayout;
    protected TreeNodeStatusObserverListeren tnObserver;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.select_receive_member);
            initComponent();
            initEvent();

            tnObserver = new TreeNodeStatusObserverListeren();
            // Each creation replaces the observer held by the TreeNodePro singleton.
            TreeNodePro.getInstance().setTnObserver(tnObserver);
            
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initComponentValue();
        Intent intent = getIntent();
        // Read in onStart, and onNewIntent calls setIntent, so extras of an intent that brings
        // this activity back are picked up.
        jumpback = intent.getBooleanExtra("jumpback", false);
        sendmsg = intent.getStringExtra("sendmsg");
        // The tree is built only on the first start; later starts just refresh ticks and names.
        if (null == memberList) {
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
        if (null != memberList) {
            // Re-checks node statuses when returning, since the selection may have changed
            // elsewhere.
            TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);
            if (null != selectMemberAdapter) {
                selectMemberAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected void initComponent() {        
        super.initComponent(); 
        mSelectUserNamesEditText = (EditText) findViewById(R.id.select_receive_member_text_selected);
        mFinishBtn = (Button) findViewById(R.id.select_receive_member_btn_finish);
        listView = (ListView) findViewById(R.id.select_receive_member_listview);
        promptText = (TextView) findViewById(R.id.select_receive_member_prompt);
        promptLayout = (LinearLayout) findViewById(R.id.select_layout_receive_member_prompt);
        
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        
        setActivityTitle(R.string.select_receive_one);

        // Created here but only attached to the list in showPrompt, once there are rows to show.
        selectMemberAdapter = new SelectMemberAdapter(this);
        rightBtn.setVisibility(View.GONE);
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        mFinishBtn.setOnClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    protected void leftBtnHandle() {
        // Starts PersonalMessageActivity without finishing this activity.
        if(jumpback) {
            Intent i=new Intent();
            i.setClass(this, PersonalMessageActivity.class);
            i.putExtra("sendmsg", sendmsg);
            startActivity(i);
        } else {
            finish();
        }
    }

    public void initMemberList() {
        // A new build starts only when none is running.
        if (( mInitUnitTask == null) ||
                ( mInitUnitTask != null && mInitUnitTask.getStatus() != AsyncTask.Status.RUNNING)) {
        	mInitUnitTask = new InitMemberListTask();
        	mInitUnitTask.setListener(mInitUnitListTaskListener);
            TaskParams params = new TaskParams();
            mInitUnitTask.execute(params);
        }
    }
    
	public class InitMemberListTask extends GenericTask {
    	/**
    	 * The tree is assembled in this task-local list so memberList is not touched off the main
    	 * thread.
    	 */
    	private final List<TreeNode> unitNodes = new ArrayList<TreeNode>();
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
    	}
    	@Override
    	public TaskResult _doInBackground(TaskParams... params) {
    		// The list is rebuilt from the contact database as the contact list shows it: each
    		// unit as a top row, its departments and people below. The tree is built apart and
    		// put in on the main thread in onPostExecute, as the list shows and walks memberList
    		// meanwhile. An empty result leaves showPrompt to show the loading or reload prompt.
    		if(null != memberList){
    			// Only the units the DAO returns for level 1 become top rows; the departments and
    			// people under each are attached by addMemberNodes.
    			List<OapUnit> units = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByLevel(1);
    			for (int i = 0; units != null && i < units.size(); i++) {
    				TreeNode unitNode = new TreeNode(units.get(i));
    				addMemberNodes(unitNode, units.get(i).getUnitid(), 0);
    				unitNodes.add(unitNode);
    			}
    		}
    		return TaskResult.OK;
    	}

    	@Override
    	protected void onPostExecute(TaskResult result) {
    		// The swap happens on the main thread and before super.onPostExecute, so the rows are
    		// in place when the base task's post-execute handling runs.
    		if(null != memberList){
    			memberList.clear();
    			memberList.addAll(unitNodes);
    		}
    		super.onPostExecute(result);
    	}
    };

    /**
     * Hangs the departments under deptid (0: the unit itself) and their people below tn, with the
     * people of deptid as type-2 rows after them, and returns how many people that is.
     */
    private int addMemberNodes(TreeNode tn, int unitid, int deptid) {
        // Example: a unit with one person of its own and departments A (2 people) and B (1 person
        // plus sub-department C with 3) counts C=3, B=1+3=4, A=2, unit=2+4+1=7; each node's user
        // count includes nested departments.
        int count = 0;
        List<OapDepart> departs = OapDepartManager.getInstance().searchDeparts(unitid, deptid);
        for (int i = 0; departs != null && i < departs.size(); i++) {
            TreeNode child = new TreeNode(departs.get(i));
            // Each child sits one level below its parent, relative to the level the unit node
            // starts with.
            child.setLevel(tn.getLevel() + 1);
            tn.addChildTreeNode(child);
            count += addMemberNodes(child, unitid, departs.get(i).getDeptid());
        }
        // People are added after all department rows, so in each node the departments come first.
        List<OapUnitRelation> users = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(unitid, deptid);
        for (int i = 0; users != null && i < users.size(); i++) {
            TreeNode child = new TreeNode(users.get(i));
            child.setLevel(tn.getLevel() + 1);
            tn.addChildTreeNode(child);
            count++;
        }
        tn.setUserCount(count);
        return count;
    }
    
    public TaskListener mInitUnitListTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The task always returns OK, so the prompt is refreshed after every build.
            if (TaskResult.OK == result) {
            	showPrompt();
            }
        }
    };
    
    /**
     * Removes from nodeList the rows that hang below tn, starting at position, and recursively the
     * rows of its expanded descendants; rows are always removed at position, so the descendants
     * must sit right after tn. Only the top call (isContainChild true) clears tn's expanded flag,
     * so nested nodes stay marked expanded and addChildNode restores their rows when tn reopens.
     * Example: rows [U, A, a1, B] with U and A expanded, collapsing U from position 1 removes A,
     * then a1 through the recursion, then B, leaving [U].
     */
    public void setCollNode(TreeNode tn, List<TreeNode> nodeList, int position,boolean isExpand ,boolean isContainChild) {
        if (null != tn && null != tn.getChildreNodeList() && null != nodeList) {
            if (tn.isExpanded()) {
            	if(isContainChild){
            		tn.setExpand(isExpand);
            	}
                int j = position;
                for (int i = j; i < nodeList.size(); i++) {
                    TreeNode fTn = nodeList.get(i);
                    if(null == tn ){
                    	return ;
                    }
                   if(null != fTn.getParent()&& fTn.getParent().equals(tn)){
                	   nodeList.remove(j);
                	   i--;
                	   // type 2 is a member node, which has no children to collapse
                	   if (fTn.isExpanded() && fTn.getType() != TreeNode.OAPUSERNODETYPE) {
                		   setCollNode(fTn, nodeList, position, false,false);
                	   }
                   }
                }
            }
        }
    }

    public void setExpand(TreeNode tn, int position) {
        if (null != tn) {
            if (!tn.isExpanded()) {
                tn.setExpand(true);
                // Children go in right after the clicked row, including the stored rows of any
                // child still marked expanded.
                addChildNode(tn, memberList, position + 1);
                selectMemberAdapter.setNodeList(memberList);
                selectMemberAdapter.notifyDataSetChanged();
                // When the node has nothing to show, the scroll position is left unchanged.
                if ((null == tn.getChildreNodeList() || tn.getChildreNodeList().size() == 0)
                        && (null == tn.getUserchildrenList() || tn.getUserchildrenList().size() == 0)) {

                } else {
                    listView.setSelection(position);
                }
            }
        }
    }

    /**
     * Inserts the children of parentTn at position in order, recursing into children marked
     * expanded, and returns how many rows the subtree takes after position. Example: children a1
     * and a2, with a2 expanded over x and y, put a1 at p, a2 at p+1, x and y at p+2 and p+3, and
     * return 4. Children already present are not inserted again but are still counted, so offsets
     * assume those rows are already in place; any RuntimeException yields 0.
     */
    public int addChildNode(TreeNode parentTn, List<TreeNode> nodeList, int position) {
        int nodeSum = 0;
        try {
    	if (null != parentTn && null != parentTn.getChildrenTreeNodeList()) {
    		List<TreeNode> childList = parentTn.getChildrenTreeNodeList();
    		for (TreeNode tn : childList) {
    			// The bound check keeps add from throwing when the offset runs past the list end.
    			if((position + nodeSum)<=nodeList.size() && !nodeList.contains(tn)){
    				nodeList.add(position + nodeSum, tn);
    			}
                nodeSum++;
                if (tn.isExpanded()) {
                	nodeSum += addChildNode(tn, nodeList, position + nodeSum);
                }
    		}
    	}
        } catch(RuntimeException e) {
        	e.printStackTrace();
        	nodeSum = 0;
        }
        return nodeSum;
    }
    
    /**
     * Shows the list when it has rows; otherwise shows the prompt, whose text depends on the state
     * of the organisation contact download in SysParam. For other states the prompt keeps its
     * previous text.
     */
    protected void showPrompt() {
        if(memberList != null && memberList.size() != 0) {
            selectMemberAdapter.setNodeList(memberList);
            listView.setAdapter(selectMemberAdapter);
            promptLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            selectMemberAdapter.notifyDataSetChanged();
        } else {
            promptLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            int obtainUnitContact = SysParam.getInstance().getObtainUnitContact();
            switch (obtainUnitContact) {
                case SysParam.PARAM_INIT:
                    promptText.setText(com.nd.album.R.string.loading);
                    promptLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                // The contacts were downloaded yet the list is empty, so the user is offered a
                // reload of the organisation contacts.
                case SysParam.ALREADY_GET:
                    promptText.setText(Html.fromHtml("<u>"+getResources().getString(R.string.reload_org_contact)+"</u>"));
                    promptText.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // The state is set to PARAM_INIT and read back; the download job is
                            // only queued when it does not read as WAIT_GET.
                            SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
                            int ret = SysParam.getInstance().getObtainUnitContact();
                            if(ret != SysParam.WAIT_GET) {
                                NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                            }
                            // The listener is removed before redrawing, so a second tap cannot
                            // queue another download, and showPrompt now shows the loading text.
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                        
                    });
                    break;
                // A failed download offers the same reload action under a generic reload label.
                case SysParam.FAIL_GET_INTERR:
                    promptText.setText(Html.fromHtml("<u>"+getResources().getString(com.nd.album.R.string.reload)+"</u>"));
                    promptText.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            SysParam.getInstance().setObtainUnitContact(SysParam.PARAM_INIT);
                            int ret = SysParam.getInstance().getObtainUnitContact();
                            if(ret != SysParam.WAIT_GET) {
                                NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                            }
                            promptText.setOnClickListener(null);
                            showPrompt();
                        }
                        
                    });
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void handler_CMD_x20005() {
        // Rebuilds the tree from the database; a build already running is left to finish.
        initMemberList();
    }
    
    @Override
    public void handler_CMD_635() {
        refresh();
    }
       
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the adapter's node list, which is memberList once setNodeList has
            // been called.
            TreeNode tn = selectMemberAdapter.getNodeList().get(position);
             if(null != tn){
                 switch (tn.getType()) {
                 case TreeNode.OAPUNITNODETYPE:
                 case TreeNode.OAPDEPARTNODETYPE:
                 case TreeNode.OAPCLASSTYPE:
                 case TreeNode.VIRTUALTYPE:
                     if (tn.isExpanded()) {
                         // The children of the clicked row start at the next position.
                         setCollNode(tn, memberList, position + 1,false, true);
                         selectMemberAdapter.setNodeList(memberList);
                         selectMemberAdapter.notifyDataSetChanged();
                     } else {
                         setExpand(tn, position);
                     }
                     break;
                 case TreeNode.OAPUSERNODETYPE:
                     // Only person rows can be ticked; refresh redraws the rows, names and button
                     // count.
                     tn.toggleChecked();
                     refresh();
                     break;
                 default:
                     break;
                 }
             }
        }
    };

    public void refresh() {
        // Node statuses are checked over memberList before the rows are redrawn and the names box
        // and button are rebuilt from the selection.
        TreeNodePro.getInstance().vailidateTreeNodeStatus(memberList);
        selectMemberAdapter.notifyDataSetChanged();
        showSelectUserName();
    }
    
    /**
     * Points at the static TreeNodeStatusObserverListeren.selectedList at each use.
     */
    protected ArrayList<Long> selectList ;
    
    @Override
    public void onDestroy() {
        if (mInitUnitTask != null && mInitUnitTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitUnitTask.cancel(true);
        }
        super.onDestroy();
    }
    
    /**
     * Reused between calls to build the comma-separated names.
     */
    StringBuffer strBuf = new StringBuffer();
    public void showSelectUserName(){
        
        // Uids missing from the user cache or whose isactive is not 1 are skipped and left out of
        // the count. Example: 5 selected with 1 inactive shows 4 names and the finish button text
        // formatted with 4.
        int unActivesum = 0;
        selectList = TreeNodeStatusObserverListeren.selectedList;
        if (null != selectList && selectList.size() != 0) {
            int i = 0;
            // Clears the names of the previous call before rebuilding.
            if(strBuf.length()>0){
                strBuf.delete(0, strBuf.length());
            }
            for (Long uid : selectList) {
            	OapUser user = UserCacheManager.getInstance().getUser(uid);
                if(user == null || user.getIsactive()!=1){
                    unActivesum++;
                    continue;
                }
                if (0 == i) {
                    strBuf.append(user.getUserName());
                } else {
                    strBuf.append("," + user.getUserName());
                }
                i++;
            }
            mSelectUserNamesEditText.setText(strBuf.toString());
            int sum = selectList.size() - unActivesum;
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), sum));
            
            // The button is disabled when every selected uid was skipped.
            if(sum == 0){
            	  mFinishBtn.setEnabled(false);
            }else{
            	  mFinishBtn.setEnabled(true);
            }
        } else {
            mFinishBtn.setText(String.format(getResources().getString(R.string.finish_num), 0));
            mSelectUserNamesEditText.setText("");
          	mFinishBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        selectList = TreeNodeStatusObserverListeren.selectedList;
        if (null != selectList && selectList.size() != 0) {
        	// This limit counts every selected uid, including inactive or uncached ones that the
        	// button count leaves out.
        	if(selectList.size()>100){
        		ToastUtils.display(this, R.string.receive_people_max_100);
        	}else{
        		// Only sendmsg travels in the intent; the selection stays in the static
        		// selectedList, and this activity is not finished.
        		Intent i = new Intent();
        		i.putExtra("sendmsg", sendmsg);
        		i.setClass(this, PersonalMessageActivity.class);
        		startActivity(i);
        	}
        }else{
        	ToastUtils.display(this, R.string.not_select);
        }
    }
}
