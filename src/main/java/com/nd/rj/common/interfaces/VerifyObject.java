/*
 * Lets an object report whether its contents are usable.
 */
package com.nd.rj.common.interfaces;

public interface VerifyObject {
	boolean isObjectValid();
}
