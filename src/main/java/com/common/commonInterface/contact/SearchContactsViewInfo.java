/*
 * Mutable holder pairing a contact search result with optional forwarding parameters; both start
 * null and callers assign them directly.
 */
package com.common.commonInterface.contact;

import com.common.Entity.ForwardingParam;
import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.cloud.bean.SearchContactsItem;

public class SearchContactsViewInfo  extends BaseCommonStruct{
	public SearchContactsItem item = null;
	public ForwardingParam forwardingParam = null;
	public SearchContactsViewInfo(){
		
	}

}
