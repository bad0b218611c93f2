/*
 * Builds a text-format tag of the form &<fmt>mask:effects:size:color:face<fmt>& from editable
 * fields; with the defaults, toString yields &<fmt>4026531840:67108864:14:0:Tahoma<fmt>&.
 */
package com.nd.android.u.chat.business.message;

import java.io.Serializable;

public final class FontFormat implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String start = "&<fmt>";
	
	private final String end = "<fmt>&";
	
	/**
	 * Mask and effects are kept as strings, so 4026531840, which is above Integer.MAX_VALUE, is
	 * written out exactly as given.
	 */
	private String dwMask = "4026531840";
	
	private String dwEffects = "67108864" ;
	
	private int dwPointSize = 14;
	
	private int crTextColor = 0;
	
	private String szFaceName = "Tahoma";
	
	public String getDwMask() {
		return dwMask;
	}

	public void setDwMask(String dwMask) {
		this.dwMask = dwMask;
	}

	public String getDwEffects() {
		return dwEffects;
	}

	public void setDwEffects(String dwEffects) {
		this.dwEffects = dwEffects;
	}

	public int getDwPointSize() {
		return dwPointSize;
	}

	public void setDwPointSize(int dwPointSize) {
		this.dwPointSize = dwPointSize;
	}

	public int getCrTextColor() {
		return crTextColor;
	}

	public void setCrTextColor(int crTextColor) {
		this.crTextColor = crTextColor;
	}

	public String getSzFaceName() {
		return szFaceName;
	}

	public void setSzFaceName(String szFaceName) {
		this.szFaceName = szFaceName;
	}

	@Override
	public String toString() {
		return  start + dwMask + ":" + dwEffects + ":" + dwPointSize + 
				":" + crTextColor + ":" + szFaceName + end;
	}

	/**
	 * Returns a fixed tag that ignores any instance's fields; it uses a different mask and a point
	 * size of 9 instead of the defaults.
	 */
	public static String getString(){
		return "&<fmt>4278190079:67108864:9:0:Tahoma<fmt>&";
	}
}
