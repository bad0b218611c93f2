/*
 * Search bar with two states, an idle hint that can be tapped and an input state with an edit
 * field and cancel button; setSearchBarState switches visibility between them. Each text change is
 * passed to OnSearchListener. Tapping the hint goes to OnStateListener if one is set, otherwise
 * straight into input. Cancel clears the text, returns to idle and calls both listeners.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.xy.R;

/**
 * 搜索栏：状态1为未输入（显示一个可点击的搜索提示），状态2为输入中（输入框与取消按钮）。
 * 输入变化时回调OnSearchListener，点击与取消时回调OnStateListener
 */
public class SearchBarWidget extends LinearLayout {

	public interface OnSearchListener {
		void onSearchChange(String search);

		void onSearchCancel();
	}

	public interface OnStateListener {
		void OnEditClick();

		void OnCancel();
	}

	private static final int STATE_IDLE = 1;
	private static final int STATE_INPUT = 2;

	private final TextView mHint;
	private final EditText mEdit;
	private final Button mCancel;
	private OnSearchListener mOnSearchListener;
	private OnStateListener mOnStateListener;

	public SearchBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mHint = new TextView(context);
		mHint.setText(R.string.searchbar_hint);
		mEdit = new EditText(context);
		mEdit.setSingleLine(true);
		mEdit.setHint(R.string.searchbar_hint);
		mCancel = new Button(context);
		mCancel.setText(R.string.cancel);
		addView(mHint, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a state listener is set the widget does not switch state itself; the
				// listener must call showInputStatus.
				if (mOnStateListener != null) {
					mOnStateListener.OnEditClick();
				} else {
					showInputStatus();
				}
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text first makes the watcher report an empty search before
				// onSearchCancel and OnCancel are called.
				mEdit.setText("");
				setSearchBarState(STATE_IDLE);
				if (mOnSearchListener != null) {
					mOnSearchListener.onSearchCancel();
				}
				if (mOnStateListener != null) {
					mOnStateListener.OnCancel();
				}
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires for every change, including text set through setSearchText or by cancel.
				if (mOnSearchListener != null) {
					mOnSearchListener.onSearchChange(s.toString());
				}
			}
		});
		// The bar starts idle, with only the hint visible.
		setSearchBarState(STATE_IDLE);
	}

	public void setOnSearchListener(OnSearchListener listener) {
		mOnSearchListener = listener;
	}

	public void setOnStateListener(OnStateListener listener) {
		mOnStateListener = listener;
	}

	/** 1 未输入，2 输入中 */
	public void setSearchBarState(int state) {
		// Any value other than 2 counts as idle.
		boolean input = state == STATE_INPUT;
		mHint.setVisibility(input ? GONE : VISIBLE);
		mEdit.setVisibility(input ? VISIBLE : GONE);
		mCancel.setVisibility(input ? VISIBLE : GONE);
	}

	public void setSearchText(String text) {
		mEdit.setText(text);
		// Puts the cursor at the end of the new text; a null text leaves the selection untouched.
		if (text != null) {
			mEdit.setSelection(text.length());
		}
	}

	/** 进入输入状态并让输入框取得焦点 */
	public void showInputStatus() {
		setSearchBarState(STATE_INPUT);
		mEdit.requestFocus();
	}

	public void performClickCancel() {
		// Runs the same path as a tap on cancel, listener calls included.
		mCancel.performClick();
	}
}
