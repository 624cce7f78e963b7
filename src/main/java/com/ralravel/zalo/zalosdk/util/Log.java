/*
 * Thin wrappers over android.util.Log at debug and info level.
 */
package com.ralravel.zalo.zalosdk.util;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
