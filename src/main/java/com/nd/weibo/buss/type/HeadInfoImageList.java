/*
 * ArrayList of HeadInfoImage records, marked as a BaseType; it adds no members.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class HeadInfoImageList extends ArrayList< HeadInfoImage> implements BaseType 
{

}
