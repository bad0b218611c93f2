/*
 * Base screen for picking at most one entry from a list. Subclasses supply the rows through
 * getDataCount, getName and getDataItem, and decide in clickSure what confirming returns. onCreate
 * inflates the layout, then runs initComponent, initComponentValue and initEvent in that order, so
 * the views exist before the intent extras are applied and the buttons are wired. The title and a
 * preselected code come from the launching intent. mSelectedItemPos is shared with subclasses,
 * which may set it from mDefaultCode and read it in clickSure. Cancel ends the screen with
 * RESULT_CANCELED and no data.
 */
package com.nd.android.u.cloud.activity.findfriends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.oap.xy.R;

/**
 * 选择页面的基类
 *
 */
public abstract class FindFriendsSelectBaseActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextView mTvTitle;
	protected ListView mListView;
	private SelDataAdapter mAdapter;
	/**
	 * Index of the single highlighted row, or -1 when nothing is chosen; getView shows the check
	 * mark only on this row.
	 */
	protected int mSelectedItemPos = -1;
	private String mTitle;
	
	/**
	 * Code passed in as "select_conditions"; subclasses compare it with their rows to preselect
	 * one.
	 */
	protected String mDefaultCode;
	LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_find_friends_select);
		initComponent();
        initComponentValue();
        initEvent();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.lvContent);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		mTitle = getIntent().getStringExtra("select_title");
		mTvTitle.setText(mTitle);
		mDefaultCode = getIntent().getStringExtra("select_conditions");
		// The adapter is attached before subclasses load their data in their own onCreate, so the
		// count and item methods must cope with a null list.
		mAdapter = new SelDataAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_sure) {
			clickSure();
		} else if(v.getId() == R.id.btn_cancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	class SelectViewHolder {
		TextView tvName;
		ImageView ivSelected;
	}
	
	/**
	 * Thin adapter that forwards count, item and row text to the abstract methods; item ids are
	 * always 0.
	 */
	class SelDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getDataCount();
		}

		@Override
		public Object getItem(int position) {
			 
			return getDataItem(position);
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its holder stored in the tag only when
			// no old view is offered for reuse.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.find_friends_select_item_view, null);
				viewHolder = new SelectViewHolder();
				
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.ivSelected = (ImageView) convertView.findViewById(com.nd.android.u.chat.R.id.ivSelect);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(SelectViewHolder)convertView.getTag();
			}
			
			viewHolder.tvName.setText(getName(position));
			if(position == mSelectedItemPos) {
				viewHolder.ivSelected.setVisibility(View.VISIBLE);
			} else  {
				viewHolder.ivSelected.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	/**
	 * Tapping the chosen row again clears the choice, setting the position back to -1, while
	 * tapping another row moves the choice there. The whole list is redrawn so the old check mark
	 * disappears.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mSelectedItemPos == position) {
			mSelectedItemPos = -1;
		} else {
			mSelectedItemPos = position;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	protected abstract void clickSure();
	
	protected abstract String getName(int position);
	protected abstract int getDataCount();
	protected abstract Object getDataItem(int postion);
}
