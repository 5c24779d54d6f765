/*
 * Compile-time switches; DEBUG is a constant that is inlined into every class using it.
 */
package com.evrovan.udp.push.common;

public class Constants {

	/** true leaves crashes in the push service to the system's handler. */
	public static final boolean DEBUG = false;
}
