/*
 * Supplies the rows of an app settings list, where each row shows an app name and, depending on
 * how many entries there are and where the row sits, a background, a logo, an arrow, a
 * not-installed label or a reminder toggle. The caller hands over the list with setAppList, sets
 * the preference key with setMappname, and calls refresh to redraw. The toggle's checked state is
 * read from SharedPreferenceHelper under that key and defaults to on when nothing is stored. The
 * adapter only reads that flag and never writes it.
 */
package com.nd.android.u.chat.ui.message_app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;

import java.util.ArrayList;

/**
 * 应用设置的适配器
 * 
 */
public class AppSettingAdapter extends BaseAdapter {
	private static final String TAG = "AppSettingAdapter";
	
	private Activity context = null;
	private ArrayList<OapApp> appList = null;
	/**
	 * Preference key for the reminder flag read in getView; it should be set through setMappname
	 * before rows are drawn.
	 */
	private String mappname = "";
	
	public AppSettingAdapter(Activity context) {
		this.context = context;
	}
	
	public void setMappname(String mappname) {
		this.mappname = mappname;
	}
	
	public ArrayList<OapApp> getList() {
		return appList;
	}

	@Override
	public int getCount() {		
		// A list that was never set counts as zero rows, so getView is not called for it.
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is not range-checked here, so an index outside the list throws from
		// ArrayList.get.
		return appList == null ? null : appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OapApp oapapp = (OapApp)getItem(position);
		Holder holder = null;
		
		// Each row view is inflated once and its child views are cached in a Holder tag. Recycled
		// views keep their earlier visibility and checked state, which is why every branch below
		// sets visibility explicitly.
		if(convertView==null) {
			holder = new Holder();
			LayoutInflater inflate = LayoutInflater.from(context);
			
			convertView = inflate.inflate(R.layout.appsetting_list_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.appplug_app_txt);
			holder.unann = (TextView)convertView.findViewById(R.id.appplug_app_unann);
			holder.logo = (ImageView)convertView.findViewById(R.id.appplug_img_logo);
			holder.nextto = (ImageView)convertView.findViewById(R.id.appplug_app_ann);
			holder.apply = (RelativeLayout)convertView.findViewById(R.id.appplug_layout);
			
			holder.mswitchremindcb = (ToggleButton)convertView.findViewById(R.id.switch_remind_cb);
			
			convertView.setTag(holder);
		}
		holder = (Holder)convertView.getTag();
		holder.name.setText(oapapp.getName());
		// The toggle is hidden by default and shown again only in the single-entry case and on the
		// appid -1 row.
		holder.mswitchremindcb.setVisibility(View.GONE);
		
		// A list with exactly one entry is drawn as a standalone reminder row with the one-item
		// background, whatever that entry's appid is.
		if (getCount() == 1) {
			holder.apply.setBackgroundResource(R.drawable.preference_one_item);
			if (SharedPreferenceHelper.getInstance(context).loadBooleanKey(mappname, true)) {
				holder.mswitchremindcb.setChecked(true);	
			} else {
				holder.mswitchremindcb.setChecked(false);
			}
    		holder.logo.setVisibility(View.GONE);
			holder.mswitchremindcb.setVisibility(View.VISIBLE);
			holder.nextto.setVisibility(View.GONE);
			holder.unann.setVisibility(View.GONE);
		} else {
			// The current user's id goes to the logo loader together with the app id and code.
			long uid = ApplicationVariable.INSTANCE.getOapUid();
			if(position == 0) {
	    		holder.logo.setVisibility(View.VISIBLE);
				holder.apply.setBackgroundResource(R.drawable.preference_first_item);
				ChatCallOtherModel.MainEntry.display(holder.logo, uid, oapapp.getAppid(),oapapp.getCode());
			} else {
				// An entry with appid -1 gets the last-item background and no logo call, and the
				// block below turns it into the toggle row.
				if (oapapp.getAppid() == -1) {					
					holder.apply.setBackgroundResource(R.drawable.preference_last_item);
				} else {
					holder.logo.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.preference_item);
					ChatCallOtherModel.MainEntry.display(holder.logo, uid, oapapp.getAppid(),oapapp.getCode());
				}
			}
			
			// Example: for [app A, app B, entry with appid -1], row 0 gets the first-item
			// background and a logo, row 1 gets the middle background, a logo and either the arrow
			// or the not-installed label, and row 2 gets the last-item background and the toggle.
			if (oapapp.getAppid() == -1) {
				if (SharedPreferenceHelper.getInstance(context).loadBooleanKey(mappname, true)) {
					holder.mswitchremindcb.setChecked(true);	
				} else {
					holder.mswitchremindcb.setChecked(false);
				}
	    		holder.logo.setVisibility(View.GONE);
				holder.mswitchremindcb.setVisibility(View.VISIBLE);
				holder.nextto.setVisibility(View.GONE);
				holder.unann.setVisibility(View.GONE);
			} else if(ChatCallOtherModel.OrganizationEntry.isInstallApp(oapapp)){
				holder.nextto.setVisibility(View.VISIBLE);
				holder.unann.setVisibility(View.GONE);
			} else {				
				holder.nextto.setVisibility(View.GONE);
				holder.unann.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * 设置数据
	 */
	public void setAppList(ArrayList<OapApp> groupList) {
		this.appList = groupList;
	}
	
	/**
	 * Call this after setAppList or after changing the list in place, so that the view redraws.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
	private class Holder{
		TextView name;
		TextView unann;
		ImageView logo;
		ImageView nextto;
		RelativeLayout apply;
		ToggleButton mswitchremindcb;
	}
}
