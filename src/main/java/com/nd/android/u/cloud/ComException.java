/*
 * Checked exception that carries a numeric code, 500 by default, and a message that defaults to a
 * string resource unless the two-argument constructor supplies both.
 */
package com.nd.android.u.cloud;

import com.nd.android.u.oap.xy.R;

public class ComException extends Exception {
	private static final long serialVersionUID = -6420605310824534225L;
	private int mCode = 500;
	/**
	 * The default is resolved when each instance is built, so the application instance and its
	 * resources must exist before any ComException is created.
	 */
	private String mErrorMsg = OapApplication.getInstance().getResources().getString(R.string.unknow_error);
	
	public ComException(){
		
	}
	
	public ComException(int code,String msg){
		this.mCode = code;
		this.mErrorMsg = msg;
	}
	
	public int getCode() {
		return this.mCode;
	}
	public void setCode(int mCode) {
		this.mCode = mCode;
	}
	public String getErrorMsg() {
		return this.mErrorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.mErrorMsg = errorMsg;
	}
	
}
