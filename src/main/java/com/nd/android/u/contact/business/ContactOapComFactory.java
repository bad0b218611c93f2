/*
 * Eagerly created singleton that returns a brand-new OAP communication object from every getter.
 * It keeps no cache, so each caller works with its own object, and nothing set on one returned
 * object is seen through the next call.
 */
package com.nd.android.u.contact.business;

import com.nd.android.u.contact.com.OapAppCom;
import com.nd.android.u.contact.com.OapBlackListCom;
import com.nd.android.u.contact.com.OapClassCom;
import com.nd.android.u.contact.com.OapDepartCom;
import com.nd.android.u.contact.com.OapDiscussionCom;
import com.nd.android.u.contact.com.OapFriendGroupCom;
import com.nd.android.u.contact.com.OapGroupCom;
import com.nd.android.u.contact.com.OapJMClassCom;
import com.nd.android.u.contact.com.OapSecretLoveCom;
import com.nd.android.u.contact.com.OapTagCom;
import com.nd.android.u.contact.com.OapUnitCom;
import com.nd.android.u.contact.com.OapUserCom;

public final class ContactOapComFactory {
	/**
	 * Created when the class loads; the private constructor leaves this as the only instance.
	 */
	private static ContactOapComFactory instance = new ContactOapComFactory();
	
	private ContactOapComFactory() 
	{
	}
	
	public static ContactOapComFactory getInstance()
	{
		return instance;
	}
	
	
	public OapClassCom getOapClassCom() {
		return new OapClassCom();
	}
	
	public OapAppCom getOapAppCom()
	{
		return new OapAppCom();
	}
	
	public OapDepartCom getOapDepartCom() {
		return new OapDepartCom();
	}
	
	public OapFriendGroupCom getOapFriendGroupcom() {
		return new OapFriendGroupCom();
	}
	
	public OapUnitCom getOapUnitCom() {
		return new OapUnitCom();
	}
	
	public OapUserCom getOapUserCom() {
		return new OapUserCom();
	}
	
	public OapTagCom getOapTagCom()
	{
		return new OapTagCom();
	}
	
	public OapBlackListCom getOapBlackListCom()
	{
		return new OapBlackListCom();
	}
	
	public OapGroupCom getOapGroupCom()
	{
		return new OapGroupCom();
	}
	
	public OapDiscussionCom getOapDiscussionCom()
	{
		return new OapDiscussionCom();
	}
	
	public OapSecretLoveCom getOapSecretLoveCom()
	{
		return new OapSecretLoveCom();
	}
	
	public OapJMClassCom getOapJMClassCom(){
		return new OapJMClassCom();
	}
}
