package com.ralravel.zalo.devicetrackingsdk;

/**
 * Logging of the device tracking part, under one tag when none is given.
 */
public class Log {

	static final String TAG = "DeviceTracking";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
