/*
 * Shows organization units from a flattened tree as rows: each row has the unit name, a bracketed
 * count, a left indent by depth and a checkbox. Clicking a checkbox calls toggleChecked on that
 * row's TreeNode and then notifyDataSetChanged, so every visible row reads its node status again.
 * setNodeList copies nodes into a list the adapter owns, and selectTreeNode is only stored for
 * callers.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
* 类描述：树状组织列表适配器
*/
public class SelectUnitAdapter extends BaseAdapter implements RefreshBaseAdapter{
    private static final String TAG = "SelectUnitAdapter";
    
    private Context  mContext;
    private List<TreeNode> nodeList;
    private TreeNode selectTreeNode;
    
	public List<TreeNode> getNodeList() {
        return nodeList;
    }

    /**
     * Reuses one owned list: the first call creates it, later calls clear it; a null argument
     * leaves it empty rather than null.
     */
    public void setNodeList(List<TreeNode> nodeList) {
        if(this.nodeList == null){
            this.nodeList = new ArrayList<TreeNode>();
        }else{
            this.nodeList.clear();
        }
        
        if (nodeList != null) {
            this.nodeList.addAll(nodeList);
        }
    }
    
    public SelectUnitAdapter(Context context) {
        mContext = context;
    }
	
	@Override
	public int getCount() {
	    return nodeList==null ? 0 : nodeList.size();
	}
	
	@Override
	public Object getItem(int position) {
	    // An empty or null list yields null rather than an index exception.
	    return (nodeList == null || nodeList.size() == 0) ? null : nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Holder holder = null;
	    if(convertView == null){
	        holder = new Holder();
	        convertView = LayoutInflater.from(mContext).inflate(R.layout.select_unit_item, null);
	        holder.unitNameText = (TextView)convertView.findViewById(  R.id.select_unit_item_name);
	        holder.checkbox = (CheckBox)convertView.findViewById( R.id.select_unit_item_checkbox );
	        // Each recycled row has one listener, which getView points at the row's current node
	        // on every bind.
	        holder.mOnCheckedChangeListener = new MyOnClickListener();
	        // A click listener rather than a checked-change listener, so the setChecked calls
	        // below do not toggle the node again.
	        holder.checkbox.setOnClickListener(holder.mOnCheckedChangeListener); 
	        convertView.setTag(holder);
	    }
	    holder = (Holder) convertView.getTag();
		    // Assumes setNodeList has been called, since getView runs only when getCount is above
		    // zero.
		    TreeNode treenode = nodeList.get(position);
	        // A node named "Sales" with count 5 shows as "Sales[5]".
	        holder.unitNameText.setText(treenode.getNodeName()+"["+treenode.getCount()+"]");
	        
	        // Level 2 gives 40 pixels of left indent; the padding is set on every bind, so a
	        // recycled row does not keep its old indent.
	        holder.paddintleft = treenode.getLevel()*20;
	        convertView.setPadding(holder.paddintleft, 10, 0, 10);
	        //checkbox
	        if(treenode.getNodeStatus() == 1)
	        {
	            holder.checkbox.setChecked(true);
	        }else{
	            holder.checkbox.setChecked(false);
	        }
	        // The listener is pointed at the current node so a click toggles the node this row now
	        // shows.
	        holder.mOnCheckedChangeListener.setTreeNode(treenode); 
		return convertView;
	}
	
	class Holder{
	    TextView unitNameText;
	    CheckBox checkbox;
	    int paddintleft = 0;
	    MyOnClickListener mOnCheckedChangeListener;
	}
	
	class MyOnClickListener implements View.OnClickListener
	{
	    TreeNode treeNode;
	    
	    public void setTreeNode(TreeNode treeNode){
	        this.treeNode = treeNode;
	    }
        /**
         * 切换当前节点的选中状态并刷新列表
         */
        public void onClick(View v) {
            // Redrawing after the toggle lets rows whose state depends on this node refresh too.
            treeNode.toggleChecked();
            notifyDataSetChanged();
        }
	}

    public TreeNode getSelectTreeNode() {
        return selectTreeNode;
    }

    public void setSelectTreeNode(TreeNode treeNode) {
        this.selectTreeNode = treeNode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
