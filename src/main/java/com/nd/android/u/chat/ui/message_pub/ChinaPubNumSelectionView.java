/*
 * setAnchor chooses the menu button and the view to open above it; showLikePopDownSelection then
 * either reports a leaf button at once or builds a popup of its sub buttons. While the popup is
 * open, showOption and dismissOption bracket its life with the same position, and picking a sub
 * button reports it after the popup closes.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.bean.PublicNumberMenuButton;

import java.util.ArrayList;

/**
 * 公众号底部菜单的弹出选择：菜单项有子菜单时在它上方弹出子菜单列表，没有时直接回调该项
 */
public class ChinaPubNumSelectionView {
	public interface OnItemClickCallBack {
		void onItemClick(PublicNumberMenuButton pspMenuInfo);

		void dismissOption(int positon);

		void showOption(int positon);
	}

	private final Context mContext;
	private final ArrayList<PublicNumberMenuButton> mButtons;
	private final OnItemClickCallBack mCallBack;
	private View mAnchor;
	private int mPosition;
	/**
	 * Replaced by each call that opens a popup; the click handlers close whichever popup is
	 * current.
	 */
	private PopupWindow mPopupWindow;

	public ChinaPubNumSelectionView(Context context, ArrayList<PublicNumberMenuButton> buttons,
			OnItemClickCallBack callBack) {
		mContext = context;
		mButtons = buttons;
		mCallBack = callBack;
	}

	public void setAnchor(View anchor, int position) {
		mAnchor = anchor;
		mPosition = position;
	}

	public void showLikePopDownSelection() {
		// Without an anchor, or with a position outside the list, nothing happens.
		if (mAnchor == null || mPosition < 0 || mPosition >= mButtons.size()) {
			return;
		}
		final PublicNumberMenuButton button = mButtons.get(mPosition);
		if (!button.hasSubButton()) {
			// A leaf is reported directly, with no showOption or dismissOption call.
			mCallBack.onItemClick(button);
			return;
		}
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xFFFFFFFF);
		for (final PublicNumberMenuButton sub : button.subButtons) {
			TextView item = new TextView(mContext);
			item.setText(sub.name);
			item.setTextColor(0xFF000000);
			item.setPadding(20, 16, 20, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first makes dismissOption run before onItemClick.
					mPopupWindow.dismiss();
					mCallBack.onItemClick(sub);
				}
			});
			list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Copied so the dismiss callback reports the button this popup was opened for, even if
		// setAnchor changes it later.
		final int position = mPosition;
		// At least 200 pixels wide; focusable, so the popup takes key events such as back.
		mPopupWindow = new PopupWindow(list, Math.max(mAnchor.getWidth(), 200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background together with outside touch lets a touch outside close the popup, which
		// also fires dismissOption.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCallBack.dismissOption(position);
			}
		});
		// Measured with no limits to learn its natural height before it is shown.
		list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		// The popup's bottom sits on the anchor's top: an anchor at y 1700 with a list 300 high
		// opens at y 1400.
		mPopupWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0], location[1] - list.getMeasuredHeight());
		mCallBack.showOption(position);
	}
}
