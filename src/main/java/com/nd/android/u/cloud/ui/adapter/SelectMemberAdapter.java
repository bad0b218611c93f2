/*
 * Lists flattened TreeNode entries for member selection, drawing each one as a TreeNodeView that
 * is given this adapter. setNodeList copies the given nodes into a list the adapter owns, so later
 * changes to the caller's list show only after setNodeList is called again. selectTreeNode is only
 * stored and returned for callers.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.view.TreeNodeView;

import java.util.ArrayList;
import java.util.List;

/**
* 类描述：树状成员列表适配器,构造无需指定树状节点类型
*/
public class SelectMemberAdapter extends BaseAdapter implements RefreshBaseAdapter{
    private static final String TAG = "SelectUnitAdapter";
    
    private Context  mContext;
    private List<TreeNode> nodeList;
    private TreeNode selectTreeNode;
    private RadioGroup radioGroup;
    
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
    
    public SelectMemberAdapter(Context context) {
        mContext = context;
        radioGroup = new RadioGroup(context);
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
	    if(convertView == null)
        {
	        // Views are built once and then rebound through setNode on each call.
	        convertView = new TreeNodeView(mContext,2,this);
        }
	    
	    TreeNodeView leafView = (TreeNodeView)convertView;
		// Positions past the end leave the recycled view showing its previous node.
		if(position < nodeList.size()){
		    TreeNode treeNode = nodeList.get(position);
	        leafView.setNode(treeNode);
		}
		return convertView;
	}
	
	class MyOnClickListener implements View.OnClickListener
	{
	    TreeNode treeNode;
	    
	    /**
	     * This must be set before any click, since onClick calls toggleChecked on this node.
	     */
	    public void setTreeNode(TreeNode treeNode){
	        this.treeNode = treeNode;
	    }
        /**
         * 切换当前节点的选中状态并刷新列表
         */
        public void onClick(View v) {
            // After toggling, the whole list is redrawn so every visible row reads the new state.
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
