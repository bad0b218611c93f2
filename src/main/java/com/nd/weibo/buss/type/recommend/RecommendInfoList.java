/*
 * A plain list of RecommendInfo entries with no added behavior.
 */
package com.nd.weibo.buss.type.recommend;

import com.nd.weibo.buss.type.BaseType;

import java.util.ArrayList;

public class RecommendInfoList extends ArrayList<RecommendInfo> implements BaseType{

	private static final long serialVersionUID = 1L;
}
