/*
 * Binds a flat list of tree nodes to radio rows. Each node is mapped through mCache to its
 * TreeNode, which carries the unit and department ids. The selected unit and department ids are
 * pushed into every row, and a row is checked only when both ids match. The setters copy or store
 * values without notifying the list; refresh is the call that redraws it.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.view.PhotoScreenUnitTreeNodeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the unit and department tree in which one node is picked; each row is a
 * PhotoScreenUnitTreeNodeView whose radio button is checked on the selected unit or department.
 */
public class SingleSelectUnitTreeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds its own copy of the nodes, filled by setNodeList.
	 */
	private List<Node> nodeList = new ArrayList<Node>();
	/**
	 * Maps each node to the TreeNode a row draws; nodes with no entry get a null TreeNode.
	 */
	private Map<Node, TreeNode> mCache = new HashMap<Node, TreeNode>();
	private int selectedUnitid;
	private int selectedDeptid;
	private boolean display = true;

	public SingleSelectUnitTreeAdapter(Context context) {
		mContext = context;
	}

	public final List<Node> getNodeList() {
		return nodeList;
	}

	/**
	 * Copies the given nodes, so later changes to the caller's list do not show here. Null empties
	 * the list.
	 */
	public final void setNodeList(List<Node> nodeList) {
		this.nodeList.clear();
		if (nodeList != null) {
			this.nodeList.addAll(nodeList);
		}
	}

	/**
	 * Copies the map the same way; null clears it.
	 */
	public final void setmCache(Map<Node, TreeNode> mCache) {
		this.mCache.clear();
		if (mCache != null) {
			this.mCache.putAll(mCache);
		}
	}

	/**
	 * Neither selection setter notifies the list; call refresh or notifyDataSetChanged to redraw.
	 */
	public final void setSelectedUnitid(int selectedUnitid) {
		this.selectedUnitid = selectedUnitid;
	}

	public final void setSelectedDeptid(int selectedDeptid) {
		this.selectedDeptid = selectedDeptid;
	}

	public final void setDisplayHeaderImageEnable(boolean display) {
		this.display = display;
	}

	/**
	 * Replaces the nodes with a copy, then redraws.
	 */
	public final void refresh(List<Node> nodeList) {
		setNodeList(nodeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoScreenUnitTreeNodeView view;
		if (convertView instanceof PhotoScreenUnitTreeNodeView) {
			view = (PhotoScreenUnitTreeNodeView) convertView;
		} else {
			// New rows get a reference to this adapter.
			view = new PhotoScreenUnitTreeNodeView(mContext, this);
		}
		TreeNode treeNode = mCache.get(nodeList.get(position));
		view.setSelectedUnitid(selectedUnitid);
		view.setSelectedDeptid(selectedDeptid);
		view.setNode(treeNode);
		// A node missing from the cache gets setNode(null) and no check state or selected node.
		if (treeNode != null) {
			view.setSelectedTreeNode(treeNode);
			// Both ids must match: with unit 3 and department 0 selected, a node of unit 3,
			// department 0 is checked, but unit 3, department 5 is not.
			view.setCheckSelected(treeNode.getUnitid() == selectedUnitid && treeNode.getDeptid() == selectedDeptid);
		}
		return view;
	}
}
