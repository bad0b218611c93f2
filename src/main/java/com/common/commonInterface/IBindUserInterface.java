/*
 * Gets the current BindUser for a uid and sets it.
 */
package com.common.commonInterface;

import com.nd.android.u.cloud.bean.BindUser;

public interface IBindUserInterface {
	public BindUser getCurrentUser(long uid);
	public void setCurrentUser(BindUser user);
}
