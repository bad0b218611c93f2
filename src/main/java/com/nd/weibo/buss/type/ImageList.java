/*
 * Serializable ArrayList of Image records, marked as a BaseType.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageList extends ArrayList<Image> implements BaseType,Serializable{
	private static final long serialVersionUID = 1L;

}
