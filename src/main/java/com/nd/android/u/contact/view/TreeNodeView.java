/*
 * Renders one row of a contact tree list, and shows selection checkboxes for members or groups.
 * The inflated layout holds a group row (title, count, expand icon, loading prompt, checkbox) and
 * a user row (avatar, name, signature, checkbox). setNode shows one of them by node type, fills it
 * and indents it from the node's level. The checkbox mode fixed in the constructor decides which
 * checkboxes appear and who handles their clicks. In group mode an inner listener toggles the
 * bound TreeNode and sends a broadcast; in user mode clicks go to a CheckBoxOnClickListener set
 * from outside. Rows are meant to be rebound, so every setter writes each field it touches, both
 * when it is set and when it is cleared.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.ui.event.CheckBoxOnClickListener;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.ClassRelationCache;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.dataStructure.VirtualNode;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.listener.TreeNodeStatusObserverListeren;
import com.nd.android.u.contact.listener.UserInfoOnClickListeren;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;

/*
 * 支持多选和单选的组件
 */

public class TreeNodeView extends LinearLayout implements View.OnClickListener{

	/**
	 * Group and user layouts are alternatives: each setter makes one visible and hides the other.
	 */
	private ViewGroup groupLayout;
	private TextView titleText;
	private TextView onLineText;
	private ImageView expandView;
	private ViewGroup userLayout;
	private TextView usernameText;
	private TextView activeText;
	private ImageView faceImg;
	private ViewGroup faceLayout;
	private OapDepart depart;
	private TextView groupPromptText;
	private TreeNode node;
	private UserInfoOnClickListeren userInfnOnClickListerer;
	/**
	 * Left indent in pixels, computed in setNode for the current node and then applied by the
	 * type-specific setter.
	 */
	private int paddingleft = 0;
	/**
	 * Indent step per tree level, in pixels because it is passed straight to setPadding.
	 */
	private final int PADDINGLEFT = 20;
	/**
	 * Copied from the node on each bind and read by showLoading.
	 */
	private boolean loaderFlag = false;
	/**
	 * Read by getView at construction to wire the checkboxes; changing it later through
	 * setCheckBoxModule does not rewire them.
	 */
	private int module = CHECKBOXMODULE_NONE;
	private Context mContext;
	/**
	 * Only read and written through isIscheck and setIscheck in this class.
	 */
	private boolean ischeck = false;
	
	/**
	 * Checkbox modes: none hides both boxes, user shows only the member box, depart shows both.
	 */
	public static final int CHECKBOXMODULE_NONE = 0 ;
	public static final int CHECKBOXMODULE_USER = 1 ;
	public static final int CHECKBOXMODULE_DEPART = 2 ;
	public CheckBox userCheckBox ;
	private CheckBox groupCheckBox ;
	private CheckBoxOnClickListener onClickListener ;
	private MyOnCheckBoxOnClickListener checkBoxOnClickListener;
	
	private  boolean mDisplay = true;
	
	/**
	 * The listener is consulted only by this view's onClick, which is attached only in
	 * CHECKBOXMODULE_USER mode.
	 */
	public final void setCheckOnClickListener(CheckBoxOnClickListener _onClickListener){
		onClickListener = _onClickListener;
	}
	public TreeNodeView(Context context, int checkBoxModule) {
		super(context);
		mContext = context;
		module = checkBoxModule;
		getView();
	}

	public TreeNodeView(Context context, int checkBoxModule, BaseAdapter _adapter) {
		super(context);
		mContext = context;
		module = checkBoxModule;
		getView();
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param checkBoxModule
	 */
	public TreeNodeView (Context context, AttributeSet attrs, int checkBoxModule) {
		super(context, attrs);
		mContext = context;
		module = checkBoxModule;
		getView();
	}
	
	/**
	 * Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
	 * lookups below search the inflated children.
	 */
	private void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.treenode, this, true);

		groupLayout = (ViewGroup) findViewById(R.id.treenode_item_group);
		titleText = (TextView) findViewById(R.id.treenode_group_item_text_title);
		onLineText = (TextView) findViewById(R.id.treenode_group_item_text_count);

