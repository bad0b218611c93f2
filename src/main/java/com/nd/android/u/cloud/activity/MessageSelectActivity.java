/*
 * Lets the user pick which group of recipients a message goes to, showing only the entries
 * (school, department, period, class, person) the current user may use. accessPermiss decides from
 * the user's admin flag, type and unit type; for a teacher at a school, getSectionClassList reads
 * a permission bitmask and cached lists in GlobalVariable. When period or class rights are still
 * unknown, it runs SendMessageTask to fetch them. The task updates GlobalVariable and
 * personpermission and posts codes 1 to 4 to handler, which shows or hides the period and class
 * entries on the UI thread. A click on an entry opens the matching selection screen.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapGrade;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息发送选择页面，用于选择接收消息的对象
 * 
 */
public class MessageSelectActivity extends HeaderActivity {
	private final String TAG = "MessageSelectActivity";
	private RelativeLayout unit_layout;
	private RelativeLayout section_layout;
	private RelativeLayout class_layout;
	private RelativeLayout person_layout;
	
	private LinearLayout unit_ly;//校
	private LinearLayout section_ly;//部
	private LinearLayout period_ly;//学段
	private LinearLayout class_ly;//班
	private RelativeLayout period_layout;//学段
	private ProgressDialog msearch_dialog;
	
