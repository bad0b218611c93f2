/*
 * Shows a drop-down list of saved users from LoginPro under an anchor view, on an inner
 * PopupWindow rather than on this object. Each show call runs preShow, which reloads the list and
 * configures the window, and the window appears only if the list was not empty. Picking a row, or
 * the adapter's delete callback, passes a user or null to IUserOper.onSelectUser and closes the
 * window. The window also closes on a touch outside it or on the menu key.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.view.UserAdapter;
import com.nd.teamfile.R;

import java.util.ArrayList;

public class NdUserPopup extends PopupWindow  implements UserAdapter.IOnOper{
	protected final View anchor;
	/**
	 * This inner window is the one shown and dismissed. The same root is also set as this object's
	 * own content in initView.
	 */
	protected final PopupWindow window;
	private IUserOper mOper;
	private ListView lvUserList;
	private UserAdapter mAdapter;
	protected final Context context;
	protected final WindowManager windowManager;
	protected final LayoutInflater inflater;
	protected View root;
	protected Drawable background = null;
	private boolean isDisplay = true;
	
	
	/**
	 * 人员操作接口
	 */
	public interface IUserOper{
		/**
		 * 选择人员事件
		 */
		public void onSelectUser(UserInfo u);
	
	}
	/**
	 * Constructor.
	 * 
	 * @param anchor the view that the PopupWindow will be displayed next to
	 */
	public NdUserPopup(View anchor ,IUserOper oper) {
		super(anchor);
		mOper = oper;
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Outside touches reach this interceptor because preShow calls
				// setOutsideTouchable(true).
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					NdUserPopup.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		this.windowManager = (WindowManager)anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		this.context = anchor.getContext();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	protected void initView() {
		root = (ViewGroup)inflater.inflate(R.layout.nd_user_popup, null);
		// Focusable in touch mode so the root receives key events, which lets the menu key close
		// the window.
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && window.isShowing()) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		lvUserList = (ListView)root.findViewById(R.id.lvUserList);
		this.setContentView(root);
		lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mAdapter is set whenever the list has been shown, because initData assigns it
				// before any window appears.
				UserInfo mUser = (UserInfo)mAdapter.getItem(position);
				mOper.onSelectUser(mUser);
				window.dismiss();
			}
			
		});
	}

	private void initData() {
		ArrayList<UserInfo> mList = LoginPro.getInstance(context).getUserList();
		// With an empty list, isDisplay is set false and show skips display.
		if (mList.size() <= 0){
			isDisplay = false;
		}else{
			if (mAdapter == null)
				mAdapter = new UserAdapter(context,this);
			mAdapter.setData(mList);
			lvUserList.setAdapter(mAdapter);
		}
	}

	/**
	 * Show the popup window.
	 */
	public void show(int x_offset,int y_offset) {
		preShow();
		if (this.isDisplay){
			int[] location = new int[2];
			this.anchor.getLocationOnScreen(location);
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The vertical offset is raised by half the anchor's measured height. For example, an
			// anchor 80 pixels tall with y_offset 0 gives -40, so the list overlaps the anchor's
			// lower half.
			this.window.showAsDropDown(anchor, x_offset, y_offset - anchor.getMeasuredHeight()/2);
			AlphaAnimation animation = new AlphaAnimation(0.1f,1.0f);
			animation.setDuration(100);
			root.startAnimation(animation);
		}
}

	/**
	 * Loads the user list and configures the popup window before it is shown.
	 */
	protected void preShow() {
		initData();

		if (background == null)
			this.window.setBackgroundDrawable(new BitmapDrawable());
		else
			this.window.setBackgroundDrawable(background);

		// if using PopupWindow#setBackgroundDrawable this is the only values of
		// the width and hight that make it work
		// otherwise you need to set the background of the root view
		int macthWidth = anchor.getMeasuredWidth();

		// The popup is as wide as the anchor. The anchor must already be measured, or the width is
		// 0.
		this.window.setWidth(macthWidth);
		this.window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.window.setTouchable(true);
		this.window.setFocusable(true);
		this.window.setOutsideTouchable(true);

		this.window.setContentView(root);
	}

	/**
	 * Called by UserAdapter after a deletion. It selects the first remaining user, or null when
	 * none remain, and then closes the window.
	 */
	public void onDelete() {
		if (mAdapter.getCount() > 0){
			UserInfo mUser = (UserInfo)mAdapter.getItem(0);
			mOper.onSelectUser(mUser);
		}else{
			mOper.onSelectUser(null);
		}
		window.dismiss();
	}
}
