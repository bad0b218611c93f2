/*
 * A serializable list of UserInfo entries with no added behavior.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoList extends ArrayList<UserInfo> implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;
}
