package com.zaltatia.social;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

public class ZaloMgr {	
	private static ZaloAuthen zaloAuthen = null;
	public static ZaloPayment zaloPayment = null;
	private static GLSurfaceView mGLSurfaceView = null;
	public static Activity mActivity;

	/**
	 * Also sets ZaloPayment's static activity directly. ZaloAuthen is constructed here, but its
	 * init is not called.
	 */
	public void init(Activity m_activity, GLSurfaceView gl) {
		mActivity = m_activity;
		mGLSurfaceView = gl;
		zaloPayment = new ZaloPayment();
		ZaloPayment.mActivity = mActivity;
		zaloAuthen = new ZaloAuthen();
	}

	/**
	 * The static entry points below have empty bodies and do nothing.
	 */
	public static void authenZalo() {
	}

	public  void getFriendZalo() {

	}

	public static void callPayment(String item, String payName,
			String payId, int num) {

	}
	
	public static void login() {
		
	}
	
	public static void validConnectedInit() {
		
	}
	
	public static void logOut() {
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
