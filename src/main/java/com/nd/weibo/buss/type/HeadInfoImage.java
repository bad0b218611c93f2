/*
 * Plain record pairing an image URL with a long image_ts value.
 */
package com.nd.weibo.buss.type;

public class HeadInfoImage implements BaseType {

	public String image_url;
	public long image_ts;
}
