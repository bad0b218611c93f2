/*
 * Feeds a list view with a flat list of Node items, drawing each row through a TreeNodeView with
 * the TreeNode that mCache maps it to. Both setNodeList and setmCache must have run before rows
 * are drawn, because getView reads the cache directly. Checkbox clicks from the rows come back to
 * onClick. It records them in the shared SelectedMemberQueue singleton, capped at that queue's
 * maximum. Each change is then posted to the parent Handler as message 50 (added) or 51 (removed),
 * with the uid in obj.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.ui.event.CheckBoxOnClickListener;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.view.TreeNodeView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeAdapter extends BaseAdapter implements CheckBoxOnClickListener {
	
    private Context                     mContext;
    private List<Node>                  nodeList;
    /**
     * This maps each list entry to its row data. A Node missing from the map gives its row a null
     * TreeNode.
     */
    private Map<Node, TreeNode>         mCache;
    private boolean                     checkboxModule=false;
    /**
     * This is passed to every row's setNode. It is changed through setDisplayHeaderImageEnable.
     */
    private boolean                     display=true;
    /**
     * This is given to each new TreeNodeView. It stays 0 when the one-argument constructor is
     * used.
     */
    private int selectModule;
    private Handler parentHandler;
    

    /**
     * 头像回調
     */
    private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
        public void refresh(String url, boolean isToGray, Bitmap drawable) {
            TreeAdapter.this.notifyDataSetChanged();
        }
    };
    
    /**
     * This constructor leaves parentHandler null, so onClick returns at once and no checkbox
     * change is recorded or reported.
     */
    public TreeAdapter(Context context){
        this.mContext                       = context;

    }

    public TreeAdapter(Context context,int selectModule,Handler parentHandler){
        this.mContext                       = context;
        this.selectModule=selectModule;
        this.parentHandler=parentHandler;

    }
    
    public Map<Node, TreeNode> getmCache() {
        return mCache;
    }

    /**
     * The entries are copied into a map the adapter owns. Passing null leaves it empty rather than
     * null.
     */
    public void setmCache(Map<Node, TreeNode> mCache) {
        if(this.mCache==null){
            this.mCache                     = new HashMap<Node, TreeNode>();
        }
        this.mCache.clear();
        if(mCache!=null){
            this.mCache.putAll(mCache);
        }
    }
    
    public final boolean isDisplay() { 
        return display; 
    }
    
    public final void setDisplayHeaderImageEnable(boolean display) {
        this.display = display;
    }

    public final ProfileHeadImageCacheCallback getCallback() {
        return callback;
    }
    
    public final List<Node> getNodeList() {
        return nodeList;
    }
    
    /**
     * This copies into the adapter's own list. A null argument clears the list.
     */
    public final void setNodeList(List<Node> nodeList) {
        if(this.nodeList == null){
            this.nodeList=new ArrayList<Node>();
        }
        this.nodeList.clear();
        if(nodeList!=null){
            this.nodeList.addAll(nodeList);
        }
    }

    public final int getCount() {
        return nodeList == null ? 0 : nodeList.size(); 
    }

    public final Object getItem(int position) {
        // This returns null for an empty or unset list, instead of reaching into it.
        return (nodeList == null || nodeList.size() == 0) ? null : nodeList.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeView leafView                               = null;
        
        // Only new views are registered with this adapter as their checkbox listener; recycled
        // views keep the registration they already have.
        if (convertView == null) {
            leafView                                        = new TreeNodeView(mContext,selectModule);
            leafView.setCheckOnClickListener(this);
            convertView                                     = leafView;
        }
        
        if(leafView == null){
            leafView                                        = ((TreeNodeView) convertView);
        }
        
        // This guard skips binding when the position is beyond the current list.
        if(position < nodeList.size()){
            Node node                                   = nodeList.get(position);
            TreeNode treeNode                           = mCache.get(node);

            leafView.setNode(treeNode,display);
            
            
        }
        
        return convertView;
    }

    
    public final boolean isCheckboxModule() {
        return checkboxModule;
    }


    public final void setCheckboxModule(boolean checkboxModule) {
        this.checkboxModule = checkboxModule;
    }


    /**
     * This replaces the node list and redraws. The cache is left unchanged, so new nodes need
     * matching entries set through setmCache.
     */
    public final void refresh(List<Node> nodeList) {
        
        setNodeList(nodeList);
        
        notifyDataSetChanged();
    }


    public final void onClick(long fid, CheckBox checkbox) {
        // Clicks on the current user's own uid are ignored. The current user must be non-null
        // here.
        if(fid==ApplicationVariable.INSTANCE.getCurrentUser().getUid()||parentHandler==null){
            return;//创建讨论组时，屏蔽掉自己
        }
        Message msg;
        if(checkbox.isChecked()){
            int size=SelectedMemberQueue.getInstance().getList().size();
            
            // When the queue already holds getMax_num entries, a toast is shown with the limit
            // message formatted with the number 20, and the checkbox is unchecked.
            if(size >= SelectedMemberQueue.getInstance().getMax_num()){
                ToastUtils.display(mContext, mContext.getString(R.string.discussion_member_limit, Integer.valueOf(20)));
                checkbox.setChecked(false);
                return;
            }
            // The message is obtained before addUid. If addUid returns false, the message is
            // dropped unsent and the box is unchecked.
            msg=parentHandler.obtainMessage(50);
            if(!SelectedMemberQueue.getInstance().addUid(fid)){
                checkbox.setChecked(false);
                return;
            }
        }else{
            msg=parentHandler.obtainMessage(51);
            SelectedMemberQueue.getInstance().removeUid(fid);
        }
        // The redraw runs before the parent is notified, so every row reflects the updated queue.
        notifyDataSetChanged();
        msg.obj=fid;
        parentHandler.sendMessage(msg);
    }
    
}
