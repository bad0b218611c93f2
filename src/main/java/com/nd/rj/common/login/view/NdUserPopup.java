/*
 * Shows a drop-down list of stored user accounts under an anchor view and passes the chosen
 * account to an IUserOper. The constructor builds a second PopupWindow in the window field, and
 * that inner window is the one that show displays, fills and dismisses. Each call to show runs
 * preShow, which reloads the list from LoginPro and sizes the window to the anchor's width.
 * Picking a row, touching outside, pressing the menu key or deleting an account closes the window.
 */
package com.nd.rj.common.login.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import com.nd.rj.common.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

public class NdUserPopup extends PopupWindow implements UserAdapter.IOnOper {
	
    protected View root;
    /**
     * The window that is actually shown; the superclass instance only receives the content view in
     * initView.
     */
    protected final PopupWindow window;
	protected final View anchor;
	protected final WindowManager windowManager;
	protected final Context context;
	protected final LayoutInflater inflater;
	private IUserOper mOper;
	private ListView lvUserList;
	private UserAdapter mAdapter;
	
	public interface IUserOper {
		void onSelectUser(UserInfo u);
	}
	
	public NdUserPopup(View mAnchor, IUserOper oper) {
		super(mAnchor);
		mOper = oper;
		anchor = mAnchor;
		window = new PopupWindow(mAnchor.getContext());
		// Touches outside the popup reach this listener because preShow turns on
		// setOutsideTouchable; they close the window and are consumed.
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        context = mAnchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}
	
	protected void initView() {
		root = (ViewGroup) inflater.inflate(R.layout.nd_user_popup, null);
        root.setFocusableInTouchMode(true);
        // Touch-mode focus lets the root view receive key events, so the menu key can close an
        // open popup; other keys are left unhandled.
        root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bFlag = false;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (window.isShowing()) {
						window.dismiss();
						bFlag = true;
					}
				}
				return bFlag;
			}
		});
        
        lvUserList = (ListView) root.findViewById(R.id.lvUserList);
        setContentView(root);
        
        lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserInfo user = (UserInfo) mAdapter.getItem(position);
				mOper.onSelectUser(user);
				window.dismiss();
			}
        });
	}

    private void initData() {
    	ArrayList<UserInfo> users = LoginPro.getInstance(context).getUserList();
    	// The adapter is created once and reused; each later show only swaps in the freshly loaded
    	// list.
    	if (mAdapter == null) {
			mAdapter = new UserAdapter(context, this);
		}
		mAdapter.setData(users);
		lvUserList.setAdapter(mAdapter);
    }
	
    /**
     * Show the popup window below the anchor view.
     * 
     * @param xoffset
     *            Horizontal offset (currently not used).
     */
    public void show(int xoffset) {
        preShow();

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // A vertical offset of -2 raises the popup two pixels so it overlaps the anchor's bottom
        // edge.
        window.showAsDropDown(anchor,0,-2);

        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(100);
        
        root.startAnimation(aa);
    }

    /**
     * Prepare the popup window for display. This loads the user list and
     * configures size, touch behaviour and content of the window.
     */
    protected void preShow() {
    	initData();
        // PopupWindow on older platform versions dismisses on outside touches and the back key
        // only when it has a background drawable.
        window.setBackgroundDrawable(new BitmapDrawable());
        // The measured width is zero until the anchor has been laid out, so show should be called
        // after layout.
        int width = anchor.getMeasuredWidth();
        
        window.setWidth(width);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(root);
    }

    @Override
	public void onDelete() {
		// The adapter has already removed the deleted row, so the first remaining account becomes
		// the selection; with none left, null reports that nothing is selected.
		if (mAdapter.getCount() > 0) {
			UserInfo user = (UserInfo) mAdapter.getItem(0);
			mOper.onSelectUser(user);
		}
		else {
			mOper.onSelectUser(null);
		}
		window.dismiss();
	}
}
