/*
 * ArrayList of TopicIncludeNames with an mTotal count, marked as a BaseType.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class TopicIncludeNamesList extends ArrayList<TopicIncludeNames> implements BaseType{
	
	private static final long serialVersionUID = 1L;
	public int mTotal;

}