		expandView = (ImageView) findViewById(R.id.treenode_group_item_img_expand);

		userLayout = (ViewGroup) findViewById(R.id.user_item_layout);
		usernameText = (TextView) findViewById(R.id.user_item_tx_name);
		activeText = (TextView) findViewById(R.id.user_item_tx_description);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		faceLayout = (ViewGroup) findViewById(R.id.user_img_layout);
		// One listener serves both the avatar and its container; setUser updates its fid on every
		// bind so the click opens the member currently shown.
		userInfnOnClickListerer = new UserInfoOnClickListeren(mContext);
		faceImg.setOnClickListener(userInfnOnClickListerer);
		faceLayout.setOnClickListener(userInfnOnClickListerer);

		groupPromptText = (TextView) findViewById(R.id.treenode_group_tx_prompt);
		
		groupCheckBox = (CheckBox) findViewById(R.id.treenode_group_item_cb);
		userCheckBox = (CheckBox) findViewById(R.id.treenode_user_item_cb);
		
		// Depart mode shares one inner listener between both boxes; user mode routes the member
		// box to onClick here; any other mode hides the boxes and attaches no listener.
		if (module == CHECKBOXMODULE_DEPART) {
			groupCheckBox.setVisibility(View.VISIBLE);
			userCheckBox.setVisibility(View.VISIBLE);
			checkBoxOnClickListener = new MyOnCheckBoxOnClickListener();
			groupCheckBox.setOnClickListener(checkBoxOnClickListener);
			userCheckBox.setOnClickListener(checkBoxOnClickListener);
		}else if (module == CHECKBOXMODULE_USER) {
			groupCheckBox.setVisibility(View.GONE);
			userCheckBox.setVisibility(View.VISIBLE);
			userCheckBox.setOnClickListener(this);
		}else{
			groupCheckBox.setVisibility(View.GONE);
			userCheckBox.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Needs a bound node, so it must run after setNode has set node.
	 */
	public final void setExpand(){
		if (node.isExpanded()) {
			expandView.setBackgroundResource(R.drawable.expand);
		}
		else {
			expandView.setBackgroundResource(R.drawable.normal);
		}
	}
	public final void setNode(TreeNode _node){
		setNode(_node,true);
	}
	/**
	 * A null node hides all three parts and returns before node is replaced, so the field still
	 * refers to the previously bound node.
	 */
	public final void setNode(TreeNode _node,boolean display){
		this.mDisplay = display;
		if (_node == null) {
			groupLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			groupPromptText.setVisibility(View.GONE);
			return;
		}
		node = _node;
		loaderFlag = node.isLoaderFlag();
		// The inner listener exists only in depart mode; pointing it at the new node keeps clicks
		// on a reused row applied to the node now displayed.
		if (checkBoxOnClickListener != null) {
			checkBoxOnClickListener.setTreeNode(node);
		}

		switch (node.getType()) {
		case TreeNode.OAPUNITNODETYPE:{
			// Indent grows 20 pixels per level, so a unit at level 2 gets 40 pixels.
			paddingleft = node.getLevel()*PADDINGLEFT;
			setExpand();
			setOapUnit(node.getUnit());
			break;
		}
		case TreeNode.OAPDEPARTNODETYPE:{
			paddingleft = node.getLevel()*PADDINGLEFT;
			setOapDept(node.getDepart());
			setExpand();
			break;
		}
		case TreeNode.OAPUSERNODETYPE:{
			// Members sit one step left of their level: a member at level 3 gets (3-1)*20 = 40
			// pixels, lined up with a level-2 group.
			paddingleft = (node.getLevel()-1)*PADDINGLEFT;
			setUser(node.getFid(),node.getClassid());
			break;
		}
		case TreeNode.OAPCLASSTYPE:{
			paddingleft = node.getLevel()*PADDINGLEFT;
			setExpand();
			setOapClass(node.getOapClass());
			break;
		}
		case TreeNode.VIRTUALTYPE:{
			paddingleft = node.getLevel()*PADDINGLEFT;
			setExpand();
			setVirtualNode(node.getVirtualNode());
			break;
		}
		// Unknown types hide both rows but leave the loading prompt's visibility unchanged.
		default:{
			groupLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			break;
		}
		}
		
		
	}
	
	private void setVirtualNode(VirtualNode virtualNode){
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		titleText.setText(TextHelper.getFliteStr(virtualNode.getName()));
		// Shows the node's count in brackets, so a count of 5 reads "[5]".
		onLineText.setText("["+node.getCount()+"]");
		// Status 1 means checked; every other value clears the box, so a reused row does not keep
		// an earlier node's tick.
		if (node.getNodeStatus() == 1) 
			groupCheckBox.setChecked(true);
		else 
			groupCheckBox.setChecked(false);
		showLoading();
	}
	/**
	 * The prompt appears only while the node is expanded and its loader flag is set, i.e. children
	 * are still being fetched.
	 */
	private void showLoading(){
		if (loaderFlag && node.isExpanded()) {
			groupPromptText.setVisibility(View.VISIBLE);
		}else {
			groupPromptText.setVisibility(View.GONE);
		}
	}
	private void setOapUnit(OapUnit unit){
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);

        // For that product build the unit row shows a fixed staff label from resources instead of
        // the unit's own name.
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY)
        {
            titleText.setText(TextHelper.getFliteStr(mContext.getResources().getString(R.string.staff)));
        }
        else
        {
            titleText.setText(TextHelper.getFliteStr(unit.getName()));
        }
		
