/*
 * Builds a long-press menu for one chat message; its entries come from the msg_opration_type
 * string array. Choosing entry 0 or 2 posts a Message carrying the MessageInfo to the caller's
 * Handler, with what set to 3 or 4. Entry 1 copies the message text to the clipboard. A neutral
 * Cancel button only dismisses. No entry acts while RecentContactRecords.INSTANCE is empty.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.oap.xy.R;

public class NoteRecordDialog extends AlertDialog.Builder {

	/**
	 * Loaded from the application instance when the builder is created, so the entry order in this
	 * array must match the case numbers in registEvent.
	 */
	protected CharSequence[] items = OapApplication.getInstance().getResources().getStringArray(R.array.msg_opration_type);
	protected MessageInfo messageinfo;
	protected Handler handler;
	private Context context;
	private ClipboardManager cm;
	public NoteRecordDialog(Context context) {
		super(context);
		registEvent();
	}

	/**
	 * Only this constructor sets context, messageinfo and handler, which the item actions read at
	 * click time.
	 */
	public NoteRecordDialog(Context context ,MessageInfo messageinfo,Handler handler){

		this(context);
		this.context = context;
		this.messageinfo = messageinfo;
		this.handler = handler;
		registEvent();
	}

	public void registEvent() {

		this.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// With no recent-contact records, a tap does nothing.
				if(!RecentContactRecords.INSTANCE.isEmpty()){
					switch(item){
					case 0:
						Message deleteMessage = new Message();
						deleteMessage.obj = messageinfo;
						deleteMessage.what = 3;
						handler.sendMessage(deleteMessage);
						dialog.dismiss();   
						break;
					case 1:
					  if(cm == null)
					  {
					      // Looked up once on first copy and reused; it needs the context that
					      // only the three-argument constructor stores.
					      cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					  }
					  // A null message copies an empty string instead of failing.
					  cm.setText(messageinfo != null ? messageinfo.getMsg() : "");
						dialog.dismiss(); 
						break;
					case 2:
						Message resendMessage = new Message();
						resendMessage.obj = messageinfo;
						resendMessage.what = 4;
						handler.sendMessage(resendMessage);
						dialog.dismiss();   
						break;						
					}}}		
		});

		this.setNeutralButton(com.nd.rj.common.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();    
			}
		});		
	}
}
