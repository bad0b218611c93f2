/*
 * Lists saved users of both kinds in the login drop-down, each shown by its user name; an item of
 * any other type shows an empty name. Each row's delete button carries its position as a tag. A
 * click asks for confirmation, then deletes the user through LoginPro, by UAP uid or OAP uid
 * according to its type. It then removes the user from the list, refreshes the view, tells the
 * IOnOper and, for account users only, NdMiscCallbackListener.
 */
package com.nd.rj.common.login.jobnumber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.rj.common.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.NdMiscCallbackListener;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

/**
 * The saved users of both kinds (UserInfo, JobNumberUserInfo) for the login drop-down; a row's
 * delete button removes the user after a confirmation.
 */
public class UserLoginAdapter extends BaseAdapter {

	public interface IOnOper {
		void onDelete();
	}

	private final Context mContext;
	private final IOnOper mOper;
	/**
	 * setData keeps the caller's list itself, and deletions remove from it, so the caller's list
	 * shrinks too.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();

	public UserLoginAdapter(Context context, IOnOper oper) {
		mContext = context;
		mOper = oper;
	}

	public void setData(ArrayList<Object> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String getUserName(Object user) {
		if (user instanceof UserInfo) {
			return ((UserInfo) user).getUserName();
		} else if (user instanceof JobNumberUserInfo) {
			return ((JobNumberUserInfo) user).getUser_name();
		}
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.nd_user_item, null);
			ImageButton btnDel = (ImageButton) convertView.findViewById(R.id.btnDel);
			// One listener is shared by all rows; it finds its row through the tag set below.
			btnDel.setOnClickListener(onDel);
			// Not focusable, so a tap on the row still selects the user instead of focusing the
			// button.
			btnDel.setFocusable(false);
		}
		// Set on every bind, because a recycled view still carries the previous row's tag.
		convertView.findViewById(R.id.btnDel).setTag(position);
		((TextView) convertView.findViewById(R.id.tvUsername)).setText(getUserName(mList.get(position)));
		return convertView;
	}

	private final View.OnClickListener onDel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The index and the user are captured when the dialog opens, and the removal uses that
			// index.
			final int idx = (Integer) v.getTag();
			final Object user = mList.get(idx);
			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setTitle(R.string.nd_confirm_del);
			dlg.setMessage(getUserName(user));
			dlg.setPositiveButton(R.string.nd_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (user instanceof UserInfo) {
						LoginPro.getInstance(mContext).deleteUser(((UserInfo) user).getUapUid());
					} else if (user instanceof JobNumberUserInfo) {
						LoginPro.getInstance(mContext).deleteWorker(((JobNumberUserInfo) user).getOap_uid());
					}
					mList.remove(idx);
					notifyDataSetChanged();
					if (mOper != null) {
						mOper.onDelete();
					}
					if (user instanceof UserInfo) {
						// Runs after the table and list updates, so the listener hears of a user
						// already gone from both.
						NdMiscCallbackListener.onDeleteUser((UserInfo) user);
					}
				}
			});
			dlg.setNegativeButton(R.string.nd_cancel, null);
			dlg.show();
		}
	};
}
