/*
 * Shows a grid of the unit's apps, optionally narrowed to one menu type, and opens the tapped app.
 * Creation lays out the grid, attaches the click listener, then fills the adapter from the global
 * app list filtered by the "typecode" extra. The "typename" extra becomes the title, with a
 * default string when it is empty or missing.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.oap.xy.R;

import java.util.Vector;

/**
 * 同一菜单类型的应用列表（extra "typecode"、"typename"），点击打开应用
 */
public class MainAppListActivity extends HeaderActivity {
	private GridView mGridView;
	private AppAdapter mAdapter;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.main_app_list);
			// The adapter is made in initComponent, so it must run before initComponentValue fills
			// it and before initEvent's listener reads from it.
			initComponent();
			initEvent();
			initComponentValue();
		}
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mGridView = (GridView) findViewById(R.id.main_app_grid);
		mAdapter = new AppAdapter(this);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		String typename = getIntent().getStringExtra("typename");
		setActivityTitle(TextUtils.isEmpty(typename) ? getString(R.string.application) : typename);
		mAdapter.setAppList(getApps(getIntent().getStringExtra("typecode")));
		mAdapter.notifyDataSetChanged();
	}

	/** 单位应用中菜单类型为typecode的应用；typecode为空时为全部应用 */
	protected Vector<OapApp> getApps(String typecode) {
		Vector<OapApp> apps = new Vector<OapApp>();
		for (OapApp app : ContactGlobalVariable.getInstance().getAppList()) {
			// An empty or missing typecode keeps every app; otherwise only apps whose menu type
			// equals it exactly, e.g. typecode "edu" keeps menutype "edu" but not "Edu" or a null
			// menu type.
			if (TextUtils.isEmpty(typecode) || typecode.equals(app.getMenutype())) {
				apps.add(app);
			}
		}
		return apps;
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OapApp app = (OapApp) mAdapter.getItem(position);
				// The null check makes a tap on a position where the adapter gives no app do
				// nothing.
				if (app != null) {
					SynOapApp.jumpActivity(app.appid, app.code, null, MainAppListActivity.this, true);
				}
			}
		});
	}
}
