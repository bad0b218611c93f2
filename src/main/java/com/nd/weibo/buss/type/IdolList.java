/*
 * Serializable ArrayList of Idol entries, marked as a BaseType.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;
import java.util.ArrayList;

public class IdolList extends ArrayList<Idol> implements BaseType,Serializable{
	private static final long serialVersionUID = 1L;
	
}
