/*
 * Empty marker interface that the data types implement, adding no methods.
 */
package com.nd.weibo.buss.type;

public interface BaseType 
{
}
