/*
 * Shows a list of App entries in an Android adapter view, one inflated item per app with its icon
 * and name. Item views are recycled through a Holder kept in the view tag. The list can be swapped
 * with setAppList, which does not refresh the view on its own.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.App;

import java.util.ArrayList;
import java.util.List;

public class ChatAppAdapter extends BaseAdapter
{
    private Context mContext;

    /**
     * Starts as an empty list from the constructor; setAppList may later set it to null, which
     * getCount and getItem treat as an empty list.
     */
    private List<App> mAppList = null;        //应用列表

    public ChatAppAdapter(Context ctx)
    {
        mContext = ctx;
        mAppList = new ArrayList<App>();
    }

    public List<App> getAppList()
    {
        return mAppList;
    }

    public void setAppList(List<App> list)
    {
        // Keeps the given reference as is, with no copy and no refresh of the view.
        mAppList = list;
    }

    @Override
    public int getCount()
    {
        return mAppList == null ? 0 : mAppList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAppList == null ? null : mAppList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        // Layout inflation and child lookups run only when no recycled view is offered, and their
        // results are cached in a Holder stored as the view tag.
        if (convertView == null)
        {
            holder = new Holder();
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.chat_app_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.chat_app_img);
            holder.appname = (TextView) convertView.findViewById(R.id.chat_app_name);
            
            convertView.setTag(holder);
        }

        // A recycled view still carries the Holder it was given when it was first inflated.
        holder = (Holder) convertView.getTag();
        
        App app = mAppList.get(position);
        
        // A resource id of 0 skips setImageResource, so a recycled view keeps the icon it showed
        // before.
        if (app.getAppResId() != 0)
        {
            holder.image.setImageResource(app.getAppResId());
        }
        
        holder.appname.setText(app.getAppName());

        return convertView;
    }
    
    
    class Holder
    {
        ImageView image;
        TextView appname;
    }
}
