/*
 * Receives the Play Store install broadcast and passes its referrer extra to GSNTracker.install.
 * Any exception, including one from a null action, is caught and logged under the GSNTracker tag.
 */
package com.zaltatia.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards the Play Store install referrer to GSNTracker.
 */
public class GSNMultiInstallReferrer extends BroadcastReceiver{
	
	public void onReceive(Context context, Intent intent) { 
	    try{
	    	if( intent!=null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER") )
	    	{
	    		GSNTracker.install(intent.getStringExtra("referrer"));
	    	}
	    } catch ( Exception e ){
	    	Log.i("GSNTracker","GSNMultiInstallReferrer Error");
	    	Log.i("GSNTracker",e.getMessage());
	    }
	}
}
