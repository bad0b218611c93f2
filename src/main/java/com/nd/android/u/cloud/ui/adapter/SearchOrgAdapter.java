/*
 * Shows organization search results as a list, one row per OapUnit with its unit code and name.
 * Tapping either the row or its add button fires a UnitDetailOnClickListener built for that row's
 * unit. The adapter keeps the caller's list by reference, so callers either change that list or
 * swap it with setList, then call refresh to redraw. Rows are recycled through a Holder stored in
 * each view's tag.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.ui.event.UnitDetailOnClickListener;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.oap.xy.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索组织，显示适配器
 */
public class SearchOrgAdapter extends BaseAdapter implements RefreshBaseAdapter
{
    private Context context=null;
    private List<OapUnit> list = null;
    
    /**
     * @Title: 传入userList，和图片的url
     */
    public SearchOrgAdapter(Context context, List<OapUnit> userList, Map<String, String> imgUrlMap) {
        this.context = context;
        this.list = userList ;
    }
    
    /**
     * @Title: 传入userList
     */
    public SearchOrgAdapter(Context context, List<OapUnit> list){
        super();
        this.context = context;
        this.list = list;
    } 

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list==null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        
        // A position past the end throws from List.get; the list view only asks for positions
        // below getCount.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // getView runs only when getCount was above zero, so the list is non-null here.
        OapUnit oapunit = (OapUnit) this.getItem(position);
        
        if(convertView == null){
            holder = new Holder();
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_org_list_item, null);
            
            holder.unitid = (TextView) convertView.findViewById(R.id.search_org_list_item_unitid);
            holder.unitname = (TextView) convertView.findViewById(R.id.search_org_list_item_unitname);
            holder.heardimg = (ImageView) convertView.findViewById(R.id.search_org_list_item_img);
            holder.addbtn = (ImageButton) convertView.findViewById(R.id.search_org_list_item_btn_add);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on both paths: the one just built, or the one left
        // on a recycled view.
        holder = (Holder) convertView.getTag();
        holder.unitid.setText(oapunit.getUnitcode());
        holder.unitname.setText(oapunit.getUnitname());
        // New listeners are made on every bind, so a recycled row always opens the unit it shows
        // now, not the one it first showed.
        holder.addbtn.setOnClickListener(new UnitDetailOnClickListener(context,oapunit));
        convertView.setOnClickListener(new UnitDetailOnClickListener(context,oapunit));
        return convertView;
    }
    
    public void refresh(){
        notifyDataSetChanged();
    }

    class Holder{
        TextView unitid;
        TextView unitname;
        ImageView heardimg;
        ImageButton addbtn;
    }

    public List<OapUnit> getList() {
        return list;
    }

    public void setList(List<OapUnit> list) {
        this.list = list;
    }
    
}
