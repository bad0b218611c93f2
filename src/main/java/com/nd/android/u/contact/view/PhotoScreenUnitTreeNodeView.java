/*
 * Renders one row of a photo-wall filter tree for a unit or department node and, when its radio
 * button is clicked, hands the chosen node back to the hosting Activity. setNode fills the row:
 * only nodes whose fid is 0 are shown, the node type picks unit or department content, the level
 * sets the left indent, and the expansion state picks the arrow drawable and the loading prompt.
 * The click listener does not read the node given to setNode; it reads the node last passed to
 * setSelectedTreeNode. On click it packs unitid, departid and nodename into an Intent, sets that
 * Intent as the Activity result, finishes the Activity and sends the same Intent as a local
 * broadcast.
 */
package com.nd.android.u.contact.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.utils.TextHelper;

/**
 * 照片墙筛选UNIT节点View
 */
public class PhotoScreenUnitTreeNodeView extends LinearLayout implements View.OnClickListener{
    public static final int CHECKBOXMODULE_DEPART = 2;
    public static final int CHECKBOXMODULE_NONE = 0;
    public static final int CHECKBOXMODULE_USER = 1;

    private ImageView expandView;
    private OapDepart depart;
    private TextView titleText;
    private RadioButton groupCheckBox;
    private TextView onLineText;
    private TreeNode node = null;
    private ViewGroup groupLayout;
    private Context mContext;

    private int selectedUnitid;
    private int selectedDeptid;

    private int paddingleft = 0;
    /**
     * Indent per tree level in pixels; a node at level 2 gets 2 * 20 = 40 px of left padding.
     */
    private final int PADDINGLEFT = 20;

    /**
     * Copied from the node in setNode; together with the node's expansion state it decides whether
     * the loading prompt shows.
     */
    private boolean loaderFlag = false;
    private TextView groupPromptText;
    /**
     * Holds the node set through setSelectedTreeNode; the listener keeps its own copy of the same
     * node.
     */
    private TreeNode treenode; // 当前展开并选中的节点

    /**
     * One listener instance per row view, attached to the radio button in getView, so
     * setSelectedTreeNode can retarget it without re-registering.
     */
    private MyOnClickListener mOnCheckedChangeListener = new MyOnClickListener();


    public PhotoScreenUnitTreeNodeView(Context context) {
        super(context);
        this.mContext = context;
        getView();
    }

