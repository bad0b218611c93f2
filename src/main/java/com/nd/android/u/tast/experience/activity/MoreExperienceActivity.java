/*
 * Shows the list of extra ways to earn experience, filling it at once from a JSON cache in shared
 * preferences and then refreshing it on every resume. onCreate restores the score object kept in
 * TaskGlobalVariable, binds the views and adapter, and parses the cached "items" array into
 * MoreExperienceItem rows. onResume hands the list, the adapter and the handler to
 * DateWidgetActivity.initMoreExperience, and the handler's message codes switch between the list
 * and the tip text. onSaveInstanceState writes the same score object back into the bundle, so it
 * survives the activity being recreated.
 */
package com.nd.android.u.tast.experience.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity.MORE_EXP_STATUS;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity.MoreExperienceItem;
import com.nd.android.u.tast.experience.adapter.MoreExperienceAdapter;
import com.nd.android.u.tast.experience.calendar.SaveDate;
import com.nd.android.u.tast.experience.view.PortraitLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreExperienceActivity extends Activity {
	private ListView mListView;
	private MoreExperienceAdapter mAdapter;
	private PortraitLevel mPortraitLevel;
    private ProgressBar mProgressBar;
	private TextView mTip;
	// Message codes: -1 load failed, 0 data loaded, 1 no data
	private  Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                	if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    mTip.setText(R.string.common_get_data_error);
                    mListView.setVisibility(View.GONE);
                	break;
                case 1:
                  	if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    mTip.setText(R.string.score_more_exp_no_data);
                    mListView.setVisibility(View.GONE);
                	break;
                case 0 :
                	if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    break;
                default:
                     break;
            }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.more_experience);
        // This puts the global score back after a process restart; the bundle holds whatever
        // onSaveInstanceState stored under "OAP_DATA".
        if (savedInstanceState != null) {
            Serializable saveData = savedInstanceState.getSerializable("OAP_DATA");
            if (saveData instanceof OapScore) {
            	TaskGlobalVariable.getInstance().mOapScore = (OapScore)saveData;
            }
        }
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.header_morepoints_title);
        mPortraitLevel = (PortraitLevel) findViewById(R.id.pl);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTip = (TextView) findViewById(R.id.tip);
		mListView = (ListView) findViewById(R.id.lv);
		// The adapter is given the root view, the list and the date read through SaveDate, so it
		// must be built after all the findViewById calls above.
		mAdapter = new MoreExperienceAdapter(this, findViewById(R.id.root), mListView, new SaveDate().getDate(this));
		mListView.setAdapter(mAdapter);
		SharedPreferenceHelper sharePre = SharedPreferenceHelper.getInstance(this);
		// The cache key adds the user id, so each account has its own cached list. A missing or
		// empty value skips the cached display and leaves the views as the layout defines them.
		String moreExpData = sharePre.loadKey("moreexpdata" + ApplicationVariable.INSTANCE.getOapUid());
		if (moreExpData != null && moreExpData.length() > 0) {
			JSONObject jsonData = null;
			try {
				// If parsing fails, jsonData stays null, the list stays empty and nothing from the
				// cache is shown.
				jsonData = new JSONObject(moreExpData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<MoreExperienceItem> list = new ArrayList<MoreExperienceItem>();
			if (jsonData != null) {
				try {
					// A missing "items" array or a bad entry throws into the catch below. Items
					// parsed before the failure are kept and still shown.
					JSONArray jsonArray = jsonData.getJSONArray("items");
					int ll = jsonArray.length();
					for (int i=0; i<ll; i++) {
						JSONObject itemJson = jsonArray.getJSONObject(i);
						// When "isopen" is absent it defaults to 2, so only entries that
						// explicitly carry 1 are listed.
						int isOpen = itemJson.optInt("isopen", 2);
						if (isOpen != 1) continue;
						MoreExperienceItem item = new MoreExperienceItem();
						item.setmItemname(itemJson.optString("itemname"));
						item.setmCondition(itemJson.optString("condition"));
						item.setmExp(itemJson.optInt("exp"));
						item.setmMoney(itemJson.optInt("money"));
						item.setmFlower(itemJson.optInt("flower"));
						int status = itemJson.optInt("status");
						item.setmItemCode(itemJson.optString("itemcode"));
						item.setmUrl(itemJson.optString("url"));
						// Status 1 maps to FINISH and 2 to FAIL. Anything else, including a
						// missing field (optInt gives 0), maps to NORMAL.
						if (status == 1) {
							item.setmStatus(MORE_EXP_STATUS.FINISH);
						} else if (status == 2) {
							item.setmStatus(MORE_EXP_STATUS.FAIL);
						} else {
							item.setmStatus(MORE_EXP_STATUS.NORMAL);
						}
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// INVISIBLE hides the tip but keeps its layout space, unlike the GONE used by the
			// handler's error cases.
			if (!list.isEmpty()) {
				mAdapter.setData(list);
				// Sets the list height from its children after the data is in, so the list is
				// sized to its rows.
				DateWidgetActivity.setListViewHeightBasedOnChildren(mListView);
				if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
				mTip.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
			}
		}
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreExperienceActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the list is refreshed whenever the user
		// comes back to this screen.
		DateWidgetActivity.initMoreExperience(this, mListView, mAdapter, null,handler);
		mPortraitLevel.updateUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate through the same "OAP_DATA" key.
        outState.putSerializable("OAP_DATA", TaskGlobalVariable.getInstance().mOapScore);
    }
}
