/*
 * Builds a fixed-width drop-down PopupWindow whose ListView shows titles with optional icons. The
 * constructor fills the data lists before initView inflates the list and attaches the adapter, so
 * the adapter sees the lists from its first layout pass. showPopWindow toggles the popup under the
 * parent view. hideMenu closes it and reports whether it was open. The Context must be an
 * Activity, because initView casts it to get the layout inflater.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.album.R;

import java.util.ArrayList;

public class DropDownPopWindow {

	private Context mContext;
    private View mListView;
    private View mParentView;
    private PopupWindow mPopupWindow;
    private ListView listView;
	private DropDownAdapter mAdapter;
	private ArrayList<String>  titleList;
	private ArrayList<Integer> imagResIdList;
	
	public DropDownPopWindow(Context mContext,View mParentView)
	{
		super();
		this.mContext = mContext;
		this.mParentView = mParentView;
		initData();
		initView();
	}
	
	private void initData()
	{
		titleList = new ArrayList<String>();
		imagResIdList = new ArrayList<Integer>();
		// This gives two rows: the refresh label and an empty title. No icon ids are added, so
		// every row takes the icon-clearing branch in getView.
		titleList.add(mContext.getResources().getString(R.string.refresh));
		titleList.add("");
	}
	
	@SuppressWarnings("deprecation")
	public void initView()
	{
		mListView =((Activity) mContext).getLayoutInflater().inflate(com.nd.android.u.oap.xy.R.layout.dropdownlist_pop,  null);
		// The width is 200 px and the height wraps the list. The trailing true makes the popup
		// focusable.
		mPopupWindow = new PopupWindow(mListView, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(com.nd.android.u.oap.xy.R.style.toast_anim);
		listView=(ListView)mListView.findViewById(com.nd.android.u.oap.xy.R.id.dropdownlist_list);
		mAdapter = new DropDownAdapter();
		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	private void registerOnKeyListener()
	{
		mListView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}

		});
	}
	public void showPopWindow()
	{
		// This is a toggle: calling it while the popup is visible closes it instead of opening it
		// again.
		if(mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
		else
		{
			mPopupWindow.setFocusable(true);
			// The popup is placed below mParentView and shifted 30 px down.
			mPopupWindow.showAsDropDown(mParentView, 0, 30);
		}
	} 
	
	/**
	 * Returns true only when it actually closed the popup, so callers can tell whether anything
	 * was dismissed.
	 */
	public boolean hideMenu(){
		if(mPopupWindow.isShowing()){
			mPopupWindow.setFocusable(false);
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}
	
	class DropDownAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return titleList==null?0:titleList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder hodler;
			// Row views are recycled, and the Holder stored in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				hodler= new Holder();
				convertView = LayoutInflater.from(mContext).inflate(com.nd.android.u.oap.xy.R.layout.dropdown_list_item, null);
				hodler.textView = (TextView)convertView.findViewById(com.nd.android.u.oap.xy.R.id.dropdown_list_tx_name);
				hodler.imageView = (ImageView)convertView.findViewById(com.nd.android.u.oap.xy.R.id.dropdown_list_img);
				convertView.setTag(hodler);
			}
			else{
				hodler = (Holder)convertView.getTag();
			}
			// A position beyond either list gets an empty title or image resource 0, which clears
			// the icon. For example, position 0 shows the refresh title with no icon, because
			// imagResIdList is empty.
			if(titleList!=null&&position<titleList.size())
			{
				hodler.textView.setText(titleList.get(position));
			}
			else
			{
				hodler.textView.setText("");
			}
			if(imagResIdList!=null&&position<imagResIdList.size())
			{
				hodler.imageView.setImageResource(imagResIdList.get(position));
			}
			else
			{
				hodler.imageView.setImageResource(0);
			}
			
		    return  convertView;
		}
		
		class Holder{
			TextView textView;
			ImageView imageView;
		}
		
	}

}
