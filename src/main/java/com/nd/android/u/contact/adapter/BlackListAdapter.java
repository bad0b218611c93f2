/*
 * Supplies list rows for a blacklist of people held in a caller-supplied ArrayList.
 * setVisitorsList swaps the list reference, and refresh only asks the attached list view to
 * redraw. Each row shows a display name and an avatar looked up by uid. Each row's remove button
 * is tagged with the uid and the row position, so a click handler can tell which entry to act on.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.cloud.ui.adapter.RefreshBaseAdapter;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter implements RefreshBaseAdapter{
	/**
	 * Null when built with the one-argument constructor, and getCount then reports zero rows until
	 * setVisitorsList supplies a list.
	 */
	private ArrayList<BlackListPerson> mBlackList;
	private Context mContext;
	
	public BlackListAdapter (Context context) {
		mContext = context;
	}
	
	public BlackListAdapter (Context context, ArrayList<BlackListPerson> blacklst) {
		mContext = context;
		mBlackList = blacklst;
	}
	
	@Override
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
	    return mBlackList == null ? 0 : mBlackList.size();
    }

    @Override
    public final Object getItem(int position) {
	    return mBlackList != null ? mBlackList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
	    return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder = null;
        if ( convertView == null ) {
        	holder = new Holder();
    		LayoutInflater inflate = LayoutInflater.from(mContext);
    		convertView = inflate.inflate(R.layout.blacklist_item, null);
    		holder.heardimg = (ImageView)convertView.findViewById(R.id.visitor_item_img_face);
    		holder.usernametxt = (TextView)convertView.findViewById(R.id.visitor_item_tx_name);
    		holder.removeimg = (Button)convertView.findViewById(R.id.visitor_item_img_remove);
    		convertView.setTag(holder);
    	} else {
    		holder = (Holder)convertView.getTag();
    	}
    	
        BlackListPerson blackperson = mBlackList.get(position);
        // Both tags are rewritten on every bind because a recycled row may have shown a different
        // person; a click reads tag_first for the uid and tag_second for the position.
        holder.removeimg.setTag(R.id.tag_first, blackperson.uid);
        holder.removeimg.setTag(R.id.tag_second, position);
        // The shown name is the cached user comment for the uid, passed through
        // TextHelper.getFliteStr before display.
        holder.usernametxt.setText(TextHelper.getFliteStr(UserCacheManager.getInstance().getUserComment(blackperson.uid)));
		HeadImageLoader.displayImage(blackperson.uid,UserCacheManager.getSysAvatarId(blackperson.uid), holder.heardimg);
		
	    return convertView;
    }

	final ArrayList<BlackListPerson> getVisitorsList() {
        return mBlackList;
    }

    public final void setVisitorsList(ArrayList<BlackListPerson> visitorsList) {
    	mBlackList = visitorsList;
    }
	
	private static class Holder {
		ImageView heardimg;
		TextView usernametxt;
		Button   removeimg;
	}
}
