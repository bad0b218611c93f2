/*
 * Creates a discussion group from a name, an introduction and a join-permission radio choice. The
 * header's right button checks the name and starts a background task. The task creates the group
 * on the server, builds the local group object, and stores the creator's relation to it in the
 * database. When the task succeeds, the listener saves the group's permission settings and logs
 * into the group chat. It does this at once if the IM service is online, or after a reconnect and
 * a 5000 ms delay if not. It then opens SelectRecipientActivity with the group and finishes.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.util.GroupPermissionManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组页面
 */
public class CreateGroupActivity extends HeaderActivity{
	private EditText gnameEdit;		//群组名称
	private EditText introductionEdit;//群组说明
	/**
	 * Set by the background task, then read by onPostExecute on the main thread.
	 */
	private OapGroup group;			//群组对象
	private RadioGroup radioGroup;	//单选按钮
	private GenericTask createGroupRequestTask;// 发出请求的task
	private ProgressDialog m_dialog;								// 进度条的Dialog
	
	
	/**
	 * Join permission sent to the server, set from the radio choice inside the task.
	 */
	int joinperm = 0;

	@Override
	protected final boolean _onCreate(Bundle savedInstanceState) {
		// The layout must be set before initComponent, whose findViewById calls depend on it.
		this.setContentView(R.layout.create_group);
		this.initComponent();
		this.initEvent();
		return super._onCreate(savedInstanceState);
	}
	
	@Override
	public final void initComponent() {
		super.initComponent();
		gnameEdit = (EditText)findViewById(R.id.create_group_edit_gname);
		introductionEdit = (EditText)findViewById(R.id.create_group_edit_introduction);
		radioGroup = (RadioGroup)findViewById(R.id.create_group_radiogroup);
		setActivityTitle(R.string.create_group);
		rightBtn.setText(R.string.create);

	}
	
	@Override
	public final void initComponentValue() {
		super.initComponentValue();
	}
	
	@Override
	public final void initEvent() {
		super.initEvent();
	}
	@Override
	protected final void rightBtnHandle() {
		// The name is trimmed, so a name of only spaces counts as empty, and a name over 35
		// characters is rejected. For example, 36 characters shows the limit toast and no request
		// is sent. The task later reads the field again itself, without trimming.
		String gname = gnameEdit.getText().toString().trim();
		if("".equals(gname)){
			ToastUtils.display(this, R.string.group_name_not_null);
			gnameEdit.requestFocus();
		}else if (gname.length() > 35) {
		    ToastUtils.display(this, R.string.group_name_limit);
            gnameEdit.requestFocus();
        }else {
			addGroupRequest();
		}
	}
	public final void addGroupRequest() {
		// A second tap while a creation is still running does nothing, so the same group cannot be
		// created twice in one go.
		if (createGroupRequestTask == null
				|| createGroupRequestTask.getStatus() != AsyncTask.Status.RUNNING) {
			createGroupRequestTask = new DoRefreshFrinedListTask();
			createGroupRequestTask.setListener(addGroupRequestTaskListener);
			TaskParams params = new TaskParams();
			createGroupRequestTask.execute(params);

		}
	}

	public TaskListener addGroupRequestTaskListener = new TaskAdapter() {
		@Override
		public final void onPreExecute(GenericTask task) {
			
			onBegin(getResources().getString(R.string.wait_for_create_group));

			super.onPreExecute(task);
		}
		@Override
		public final void onPostExecute(GenericTask task, TaskResult result) {
			
			if (TaskResult.OK == result) {
			    
			    ToastUtils.display(CreateGroupActivity.this, R.string.create_group_success);
			    
			    Bundle bundle = new Bundle();
                // The group goes to SelectRecipientActivity under the "group" key.
                bundle.putSerializable("group", group);
                
                //保存新建的Oap讨论组权限配置信息
                GroupPermissionManager.saveFixGroupSetType(group);

                // If the IM service is offline, a reconnect is requested first and the group login
                // is retried after 5000 ms on this thread's Handler.
                if (IMSStateManager.getInstance().isOnline()) {
                    ContactCallOtherModel.ChatEntry.groupLoginManagerLoginInitFixGroup(group.getGroupKey(), group.getChatGroupType());
                } else {
                    ContactCallOtherModel.ChatEntry.ImsSendCommandSendDoReconnectLogin();
                    new Handler().postDelayed(new Runnable(){

                        @Override
                        public void run() {
                            ContactCallOtherModel.ChatEntry.groupLoginManagerLoginInitFixGroup(group.getGroupKey(), group.getChatGroupType());
                        }}, 5000);
                }

                goTo(SelectRecipientActivity.class,bundle);

                finish();
			} else {
			    DoRefreshFrinedListTask refriedListTask = (DoRefreshFrinedListTask)task;
			    
				// Only an errCode of 406 selects the too-many-groups message. Any other value
				// shows the general failure text.
				if(refriedListTask.errCode == 406)//创建的群组过多
            	{
            		ToastUtils.display(CreateGroupActivity.this, R.string.create_group_fail_max);
            	}
            	else
            	{
            		ToastUtils.display(CreateGroupActivity.this, R.string.create_group_fail);
            	}
			}
			if(m_dialog != null)
				m_dialog.dismiss();
		};
	};
	
	public final class DoRefreshFrinedListTask extends GenericTask {
		int errCode = 0;
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String gname = gnameEdit.getText().toString();
			int orgid = 1;
			int framed = 0;
			String introduction = introductionEdit.getText().toString();
			int checkedId = radioGroup.getCheckedRadioButtonId();
			// The first radio maps to 1, the second to 0 and the third to 2. If no button is
			// checked, joinperm keeps its last value, which starts at 0.
			if(checkedId == R.id.create_group_radio1){
				joinperm = 1;
			}else if(checkedId == R.id.create_group_radio2){
				joinperm = 0;
			}else if(checkedId == R.id.create_group_radio3){
				joinperm = 2;
			}
			try {
				// The new group's id is read from the "gid" field of the server's response.
				long gid = JSONObjecthelper.getLong(ContactOapComFactory.getInstance().getOapGroupCom().createGroup(gname, 2, orgid, introduction, joinperm, framed), "gid");

				group = OapGroupPro.getInstance().createGroup(gid, gname, introduction, joinperm);

				//更新自建群组关系到数据库中
				
	            List<OapGroupRelation> list = new ArrayList<OapGroupRelation>();
	            OapGroupRelation ogr = new OapGroupRelation();
	            // The creator is stored as both fid and uid with grade 3, and this single relation
	            // becomes the group's member list.
	            ogr.setFid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
	            ogr.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
	            ogr.setGid(group.getGid());
	            ogr.setGrade(3);
	            ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
	            
	            list.add(ogr);
	            
	            group.setGMemberList((ArrayList<OapGroupRelation>) list);
			} catch (HttpException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
    protected final void onBegin(String msg) {
        m_dialog = ProgressDialog.show(this, getResources().getString(R.string.create_group), msg, true); // 进度条
        m_dialog.setCancelable(true);
        m_dialog.show();
    }	
    @Override
    public final void onDestroy() {
    	// A creation task still running when the screen closes is cancelled.
    	if (createGroupRequestTask != null && createGroupRequestTask.getStatus() == AsyncTask.Status.RUNNING) {
    		createGroupRequestTask.cancel(true);
		}
    	super.onDestroy();
    }
}
