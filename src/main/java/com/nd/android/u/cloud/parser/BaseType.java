/*
 * Empty marker interface that bounds the element types the JSON parsers accept.
 */
package com.nd.android.u.cloud.parser;

public interface BaseType {
	
}
