/*
 * Serializable list of Attach records, marked as a BaseType.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachList extends ArrayList<Attach> implements BaseType,Serializable {
	private static final long serialVersionUID = 1L;

}
