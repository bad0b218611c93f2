/*
 * Holds one message through setData and getData, and shows or hides it.
 */
package com.nd.android.u.message.messageInterface;

public interface IDisplayDataInterface {

	public void setData(IMessageInterface data);

	public IMessageInterface getData();

	public void show();
	
	public void unShow();
}
