/*
 * Shows a list of titles in a popup anchored to a view, and forwards row clicks to the caller's
 * listener. The class is itself a PopupWindow, but display goes through a second PopupWindow held
 * in window. initView sets the root as content of the outer popup, and preShow sets the same root
 * on window. show runs preShow, which attaches the adapter and configures window, then places
 * window below the anchor and fades the root in. Outside touches and the menu key close window,
 * and dismiss closes both popups.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.oap.xy.R;

public class FunctionPopup extends PopupWindow {

	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	protected String[] titles;
	private ListView lvUserList;
	protected final Context context;
	protected final LayoutInflater inflater;
	protected View root;
	private int length;
	private MyAdapter mAdapter;

	public FunctionPopup(View mAnchor, String[] titles,
			AdapterView.OnItemClickListener listener) {
		super(mAnchor);
		this.titles = titles;
		// The title count is fixed here and the adapter reports this length, so null titles give
		// an empty list.
		if (titles == null)
			length = 0;
		else
			length = titles.length;

		this.anchor = mAnchor;
		this.window = new PopupWindow(mAnchor.getContext());
		// ACTION_OUTSIDE reaches this interceptor because preShow makes the window
		// outside-touchable. Returning true consumes that touch after closing.
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					FunctionPopup.this.window.dismiss();
					result = true;
				}
				return result;
			}
		});

		this.windowManager = (WindowManager) anchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		this.context = mAnchor.getContext();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView has to run before the listener is set, because initView is what finds
		// lvUserList.
		initView();
		lvUserList.setOnItemClickListener(listener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (window != null) {
			window.dismiss();
		}
	}

	protected void initView() {

		root = (ViewGroup) inflater.inflate(R.layout.down_pop, null);
		// The root is made focusable in touch mode so that it can receive the menu key in the
		// listener below.
		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (window.isShowing()) {
						window.dismiss();
						result = true;
					}
				}
				return result;
			}
		});
		// This list id comes from a different module's R class than the layouts do.
		lvUserList = (ListView) root.findViewById(com.nd.teamfile.R.id.lvUserList);
		setContentView(root);
	}

	private void initData() {
		// The adapter is created once and reused, but setAdapter is repeated on each show.
		if (mAdapter == null)
			mAdapter = new MyAdapter(context, this);
		lvUserList.setAdapter(mAdapter);
	}

	public void show(int width, int yoffset) {
		preShow();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int mWidth = anchor.getMeasuredWidth();
		// The width is fixed at 250 px. The x offset moves the popup left by the anchor's measured
		// width plus 40: an anchor 60 px wide gives -100. The y offset is halved, so a yoffset of
		// 20 moves it 10 px down.
		window.setWidth(250);
		window.showAsDropDown(anchor, -(mWidth+40), yoffset / 2);// 第二个参数，调节弹出的左右位置
		// 第三个参数，调节上下
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(100);
		root.startAnimation(aa);
	}

	protected void preShow() {
		initData();
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// Focusable lets the root receive the menu key, and outside-touchable enables the
		// ACTION_OUTSIDE dismissal.
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	class MyAdapter extends BaseAdapter {

		protected Context mContext;
		protected PopupWindow pop;

		public MyAdapter(Context context, PopupWindow pop) {
			mContext = context;
			this.pop = pop;
		}

		@Override
		public int getCount() {

			return length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.down_pop_item, null);
				holder = new Holder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.down_pop_item_text);
				holder.view = convertView.findViewById(R.id.view);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textView.setText(titles[position]);
			// The divider view shows under every row except the last. With three titles, rows 0
			// and 1 show it and row 2 hides it.
			if (position < length - 1) {
				holder.view.setVisibility(View.VISIBLE);
			} else {
				holder.view.setVisibility(View.GONE);
			}
			return convertView;
		}

		class Holder {
			TextView textView;
			View view;
		}
	}
}
