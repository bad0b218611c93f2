/*
 * Holds process-wide task state: a lottery flag, a customer uid and a public OapScore object. All
 * callers share the one instance returned by getInstance, so values set by one screen are seen by
 * the others.
 */
package com.nd.android.u.tast;

import com.nd.android.u.cloud.bean.OapScore;

public final class TaskGlobalVariable {
	private static TaskGlobalVariable instance = new TaskGlobalVariable();
	private boolean isLottery;
	public OapScore mOapScore = new OapScore();
	private long customerUid;
	
	private TaskGlobalVariable() {
	}
	private static final String TAG = "TaskGlobalVariable";
	/**
	 * The instance is created when the class loads, so the null check only creates a new one if
	 * the field has been cleared.
	 */
	public static TaskGlobalVariable getInstance() {
		if (instance == null) {
			instance = new TaskGlobalVariable();
		}
		
		return instance;
	}
	
	public boolean isLottery() {
		return isLottery;
	}

	public void setLottery(boolean isLottery) {
		this.isLottery = isLottery;
	}

	public long getCustomerUid() {
		return customerUid;
	}
	public void setCustomerUid(long customerUid) {
		this.customerUid = customerUid;
	}
	
}
