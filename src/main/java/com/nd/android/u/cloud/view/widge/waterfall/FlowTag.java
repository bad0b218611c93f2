package com.nd.android.u.cloud.view.widge.waterfall;

import com.nd.android.u.cloud.ui.event.FlowViewOnClickListener;

/**
 * @category 流布局的数据Tag
 * @description 设置列表项的数据
 */
public class FlowTag {

	/**
	 * Read back through getFlowId and never used for layout in FlowView; setFlowTag sizes the item
	 * from itemWidth, so itemWidth must be set before the tag is attached.
	 */
	private int flowId;
	private int itemWidth;
	private FlowViewOnClickListener flowViewClickListener;
	public final int what = 1;
	public long uid;
	public int sysAvatarId;
	public int unitid;
	/**
	 * Starts empty rather than null, so getDepartName returns "" when setDepartName was never
	 * called; passing null to setDepartName replaces that default.
	 */
	public String departName = "";
	private boolean mbHRRecognizeEntrance = false; //认人入口项
	private boolean mbIsHRHome = false;	 //是否是人识人入口长列表
	/**
	 * Copied into FlowView only inside setFlowTag, so changing it after the tag is attached has no
	 * effect on image size or loading until the tag is set again.
	 */
	public boolean isUserShow = false; //是用户秀
	/**
	 * Shown for every user except the current user, whose name is taken from the logged-in account
	 * instead.
	 */
	public String mUserNameText = ""; //用户名字
	public String mSignText = "";//用户签名

	/**
	 * 设置点击事件
	 * @param flowViewClickListener 该条记录的点击事件
	 */
	public void setClickListener(FlowViewOnClickListener flowViewClickListener) {
		this.flowViewClickListener = flowViewClickListener;
	}
	
	/**
	 * 
	 * @description 获取记录的点击事件
	 *
	 */
	public FlowViewOnClickListener getClickListener() {
		return flowViewClickListener;
	}
	
	/**
	 * 获取部门名字
	 * @return
	 */
	public String getDepartName() {
		return departName;
	}
	
	/**
	 * 设置部门名字
	 * @param depName 部门名字
	 */
	public void setDepartName(String depName) {
		this.departName = depName;
	}
	/**
	 * 设置是否是识人入口标签
	 * @param true或者false
	 */

	public void setIsEntrance(boolean bVal) {
		mbHRRecognizeEntrance = bVal;
	}
	/**
	 * When true, FlowView shows the recognition grid in place of the avatar and ignores the user
	 * name and sign fields.
	 */
	public boolean getIsEntrance() {
		return mbHRRecognizeEntrance;
	}
	
	/**
	 * 设置是否是人识人入口长列表
	 * @param bVal
	 */
	public void setIsHRHome(boolean bVal) {
		mbIsHRHome = bVal;
	}
	public boolean getIsHRHome() {
		return mbIsHRHome;
	}
	
	/**
	 * 获取流ID
	 * @return 流ID
	 */
	public int getFlowId() {
		return flowId;
	}

	/**
	 * 设置流ID
	 * @param 流ID
	 */
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	/**
	 * 获取流Item项宽度
	 * @return Item宽度
	 */
	public int getItemWidth() {
		return itemWidth;
	}

	/**
	 * 设置流Item项宽度
	 * @param itemWidth Item宽度
	 */
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}	
	
	/**
	 * 获取用户ID
	 * 
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * 设置用户ID
	 * @param uid ID
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
	
	/**
	 * 获取用户单位ID
	 * 
	 * @return unitid
	 */
	public int getUnitid() {
		return unitid;
	}

	/**
	 * 设置单位ID
	 * @param unitid 单位ID
	 */
	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

}
