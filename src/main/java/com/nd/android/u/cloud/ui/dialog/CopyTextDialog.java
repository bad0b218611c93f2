/*
 * Builds a dialog whose Copy button puts the text given to the constructor on the clipboard and
 * closes, and whose Cancel button only closes. getView inflates an extra row that copies the same
 * text on tap without closing the dialog. The constructor does not attach that row, so a caller
 * must pass it to setView for it to appear.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.oap.xy.R;

public class CopyTextDialog extends AlertDialog.Builder{

	final  String TAG = "SelectMessageTypeDialog";
	private Context context;
	private ClipboardManager cm;
	private LinearLayout copy_layout;

	private String msgtxt = null;

	public CopyTextDialog(Context context,String copymessage) {
		super(context);		
		this.context = context;
		msgtxt = copymessage;
		setTitle(R.string.edit_word);							
		setListener();
	}
	public View getView(){
		setTitle(R.string.edit_word);
		View view = LayoutInflater.from(context).inflate(R.layout.copytext_list_item,null);       
		copy_layout = (LinearLayout)view.findViewById(R.id.copy_layout);
		copy_layout.setOnClickListener(bnOnClicked);
		return view;
	}

	public void setListener(){
		setPositiveButton(context.getResources().getString(R.string.copy), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {																	
				// The clipboard service is fetched on first use and cached in cm, which the row
				// listener below shares.
				if (cm ==null){
					cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				}
				cm.setText(msgtxt);
				dialog.dismiss();
			}
		});

		setNegativeButton(context.getResources().getString(com.nd.rj.common.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	View.OnClickListener bnOnClicked = new View.OnClickListener(){
		public void onClick(View v) {						   	
			if (cm ==null){
				cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			// Unlike the Copy button, this leaves the dialog open.
			cm.setText(msgtxt);
		}
	};
}
