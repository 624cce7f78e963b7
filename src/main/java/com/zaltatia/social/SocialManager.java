/*
 * Fetches a ZingMe session key off the calling thread and hands the key and a success flag to
 * native code on the GL thread. An opaque native callback address is passed through unchanged.
 * setGLSurfaceView must be called before a request completes.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.vng.zing.SessionkeyZingMe;

public class SocialManager {

	private static Activity mActivity = null;
	static GLSurfaceView mGLSurfaceView = null;

	
	public static void setActivity(Activity m_activity)
	{
		mActivity = m_activity;
	}
	
	public static void setGLSurfaceView(GLSurfaceView gl) {
		mGLSurfaceView = gl;
	}
	
	static native void nativeZingSessionRequestComplete(long callbackAddres, String getSessionKey, int result);
	
	static private long zingMeSessionCallback = 0;
	
	public static void getZingMeSessionKey(final String user, final String pass, final long callback_address)
	{
		Log.i("getZingMeSessionKey", "getZingMeSessionKey");
		Thread th = new Thread(new Runnable(){
			public void run()
			{
				// A blocking call, so it runs on its own thread.
				String sessionKey = SessionkeyZingMe.getSessionkeySSO3(user, pass, true);
				int result = 0;
				// Result is 1 for any non-empty key and 0 for an empty one; for example, "abc"
				// gives 1 and "" gives 0.
				if (sessionKey.compareToIgnoreCase("") != 0)
				{
					result = 1;
				}
				// Copied into a final local because result is reassigned, and the anonymous
				// runnable may only capture locals that never change.
				final int result_final = result;
				mGLSurfaceView.queueEvent(new Runnable() {
					public void run() {
						nativeZingSessionRequestComplete(callback_address, sessionKey, result_final);
					}
				});
			}
		});

		th.start();
	}
	

}
