/*
 * Welcome screen of the first-login wizard that advertises the lottery. It greets the current
 * user, then a ProgressTask fetches lottery records off the UI thread. It shows either a default
 * prompt or the latest winner with the name in orange. The bottom button opens the lottery only
 * for users of Configuration.DEFAULTUNITID. A RESULT_OK return from it jumps to the main screen.
 * The activity registers itself with FirstLoginOptionData, and destroying it finishes the wizard
 * activities held there.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.lottery.activity.LotMainActivity;
import com.nd.android.u.tast.lottery.activity.RafflesListPublicActivity;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BootLotteryActivity extends HeaderActivity implements View.OnClickListener {

	private Intent intent;
	/**顶部文字**/ 
	private TextView top_title;
	/**中间图像**/
	private ImageView lottery_image;
	/**中间文字**/
	private TextView middle_text;
	/**中奖历史**/
	private TextView lottery_history;

	private TextView bottom_btn;
	protected BindUser m_user;// 当前用户的信息
	
	/**
	 * Request code for LotMainActivity; onActivityResult reacts only to this code with RESULT_OK.
	 */
	private static final int GOTO_LOTTERY = 10001;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initComponent();

		initEvent();
	   
	    /**第一次登录提交绑定信息后，邮箱等WIZARD list**/
	    FirstLoginOptionData.getInstance().addActivity(this);
    
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			/**第一次登录提交绑定信息后，邮箱等WIZARD list**/
			FirstLoginOptionData.getInstance().addActivity(this);
			
			// requestWindowFeature must come before setContentView, or Android throws, so this
			// order is required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.boot_lottery);
		}

		return true;
	}

	@Override
	protected void initComponent() {

		super.initComponent();

		top_title = (TextView) findViewById(R.id.xy_top_title);
		lottery_image = (ImageView) findViewById(R.id.xy_lottery_image);
		middle_text = (TextView) findViewById(R.id.xy_middle_text);
		lottery_history = (TextView) findViewById(R.id.xy_lottery_history);
		bottom_btn = (TextView) findViewById(R.id.xy_bottom_btn);
		// May be null when no current user exists; initEvent and onClick both allow for that.
		m_user = ApplicationVariable.INSTANCE.getCurrentUser();

	}

	@Override
	protected void initEvent() {

		lottery_history.setOnClickListener(this);
		bottom_btn.setOnClickListener(this);

		// m_user comes from getCurrentUser in initComponent and may be null when there is no
		// current user, as onClick also allows; the name is then left out.
		top_title.setText((m_user != null ? m_user.getUsername() : "")+String.format(Locale.getDefault(), getString(R.string.welcome_to_xy), XYExtentConfig.MAIN_APP_NAME));

		// userdata and total are fields of the anonymous task, so values set in doInBackground are
		// still there when doSuccess updates the views.
		ProgressTask task = new ProgressTask(this,
				R.string.getting_guide_integral) {
			LotUserData userdata = new LotUserData();
			int total = 0;

			@Override
			protected Integer doInBackground(Void... arg0) {

				OapLotteryCom com = new OapLotteryCom();
				try {
					// Only the last element of the "prize" array is used as the winner shown. If
					// the request throws, the exception is printed and total stays 0.
					JSONObject json = com.getRecordRankRafflesJson(1, 0, 20);
					total = JSONObjecthelper.getInt(json, "total");
					JSONArray jsonarray = JSONObjecthelper
							.getJSONArray(json, "prize");
					if (jsonarray != null && jsonarray.length() > 0) {
						JSONObject jsonprize = JSONObjecthelper
								.getJSONObject(jsonarray,
										jsonarray.length() - 1);
						userdata.initLotUser(jsonprize);

						// A record without a department takes the current user's unit name, if
						// there is a current user.
						if (TextUtils.isEmpty(userdata.getDepart()) && ApplicationVariable.INSTANCE.getCurrentUser() != null) {
							// 设置所属单位
							userdata.setDepart(ApplicationVariable.INSTANCE
									.getCurrentUser().getUnitname());
						}
					}
				} catch (HttpException he) {
					he.printStackTrace();
				}

				return 0;
			}

			@Override
			protected void doSuccess() {

				// Zero records shows the default prompt and hides the history link. A negative
				// total matches neither branch, so only the bottom button changes.
				if (total == 0) {
					middle_text.setText(getString(R.string.lottery_iphone));
					lottery_history.setVisibility(View.INVISIBLE);
				} else if (total > 0) {

					String temp = "号外：" + userdata.getDepart() + "的 " ;

					middle_text.setText(temp + userdata.getUser_name()
							+ " 抽中" + userdata.getPrize_name() + ",下一台就会是你哦");

					SpannableStringBuilder builder = new SpannableStringBuilder(
							middle_text.getText().toString());
					ForegroundColorSpan OrangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));

					// The span covers only the user name, starting right after the prefix.
					// Example: department "A" gives prefix "号外：A的 " of length 6, so name "Bob" is
					// coloured over 6 to 9.
					builder.setSpan(OrangeSpan, temp.length(), temp.length()
							+ userdata.getUser_name().length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					middle_text.setText(builder);
					lottery_history.setVisibility(View.VISIBLE);
				}

				bottom_btn.setVisibility(View.VISIBLE);
			}
		};
		task.execute();

	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs every time the activity becomes visible, not just on creation.
		initComponentValue();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.xy_lottery_history:

			intent = new Intent(this, RafflesListPublicActivity.class);
			startActivity(intent);

			break;
		case R.id.xy_bottom_btn:
			
				// The unit id comes from the current user, else from the last login user's
				// OapUnitId, else stays 0; only the default unit may enter the lottery.
				int unitid = 0;
				if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
					unitid = ApplicationVariable.INSTANCE.getCurrentUser().getUnitid();

				} else {
					UserInfo usInfo = ApplicationVariable.INSTANCE
							.getLastLoginUser();
					if (usInfo != null) {
						unitid = usInfo.getOapUnitId();
					}
				}
				if (Configuration.DEFAULTUNITID == unitid) {
					intent = new Intent(this, LotMainActivity.class);
					intent.putExtra("loadingLot", true);
					startActivityForResult(intent, GOTO_LOTTERY);
				} else {
					ToastUtils.display(this, R.string.no_lotter_tip);
				}
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// After the lottery returns OK, MainFrameActivty opens with extra "id" 2 and this screen
		// closes.
		if(requestCode == GOTO_LOTTERY && resultCode == RESULT_OK)
		{
			Intent intent = new Intent();
			intent.setClass(this, MainFrameActivty.class);
			Bundle bun = new Bundle();
			bun.putInt("id", 2);
			intent.putExtras(bun);
			startActivity(intent);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing this screen also asks FirstLoginOptionData to finish the wizard activities
		// registered with it, this one included.
		FirstLoginOptionData.getInstance().finishAllActivity();
	}
}
