/*
 * Lists OapGrade entries for selection, each row drawn by a SelectSectionView. Every row gets the
 * same selected list and Handler from the constructor, so a choice made in any row goes into that
 * one shared list. Callers redraw with refresh after setList or after changing the list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.view.widge.SelectSectionView;
import com.nd.android.u.contact.dataStructure.OapGrade;

import java.util.ArrayList;
import java.util.List;

public class SelectSectionAdapter extends BaseAdapter implements RefreshBaseAdapter
{

    private static final String TAG = "SelectSectionAdapter";
	private Context     context = null;
	private List<OapGrade> classList;
	private ArrayList<OapGrade> selectclasslist;
	private Handler     myHandler;
	public List<OapGrade> getList() {
		return classList;
	}

    public SelectSectionAdapter(Context context, List<OapGrade> classList,ArrayList<OapGrade> selectclasslist,Handler myHandler) {
        this.context = context;
        this.classList = classList;
        this.selectclasslist = selectclasslist;
        this.myHandler = myHandler;
    }
    
	@Override
	public int getCount() {
	    return classList==null ? 0 : classList.size();
	}
	@Override
	public Object getItem(int position) {
	    
	    return classList == null ? null : classList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if(convertView == null)
	    {
        	// Each new row gets the shared selection list and handler once; recycling only changes
        	// which grade it is bound to.
        	convertView = new SelectSectionView(context,selectclasslist,myHandler);
	    }
		SelectSectionView friendView = (SelectSectionView)convertView;
		// If binding fails, for example on a null list, the error is printed and the row keeps
		// whatever it showed last.
		try {
			OapGrade oapclass = classList.get(position);
            friendView.initComponentValue(oapclass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

    /**
     * Returns the same list as getList.
     */
    public List<OapGrade> getGroupList() {
        return classList;
    }

    public void setList(List<OapGrade> classList) {
        this.classList = classList;
    }
    
    public void refresh(){
        notifyDataSetChanged();
    }
}
