/*
 * Removes every character outside printable ASCII, from space to tilde, from a password field
 * after each edit.
 */
package com.nd.android.u.cloud.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码输入框的监听：密码只能由可见的ASCII字符组成，输入的其他字符被去掉
 */
public class PasswordTextWatcher implements TextWatcher {
	protected final EditText mEditText;

	public PasswordTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Walks backward so a deletion never shifts characters still to be checked; each delete
		// re-enters this watcher, which may shorten the text further, so the next index is clamped
		// to the current length to stay in range.
		for (int i = s.length() - 1; i >= 0; i = Math.min(i - 1, s.length() - 1)) {
			char c = s.charAt(i);
			if (c < 0x20 || c > 0x7e) {
				s.delete(i, i + 1);
			}
		}
	}
}
