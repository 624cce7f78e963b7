package com.zaltatia.tracker;

import android.util.Log;

/**
 * Records the install referrer that the store hands to GSNMultiInstallReferrer.
 */
public class GSNTracker {

	public static void install(String referrer) {
		Log.i("GSNTracker", "install referrer: " + referrer);
	}
}
