/*
 * Lets a caller, such as MyGiftFragment, reload its data once a dialog's action has succeeded.
 */
package com.nd.android.backpacksystem.listener;

/**
 * Told by a backpack dialog how its action ended: doRefresh with the action's data on success,
 * doFail otherwise.
 */
public interface DialogCallBack {
	void doRefresh(Object object);

	void doFail();
}
