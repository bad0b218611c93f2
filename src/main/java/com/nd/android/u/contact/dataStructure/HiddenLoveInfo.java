/*
 * Carries one record in public fields with no methods; it is Serializable and a BaseType.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.cloud.parser.BaseType;

import java.io.Serializable;

public class HiddenLoveInfo implements Serializable,BaseType{

	public long uid;
	public String nickname;
	public String begintime;
	public String begintime2;
	public String endtime;
	public int mutual;

}
