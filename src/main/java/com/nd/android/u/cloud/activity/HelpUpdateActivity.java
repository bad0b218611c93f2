/*
 * About screen that shows the app name and explanation from XYExtentConfig, plus the version name
 * from the package manager. In debuggable builds, tapping the logo copies the current user's chat
 * database and the shared cloud database from the app's databases directory to the external
 * storage root. The copy runs on the UI thread through copyfile.
 */
package com.nd.android.u.cloud.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.oap.xy.R;

import java.io.File;

public class HelpUpdateActivity extends HeaderActivity {
	protected static final String TAG = "HelpUpdateActivity";
	private TextView versionnum_value;
	private ImageView logo;
	private String[] versionValue;
	private TextView mTvAppName;
	private TextView mTvExplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpupdate);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		versionnum_value = (TextView) findViewById(R.id.versionnum_value);
		logo = (ImageView) findViewById(R.id.helpupdate_logo);

		mTvAppName = (TextView) findViewById(R.id.tvAppName);
		mTvExplain = (TextView) findViewById(R.id.helpupdate_explain1);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		titleText.setText(getString(R.string.about_software));
		rightBtn.setVisibility(View.GONE);

		mTvAppName.setText(XYExtentConfig.MAIN_APP_NAME);
		mTvExplain.setText(XYExtentConfig.MAIN_ABOUT_EXPLAIN);

		// A null result means the package was not found, and the version text keeps its layout
		// default.
		versionValue = this.getVersionCode();
		if (versionValue != null) {
			versionnum_value.setText(versionValue[1]);
		}
	}

	/**
	 * The chat database name carries the current OAP uid, so each user's file is copied
	 * separately. Both copies overwrite existing targets.
	 */
	private void copydatabase() {

		String pkname = this.getPackageName();
		File infofile = new File("data/data/" + pkname
				+ "/databases/91uchat_"
				+ ApplicationVariable.INSTANCE.getOapUid());
		File infotofile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "91uchat_"
				+ ApplicationVariable.INSTANCE.getOapUid());

		copyfile(infofile, infotofile, true);

		infofile = new File("data/data/" + pkname + "/databases/91ucloud");
		infotofile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "91ucloud");

		copyfile(infofile, infotofile, true);

	}

	/**
	 * Parent directories are created as needed, and an existing target is deleted only when
	 * rewrite is true. Data moves in 4 KB chunks until read returns no more bytes. Any exception
	 * is logged with its message and ends the copy.
	 */
	private void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!toFile.getParentFile().exists())
			toFile.getParentFile().mkdirs();
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {

			java.io.FileInputStream fisfrom = new java.io.FileInputStream(
					fromFile);
			java.io.FileOutputStream fosto = new java.io.FileOutputStream(toFile);

			byte bt[] = new byte[1024 * 4];
			int c;
			while ((c = fisfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}

			fisfrom.close();
			fosto.close();

		} catch (Exception ex) {
			com.nd.android.u.utils.Log.e("readfile", ex.getMessage());
		}
	}

	public void initEvent() {
		super.initEvent();
		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The database copy is reachable only when the application's debuggable flag is
				// set. In other builds, taps do nothing.
				if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					copydatabase();
				}
			}
		});

	}

	/**
	 * Returns two elements, the version code as text at index 0 and the version name at index 1,
	 * or null if the package is unknown. The package looked up is the one from GlobalVariable, not
	 * necessarily getPackageName().
	 */
	private String[] getVersionCode() {
		PackageInfo pinfo = null;
		String[] version = new String[2];
		try {
			PackageManager pacMan = getPackageManager();
			pinfo = pacMan
					.getPackageInfo(
							GlobalVariable.getInstance().getPackagename(),
							PackageManager.GET_CONFIGURATIONS);
			version[0] = pinfo.versionCode + "";
			version[1] = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			com.nd.android.u.utils.Log.v(TAG, "versionCode no fond");
			version = null;
		}
		return version;
	}

}
