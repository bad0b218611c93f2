/*
 * Works with a MyPasteListener that marks a paste. After the text changes, a marked paste clears
 * the mark, WbAtView.setSpanAtName is applied at the edit text's text size, and the cursor moves
 * to the position the listener holds. Without a listener, or for typed changes, it does nothing.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.nd.android.u.widget.WbAtView;

/**
 * Turns the "<M uid>@name</M>" tags that a paste brings into the edit text into @ images, and puts
 * the cursor after the pasted text.
 */
public class WbAtTextWatcher implements TextWatcher {
	private final Context mContext;
	private final EditText mEditText;
	private MyPasteListener mPasteListener;

	public WbAtTextWatcher(Context context, EditText editText) {
		mContext = context;
		mEditText = editText;
	}

	public void setPasteListener(MyPasteListener listener) {
		mPasteListener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mPasteListener == null || !mPasteListener.getIsDoPaste()) {
			return;
		}
		// The flag is cleared before the spans are set, so that any text change setSpanAtName
		// makes, calling back into afterTextChanged, returns at once instead of repeating the
		// work.
		mPasteListener.setIsDoPaste(false);
		WbAtView.setSpanAtName(mContext, s, (int) mEditText.getTextSize());
		// min keeps the cursor within the text's length, since setSelection throws past the end; a
		// negative position leaves the cursor where it is.
		int selection = Math.min(mPasteListener.getSelection(), s.length());
		if (selection >= 0) {
			mEditText.setSelection(selection);
		}
	}
}
