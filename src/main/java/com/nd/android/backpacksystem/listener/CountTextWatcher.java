/*
 * Limits the number typed into one EditText.
 */
package com.nd.android.backpacksystem.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the number typed in an EditText within [min, max]: a number out of range is replaced by
 * the nearest bound. An empty field is left empty for the caller to reject.
 */
public class CountTextWatcher implements TextWatcher {
	private int mMin;
	private int mMax;
	private EditText mEditText;

	public CountTextWatcher(int min, int max, EditText editText) {
		mMin = min;
		mMax = max;
		mEditText = editText;
		// Registers itself, so building the watcher is all a caller does.
		mEditText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Returning on empty lets the user clear the field and type a new number.
		if (TextUtils.isEmpty(s)) {
			return;
		}
		long value;
		try {
			value = Long.parseLong(s.toString());
		} catch (NumberFormatException e) {
			// Text that does not parse becomes max, for example a bare minus sign or digits past
			// the long range.
			value = mMax;
		}
		// With min 1 and max 99, 150 becomes 99 and 0 becomes 1; 007 parses to 7, whose text
		// differs, so it is rewritten as 7.
		long bounded = Math.max(mMin, Math.min(mMax, value));
		String text = String.valueOf(bounded);
		if (!text.equals(s.toString())) {
			// replacing the text calls this again, with a number now in range
			s.replace(0, s.length(), text);
			// The cursor goes to the end so that typing can go on after the rewrite.
			mEditText.setSelection(s.length());
		}
	}
}
