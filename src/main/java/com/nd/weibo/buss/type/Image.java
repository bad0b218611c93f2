/*
 * Serializable image record holding thumb, middle and original strings, size, width, height,
 * extension and a string id.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

public class Image implements BaseType,Serializable{
	
	private static final long serialVersionUID = 1L;
	public String image_thumb;
	public String image_middle;
	public String image_original;
	public long image_size;
	public int image_width;
	public int image_height;
	public String image_ext;
    public String id;
	
}
