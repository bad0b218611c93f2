/*
 * Lists OapClass entries for selection, each row drawn by a SelectClassView. Every row gets the
 * same selected-class list and Handler from the constructor, so a choice made in any row goes into
 * that one shared list. Callers redraw with refresh after setList or after changing the list.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.view.widge.SelectClassView;
import com.nd.android.u.contact.dataStructure.OapClass;

import java.util.ArrayList;
import java.util.List;

public class SelectClassAdapter extends BaseAdapter implements RefreshBaseAdapter
{

    private static final String TAG = "SelectClassAdapter";
	private Context     context = null;
	private List<OapClass> classList;
	private ArrayList<OapClass> selectclasslist;
	private Handler     myHandler;

	public List<OapClass> getList() {
		return classList;
	}

    public SelectClassAdapter(Context context, List<OapClass> classList,ArrayList<OapClass> selectclasslist,Handler myHandler) {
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
        	// which class it is bound to.
        	convertView = new SelectClassView(context,selectclasslist,myHandler);
	    }
		SelectClassView friendView = (SelectClassView)convertView;
		// If binding fails, for example on a null list, the error is printed and the row keeps
		// whatever it showed last.
		try {
			OapClass oapclass = classList.get(position);
            friendView.initComponentValue(oapclass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

    /**
     * Returns the same list as getList.
     */
    public List<OapClass> getGroupList() {
        return classList;
    }

    public void setList(List<OapClass> classList) {
        this.classList = classList;
    }

    public void refresh(){
        notifyDataSetChanged();
    }
    
}