    public PhotoScreenUnitTreeNodeView(Context context, BaseAdapter treeViewAdapter) {
        super(context);
        this.mContext = context;
        getView();
    }
    public PhotoScreenUnitTreeNodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        getView();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and findViewById can resolve them; every setter below depends on these lookups having run in
     * the constructor.
     */
    private void getView() {
        LayoutInflater.from(mContext).inflate(R.layout.tree_photoscreen_group_item,this,true);
        groupLayout = (ViewGroup) findViewById(R.id.treenode_item_group);
        titleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
        onLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);
        expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);
        groupPromptText = (TextView) findViewById(R.id.treenode_group_tx_prompt);
        groupCheckBox = (RadioButton) findViewById(R.id.treenode_group_item_cb);
        
        groupCheckBox.setOnClickListener(mOnCheckedChangeListener);
    }

    /**
     * 设置复选框的打钩状态	
     * @param flag
     */
    public void setCheckSelected(boolean flag) {
        // Only changes the visual check; setChecked does not invoke the OnClickListener, so no
        // result or broadcast is sent.
        groupCheckBox.setChecked(flag);
    }
    
    /**
     * 设置当前选中的节点
     * @param treenode
     */
    public void setSelectedTreeNode(TreeNode treenode) {
    	this.treenode = treenode;
    	// Keeps the listener in step with this view, since the click handler reads only the
    	// listener's node.
    	mOnCheckedChangeListener.setTreeNode(treenode);
    }

    
    /**
     * Reads the node stored by setNode, so it must come after a successful setNode; expanded shows
     * the expand drawable, collapsed the normal one.
     */
    public void setExpand() {
        if (node.isExpanded()) {
            expandView.setBackgroundResource(R.drawable.expand);
        } else {
            expandView.setBackgroundResource(R.drawable.normal);
        }
    }

    public void setNode(TreeNode node) {
        setNode(node,true);
    }

    public void setNode(TreeNode node, boolean isGroup) {
        // Only root-level nodes (fid 0) are drawn; a null node or any other fid hides both the row
        // and the loading prompt.
        if(node != null && node.getFid() == 0){
            this.node = node;
            loaderFlag = node.isLoaderFlag();
            // A node whose children are already present gets its select-expand flag cleared.
            if (node.getChildrenTreeNodeList().size() > 0) {
                node.setSelectExpand(false);
            }
            // Unit and department nodes set the indent from their level before filling content;
            // any other type hides the row but leaves the prompt's visibility as it was.
            switch (node.getType()) {
                case TreeNode.OAPUNITNODETYPE: // 组织节点
                    paddingleft = node.getLevel() * PADDINGLEFT;
                    setExpand();
                    setOapUnit(node.getUnit());
                    break;
                case TreeNode.OAPDEPARTNODETYPE: // 部门节点
                    paddingleft = node.getLevel() * PADDINGLEFT;
                    setOapDept(node.getDepart());
                    setExpand();
                    break;
                default:
                    groupLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            groupLayout.setVisibility(View.GONE);
            groupPromptText.setVisibility(View.GONE);
        }

    }

    // 个人树节点加载中提示
    private void showLoading(){
        // The prompt shows only while loading and expanded; a collapsed node that is still loading
        // shows nothing.
        if (loaderFlag && node.isExpanded()) {
            groupPromptText.setVisibility(View.VISIBLE);
        } else {
            groupPromptText.setVisibility(View.GONE);
        }
    }

    public void setSelectedUnitid(int selectedUnitid) {
        this.selectedUnitid = selectedUnitid;
    }

    public void setSelectedDeptid(int selectedDeptid) {
        this.selectedDeptid = selectedDeptid;
    }

    /**
     * 设置组织内容
     * @param unit
     */
    private void setOapUnit(OapUnit unit) {
        groupLayout.setVisibility(View.VISIBLE);
        groupLayout.setPadding(paddingleft, 0, 0, 0);
        // The title is passed through TextHelper.getFliteStr, and the count is wrapped in
        // brackets, so a count of 12 shows as "[12]".
        titleText.setText(TextHelper.getFliteStr(unit.getName()));
        onLineText.setText("["+node.getCount()+"]");
        showLoading();
    }

    /**
     * 设置部门内容
     * @param depart
     */
    private void setOapDept(OapDepart depart) {
        groupLayout.setVisibility(View.VISIBLE);
        groupLayout.setPadding(paddingleft, 0, 0, 0);
        this.depart = depart;
        onLineText.setText("[" + node.getCount() + "]");
        // Reads the department name from the field just stored, so the stored department and the
        // displayed title always match.
        titleText.setText(TextHelper.getFliteStr(this.depart.getDeptname()));
        showLoading();
    }

	@Override
	public void onClick(View v) {		
	}

    /**
     * Carries its own node reference so the click sends the selected node rather than whatever
     * node this row displays.
     */
    class MyOnClickListener implements OnClickListener {

        TreeNode treeNode;
        public void setTreeNode(TreeNode treeNode){
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {
            // 构建Intent，携带组织和部门的ID，关闭当前页面后发送广播
            Intent mIntent = new Intent("com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog");
            Bundle mBundle = new Bundle();
            mBundle.putInt("unitid", treeNode.getUnitid());
            mBundle.putInt("departid", treeNode.getDeptid());
            mBundle.putString("nodename", treeNode.getNodeName());  //节点名称
            mIntent.putExtras(mBundle);
            ((Activity) mContext).setResult(Activity.RESULT_OK, mIntent);
            ((Activity) mContext).finish();
            // The broadcast is sent after finish with the same Intent, so listeners registered for
            // this action get the same three extras.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
        }

    }

}
