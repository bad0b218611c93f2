/*
 * Lets the user type feedback and sends it in the background when the header's right button is
 * pressed. Opening the screen clears the new-reply flag when a user is logged in. Sending trims
 * the text, refuses it if empty, disables the button, and posts a JSON body with product id,
 * product name and content to the OAP service under the session id, finishing the screen on
 * success.
 */
package com.nd.android.u.cloud.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.manager.SuggestManager;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.common.http.HttpComExt;

import org.json.JSONObject;

import android.os.Bundle;

/**
 * 建议反馈：填写意见后提交到服务器（产品为Configuration.SUGGESTPRODID）
 */
public class SuggestSubitopinionActivity extends HeaderActivity {
	/**
	 * Path appended to the OAP service base URL to form the feedback address.
	 */
	private static final String SUGGEST_URL = "suggest";

	private EditText mEtContent;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.suggest_subitopinion);
			initComponent();
			initEvent();
			setActivityTitle(R.string.suggest_title);
			rightBtn.setText(R.string.suggest_send);
			// 打开反馈界面即看过了新的回复
			if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
				SuggestManager.setSugguestPer(false);
			}
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mEtContent = (EditText) findViewById(R.id.et_suggest_content);
	}

	@Override
	protected void rightBtnHandle() {
		String content = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.display(this, R.string.suggest_content_empty);
			return;
		}
		// The button stays disabled until onPostExecute re-enables it, so repeated taps cannot
		// send the same text twice while a request is out.
		rightBtn.setEnabled(false);
		new SendTask().execute(content);
	}

	private class SendTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject();
				json.put("prodid", Configuration.SUGGESTPRODID);
				json.put("prodname", Configuration.SUGGESTPRODNAME);
				json.put("content", params[0]);
				HttpComExt api = new HttpComExt();
				api.setSid(ApplicationVariable.INSTANCE.getSid());
				// Any exception while building the JSON or posting lands in the catch and yields
				// false; true means only that post returned without throwing.
				api.post(Configuration.getOAPServiceUrl() + SUGGEST_URL, json);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			rightBtn.setEnabled(true);
			if (result) {
				ToastUtils.display(SuggestSubitopinionActivity.this, R.string.suggest_send_success);
				finish();
			} else {
				ToastUtils.display(SuggestSubitopinionActivity.this, R.string.suggest_send_fail);
			}
		}
	}
}
