/*
 * Static entry point for Zalo features. init builds a ZaloPayment and a ZaloAuthen and shares the
 * activity and view with them, after which the static methods forward login, checks, logout and
 * payments. init must run before any static call, since every call goes through the objects it
 * creates.
 */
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
	 * Also sets ZaloPayment's static activity directly.
	 */
	public void init(Activity m_activity, GLSurfaceView gl) {
		mActivity = m_activity;
		mGLSurfaceView = gl;
		zaloPayment = new ZaloPayment();
		ZaloPayment.mActivity = mActivity;
		zaloAuthen = new ZaloAuthen();
		zaloAuthen.init(mActivity, mGLSurfaceView);
	}

	public static void authenZalo() {
		zaloAuthen.authenZalo();
	}

	public  void getFriendZalo() {

	}

	public static void callPayment(String item, String payName,
			String payId, int num) {
		// The argument order differs from callPayment: the count comes first and payName last.
		zaloPayment.payment(num, item, payId, payName);
	}
	
	public static void login() {
		// Same call as authenZalo, so login and authenZalo behave identically.
		zaloAuthen.authenZalo();
	}
	
	public static void validConnectedInit() {
		zaloAuthen.validConnectedInit();
	}
	
	public static void logOut() {
		zaloAuthen.logOut();
	}
	
	/**
	 * The activity must forward its results here so that Zalo login can complete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		zaloAuthen.onActivityResult(requestCode, resultCode, data);
	}

}
