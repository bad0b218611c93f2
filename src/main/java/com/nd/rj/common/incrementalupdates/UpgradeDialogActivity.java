/*
 * Shows an upgrade prompt built from the app name and UpgradeInfo carried in the launching Intent,
 * then either just closes or exits the app, depending on whether the upgrade is forced. onCreate
 * reads the extras first and stops if getData has already called finish, so initData never touches
 * a missing UpgradeInfo. "Update now" passes the same two extras on to IncrementalUpdatesService
 * before closing. Every close path goes through exitDialog, which for a forced upgrade resets the
 * auto-check time and calls UpgradeManager.exitSoft instead of finish.
 */
package com.nd.rj.common.incrementalupdates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.rj.common.incrementalupdates.serverinterface.UpgradeInfo;

public class UpgradeDialogActivity extends Activity {
	/**
	 * Extra keys also used by UpgradeManager.popupUpgradeDialog and by upgrade() when starting the
	 * service, so both sides must use these same constants.
	 */
	public static final String UPDATE_INFO = "update_info";
	public static final String APP_NAME = "app_name";
	private String mAppName;
	private UpgradeInfo mUpgradeInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_upgrade_dialog"));
		getData();
		// finish() does not end onCreate, so this check is what stops initData from dereferencing
		// a null or invalid mUpgradeInfo.
		if (isFinishing())
			return; // 缺少升级信息时已关闭，不再初始化界面
		initData();
		initEvent();
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent == null) {
			mUpgradeInfo = null;
		} else {
			mAppName = intent.getStringExtra(APP_NAME);
			mUpgradeInfo = intent.getParcelableExtra(UPDATE_INFO);
		}
		// An empty name, a null object or one that fails isObjectValid all close the activity
		// before any view is filled.
		if (TextUtils.isEmpty(mAppName) || mUpgradeInfo == null || !mUpgradeInfo.isObjectValid())
			finish(); // 缺少必要的UpgradeInfo信息，不显示对话框
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		TextView tvVerNumber = (TextView) findViewById(ResourceUtil.getId(this, "tvVerNumber"));
		TextView tvVerContentTip = (TextView) findViewById(ResourceUtil.getId(this, "tvVerContentTip"));
		ImageView ivForceUpgrade = (ImageView) findViewById(ResourceUtil.getId(this, "ivForceUpgrade"));

		// 安卓3.0及以上, 设置点击外部区域不关闭模式框
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);

		// A forced upgrade shows the badge and fixed texts; an optional one puts the newest
		// version name into the title instead.
		if (mUpgradeInfo.isForce()) // 强制升级
		{
			ivForceUpgrade.setVisibility(View.VISIBLE);
			tvVerNumber.setText(ResourceUtil.getStringId(this, "please_upgrade_to_new_ver")); // 标题显示: 请升级到新版本
			tvVerContentTip.setText(ResourceUtil.getStringId(this, "update_force_content_tip")); // 提示: 当前版本已不能使用，请升级
		} else { // 非强制升级
			ivForceUpgrade.setVisibility(View.GONE);
			// The format string takes exactly one argument, the newest version name.
			tvVerNumber.setText(String.format(getResources()	// 标题显示: 发现${vername}新版本
					.getString(ResourceUtil.getStringId(this, "update_find_new_ver")),
					mUpgradeInfo.getNewestVersionName()));
			tvVerContentTip.setText(ResourceUtil.getStringId(this, "update_content_tip")); // 提示升级详细信息
		}

		TextView tvVerContent = (TextView) findViewById(ResourceUtil.getId(this, "tvVerContent")); // 版本内容
		tvVerContent.setText(mUpgradeInfo.getNewestVersionHistory());
		TextView tvApkFullSize = (TextView) findViewById(ResourceUtil.getId(this, "tvApkFullSize")); // 完整包大小
		tvApkFullSize.setText(Utils.getSize(mUpgradeInfo.getFullPackageInfo().getPackageSize()));
		TextView tvApkIncrementalSize = (TextView) findViewById(ResourceUtil.getId(this, "tvApkIncrementalSize")); // 增量包大小
		// When an incremental package exists, the full size gets a strike-through and the smaller
		// incremental size is shown beside it; otherwise only the full size is visible.
		if (mUpgradeInfo.hasIncrementalInfo()) { // 有增量包信息才显示
			tvApkFullSize.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 全量包大小加删除线
			tvApkIncrementalSize.setVisibility(View.VISIBLE);
			tvApkIncrementalSize.setText(Utils.getSize(mUpgradeInfo.getIncrementalPackageInfo().getPackageSize()));
		} else {
			tvApkIncrementalSize.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		findViewById(ResourceUtil.getId(this, "btnUpdateLater")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog(false);
			}
		});
		findViewById(ResourceUtil.getId(this, "btnUpdateNow")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is started first because exitDialog may call UpgradeManager.exitSoft
				// when the upgrade is forced.
				upgrade();
				exitDialog(true);
			}
		});
	}

	/**
	 * For an optional upgrade this finishes the activity and super.onBackPressed then finishes it
	 * again; for a forced one, exitSoft runs first.
	 */
	public void onBackPressed() {
		exitDialog(false);
		super.onBackPressed();
	}

	/**
	 * 关闭对话框
	 * @param isUpdate: 是否点击立即更新
	 */
	private void exitDialog(boolean isUpdate) {
		// Saving -1 makes the next isNeedCheck treat the auto check as never done. The
		// force-update time saved on "update now" is read by UpgradeManager.allowLaunchApp within
		// its 3500 ms window.
		if(mUpgradeInfo.isForce()){
			Storage.saveAutoCheckCtrl(this, -1L); // 强制升级的对话框消失时，重置检测时间，下次启动程序会自动检测升级
			if (isUpdate)
				Storage.setForceUpdateTime(this, System.currentTimeMillis());
			UpgradeManager.exitSoft(); // 强制升级时关闭对话框都退出
		} else
			finish();
	}

	/**
	 * 升级
	 */
	private void upgrade() {
		Intent intent = new Intent(this, IncrementalUpdatesService.class);
		intent.putExtra(UpgradeDialogActivity.APP_NAME, mAppName);
		intent.putExtra(UpgradeDialogActivity.UPDATE_INFO, mUpgradeInfo);
		startService(intent);
	}
}
