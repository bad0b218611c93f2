/*
 * Callback that receives an int permission value through getPermission.
 */
package com.common.commonInterface;

public interface IGroupReceiveSettingListener {

	public void getPermission(int permission);
}
