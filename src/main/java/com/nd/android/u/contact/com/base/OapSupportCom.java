/*
 * Gives each wrapper instance its own HttpComExt client, and setSid forwards a session id to that
 * client.
 */
package com.nd.android.u.contact.com.base;

import com.common.http.HttpComExt;

public class OapSupportCom {
	protected HttpComExt oapApi = null;
	
	public OapSupportCom(){
		oapApi = new HttpComExt();
	}
		
	public final void setSid(String sid){
		if(oapApi!=null){
			oapApi.setSid(sid);
		}
	}
}