	 private GenericTask mySendTask;
	 private boolean getSectionFlag;//学段获取权限标志
	 private boolean getClassFlag;//班级获取权限标志
	 private int personpermission;//给个人发信息权限
	/**
	 * accessPermiss runs last because it changes the visibility of views that initComponent looks
	 * up.
	 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.messageselect);
			initComponent();
			initComponentValue();
			accessPermiss();
		}
		return true;
	}
	
	/**
	 * 获取权限信息
	 */
	public void accessPermiss(){
		int type=ApplicationVariable.INSTANCE.getCurrentUser().getType();//获取登录时身份在各系统中的权限标识（未赋予权限0，老师1，校管理员2，系统管理员3）
		int isadmin=ApplicationVariable.INSTANCE.getCurrentUser().getIsadmin();//是否是校系统管理员（0 非管理员,1 校管理员,>1 系统管理员）
		int unittype=ApplicationVariable.INSTANCE.getCurrentUser().getUnittype();//单位类型（1学校2教育局3其他',）
		// Example: a school administrator (isadmin 1, unittype 1) sees all four group entries and
		// gets personpermission 3, while an administrator of any other unit type sees only school
		// and department and gets 2. A non-admin with type 1 at a school goes on to
		// getSectionClassList; every other user sees none of the four.
		if(isadmin==1){//校级管理员
			if(unittype==1){//学校
				unit_ly.setVisibility(View.VISIBLE);
				section_ly.setVisibility(View.VISIBLE);
				period_ly.setVisibility(View.VISIBLE);
				class_ly.setVisibility(View.VISIBLE);
				personpermission=3;
			}else{//教育局或其他单位
				unit_ly.setVisibility(View.VISIBLE);
				section_ly.setVisibility(View.VISIBLE);
				personpermission=2;
			}
		}else{
			if(type==1){//老师
				if(unittype==1){//学校
					unit_ly.setVisibility(View.GONE);
					section_ly.setVisibility(View.GONE);
					getSectionClassList();
				}else{//教育局或其他单位
					unit_ly.setVisibility(View.GONE);
					section_ly.setVisibility(View.GONE);
					period_ly.setVisibility(View.GONE);
					class_ly.setVisibility(View.GONE);
				}
			}else{
				unit_ly.setVisibility(View.GONE);
				section_ly.setVisibility(View.GONE);
				period_ly.setVisibility(View.GONE);
				class_ly.setVisibility(View.GONE);
			}
		}
		// The person entry is shown for every user; personpermission stays 0 unless a branch above
		// or the background fetch sets it.
		person_layout.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 获取老师所对应的学段和班级列表
	 */
	public void getSectionClassList(){
		// smspermissFlag is used as a bitmask: 0b001 means the teacher has classes and 0b010 means
		// periods, so 3 means both are already known and no fetch is needed.
		if(GlobalVariable.getInstance().getSmspermissFlag()==3){
			period_ly.setVisibility(View.VISIBLE);
			class_ly.setVisibility(View.VISIBLE);
			getSectionFlag=false;
			getClassFlag=false;
			personpermission=1;
		}else{
			// With the flag at 2, only period rights are known. A true sectionVerifyFlag without
			// that bit means the check was already done and found nothing, so the entry is hidden;
			// otherwise the period list must be fetched.
			if(GlobalVariable.getInstance().getSmspermissFlag()==2){
				period_ly.setVisibility(View.VISIBLE);
				getSectionFlag=false;
				personpermission=1;
			}else if(GlobalVariable.getInstance().isSectionVerifyFlag()){
				period_ly.setVisibility(View.GONE);
				getSectionFlag=false;
			}else{
				getSectionFlag=true;
			}
			if(GlobalVariable.getInstance().getSmspermissFlag()==1){
				class_ly.setVisibility(View.VISIBLE);
				getClassFlag=false;
				personpermission=1;
			}else if(GlobalVariable.getInstance().isClassVerifyFlag()){
				class_ly.setVisibility(View.GONE);
				getClassFlag=false;
			}else{
				// Before going to the network, classes already stored locally are tried; a
				// non-empty list is cached and marks the class check as done.
				List<OapClass> classList = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
				if (classList != null && classList.size() > 0) {
					GlobalVariable.getInstance().setClassList(classList);
					int src=GlobalVariable.getInstance().getSmspermissFlag();
					// Example: src 2 (periods only) OR 0b001 gives 3, so a later visit takes the
					// first branch and shows both entries without fetching.
					GlobalVariable.getInstance().setSmspermissFlag(0b001|src);//保存老师拥有的班级权限
					GlobalVariable.getInstance().setClassVerifyFlag(true);//班级已核实
					class_ly.setVisibility(View.VISIBLE);
					getClassFlag=false;
					personpermission=1;
				}else{
					getClassFlag=true;
				}
			}
			// The task is started only when a period or class fetch is still needed and no earlier
			// task is still running.
			if(getSectionFlag||getClassFlag){
				if (mySendTask == null
						|| mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
					mySendTask = new SendMessageTask();
					mySendTask.setListener(mySendMessageTaskListener);
					TaskParams params = new TaskParams();
					mySendTask.execute(params);
				}
			}
			
		}
		
	}
	
	/**
	 * The task result is not inspected here; visibility changes arrive through handler, so this
	 * listener only opens and closes the dialog.
	 */
	private TaskListener mySendMessageTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(msearch_dialog!=null){
				msearch_dialog.dismiss();
			}	
		}

		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(getResources().getString(
					R.string.wait_for_get_authority_info));
		}
	};

	private class SendMessageTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			//get section of teacher
			if(getSectionFlag){
				// getSectionFlag and getClassFlag are read as getSectionClassList set them before
				// the task started.
				try {
					List<OapGrade> sectionList = (ArrayList<OapGrade>) ContactOapRequestProces
							.getInstance().getClassGrades(-1);
					// The period check is marked done even for an empty list, so that case is not
					// fetched again; an HttpException skips this line and leaves the check open
					// for the next visit.
					GlobalVariable.getInstance().setSectionVerifyFlag(true);//已核实学段
					if(sectionList!=null&&sectionList.size()>0){
						int src=GlobalVariable.getInstance().getSmspermissFlag();
						GlobalVariable.getInstance().setSmspermissFlag(0b010|src);//保存老师拥有的学段权限
						GlobalVariable.getInstance().setSectionList(sectionList);
						// Views are not touched here because this runs off the UI thread; code 1
						// makes handler show the period entry, and 2 hides it.
						handler.sendEmptyMessage(1);
						personpermission=1;
					}else{
						handler.sendEmptyMessage(2);
					}
				} catch (HttpException e) {
					handler.sendEmptyMessage(2);
				}
			}
			//get class of teacher
			if(getClassFlag){
				try {
					List<OapClass> classList = ContactOapComFactory
							.getInstance().getOapClassCom().getOapClasses(
									ApplicationVariable.INSTANCE
											.getCurrentUser().getUnitid(), -1,
									ApplicationVariable.INSTANCE
											.getCurrentUser().getUid());
					// As with periods, an empty result still marks the class check as done, while
					// an exception leaves it open.
					GlobalVariable.getInstance().setClassVerifyFlag(true);//已核实班级
					if (classList != null && classList.size() > 0) {
						int src=GlobalVariable.getInstance().getSmspermissFlag();
						GlobalVariable.getInstance().setSmspermissFlag(0b001|src);//保存老师拥有的班级权限
						GlobalVariable.getInstance().setClassList(classList);
						handler.sendEmptyMessage(3);
						personpermission=1;
					}else{
						handler.sendEmptyMessage(4);
						// The period step has already run by this point, so its result stays in
						// GlobalVariable even when the class step fails.
						return TaskResult.FAILED;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					return TaskResult.FAILED;
				}
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * 进度条
	 */
	private void onBegin(String message) {
		msearch_dialog = ProgressDialog.show(this,
				"", message, true);
		msearch_dialog.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		if (mySendTask != null
				&& mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
			mySendTask.cancel(true);
		}
		if(msearch_dialog!=null){
			msearch_dialog.cancel();
		}
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initComponent() {
		super.initComponent();
		unit_layout = (RelativeLayout)findViewById(R.id.unit_layout);
		section_layout = (RelativeLayout)findViewById(R.id.section_layout);
		class_layout = (RelativeLayout)findViewById(R.id.class_layout);
		person_layout= (RelativeLayout)findViewById(R.id.person_layout);
		period_layout= (RelativeLayout)findViewById(R.id.period_layout);
		
		unit_ly= (LinearLayout)findViewById(R.id.unit_ly);	
		section_ly= (LinearLayout)findViewById(R.id.section_ly);	
		period_ly= (LinearLayout)findViewById(R.id.period_ly);	
		class_ly= (LinearLayout)findViewById(R.id.class_ly);	
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.messageselect_title));
		rightBtn.setVisibility(View.GONE);
		super.initEvent();
		unit_layout.setOnClickListener(imgOnClick);
		section_layout.setOnClickListener(imgOnClick);
		class_layout.setOnClickListener(imgOnClick);
		person_layout.setOnClickListener(imgOnClick);
		period_layout.setOnClickListener(imgOnClick);
	}

	/**
	 * Created while the activity is built on the main thread, so messages posted by
	 * SendMessageTask are handled where views may be changed. Codes 1 and 2 show and hide the
	 * period entry, 3 and 4 the class entry, and other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int value = msg.what;
			switch (value) {
			case 1:
				period_ly.setVisibility(View.VISIBLE);
				break;
			case 2:
				period_ly.setVisibility(View.GONE);
				break;
			case 3:
				class_ly.setVisibility(View.VISIBLE);
				break;
			case 4:
				class_ly.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		// One Intent is kept for the listener's lifetime and reused, so an extra put on it by one
		// click is still present on later clicks.
		Intent intent = null;
		@Override
		public void onClick(View view) {
			if (intent == null) {
				intent = new Intent();
			}
			switch (view.getId()) {
			case R.id.unit_layout:
				intent.setClass(MessageSelectActivity.this, UnitMessageActivity.class);
				startActivity(intent);
				// The school entry replaces this screen, while the department entry leaves it on
				// the back stack.
				MessageSelectActivity.this.finish();
				break;
			case R.id.section_layout:
				intent.setClass(MessageSelectActivity.this, SelectUnitActivity.class);
				startActivity(intent);
				break;
			case R.id.period_layout:
				List<OapGrade> sectionListtemp = GlobalVariable.getInstance().getSectionList();
				// A null list or one with several periods opens the period picker instead.
				if(sectionListtemp!=null&&sectionListtemp.size()==1){//只有一个学段，直接进入学段消息页
					intent.setClass(MessageSelectActivity.this, SectionMessageActivity.class);
					startActivity(intent);
					MessageSelectActivity.this.finish();
				}else{
					intent.setClass(MessageSelectActivity.this, SelectSectionActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.class_layout:
				List<OapClass> classListtemp = GlobalVariable.getInstance().getClassList();
				if(classListtemp!=null&&classListtemp.size()==1){//只有一个班级，直接进入班级消息页
					intent.setClass(MessageSelectActivity.this, ClassMessageActivity.class);
					startActivity(intent);
					MessageSelectActivity.this.finish();
				}else{
					intent.setClass(MessageSelectActivity.this, SelectClassActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.person_layout:
				// personpermission is 3 for school administrators, 2 for other administrators, 1
				// once a teacher's period or class rights are found, and 0 otherwise.
				intent.putExtra("personpermission", personpermission);
				intent.setClass(MessageSelectActivity.this, SelectMemberActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
