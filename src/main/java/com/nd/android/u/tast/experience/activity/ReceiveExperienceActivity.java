/*
 * Lists experience rewards the user can claim, reloading them from the server each time the
 * activity resumes. initReceiveExperience fetches the action list on a new thread, turns the
 * "action" array into ReceiveExperienceItem rows and reports the outcome to the handler as -1
 * (failure), 1 (empty) or 0 (loaded). The list itself is handed to the adapter on the UI thread.
 * The adapter calls back through OnUpdateLevelListener: onUpdate refreshes the portrait level, and
 * onLevelUpNotify plays a frame animation, then offers a dialog. The score object in
 * TaskGlobalVariable is saved to and restored from the bundle as in the other screens.
 */
package com.nd.android.u.tast.experience.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.experience.adapter.ReceiveExperienceAdapter;
import com.nd.android.u.tast.experience.common.IMDialogHelper;
import com.nd.android.u.tast.experience.view.PortraitLevel;
import com.nd.android.u.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveExperienceActivity extends Activity implements ReceiveExperienceAdapter.OnUpdateLevelListener {
	private ListView mListView;
	private ReceiveExperienceAdapter mAdapter;
	private PortraitLevel mPortraitLevel;
	private ProgressBar mProgressBar;
	/**
	 * Set from the "loadingLot" intent extra in onCreate, defaulting to false.
	 */
	private boolean mLoadingLot = false;
	private AnimationDrawable animationDrawable;
	private ImageView animationIV;
	// Message codes: -1 load failed, 0 data loaded, 1 no data
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
        		mListView.setVisibility(View.GONE);
        		ToastUtils.displayTimeLong(ReceiveExperienceActivity.this, getString(R.string.common_get_data_error));
				break;
			case 1:
				if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        		mListView.setVisibility(View.GONE);
        		ToastUtils.displayTimeLong(ReceiveExperienceActivity.this, getString(R.string.no_get_exp_data));
				break;
			case 0:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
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
		setContentView(R.layout.receive_experience);
		if (savedInstanceState != null) {
            Serializable saveData = savedInstanceState.getSerializable("OAP_DATA");
            if (saveData instanceof OapScore) {
            	TaskGlobalVariable.getInstance().mOapScore = (OapScore)saveData;
            }
        }
		mLoadingLot = getIntent().getBooleanExtra("loadingLot", false);
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReceiveExperienceActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.header_receive_title);
		mPortraitLevel = (PortraitLevel) findViewById(R.id.pl);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListView = (ListView) findViewById(R.id.lv);
		// The activity passes itself as the listener, which is how onUpdate and onLevelUpNotify
		// are reached.
		mAdapter = new ReceiveExperienceAdapter(this, mListView, this);
		mListView.setAdapter(mAdapter);
		animationIV = (ImageView) findViewById(R.id.animationIV);
        // The cast requires the image's drawable to be an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
	}
	
	/**
	 * Static, and touching the views only through runOnUiThread and the handler, so the network
	 * call never runs on the main thread. A null handler means no status is reported.
	 */
	public static void initReceiveExperience(final Activity activity,
            final ListView lv, final ReceiveExperienceAdapter adapter, final Handler hd) {
    	new Thread(new Runnable() {
            public void run() {
              long st = System.currentTimeMillis();
              JSONObject actionListJson = null;
              AjaxCom ac = new AjaxCom();
              try {
				// Any of the caught HTTP exceptions is printed and leaves actionListJson null.
				actionListJson = ac.getActionlist();
			} catch (HttpAuthException e) {
				e.printStackTrace();
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpServerException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
              long et = System.currentTimeMillis();
              // actionListJson is null after any of the caught HTTP exceptions, which is reported as
              // a load failure (-1).
              if (actionListJson == null) {
                  if (hd != null) hd.sendEmptyMessage(-1);
              } else {
                  final List<ReceiveExperienceAdapter.ReceiveExperienceItem> list = new ArrayList<ReceiveExperienceAdapter.ReceiveExperienceItem>();
                  try {
                      // getInt throws if "code" is missing. The catch below only logs, the list
                      // stays empty, and no message reaches the handler.
                      int code = actionListJson.getInt("code");
						// Only a code equal to 200 is treated as success. Any other value sends -1
						// and returns, so nothing is handed to the adapter.
						if (code == HttpStatus.SC_OK) {
							// optJSONArray returns null when "action" is absent, which is reported
							// as a load failure (-1).
							JSONArray jsonArray = actionListJson.optJSONArray("action");
							if (jsonArray == null) {
								if (hd != null) hd.sendEmptyMessage(-1);
								return;
							}
							int ll = jsonArray.length();
							// An empty array is reported as "no data" (1), not as a failure.
							if (ll == 0) {
								if (hd != null) hd.sendEmptyMessage(1);
								return;
							}
							for (int i=0; i<ll; i++) {
		                        JSONObject itemJson = jsonArray.optJSONObject(i);
		                        ReceiveExperienceAdapter.ReceiveExperienceItem item = new ReceiveExperienceAdapter.ReceiveExperienceItem();
		                        item.mItemCode = itemJson.optString("itemcode");
		                        item.mItemName = itemJson.optString("itemname");
		                        item.mExp = itemJson.optInt("exp");
		                        item.mMoney = itemJson.optInt("money");
		                        item.mActionId = itemJson.optInt("actionid");
		                        int status = itemJson.optInt("status");
		                        // 0 marks the row as not yet claimed and 1 as claimed. Other
		                        // values leave mStatus as the item was constructed.
		                        if (status == 0) {
		                            item.mStatus = ReceiveExperienceAdapter.RECEIVE_EXP_STATUS.NOT_RECEIVED;
		                        } else if (status == 1){
		                            item.mStatus = ReceiveExperienceAdapter.RECEIVE_EXP_STATUS.RECEIVED;
		                        }
		                        list.add(item);
		                    }
						} else {
							if (hd != null) hd.sendEmptyMessage(-1);
							return;
						}
                  } catch (JSONException e) {
                      Log.e(ReceiveExperienceActivity.class.getSimpleName(), e.getMessage());
                  }
                  // The adapter and the ListView are touched only inside runOnUiThread, because
                  // this code runs on the worker thread.
                  if (!list.isEmpty()) {
                      st = System.currentTimeMillis();
                      activity.runOnUiThread(new Runnable() {
						public void run() {
							// The handler and this runnable share the main thread's queue, so
							// message 0 is handled only after this runnable has set the data and
							// resized the list.
							if (hd != null) hd.sendEmptyMessage(0);
							adapter.setData(list);
							DateWidgetActivity.setListViewHeightBasedOnChildren(lv);
							adapter.notifyDataSetChanged();
							long et = System.currentTimeMillis();
						}
                      });
                  }
              }
            }          
        }).start();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so a claim made elsewhere shows up when the user returns.
		initReceiveExperience(this, mListView, mAdapter, handler);
		mPortraitLevel.updateUI();
	}

	@Override
	public void onUpdate() {
		mPortraitLevel.updateUI();
	}

	@Override
	public void onLevelUpNotify() {
		startAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the image and restarts the frame animation; stop before start makes it begin from the
	 * first frame. The delay is the sum of all frame durations, e.g. three frames of 100 ms give a
	 * 300 ms delay. After the delay the image is hidden and the dialog is shown.
	 */
	private void startAnimation() {
		animationIV.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        animationDrawable.start();
        int duration = 0;
        for (int i=0; i<animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        Handler handlerAnimation = new Handler();
        handlerAnimation.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                animationDrawable.stop();
                animationIV.setVisibility(View.GONE);
                try {
    				// Visibility was set to GONE just above, so this check holds whenever the
    				// runnable reaches it.
    				if (animationIV.getVisibility() == View.GONE) {
    				    // Passes a fixed message text to the lot dialog. Any exception while
    				    // showing it is printed instead of propagating out of the delayed
    				    // runnable.
    				    IMDialogHelper.toLotActivityDialog(ReceiveExperienceActivity.this, "\u606d\u559c\u4f60\uff01\u83b7\u5f971\u6b21\u62bd\u5956\u673a\u4f1a\uff01\n\u662f\u5426\u73b0\u5728\u5c31\u8fdb\u884c\u62bd\u5956\u5462\uff1f");
    				}
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
            }
        }, duration);
        
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate through the "OAP_DATA" key.
        outState.putSerializable("OAP_DATA", TaskGlobalVariable.getInstance().mOapScore);
    }

}
