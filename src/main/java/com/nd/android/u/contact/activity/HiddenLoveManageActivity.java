/*
 * Shows the user's own hidden-love entries and how many people hidden-love them, both fetched from
 * the secret-love service. On first creation it may parse entries passed as JSON in the launching
 * intent, then starts a GetInfoTask that always fetches the count and fetches the entries into the
 * shared loveInfos list only when none were passed; the task listener then calls updateView. On
 * recreation the list and count come back from the saved Bundle and no request is made. A delete
 * from the adapter runs DelHiddenLove, which on success drops the entry locally and redraws.
 */
package com.nd.android.u.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.http.HttpException;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.HiddenLoveAdapter;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dataStructure.HiddenLoveInfo;
import com.nd.android.u.contact.helper.ContactPubFunction;
import com.nd.android.u.contact.util.HiddenLoveParser;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenLoveManageActivity extends BaseActivity implements View.OnClickListener, HiddenLoveAdapter.DelHiddenLoveCallBack
{
	private ListView lvContent;
	private TextView tvNum;
	private View load;
	private View content;

	private ArrayList<HiddenLoveInfo> loveInfos;
	/**
	 * -1 means not yet fetched; updateView hides tvNum for any value of 0 or less, so unknown and
	 * zero look the same.
	 */
	private int hiddenMeCount=-1;
	private HiddenLoveAdapter mAdapter;
	private GenericTask getInfoTask;

	@Override
	protected final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_love_manage);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivRule).setOnClickListener(this);
		lvContent=(ListView)findViewById(R.id.lvContent);
		tvNum=(TextView)findViewById(R.id.tvNum);
		load=findViewById(R.id.load);
		content=findViewById(R.id.content);
		parseInfo(savedInstanceState);
	}

	private void updateView()
	{
		load.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		
		// A null or empty list hides the ListView instead of showing empty rows.
		if (loveInfos != null && loveInfos.size() != 0)
		{
			lvContent.setVisibility(View.VISIBLE);
			// The adapter is built once; later redraws hand it the same list and notify it.
			if (mAdapter == null)
			{
				mAdapter = new HiddenLoveAdapter(this, loveInfos, this);
				lvContent.setAdapter(mAdapter);
			}
			else
			{
				mAdapter.setData(loveInfos);
				mAdapter.notifyDataSetChanged();
			}
			// Called after every data change so it works on the current rows.
			ContactPubFunction.setListViewHeight(lvContent);
		}
		else
		{
			lvContent.setVisibility(View.GONE);
		}
		
		if (hiddenMeCount <= 0) {
			tvNum.setVisibility(View.GONE);
		}else{
			tvNum.setVisibility(View.VISIBLE);
			tvNum.setText(String.format(getString(R.string.hidden_love_manage) , hiddenMeCount ));
		}
	}

	@Override
	protected final void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved together with the count so parseInfo can rebuild the screen without a network
		// call.
		outState.putSerializable("infos", loveInfos);
		outState.putInt("hiddenMeCount", hiddenMeCount);
	}

	@SuppressWarnings("unchecked")
	private void parseInfo(final Bundle savedInstanceState)
	{
		// Restore path: both values come from the Bundle written in onSaveInstanceState and the
		// view is drawn at once.
		if (savedInstanceState != null)
		{
			loveInfos = (ArrayList<HiddenLoveInfo>)savedInstanceState.getSerializable("infos");
			hiddenMeCount=savedInstanceState.getInt("hiddenMeCount");
			updateView();
		}
		else
		{
			// A fresh list is needed before parseJson or the background task add to it.
			loveInfos = new ArrayList<HiddenLoveInfo>();
			// When true, entries come from the intent and the task fetches only the count.
			final boolean hasData=getIntent().getBooleanExtra("hasData", false);
			if (hasData)
			{
				try
				{
					// If the extra is not valid JSON, the error is only logged; the list stays
					// empty because the task still runs with onlyNum true.
					parseJson(new JSONObject(getIntent().getStringExtra("loveInfo")));
				}
				catch (final JSONException e)
				{
					e.printStackTrace();
				}
			}
			getDataFromNet(hasData);
		}
	}

	private void getDataFromNet(final boolean onlyNum)
	{
		// Starts a task only when none is running; a finished or cancelled task is replaced by a
		// new one.
		if (getInfoTask == null || AsyncTask.Status.RUNNING != getInfoTask.getStatus())
		{
			load.setVisibility(View.VISIBLE);
			getInfoTask = new GetInfoTask();
			getInfoTask.setListener(getInfoTaskListener);
			final TaskParams params = new TaskParams();
			params.put("onlyNum", onlyNum);
			getInfoTask.execute(params);
		}
	}

	private void parseJson(final JSONObject json)
	{
		try{
			// Expects an object whose "info" array holds one entry per element; a bad element ends
			// the loop and keeps the entries already added.
			final JSONArray infoArray=json.getJSONArray("info");
			final HiddenLoveParser parser=new HiddenLoveParser();
			for (int i=0;i<infoArray.length();i++)
				loveInfos.add(parser.parse(infoArray.getJSONObject(i)));
		}catch(final JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public final void onClick(final View v)
	{
		final int id=v.getId();
		if (id==R.id.ivRule)
			startActivity(new Intent(HiddenLoveManageActivity.this, HiddenLoveRuleActivity.class));
		else if (id==R.id.ivBack)
			finish();
	}

	@Override
	public final void delHiddenLove(final HiddenLoveInfo info)
	{
		new DelHiddenLove(HiddenLoveManageActivity.this, R.string.wait_del_hidden_love, info).execute();
	}

	@Override
	protected final void onDestroy()
	{
		super.onDestroy();
		// Only a task still running is cancelled; a finished one needs nothing.
		if (getInfoTask != null && AsyncTask.Status.RUNNING == getInfoTask.getStatus())
			getInfoTask.cancel(true);
	}

	public class GetInfoTask extends GenericTask
	{
		@Override
		protected final TaskResult _doInBackground(final TaskParams... params)
		{
			// Set by getDataFromNet; true skips the entry request.
			final boolean onlyNum=(Boolean)params[0].get("onlyNum");
			try{
				// On HttpException the count keeps its previous value, -1 on a first load.
				hiddenMeCount=ContactOapComFactory.getInstance().getOapSecretLoveCom().getHiddenLoveMeCount(null);
			}catch(final HttpException e){
				e.printStackTrace();
			}
			if (!onlyNum)
				try{
					 // Passes the shared loveInfos list for the service to fill.
					 ContactOapComFactory.getInstance().getOapSecretLoveCom().getMyHiddenLoveInfo(loveInfos);
				}catch(final HttpException e){
					e.printStackTrace();
				}
			// OK is returned even after a failed request, so the listener always redraws.
			return TaskResult.OK;
		}
	}

	private TaskListener getInfoTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(final GenericTask task, final TaskResult result)
		{
			updateView();
		}

		@Override
		public void onPreExecute(final GenericTask task)
		{
			// Hides the content while loading; updateView reverses both visibilities.
			load.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
	};

	private class DelHiddenLove extends ProgressTask
	{
		private HiddenLoveInfo mInfo;

		public DelHiddenLove(final Context context, final int resId, final HiddenLoveInfo info)
		{
			super(context, resId);
			mInfo=info;
			mErrorMsg.append(getResources().getString(R.string.wait_for_cancel_hidden_love));
		}

		@Override
		protected void doSuccess()
		{
			ToastUtils.display(HiddenLoveManageActivity.this, R.string.cancel_hidden_love_success);
			// Removes the entry handed to the constructor from the shared list before the redraw.
			loveInfos.remove(mInfo);
			updateView();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			try
			{
				// 0 marks success; -1 covers both a false reply and an HttpException.
				if (ContactOapComFactory.getInstance().getOapSecretLoveCom().delMyHiddenLove(mInfo.uid))
					return 0;
			}catch (final HttpException e){
				e.printStackTrace();
			}
			return -1;
		}
	}

	@Override
	public final void toProfile(final HiddenLoveInfo info)
	{
		ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(this, info.uid);
	}
}
