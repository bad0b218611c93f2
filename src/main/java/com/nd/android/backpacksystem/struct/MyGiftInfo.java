/*
 * Holds one owned gift's display fields; SendGiftWheelView reads total as the count for the count
 * wheel.
 */
package com.nd.android.backpacksystem.struct;

public class MyGiftInfo {
	
	
	public String gift_name = "";
	public int gift_image = 0;
	public String lable = "";
	public String gift_content = "";
	public String valid_time = "";	//有效期
	public int total = 0;
}
