/*
 * Lets the user pick one or more classes and, on confirm, opens ClassMessageActivity with the
 * picked list and closes itself. Creation reads the shared class list from GlobalVariable and, if
 * it is empty and has not yet been fetched, starts a background task that loads the current user's
 * classes, marks them fetched and stores a non-empty result back in GlobalVariable. Preselected
 * classes come from the "classlist" extra and go to the adapter together with myHandler, through
 * which the confirm button is enabled or disabled. When a fetch yields exactly one class, the
 * screen forwards at once without showing the list.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.common.ApplicationVariable;
import com.nd.album.R;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.ui.adapter.SelectClassAdapter;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends HeaderActivity {

    /**
     * Current selection; replaced by the "classlist" extra when that is non-empty. The same object
     * is given to the adapter and later sent as the "selectclasslist" extra.
     */
    private ArrayList<OapClass> selectclasslist = new ArrayList<OapClass>();
    /**
     * Shared list from GlobalVariable, or the fetch result written by SearchUserTask on its worker
     * thread; may be null until that task ends.
     */
    private List<OapClass> classList;
    private SelectClassAdapter adapter;
    private static final String TAG = "SelectClassActivity";
    private ProgressDialog msearch_dialog;
    private GenericTask mSearchUserTask;
    private ListView listView ;
    
	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		if(super._onCreate(savedInstanceState)){
			setContentView(com.nd.android.u.oap.xy.R.layout.selectclass);
			
   		 	classList = GlobalVariable.getInstance().getClassList();
            // The verify flag is set after any fetch that does not throw, even one that returns
            // nothing, so an empty result does not trigger a new fetch each time the screen opens.
            if((classList==null ||classList.size()==0) && !GlobalVariable.getInstance().isClassVerifyFlag())
            {
            	 // Runs asynchronously: the layout is already set, and the list below is first
            	 // bound to whatever classList holds now, then rebound in the task listener.
            	 searchUser();
    		}
            
   		 	// Unchecked cast; the extra is null when the caller sent none, in which case the empty
   		 	// default selection stays.
   		 	ArrayList<OapClass> selectclasslisttemp = (ArrayList<OapClass>)this.getIntent().getSerializableExtra("classlist");
    		if(selectclasslisttemp != null && selectclasslisttemp.size() > 0){
    			selectclasslist = selectclasslisttemp;
    		}
    		
            initComponent();
            initComponentValue();
            initEvent();
		}
		
		// Returns true even when the base creation fails and no view was set up.
		return true;
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		listView = (ListView) findViewById(com.nd.android.u.oap.xy.R.id.search_class_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(com.nd.android.u.oap.xy.R.string.selectclass));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(com.nd.teamfile.R.string.ok);
		// With no preselection the confirm button starts disabled; myHandler enables it once the
		// adapter reports a selection.
		if(selectclasslist!=null && selectclasslist.size() > 0){
			rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
		}else{
			rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg_over);
			rightBtn.setEnabled(false);
		}
		// classList may still be null here while the fetch runs; the listener later sets the
		// fetched list on this same adapter.
		if (null == adapter) {
			adapter = new SelectClassAdapter(SelectClassActivity.this,
					classList,selectclasslist,myHandler);
			listView.setAdapter(adapter);
		} else {
			adapter.setList(classList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initEvent() {
		super.initEvent();
		rightBtn.setOnClickListener(imgOnClick);
	}

    // 1: no class selected any more, 2: at least one class selected
    private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 1 and 2 are ignored.
			int code = msg.what;
			switch(code){
			case 1:
				rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg_over);
				rightBtn.setEnabled(false);
				break;
			case 2:
				rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
				rightBtn.setEnabled(true);
				break;
			}
		}
    };
	
    private View.OnClickListener imgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jump2class();
		}
	};
	
	private void jump2class() {
		Intent intent = new Intent();
		intent.putExtra("selectclasslist", selectclasslist);
		intent.setClass(this, ClassMessageActivity.class);
		startActivity(intent);
		// Finishing keeps this screen off the back stack once the selection has been passed on.
		finish();
	}
	
	 public void searchUser() {
	        // Skips the request while a previous fetch is still running, so taps or re-creation
	        // cannot start two.
	        if ((mSearchUserTask == null) || (mSearchUserTask.getStatus() != AsyncTask.Status.RUNNING)) {
	            mSearchUserTask = new SearchUserTask();
	            mSearchUserTask.setListener(mSearchUserTaskListener);
	            TaskParams params = new TaskParams();
	            mSearchUserTask.execute(params);
	        }
	    }
	
	 private TaskListener mSearchUserTaskListener = new TaskAdapter() {

	        @Override
	        public void onPostExecute(GenericTask task, TaskResult result) {
	            if (result == TaskResult.OK) {
	                // A single class needs no choice, so the screen forwards straight away;
	                // returning early leaves the progress dialog to be cancelled in onDestroy
	                // after finish.
	                if (classList != null && classList.size() == 1) {
	                    jump2class();
	                    return;
	                } else {
		                if (adapter == null) {
		                	adapter = new SelectClassAdapter(SelectClassActivity.this, classList,selectclasslist,myHandler);
		                	listView.setAdapter(adapter);
		                } else {
		                	adapter.setList(classList);
		                	adapter.notifyDataSetChanged();
		                }
	                }
	            }
	            // Reached for FAILED too, so the dialog is always closed unless the early forward
	            // above happened.
	            if (msearch_dialog != null) {
                    msearch_dialog.dismiss();
                }
	        }

	        @Override
	        public void onPreExecute(GenericTask task) {
	        	onBegin(getResources().getString(com.nd.android.u.oap.xy.R.string.wait_for_get_class_list));
	        }
	    };
	    
	    private class SearchUserTask extends GenericTask {
	        @Override
	        protected TaskResult _doInBackground(TaskParams... params) {
	            try {
	            	// Runs off the main thread and writes the activity field directly;
	            	// onPostExecute reads it afterwards on the main thread.
	            	classList = ContactOapComFactory.getInstance().getOapClassCom().getOapClasses(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(), -1, ApplicationVariable.INSTANCE.getCurrentUser().getUid());
	            	GlobalVariable.getInstance().setClassVerifyFlag(true);
	            	if(classList != null &&classList.size() > 0)
	            	{
	            		GlobalVariable.getInstance().setClassList(classList);
	            	}
	            } catch (Exception e) {
	                e.printStackTrace();
	                // On any exception the flag stays unset, so the next creation retries the
	                // fetch.
	                return TaskResult.FAILED;
	            }
	            return TaskResult.OK;
	        }
	    }
	
	    
	    private void onBegin(String text) {
	        // Indeterminate dialog with an empty title; cancelable so the user can dismiss it
	        // while the fetch continues.
	        msearch_dialog = ProgressDialog.show(SelectClassActivity.this, "", text, true);
	        msearch_dialog.setCancelable(true);
	    }
	    
	    @Override
	    protected void onDestroy() {
	        // Stops a running fetch and closes the dialog so neither outlives the activity's
	        // window.
	        if (mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING) {
	            mSearchUserTask.cancel(true);
	        }
	        if (msearch_dialog != null) {
	            msearch_dialog.cancel();
	        }
	        super.onDestroy();
	    }
}
