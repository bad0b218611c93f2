/*
 * Declares a single check of whether a given key is in use.
 */
package com.quasator.gif;

public interface ICheckUsingKeyInterface {
	boolean isKeyUsing(Object key);
}
