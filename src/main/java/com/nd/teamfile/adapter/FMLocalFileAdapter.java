/*
 * Binds a list of FileInfo entries to rows that show an icon and a name, reusing each inflated row
 * through a holder kept in the view's tag. Each row's background is chosen from its position so
 * the rows read as one grouped block.
 */
package com.nd.teamfile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.sdk.type.FileInfo;

import java.util.ArrayList;

public class FMLocalFileAdapter extends BaseAdapter {
	private ArrayList<FileInfo> mFilelist = null;
	private Context mContext = null;
	/**
	 * Holder for a row's child views, looked up once when the row is inflated and reused whenever
	 * that row is recycled.
	 */
	public final class FMFileItem
	{  
		public RelativeLayout FMLinearLayout;  
		public TextView FMNameText;  
		public ImageView FMImageView; 
	}
	
	public FMLocalFileAdapter(Context context, ArrayList<FileInfo> filelist)
	{  
		mContext = context;
	    mFilelist = filelist;  
	}

	@Override
	public int getCount() 
	{
		return mFilelist.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return  mFilelist == null ? null : mFilelist.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FMFileItem versionItem = null;  
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views looked up; otherwise the holder stored by an earlier call is read back.
		if (convertView == null)
		{   
			versionItem = new FMFileItem();  
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fmlocalfile_listview_item, null);
			versionItem.FMLinearLayout = (RelativeLayout)convertView.findViewById(R.id.FMLayout); 
			versionItem.FMNameText = (TextView)convertView.findViewById(R.id.FMName);
			versionItem.FMImageView = (ImageView)convertView.findViewById(R.id.FMLogo);
			convertView.setTag(versionItem);
		}
		else
		{        
			versionItem = (FMFileItem)convertView.getTag();  
		}  
		
		// The value from getState is passed straight to setImageResource, so it must be a drawable
		// resource id.
		versionItem.FMImageView.setImageResource(mFilelist.get(position).getState());
		versionItem.FMNameText.setText(mFilelist.get(position).getName());
		
        // A single entry gets the one-item background; otherwise position 0 gets the first style,
        // size-1 the last and the rest the middle style, so with three entries rows 0, 1 and 2 get
        // first, middle and last.
        if(mFilelist.size()==1)  
        	versionItem.FMLinearLayout.setBackgroundResource(R.drawable.preference_one_item);  
        else if(position ==0)
        	versionItem.FMLinearLayout.setBackgroundResource(R.drawable.preference_first_item);
        else if(position == mFilelist.size() - 1)  
        	versionItem.FMLinearLayout.setBackgroundResource(R.drawable.preference_last_item);    
        else 
        	versionItem.FMLinearLayout.setBackgroundResource(R.drawable.preference_item);
		return convertView;
	}
	

}
