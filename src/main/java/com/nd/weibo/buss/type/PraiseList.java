/*
 * ArrayList of Praise records, marked as a BaseType; it adds no members.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class PraiseList extends ArrayList<Praise> implements BaseType
{
	private static final long serialVersionUID = -3717488647266152725L;

}
