/*
 * Builds a plain text report of the app version, each server address, the chat server host and
 * port, and the current user's ids and unit id, and shows it in a scrolling text view made in code
 * without a layout file. Each entry is one "label: value" line. The values are read once at
 * creation, so they do not refresh while the screen stays open.
 */
package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.helper.PubFunction;

/**
 * 测试信息：版本、服务器地址与当前登录身份
 */
public class TestingInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder sb = new StringBuilder();
		sb.append("version: ").append(PubFunction.getAppVersionName(this)).append('\n');
		sb.append("OAP: ").append(Configuration.getOAPServiceUrl()).append('\n');
		sb.append("OA: ").append(Configuration.getOAServiceUrl()).append('\n');
		sb.append("login api: ").append(Configuration.getLoginApiServiceUrl()).append('\n');
		sb.append("weibo: ").append(Configuration.getTweetServerURL()).append('\n');
		sb.append("im: ").append(ChatConfiguration.LBS_URL).append(':').append(ChatConfiguration.LBS_PORT).append('\n');
		sb.append("uid: ").append(ApplicationVariable.INSTANCE.getOapUid()).append('\n');
		sb.append("uap uid: ").append(ApplicationVariable.INSTANCE.getUapUid()).append('\n');
		sb.append("unitid: ").append(ApplicationVariable.INSTANCE.getUnitid()).append('\n');
		TextView tv = new TextView(this);
		tv.setText(sb);
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
