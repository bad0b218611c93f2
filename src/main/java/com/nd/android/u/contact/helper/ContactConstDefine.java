/*
 * Holds contact-module constants, namely a site number, an app id and two key strings, in a class
 * that cannot be instantiated.
 */
package com.nd.android.u.contact.helper;

/**
 * 通讯录中常量定义
 */
public final class ContactConstDefine {
	
	
	/**
	 * 构造函数私有化，不允许在类外new
	 */
	private ContactConstDefine(){
		
	}
	
	public static final int SITEFLAT = 419;


	public   static final String     	APPID                             = "" ;

	 
     public static final String KEYMYCOIN = "KEYMYCOIN";
     public static final String KEYMYFLOWER = "KEYMYFLOWER";

}
