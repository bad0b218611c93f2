/*
 * Builds a dialog that collects a name, a mobile number and an optional message, and submits a
 * request to join the given OapUnit. The positive button validates the fields, stores them in
 * fields that the background task reads, and starts AddRequestApplicationTask. The task listener
 * shows a progress dialog before the call and a toast for the outcome afterwards. Reflection on
 * the dialog's mShowing field decides whether the dismiss() at the end of each button handler
 * actually closes the dialog.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;

import java.lang.reflect.Field;

import org.json.JSONException;

public class AddOrgRequestDialog extends AlertDialog.Builder{

	final  String TAG = "AddOrgRequestDialog";
	private Context context;
	private EditText nametxt;
	private EditText mobiletxt;
	private EditText appmessagetxt;

	private String commentnametxt;
	private String commentmobiletxt;

	private String commentapplydesc;

	private GenericTask mAddOrgTask;
	private OapUnit oapunit;

	private ProgressDialog m_dialog;

	public AddOrgRequestDialog(Context context,OapUnit oapunit) {
		super(context);
		this.oapunit = oapunit;
		this.context = context;
		// getView also sets the title and binds the three EditText fields that the positive button
		// reads later.
		setView(getView());
		setListener();
	}
	public View getView(){
		setTitle(R.string.verify_info);
		View view = LayoutInflater.from(context).inflate(R.layout.addorg_dialog,null);       
		nametxt = (EditText)view.findViewById(R.id.nametxt);
		mobiletxt = (EditText)view.findViewById(R.id.mobiletxt);
		appmessagetxt = (EditText)view.findViewById(R.id.appmessagetxt);
		
		return view;
	}

	public void setListener(){
		setPositiveButton(context.getResources().getString(R.string.application), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				commentnametxt = nametxt.getText().toString(); 
				commentmobiletxt = mobiletxt.getText().toString();				
				Field field;
				try {
					// The field is looked up on the superclass of the dialog's runtime class. When
					// it is set to false, the dismiss() below leaves the dialog open so the user
					// can correct the input; when it is true, the dialog closes.
					field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// "".endsWith(s) is true only when s is empty, so this rejects a blank name.
					// After that, a non-empty mobile number is required and it must pass
					// CommUtil.isMobile.
					if(commentnametxt == null || "".endsWith(commentnametxt))
					{
						ToastUtils.display(AddOrgRequestDialog.this.context, R.string.username_is_emput);
						field.set(dialog, false);
					}
					else if(commentmobiletxt!=null&&!"".endsWith(commentmobiletxt))
					{
						if(!CommUtil.isMobile(commentmobiletxt))
						{
							ToastUtils.display(AddOrgRequestDialog.this.context, R.string.joinorg_err_phone);
							field.set(dialog, false);
						}
						else
						{
							field.set(dialog, true);
							commentapplydesc = appmessagetxt.getText().toString();
							// Only this branch sends the request; the message is read here because
							// it is optional and not validated.
							sendRequestApplication();	
						}
					} 
					else {
						ToastUtils.display(AddOrgRequestDialog.this.context, R.string.phone_num_is_emput);
						field.set(dialog, false);
					}
					dialog.dismiss();
				} catch (Exception e) {
				}
			}										
		});

		setNegativeButton(context.getResources().getString(com.nd.rj.common.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// Cancel sets the flag back to true, so a dialog kept open by a failed
					// validation can still be closed.
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}	
	private void onBegin(String msg)
	{
		m_dialog = ProgressDialog.show(context, "",msg, true);
	}

	/**
	 * Runs on the UI thread around the task: onPreExecute shows the progress dialog, and
	 * onPostExecute maps the outcome to a toast and then dismisses that dialog.
	 */
	private TaskListener mAddOrgTaskListener = new TaskAdapter(){
		@Override
		public void onPreExecute(GenericTask task) {
			onBegin(context.getResources().getString(R.string.send_application));
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if ( result == TaskResult.OK )
			{
				ToastUtils.display(context, R.string.wait_for_sending_request);
			}
			else
			{
				// The task message holds the HTTP status code set in _doInBackground. After a
				// JSONException it is never set, so these comparisons also accept a null message.
				if( "403".equals(task.getMessage()) )
				{
					ToastUtils.display(context, R.string.no_authority_no_login);
				}
				else if( "404".equals(task.getMessage()) )
				{
					ToastUtils.display(context, R.string.joinorg_no_id);
				}
				else if( "401".equals(task.getMessage()) )
				{
					ToastUtils.display(context, R.string.no_login_no_session);
				}
				else if( "405".equals(task.getMessage()) )
				{
					ToastUtils.display(context, R.string.error_input);
				}
				else if( "500".equals(task.getMessage()) )
				{
					ToastUtils.display(context, R.string.error_service);
				}else
				{
					ToastUtils.display(context, R.string.send_request_fail);
				}
			}

			if ( m_dialog != null )
				m_dialog.dismiss();
			
			if(mAddOrgTask!=null&&mAddOrgTask.getStatus()==AsyncTask.Status.RUNNING){
				mAddOrgTask.cancel(true);
			}
		}    
	};

	public void sendRequestApplication() {
		// A second tap while a request is still running is ignored rather than starting another
		// request.
		if(mAddOrgTask!=null&&mAddOrgTask.getStatus()==AsyncTask.Status.RUNNING){
			return;
		}
		mAddOrgTask= new AddRequestApplicationTask();
		mAddOrgTask.setListener(mAddOrgTaskListener);

		// The task gets an empty TaskParams; its inputs come from the fields that the positive
		// button filled.
		TaskParams params = new TaskParams();
		mAddOrgTask.execute(params);
	}

	private class AddRequestApplicationTask extends GenericTask{
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {							
				// Each HTTP exception branch stores the status code as a string in the task
				// message, so 403 becomes "403" for onPostExecute; codes it doesn't list get the
				// generic failure toast.
				OapRequestProcessImpl.getInstance().doUserBindApply(oapunit.getUnitid(), oapunit.getClassid(), 
						commentnametxt, commentmobiletxt,
						commentapplydesc);

			} catch (HttpAuthException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (ResponseException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (HttpServerException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			} catch (JSONException e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			} catch (HttpException e) {
				e.printStackTrace();
				message = String.valueOf(e.getStatusCode());
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}
	}
}
