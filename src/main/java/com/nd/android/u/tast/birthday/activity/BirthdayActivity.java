/*
 * Shows today's birthday users and their bless counts. onCreate registers for String events,
 * inflates the layout, wires the back button and starts a background task. The task fetches the
 * birthday JSON, fills mListBirthuser and turns the server update time into milliseconds. The task
 * listener then shows the tip text, formats the Gregorian and lunar date, and hands the list to
 * the paging list view through a BirthdayAdapter. Later bless counts arrive either as an activity
 * result or as a JSON string posted on EventBus, and both update one adapter item by uid.
 */
package com.nd.android.u.tast.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.http.HttpException;
import com.nd.android.u.cloud.view.PagingLoadListView;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.adapter.BirthdayAdapter;
import com.nd.android.u.tast.birthday.dataStructure.Birthuserlist;
import com.nd.android.u.tast.com.OapBirthdayCom;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.LunarCalendar;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayActivity extends Activity {

    private TextView mtvDate;
    private TextView mtvLunar;
    private TextView tv_blesscontent;
    private PagingLoadListView gvBirthuser;
    private Button header_btn_left;
    private LinearLayout refreshLayout;
    private TextView    promptTextView;
    /**
     * Server "updatetime" in milliseconds, written by the background task and read by parseDate,
     * which skips zero.
     */
    private Long mlMiliSeconds;
    private BirthdayAdapter birthAdapter;
    //用户生日祝福的数据
    private ArrayList<Birthuserlist> mListBirthuser = new ArrayList<Birthuserlist>();
    /**
     * Turns server seconds into milliseconds, e.g. 1400000000 becomes 1400000000000.
     */
    private final int  TIMES=1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Registering for String events routes every posted String to onEventMainThread; onDestroy
    	// undoes this.
    	EventBus.getDefault().register(this,String.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_main);
        findView();
        setClick();
        // init must follow findView because the task's onPreExecute touches refreshLayout and
        // promptTextView.
        init();

    }

    private void findView() {
        header_btn_left = (Button) findViewById(R.id.header_btn_left);
        mtvDate = (TextView) findViewById(R.id.header_text_date);
        mtvLunar = (TextView) findViewById(R.id.header_text_lunar);
        tv_blesscontent = (TextView) findViewById(R.id.tv_blesscontent);
        gvBirthuser = (PagingLoadListView) findViewById(R.id.gv_birthday);
        refreshLayout = (LinearLayout) findViewById(R.id.waterfall_layout_refresh);
        promptTextView = (TextView) findViewById(R.id.waterfall_text_prompt);
    }

    private void setClick() {
        header_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        // 获取服务器的数据
    	Log.e("生日祝福花费的时间",""+System.currentTimeMillis());
        task = new GetBirthdayUserUserTask();
        task.setListener(mTaskListener);
        TaskParams params = new TaskParams();
        task.execute(params);
    }

    private GetBirthdayUserUserTask task;

    /**
     * _doInBackground runs off the UI thread and writes mJson, mListBirthuser and mlMiliSeconds,
     * which the listener reads once the task ends.
     */
    private class GetBirthdayUserUserTask extends GenericTask {
        private JSONObject mJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading layout and hides the prompt until a result decides which one
            // stays.
            refreshLayout.setVisibility(View.VISIBLE);
            promptTextView.setVisibility(View.GONE);
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
        	OapBirthdayCom ob = new OapBirthdayCom();
            try {
                mJson = ob.getBirthuserlistJson();
                Log.e("生日祝福花费的时间",System.currentTimeMillis()+"任务执行获接口数据");
                // Only code 200 parses the list; other codes still fall through to OK, so the
                // listener can show the code error text.
                if (JSONObjecthelper.getInt(mJson, "code") == HttpStatus.SC_OK) {
                    JSONArray jsonarray = JSONObjecthelper.getJSONArray(mJson, "birth_users");
                    long t = System.currentTimeMillis();
                    // A missing birth_users array returns No_RESULT before updatetime is read,
                    // which makes the listener show the no-data prompt.
                    if(jsonarray==null) return TaskResult.No_RESULT;
                    // Each array element becomes one Birthuserlist appended in order; an empty
                    // array leaves the list empty but still yields OK.
                    for (int j = 0; j < jsonarray.length(); j++) {
                        JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, j);
                        Birthuserlist bl = new Birthuserlist();
                        bl.setJsonObject(jsontemp);
                        mListBirthuser.add(bl);
                    }
                    Log.e("获取所在部门",System.currentTimeMillis()-t+"总耗时");
                }
                Log.e("生日祝福花费的时间",System.currentTimeMillis()+"任务执行循环语句结束");
                // updatetime is read whatever the code was, so the date header can show even when
                // the list is empty.
                mlMiliSeconds = JSONObjecthelper.getLong(mJson, "updatetime");
                // 服务器端的时间需要乘以1000
                mlMiliSeconds *= TIMES;
            } catch (HttpException e) {
                // An HttpException returns FAILED, which sends the listener to its last branch
                // showing the error text and prompt.
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    //listerner对返回的数据进行处理
    private TaskListener mTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask _task, TaskResult _result) {
            if (_result == TaskResult.OK) {
            	Log.e("生日祝福花费的时间",System.currentTimeMillis()+"任务执行到onPost");
                JSONObject mJson = null;
                // mJson is taken from the finished task; it stays null if another task type
                // reports here.
                if (_task instanceof GetBirthdayUserUserTask) {
                    GetBirthdayUserUserTask tmpTast = (GetBirthdayUserUserTask) _task;
                    mJson = tmpTast.mJson;
                }

                // A non-200 code writes the error text first, but a tip found below replaces it.
                if (JSONObjecthelper.getInt(mJson, "code") != HttpStatus.SC_OK) {
                    Log.e("DYF", "GetBirthdayUserUserTask return code error");
                    tv_blesscontent.setText("get Birthday code error:" + JSONObjecthelper.getInt(mJson, "code"));
                }

                // With JSON present, a non-null tip is shown; with no JSON at all, the generic
                // bless error string is used.
                if(mJson!=null){
                    String tip = JSONObjecthelper.getString(mJson, "tip");
                    if (tip != null)
                        tv_blesscontent.setText(tip);
                }else{
                    tv_blesscontent.setText(R.string.get_bless_data_error);
                }

                //解析日期
                try {
                    // Date failures only raise a toast, so the list below is still built.
                    parseDate();
                } catch (Exception e) {
                	ToastUtils.display(BirthdayActivity.this, "get Birthday User parseDate error");
                }
                Log.e("生日祝福花费的时间",System.currentTimeMillis()+"任务执行到init瀑布流");
                // Builds the list only on OK; the other branches leave the list view untouched.
                initWaterFall();
            }else if(_result == TaskResult.No_RESULT){
                promptTextView.setText(R.string.no_data_now);
                promptTextView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
            	  // FAILED and any other result show the error text and prompt and hide the
            	  // loading layout.
            	  tv_blesscontent.setText(R.string.get_bless_data_error);
            	  promptTextView.setVisibility(View.VISIBLE);
                  refreshLayout.setVisibility(View.GONE);
            }
            Log.e("生日祝福花费的时间",System.currentTimeMillis()+"任务执行完");
        }
    };

    /**
     * Creates a new adapter on each call, hides the loading layout and passes the whole collected
     * list to the list view's handleData.
     */
    private void initWaterFall() {
        refreshLayout.setVisibility(View.GONE);
        gvBirthuser.setVisibility(View.VISIBLE);
        birthAdapter=new BirthdayAdapter(this);
        gvBirthuser.setAdapter(birthAdapter);
        gvBirthuser.handleData(mListBirthuser);
    }

    private void parseDate() {
       // A zero time skips formatting, so both date views keep their layout text.
       if(0 != mlMiliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mlMiliSeconds);

        // The date pattern comes from the month_day_ex string resource, so its format follows the
        // app's locale resources.
        SimpleDateFormat dateFm = new SimpleDateFormat(getString(R.string.month_day_ex));
        mtvDate.setText(dateFm.format(calendar.getTime()));

        // The lunar text is worked out from the same Calendar as the Gregorian date.
        mtvLunar.setText(LunarCalendar.ParseDate(calendar));
       }

    }
    @Override
    public void onStart() {

        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().resume();
    }

	@Override
	protected void onDestroy() {
		 // Unregistering stops String events from reaching this destroyed activity.
		 EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public static final int MSG_BLESS_TASK_OVER = 2424;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK with data updates an item; a missing uid or blesscount defaults to 0.
			if (resultCode == RESULT_OK && data != null) {
				//接受数据值
					long uid = data.getLongExtra("uid", 0);
					int blesscount = data.getIntExtra("blesscount", 0);
					birthAdapter.refreshItem(uid, blesscount);
			}
			
	}
	
	/**
	 * EventBus calls this on the main thread for each posted String; the payload is a JSON object
	 * whose keys match the TaskConst bless keys.
	 */
	public void onEventMainThread(String param){
		
		
		if(!TextUtils.isEmpty(param)){
			try{
				JSONObject json = new JSONObject(param);
				long fid = json.optLong("task_key_bless_fid");
				int blessCount = json.optInt("task_key_bless_count");
				// optLong and optInt return 0 for missing keys, so payloads without a positive fid
				// and count are ignored.
				if(fid > 0 && blessCount > 0)
				{
					birthAdapter.refreshItem(fid, blessCount);
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON is only logged and the event dropped.
				Log.e("BirthdayActivity", e.getMessage());
			}
		}
	}
}
