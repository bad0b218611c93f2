/*
 * Backs the popup's account list: each row shows a user name and a delete button that opens a
 * confirmation dialog. Confirming deletes the account through LoginPro, drops the row, then
 * notifies the IOnOper listener and NdMiscCallbackListener, in that order. The row position
 * travels on the delete button's tag so the click handler can find the user.
 */
package com.nd.rj.common.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	
    public interface IOnOper {
    	void onDelete();
    }
    
    private Context mContext;
    private ArrayList<UserInfo> mList;
    private IOnOper mOper = null;
    
    public UserAdapter(Context context, IOnOper oper) {
    	mOper = oper;
    	mList = new ArrayList<UserInfo>();
    	mContext = context;
    }
    
	@Override
	public int getCount() {
		return mList.size();
	}
	
	/**
	 * Keeps the given list itself, not a copy, so removeItem and addItem change the caller's list;
	 * no redraw is requested here.
	 */
	public void setData(ArrayList<UserInfo> list) {
		mList = list;
	}
	
	public void addItem(UserInfo userInfo) {
		mList.add(userInfo);
	}

	/**
	 * Indexes past the end are ignored, but observers are told the data changed either way.
	 */
	public void removeItem(int idx) {
		if (mList != null && idx < mList.size()) {
			mList.remove(idx);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart; NdUserPopup reads rows by
		// position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		UserInfo userInfo = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nd_user_item, null);
			holder = new Holder();
			holder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvUsername);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
			holder.btnDel.setOnClickListener(onDel);
			convertView.setTag(holder);
		}
		else {
			holder = (Holder) convertView.getTag();
		}
		// The tag is reset on every bind because recycled row views are reused for other
		// positions; the button is made non-focusable so the row itself still receives item
		// clicks.
		holder.btnDel.setTag(position);
		holder.btnDel.setFocusable(false);
		holder.tvUsername.setText((userInfo.getUserName()));
		return convertView;
	}
	
	private class Holder {
		ImageButton btnDel; 
		TextView tvUsername;
	}
	
	private View.OnClickListener onDel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Integer idx = (Integer)v.getTag();
			final UserInfo u = mList.get(idx);
                AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
                // The dialog ignores default cancelling, so the key listener below closes it on
                // the back key and swallows the search key.
                dlg.setCancelable(false);
                dlg.setTitle(R.string.nd_confirm_del);
                dlg.setMessage("您确定从列表删除该账号:\n" + u.getUserName());
                dlg.setPositiveButton(R.string.nd_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginPro.getInstance(mContext).deleteUser(u.getUapUid());
						// The row is removed before onDelete runs, so the popup's callback sees
						// the shortened list when it picks the next account.
						UserAdapter.this.removeItem(idx);
						if (mOper != null) {
							mOper.onDelete();
						}
						NdMiscCallbackListener.onDeleteUser(u);
					}
				});
                dlg.setNegativeButton(R.string.nd_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean bFlag = false;
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							bFlag = true;
						}
						else if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							bFlag = true;
						}
						return bFlag;
					}
				});
                dlg.show();
		}
	};
}
