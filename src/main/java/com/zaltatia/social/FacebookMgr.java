/*
 * Static front for one FacebookConnector. The constructor builds it with APP_ID and the single
 * permission "publish_stream", and each static method forwards to it. The constructor must run
 * before any static method, and setGLSurfaceView before any call that reports to native code.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.ralravel.zalo.devicetrackingsdk.Log;

public class FacebookMgr {

	public static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String FACEBOOK_APPID = "PUT YOUR FACEBOOK APP ID HERE";
	private static final String FACEBOOK_PERMISSION = "publish_stream";	
	/**
	 * Replaced by every FacebookMgr construction, so the static methods use the newest connector.
	 */
	public static FacebookConnector facebookConnector;
	static Activity mActivity;
	private static GLSurfaceView mGLSurfaceView = null;
	
	public FacebookMgr(Activity m_activity, Bundle savedInstanceState) {
		mActivity = m_activity;
		facebookConnector = new FacebookConnector(
			APP_ID, mActivity,
			mActivity.getApplicationContext(), new String[] {
				FACEBOOK_PERMISSION }, savedInstanceState);
	}
	
	public static void setGLSurfaceView(GLSurfaceView gl)
	{
		mGLSurfaceView = gl;
		// Passes the view on so the connector's native reports can be queued on it.
		facebookConnector.setGLSurfaceView(mGLSurfaceView);
	}
	
	public static void login() {
		// This Log is the imported class, not android.util.Log.
		Log.d("login  faceook", "login  facebook");
		facebookConnector.login();
	}

	public static void logOut() {
		facebookConnector.logout();
	}

	public static void inviteFriend() {
		facebookConnector.inviteFriend();

	}
	
	public static void validConnectedInit(){
		Log.d("login init faceook", "login init facebook");
		facebookConnector.validConnectedInit();
	}
	
	public static String getTokenFacebook() {
		return facebookConnector.getTokenFacebook();
	}

	public static void getFriend() {
		facebookConnector.getFriendList();
	}
	
}
