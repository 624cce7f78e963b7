package com.zaltatia.tracker;

import android.util.Log;

/**
 * Keeps the install referrer that the store hands to GSNMultiInstallReferrer.
 */
public class GSNTracker {

	static String referrer;

	public static void install(String referrer) {
		GSNTracker.referrer = referrer;
		Log.i("GSNTracker", "install referrer: " + referrer);
	}
}
