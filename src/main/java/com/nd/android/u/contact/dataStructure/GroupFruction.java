/*
 * Pairs a function name with an int check state, both set by the constructor and changeable
 * through setters.
 */
package com.nd.android.u.contact.dataStructure;

public class GroupFruction {
	String mFunName = null;
	int mIsCheck;

	public GroupFruction(String funname, int ischeck) {
		this.mFunName = funname;
		this.mIsCheck = ischeck;
	}

	public final String getFunName() {
		return mFunName;
	}

	public final int getIsCheck() {
		return mIsCheck;
	}
	
	public final void setFunName(String name){
		this.mFunName = name;
	}
	
	public final void setIsCheck(int ischeck){
		this.mIsCheck = ischeck;
	}

}