		onLineText.setText("["+node.getCount()+"]");
		if (node.getNodeStatus() == 1) 
			groupCheckBox.setChecked(true);
		else 
			groupCheckBox.setChecked(false);
		showLoading();
	}
	private void setOapClass(OapClass oapClass){
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		
		titleText.setText(TextHelper.getFliteStr(oapClass.getClassname()));
		
		
		onLineText.setText("["+node.getCount()+"]");
		if (node.getNodeStatus() == 1) 
			groupCheckBox.setChecked(true);
		else 
			groupCheckBox.setChecked(false);
		showLoading();
	}
	private void setOapDept(OapDepart dept){
		groupLayout.setVisibility(View.VISIBLE);
		userLayout.setVisibility(View.GONE);
		groupLayout.setPadding(paddingleft, 0, 0, 0);
		// Kept in a field; the title is read from this stored department.
		depart = dept;
		onLineText.setText("["+node.getCount()+"]");
		titleText.setText(TextHelper.getFliteStr(depart.getDeptname()));
		if (node.getNodeStatus() == 1) 
			groupCheckBox.setChecked(true);
		else 
			groupCheckBox.setChecked(false);
		showLoading();
	}
	
	/**
	 * Two paths: the logged-in member is shown from the current-user object, anyone else from the
	 * user cache or database.
	 */
	private void setUser(long fid,int classid){
		
		groupLayout.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		faceLayout.setPadding(paddingleft, 0, 0, 0);
		userInfnOnClickListerer.setFid(fid);
		
		// The member's own row has its checkbox disabled, so the current user cannot select
		// themself.
		if(fid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
			userCheckBox.setEnabled(false);
			
				if(ApplicationVariable.INSTANCE.getCurrentUser()!=null){
					String course_name = ClassRelationCache.getInstance().get(fid, classid);
					// A course suffix is added only for a non-zero classid with a real cached
					// name; the literal text "null" counts as missing. Example: name "Li", course
					// "Math" gives "Li[Math]"; with no course a manager gets the counsellor label
					// in parentheses.
					if(classid == 0 || course_name == null || "".equals(course_name) || "null".equals(course_name))
					{
						if (node.getIsManager()) {
							usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE
									.getCurrentUser().getUsername()) + "(" + mContext.getResources().getString(R.string.counsellor)+ ")");
						}else
						usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser()
								.getUsername()));
					}else
						usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser()
								.getUsername())+"["+course_name+"]");
					// The signature view is hidden when the filtered signature is empty, and shown
					// otherwise, since a recycled row may have hidden it.
					activeText.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser()
							.getSignature()))){
						activeText.setVisibility(View.GONE);
					}else
						activeText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser()
								.getSignature()));
					
					HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
					
				}
		}else{
		userCheckBox.setEnabled(true);
		// Cache first, then the database; a database hit is put in the cache so later binds skip
		// the query.
		OapUser user = UserCacheManager.getInstance().getUser(fid);
		if(user == null) {
			user = (ContactDaoFactory.getImpl(OapUserDao.class)).findOapUser(fid);
			if(user != null)
				UserCacheManager.getInstance().putCache(fid, user);
		}
		if(user != null){
			String course_name = ClassRelationCache.getInstance().get(fid, classid);
			 if(classid == 0 || course_name == null || "".equals(course_name) || "null".equals(course_name))
			{
					if (node.getIsManager()) {
						usernameText.setText(TextHelper.getFliteStr(user.getUserName())
								+ "(" + mContext.getResources().getString(R.string.counsellor)+ ")");
					} else
						usernameText.setText(TextHelper.getFliteStr(user.getUserName()));
			}else {
				usernameText.setText(TextHelper.getFliteStr(user.getUserName())+"["+course_name+"]");
			}
			    HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
				
				// The signature line appears only when the user's active flag equals 1; otherwise
				// it is hidden.
				if (user.getIsactive() == 1) {
					activeText.setVisibility(View.VISIBLE);
					activeText.setText(TextHelper.getFliteStr(user.getSignature()));
					
					
				}else {
					activeText.setVisibility(View.GONE) ;
				}			
				
			
		}else {
			// With no user record anywhere, the numeric fid stands in as the display name and the
			// signature is hidden.
			usernameText.setText(""+fid);
			activeText.setText("");
			
			HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
			activeText.setVisibility(View.GONE) ;
		}
	}
		// 根据当前选择状态设置复选框
		if(module == CHECKBOXMODULE_DEPART)
		{
			boolean isCheck = TreeNodeStatusObserverListeren.contains(node.getFid());
			if(isCheck)
				userCheckBox.setChecked(true);
			else
				userCheckBox.setChecked(false);
			
		}
		else if(module == CHECKBOXMODULE_USER)
		{
			userCheckBox.setTag(Long.valueOf(fid));
			if(SelectedMemberQueue.getInstance().isContians(node.getFid()))
				userCheckBox.setChecked(true);
			else
				userCheckBox.setChecked(false);
			
		}
	
		showLoading();
	}


	
	/**
	 * The position is only stored and returned here; callers use it to map the row back to its
	 * list index.
	 */
	public final void setPosition(int _position){
		mPosition = _position;
	}
	
	public final int getPosition(){
		return mPosition;
	}
	public final int getCheckBoxModule() {
		return module;
	}
	public final void setCheckBoxModule(int checkBoxModule) {
		this.module = checkBoxModule;
	}



	public final boolean isIscheck() {
		return ischeck;
	}



	public final void setIscheck(boolean _ischeck) {
		this.ischeck = _ischeck;
	}


	
	
	
	private int mPosition; 
	
	/**
	 * Holds the node whose check state a click toggles; the no-argument constructor leaves it null
	 * until setNode calls setTreeNode.
	 */
	class MyOnCheckBoxOnClickListener implements View.OnClickListener{

		TreeNode treeNode ;
		
		public MyOnCheckBoxOnClickListener() {
		}
		public MyOnCheckBoxOnClickListener(TreeNode _treeNode) {
			treeNode = _treeNode;
		}
		
		public void setTreeNode(TreeNode _treeNode){
			treeNode = _treeNode;
		}
		
		
		@Override
		public void onClick(View v) {
			
			// The node's state is toggled first so that any receiver of the broadcast that follows
			// reads the new state.
			treeNode.toggleChecked(); 
			// Sends a process-complete notification with code 635; the receiver then rebinds the
			// rows.
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(635);
			
			
		}
		
	}



	@Override
	public final void onClick(View v) {
		// Only the member checkbox id is handled; it passes the bound node's fid and the box
		// itself, and does nothing if no listener was set.
		switch (v.getId()) {
	
		case R.id.treenode_user_item_cb:
		{
			if (onClickListener != null) {
				onClickListener.onClick(node.getFid(),userCheckBox);
			}
		}	
		
		default:
			break;
		}
		
	}
	
}
