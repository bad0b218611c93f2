/*
 * Builds an exit-confirmation dialog. Go back just cancels it. OK runs a fixed shutdown sequence:
 * it stops keep-alives, stores an exit login flag, logs out, closes the Weibo database, stops
 * ReceiveMessageService, clears the custom-app manager and then ends the process.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.common.Entity.LoginFlag;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.service.ServiceReceiver;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.Log;

public class SysExitDialog  extends AlertDialog.Builder {
	private Context context;
	public SysExitDialog(Context context) {
		super(context);
		this.setTitle(R.string.dialog_exit);
		this.setMessage(R.string.sure_exit_app);
		this.context=context;
		setEvent();
	}
	public void setEvent( ){
		this.setNegativeButton(R.string.goback, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		this.setPositiveButton(com.nd.teamfile.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v("SysExitDialog","SysExitDialog");
				//保持在线 结束
				stopKeepAlives();
				// A failure in saving the flag, logging out or closing the database is only
				// printed; the shutdown continues.
				try {
                    // Stored under login_flag before logout, so the EXIT value is saved even if a
                    // later step throws.
                    SharedPreferenceHelper.getInstance(context).saveIntKey("login_flag", LoginFlag.EXIT.getValue() );
					LoginManager.doAfterLogout(context);  
					WeiBoModuler.closeDB();// 关闭微博数据库
				} catch (Exception e) { 
					e.printStackTrace();
				}
				//Stop ReceiveMessageService
				Intent serviceIntent = new Intent(OapApplication.getInstance(),ReceiveMessageService.class);
				OapApplication.getInstance().stopService(serviceIntent);
				dialog.cancel(); 
				CustomAppManager.getInstance().clear();
				// Ends the whole process, so it has to stay the last step; nothing placed after it
				// would run.
				System.exit(0);
			}
		});
	}
	
	/**
	 * Asks IMSUtils to stop the keep-alive for Configuration.ACTION_KEEPALIVE that targets
	 * ServiceReceiver.
	 */
	public void stopKeepAlives()
	{
		IMSUtils.stopKeepAlives(OapApplication.getInstance(), ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);	
	}	
}
