/*
 * Wraps a TopicInfo together with an int exists value.
 */
package com.nd.weibo.buss.type;

public class RootTopic implements BaseType
{

	public TopicInfo topic;
	public int exists;
	
}
