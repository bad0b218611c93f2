/*
 * Plain holder for one received gift's display fields, each defaulting to an empty string or zero.
 */
package com.nd.android.backpacksystem.struct;

public class GiftBoxInfo {

	public String user_name = "";
	public int user_image = 0;
	public String gift_content = "";
	public String gift_time = "";
	public int gift_image = 0;
	public String gift_lable = "";
	public String gift_name = "";
	public String gift_record = "";
}
