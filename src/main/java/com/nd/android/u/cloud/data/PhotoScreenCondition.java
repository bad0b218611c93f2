/*
 * Keeps photo filter conditions (order, gender, and a unit/department selection) as two sets. The
 * saved values are returned by getOrder, getGender, getUnitid and getDeptid; the new values are
 * edited through the setNew methods and setUnitParam. validateionChanage copies each differing new
 * value into the saved set and raises that condition's changed flag. copyNewValue goes the other
 * way, so editing starts from the saved state. One static instance is shared, and callers clear
 * the flags through their setters.
 */
package com.nd.android.u.cloud.data;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.BindUser;

// 照片筛选条件类
public class PhotoScreenCondition {
	
	private int m_iSavedOrder = 0;
	private int m_iNewOrder = 0;
	private boolean m_bOrderChanged = false;
	
	public static PhotoScreenCondition instance;
	
	private int saveGender = 0;
	private int newGender = 0;
	private boolean genderChange = false;
	
	private boolean unitConditionChanage = false;
	
	private PhotoScreenStatus saveStatus;
	private PhotoScreenStatus newStatus;
	private boolean reset = false;
	
	/**
	 * Clears both sets and all change flags but sets reset to true, which stays set until
	 * setReset(false) is called.
	 */
	public void reInitValue(){
		m_iSavedOrder = 0;
		m_iNewOrder = 0;
		m_bOrderChanged = false;
		saveGender = 0;
		newGender = 0;
		genderChange = false;
		unitConditionChanage = false;
		saveStatus = null;
		newStatus = null;
		reset = true;
	}
	
	/**
	 * Unlike reInitValue, this sets newGender to -1 and builds a new status from the current
	 * user's unit, with dept 0 and the unit name as node name; it needs a logged-in user.
	 */
	public void initNewValue(){
		m_iNewOrder = 0;
		newGender = -1;
		newStatus = new PhotoScreenStatus(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(),0 ,ApplicationVariable.INSTANCE.getCurrentUser().getUnitname());
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		
		// Changes the saved status object in place. copyNewValue and validateionChanage can make
		// newStatus and saveStatus the same object, in which case this also changes the new
		// status.
		if(ApplicationVariable.INSTANCE.getCurrentUser()!=null&&saveStatus!=null){
			saveStatus.unitid =  ApplicationVariable.INSTANCE.getCurrentUser().getUnitid();
			saveStatus.deptid = 0;
			saveStatus.selectedNodeName = null;
		}
		m_iSavedOrder = 0;
		saveGender = 0;
	}
	
	/**
	 * 将已保存的值复制到新值
	 */
	public void copyNewValue(){
		// The order and unit change flags are cleared here, while genderChange is set to true.
		m_iNewOrder = m_iSavedOrder;
		m_bOrderChanged = false;
		
		newGender = saveGender;
		genderChange = true;
		
		// The saved status object is shared, not copied. setUnitParam later replaces newStatus
		// with a fresh object and leaves the saved one untouched.
		newStatus = saveStatus;
		unitConditionChanage = false;
	}
	
	public boolean  isDefaultCondition(){
		// Default means order 0, gender 0, and either no saved status or dept 0; the unit id is
		// not compared.
		return  m_iSavedOrder == 0 && saveGender == 0 && (saveStatus==null || saveStatus.deptid  == 0);
	}
	
	public String getSelectedNodeName(){
		// Falls back to the current user's unit name when no node name is saved, for example right
		// after init clears it.
		return (saveStatus != null && saveStatus.selectedNodeName != null) ?
		        saveStatus.selectedNodeName :  ApplicationVariable.INSTANCE.getCurrentUser().getUnitname();
	}
	
	public void setOrderChanged(boolean changed){
		m_bOrderChanged = changed;
	}
	
	public void setGenderChange(boolean changed){
		genderChange = changed;
	}
	public void setUnitConditionChanage(boolean changed){
		unitConditionChanage = changed;
	}
	
    public boolean isOrderChange(){
		return m_bOrderChanged;
	}
	
	public boolean isGenderChange(){
		return genderChange;
	}
	public boolean isUnitConditionChanage(){
		return unitConditionChanage;
	}
	
	public boolean isAnyConditionChanged(){
		return m_bOrderChanged || genderChange || unitConditionChanage;
	}
	
	public int getOrder(){
		return m_iSavedOrder;
	}
	
	public int getGender(){
		return saveGender;
	}
	public int getUnitid(){
		int unitid;
		if(saveStatus!=null){
			unitid = saveStatus.unitid;
		}else{
			 BindUser curUser =  ApplicationVariable.INSTANCE.getCurrentUser();
			 // Falls back to the current user's unit, or to 0 when no user is logged in.
			 unitid = (curUser!=null ? curUser.getUnitid() :0);
		}
		return unitid;
	}
	public int getDeptid(){
		return (saveStatus!=null ? saveStatus.deptid :0);
	}
	
	public void setNewOrder(int order){
		m_iNewOrder = order;
	}
	public void setNewGender(int gender){
		newGender = gender;
	}
	public void setUnitParam(int unitid, int deptid,String selectedNodeName){
	    newStatus = new PhotoScreenStatus(unitid,deptid,selectedNodeName);
	}
	
	public void setNewStatus(PhotoScreenStatus status){
		newStatus = status;
	}
	
	public PhotoScreenStatus getNewStatus(){
		return newStatus;
	}
	
	public int getNewStatusUnitid(){
		return newStatus!=null ? newStatus.unitid : 0;
	}
	public int getNewStatusDeitid(){
		return newStatus!=null ? newStatus.deptid : 0;
	}
	
	public int getNewOrder(){
		return m_iNewOrder;
	}
	public int getNewGender(){
		return newGender;
	}
	 public CharSequence getNewStatusSelectedNodeName() {
		return newStatus!=null ? newStatus.selectedNodeName : "";
	}
	/**
	 * 检查属性是否变更，变更则保存新值
	 */
	public void validateionChanage() {
		if(m_iNewOrder!=m_iSavedOrder){
			m_iSavedOrder = m_iNewOrder;
			m_bOrderChanged = true;
		}
		if(newGender!=saveGender){
			saveGender = newGender;
			genderChange = true;
		}
		// The unit condition counts as changed only when the unit or dept id differs. A new status
		// with the same ids but another node name is not saved, and a null newStatus leaves the
		// saved status as it is.
		if(saveStatus!=null&&newStatus!=null&&(saveStatus.deptid!=newStatus.deptid||saveStatus.unitid!=newStatus.unitid)){
			saveStatus = newStatus;
			unitConditionChanage = true;
		}else if(saveStatus==null&&newStatus!=null){
			saveStatus = newStatus;
			unitConditionChanage = true;
		}
	}
	
	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean ifreset) {
		this.reset = ifreset;
	}

	/**
	 * 禁止外部构造实例
	 */
	private PhotoScreenCondition(){
		// If no user is logged in at the first getInstance call, saveStatus stays null until
		// validateionChanage saves a new status.
		if(ApplicationVariable.INSTANCE.getCurrentUser()!=null)
			saveStatus = new PhotoScreenStatus(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(),0,null);
	}
	
	public static PhotoScreenCondition getInstance(){
		if(instance == null){
			instance = new PhotoScreenCondition();
		}
		return instance;
	}

	
}
