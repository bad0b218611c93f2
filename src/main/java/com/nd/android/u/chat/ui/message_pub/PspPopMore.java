/*
 * Shows a drop-down menu for one public account under an anchor view. The menu's entries come from
 * a string array, and its popup is built on the first show and reused after that. Choosing the
 * first entry opens a confirmation dialog; confirming deletes the account's contact entry and
 * stored messages, then tells the dispatcher with state 11. Any item click closes the menu.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nd.android.u.chat.R;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.DisplayUtil;

public class PspPopMore {
	private static final int  ITEM_WIDTH = 120;
	private static final int  ITEM_HEIGHT = 40;
	private Context mContext;
	private long mPspId;
	private View mAnchorView;
	private PopupWindow mWindow;
	
	public PspPopMore(Context context,long pspId, View anchorView) {
		mContext = context;
		mPspId = pspId;
		mAnchorView = anchorView;
	}
	
	public void show() {
		// The window is built only once; later calls reuse it with the same items and size.
		if (mWindow == null)
			createWindow();
		try{
			// Errors from showing the window are caught and printed, so a failed show does not
			// reach the caller.
			mWindow.showAsDropDown(mAnchorView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void createWindow() {
		String[] items = mContext.getResources().getStringArray(R.array.psp_info_more);
		LinearLayout background = new LinearLayout(mContext);
		background.setBackgroundColor(0x88888888);
		background.setPadding(2, 2, 2, 2);
		ListView lv = new ListView(mContext);
		lv.setCacheColorHint(0);
		lv.setBackgroundResource(R.drawable.activity_bg);
		lv.setAdapter(new ArrayAdapter<String>(mContext, R.layout.chat_psp_info_more_item, items));
		lv.setOnItemClickListener(itemClickListener);
		// Each row is 120 by 40 dip, plus 4 px for the 2 px padding on each side; e.g. if dip2px
		// scales by a density of 2, three items give a 244 by 244 px window.
		int w = DisplayUtil.dip2px(mContext, ITEM_WIDTH) + 4;
		int h = DisplayUtil.dip2px(mContext, ITEM_HEIGHT) * items.length + 4;
		background.addView(lv);
		mWindow = new PopupWindow(background, w,h);
		// A PopupWindow needs a background drawable to close on outside touches and the back key;
		// the empty BitmapDrawable provides one without drawing anything.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
	}
	
	public void dismiss() {
		if (mWindow != null)
		{
			try {
			mWindow.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(position) {
			case 0:
				//清除消息
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(mContext.getString(R.string.public_number_clear_confirm));
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						//清理消息表
						PublicNumberController.deletePublicNumberContact(mPspId);
						PublicNumberController.deletePublicNumebrMessage(mPspId);
						// Only pspId is set, which is enough for listeners to tell which account's
						// messages were cleared.
						PublicNumberMessage message = new PublicNumberMessage();
						message.pspId = mPspId;
						MessageDispatcherNew.getInstance().notifyMessageStateChanged(
								message, 11);
						
						dialogInterface.dismiss();
					}
				});
				dialog.setNeutralButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.create().show();
				break;
			}
			// Runs for every position, so the menu closes as soon as an item is picked, while the
			// confirmation dialog, built on mContext, stays open.
			dismiss();
		}
	};
	
	
}
