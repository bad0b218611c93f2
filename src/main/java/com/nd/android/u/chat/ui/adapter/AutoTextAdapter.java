/*
 * Adapter that backs a drop-down list of strings and supplies a Filter for it. The filter does not
 * narrow the list by prefix: performFiltering hands back its whole snapshot list. publishResults
 * copies that snapshot into a new list that becomes the displayed items, or clears the displayed
 * list when prefix or results are null. setStringArray replaces the items and points the filter's
 * snapshot at the same list.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nd.android.u.allcommon.R;

import java.util.ArrayList;

public class AutoTextAdapter extends BaseAdapter implements Filterable
{
	private LayoutInflater mInflater;
	ArrayList<String> m_saDropDownItems;
	String tempKeyString;
	MyFilter myFilter;

	public AutoTextAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}
	
	public AutoTextAdapter(ArrayList<String> saDropDownItems,Context context)
	{
		m_saDropDownItems = saDropDownItems;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setStringArray(ArrayList<String> m_saDropDownItems)
	{
		this.m_saDropDownItems = m_saDropDownItems;
		if(myFilter == null) {
			myFilter = new MyFilter();
		}
		// Without this the filter would keep its old snapshot and keep publishing the previous
		// strings.
		myFilter.resetContains();
	}

	@Override
	public Filter getFilter() {
		if(myFilter == null) {

			myFilter = new MyFilter();		
		}
		return myFilter;
	}

	@Override
	public int getCount() {
		return m_saDropDownItems == null ? 0 : m_saDropDownItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_saDropDownItems == null ? null : m_saDropDownItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.auto_cplted_list_item, null);
			holder.tvName = (TextView)convertView.findViewById(R.id.auto_cplted_list_item);
			convertView.setTag(holder);
		}
		else 
		    holder = (ViewHolder) convertView.getTag();
		
		if(m_saDropDownItems != null)
		{
			holder.tvName.setText(m_saDropDownItems.get(position));
		}
		
		return convertView;
	}

	class MyFilter extends Filter {
		ArrayList<String> m_saContains;

		public void resetContains() {
			m_saContains = AutoTextAdapter.this.m_saDropDownItems;
		}

		public MyFilter()
		{
			m_saContains = AutoTextAdapter.this.m_saDropDownItems;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();
			// With no snapshot, values stays null and count stays 0, so publishResults leaves the
			// displayed list alone.
			if(m_saContains != null) {
				results.values = m_saContains;
				results.count = m_saContains.size();
			}
			return results;
        

		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {

			if(results != null && prefix != null ) {

				ArrayList<String> tempList = (ArrayList<String>) results.values;
				if(tempList!=null) {
					// Copying detaches the displayed list from m_saContains, so a later clear()
					// does not empty the filter's snapshot.
					ArrayList<String>  saTemps = new ArrayList<String>();
					for(int i=0;i<tempList.size();i++) {
						saTemps.add(tempList.get(i));
					}
					
					m_saDropDownItems = saTemps;
					
					tempKeyString = prefix.toString();
				}
			} else if(m_saDropDownItems!=null){
			    // Clears the list object in place; before any copy this is the same list the
			    // caller passed to setStringArray and the filter's snapshot, so both become empty
			    // too.
			    m_saDropDownItems.clear();
		    }
			
		}

	}
	
	class ViewHolder
	{
		public TextView tvName;
	}
}
