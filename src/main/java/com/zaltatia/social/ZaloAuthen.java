/*
 * Wraps ZaloOAuth login for native code. authenZalo first asks the SDK whether an OAuth code is
 * already valid and reports it; otherwise it starts interactive authentication, whose listener
 * reports a code, an error or a cancel. validConnectedInit only checks and reports 1 or 0, without
 * starting a login. Results reach native methods queued on the GL surface view, so init must run
 * first to set the static activity and view and to initialize the SDK.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;

public class ZaloAuthen {
	
	private static GLSurfaceView mGLSurfaceView = null;
	
	private static Activity mActivity;
	/**
	 * Guards the SDK initialize call per instance; the static activity and view are still replaced
	 * on every init.
	 */
	private boolean init = false;
	/**
	 * The one error code that gets its own toast text.
	 */
	private final static int ERROR_AUTHEN_FAIL_LOGIN = -1006;
	
	
	private OAuthCompleteListener mListener = new OAuthCompleteListener() {
		
		
		@Override
		public void onAuthenError(int result) {
			super.onAuthenError(result);
			Log.d("zalo error instal", "erro instal");			
			// Every error first reports an empty code together with the error value, then shows a
			// toast chosen by that value.
			doZaloAuthenComplete("", result);
				
			switch (result) {
				
			case ERROR_AUTHEN_FAIL_LOGIN:
				mActivity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(mActivity, "Đăng nhập không thành công \nBạn hãy đăng nhập Zalo trước nhé!", Toast.LENGTH_LONG).show();					
					}
				});
				break;
			default:
				mActivity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Toast.makeText(mActivity, "Đăng nhập không thành công!", Toast.LENGTH_LONG).show();					
					}
				});
				break;
			}			
		}
		
		@Override
		public void onGetPermissionData(int code) {
			Log.d(" zalo fdfd ",String.valueOf(code));
			// Negative codes count as a cancel; zero or positive codes report nothing.
			if (code <0) {
				doZaloCancelAuthen();
			} 
			
		}
		@Override
		public void onGetOAuthComplete(long uid, String oauthCode) {
			super.onGetOAuthComplete(uid, oauthCode);
			Log.d("login success", " loggin susscess");
			// Reports the code with error 0, the same call a successful validation makes.
			doZaloAuthenComplete(oauthCode, 0);
			
		}
		
		@Override
		public void onZaloOutOfDate(Context context) {
			super.onZaloOutOfDate(context);
			Log.d("zalo valid session","not session");
		}
		
		@Override
		public void onZaloNotInstalled(Context context) {			
			super.onZaloNotInstalled(context);
			Log.d("zalo not instal", "not instal");			
		}
		
	};
	
	private ZaloOAuth.ValidateOAuthCodeCallback validAuthen = new ZaloOAuth.ValidateOAuthCodeCallback() {
		
		@Override
		public void onValidateComplete(boolean success, int errorCode,
			long userId, String oauthCode) {
			
			// A valid existing code is reported directly. Otherwise interactive login is posted to
			// the UI thread, and mListener reports its outcome; exceptions from posting are
			// swallowed.
			if (success == true) {
				doZaloAuthenComplete(oauthCode, 0);		
			} else {
					// not authenticated yet: start the login flow
					try {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ZaloOAuth.Instance.authenticate(mActivity, mListener);
							}
						});
					} catch (Exception e) {
						
					}
				
				
			}
		}
	};
	
	
	private ZaloOAuth.ValidateOAuthCodeCallback validAuthenInit = new ZaloOAuth.ValidateOAuthCodeCallback() {
		
		@Override
		public void onValidateComplete(boolean success, int errorCode,
			long userId, String oauthCode) {
		
			// Reports 1 with the code, or 0 with "invalid", and never starts a login.
			if (success == true) {
						doNativeValidConnectedInit(1, oauthCode);
			} else {
				doNativeValidConnectedInit(0, "invalid");
			}
		}
	};
	
	
	public void init(Activity _activity,GLSurfaceView gl) {
		mActivity = _activity;
		mGLSurfaceView = gl;
		if (!init) {
			init = true;
			ZaloOAuth.Instance.initialize(mActivity);
		}
		
	}
	
	public void validConnectedInit() {
		ZaloOAuth.Instance.isAuthenticate(validAuthenInit);
	}
	
	
	public void authenZalo() {
		ZaloOAuth.Instance.isAuthenticate(validAuthen);	
	}
	
	/**
	 * Must be called from the activity's onActivityResult so the SDK can finish the login that
	 * authenticate started.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

            ZaloOAuth.Instance.onActivityResult(mActivity, requestCode, resultCode, data);
            
	}
	
	/**
	 * Any exception while unauthenticating is swallowed.
	 */
	public void logOut() {
			try {
				ZaloOAuth.Instance.unauthenticate();
			} catch (Exception err) {
				
			}
	}
	
	
	public static native void nativeZaloAuthenComplete(final String oauthCode,final int error);
	
	public static native void nativeZaloCancelAuthen();
	
	public static native void nativeValidConnectedInit(final int valid,final String authenCode);
	
	public void doZaloAuthenComplete(final String oauthCode,final int error) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {				
				nativeZaloAuthenComplete(oauthCode,error);				
			}
		});
	}

	public void doNativeValidConnectedInit(final int valid,final String authenCode) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {				
				nativeValidConnectedInit(valid,authenCode);				
			}
		});
	}
	
	public void doZaloCancelAuthen() {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {				
				nativeZaloCancelAuthen();				
			}
		});
	}
	
	
}
