/*
 * Shows a drop-down list of users under an anchor view and reports the chosen user through
 * IUserOper. The class is itself a PopupWindow whose content is the inflated root. Showing,
 * dismissing and touch handling, however, go through the separate window field, which receives the
 * same root in preShow. show passes the list to preShow, which fills a reusable adapter, then
 * sizes the window to the anchor width and displays it with a fade-in. A list click selects that
 * item. The adapter's delete callback selects the first remaining user, or null if the list is
 * empty, and every path dismisses the window.
 */
package com.nd.rj.common.login.jobnumber;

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

import com.nd.teamfile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户列表弹出窗口
 * 
 */
public class NdUserLoginPopup extends PopupWindow implements UserLoginAdapter.IOnOper {
	private ListView lvUserList;
	private UserLoginAdapter mAdapter;

	/**
	 * The root menu view that contains the sub views.
	 */
	protected View root;

	protected Drawable background = null;
	protected final WindowManager windowManager;

	protected final View anchor;
	protected final PopupWindow window;

	protected final Context context;
	protected final LayoutInflater inflater;
	private IUserOper mOper;

	public NdUserLoginPopup(View mAnchor ,IUserOper oper) {
		super(mAnchor);
		mOper = oper;
		anchor = mAnchor;
		// This inner window is the one actually shown and dismissed; the superclass only gets the
		// content view.
		window = new PopupWindow(anchor.getContext());

		// Ensure the list gets hidden on outside touches
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches this listener because preShow marks the window
				// outside-touchable.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

		context = mAnchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();
	}

	protected void initView() {
		// Inflated with no parent, so show sets its layout params explicitly.
		root = inflater.inflate(R.layout.nd_user_popup, null);
		// Needed so the root can hold focus and receive the MENU key that closes the window.
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && window.isShowing()) {
					window.dismiss();
					return true;
				}

				return false;
			}
		});
		lvUserList = (ListView) root.findViewById(R.id.lvUserList);
		setContentView(root);
		
		// Hands the clicked adapter item to the callback before dismissing.
		lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object user = mAdapter.getItem(position);
				mOper.onSelectUser(user);
				window.dismiss();
			}
			
		});
	}

	private void initData(List<Object> userList) {
		// The adapter is created once and reused on later shows; each show replaces its data with
		// a fresh ArrayList copy of the caller's list.
		if (mAdapter == null) {
			mAdapter = new UserLoginAdapter(context, this);
		}
		mAdapter.setData(new ArrayList<Object>(userList));
		lvUserList.setAdapter(mAdapter);
	}
	
	/**
	 * Displays the popup list below the anchor.
	 * 
	 * @param require
	 *            Not used.
	 * @param userList
	 *            The users to list; nothing is shown if null or empty.
	 */
	public void show(int require, List<Object> userList) {
		// A null or empty list returns before any view work, so the window is never shown empty.
		if (userList==null || userList.isEmpty()) {
			return;
		}

		preShow(userList);

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		// Vertical offset of -2 pixels pulls the list up to overlap the anchor's bottom edge
		// slightly.
		window.showAsDropDown(anchor, 0, -2);

		// Fades the root from 10% to full opacity over 100 ms.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(100);
		root.startAnimation(aa);
	}

	/**
	 * Prepares the popup list. Will be called by
	 * {@link #show(int, List)} .
	 */
	protected void preShow(List<Object> userList) {
		initData(userList);

		// With no custom background, an empty BitmapDrawable is set, so the window always has a
		// non-null background drawable.
		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}

		// Uses the anchor's last measured width; an anchor not yet measured gives 0.
		int width = anchor.getMeasuredWidth();

		// Synchronized the pop-up window and anchor width
		window.setWidth(width);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setContentView(root);
	}

	/**
	 * Receives the selected user, or null when nothing is left after a delete.
	 */
	public static interface IUserOper {
		void onSelectUser(Object user);
	}

	/**
	 * Called by UserLoginAdapter after a delete; for example, deleting the only entry leaves count
	 * 0, so null is passed on.
	 */
	@Override
	public void onDelete() {
		if(mAdapter.getCount() > 0){
			Object user = mAdapter.getItem(0);
			mOper.onSelectUser(user);
		}else{
			mOper.onSelectUser(null);
		}
		window.dismiss();
	}
}
