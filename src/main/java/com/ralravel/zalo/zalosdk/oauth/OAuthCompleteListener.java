package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;

/**
 * Receives the outcome of a login. The forms that carry the channel or the server's message reach
 * the shorter forms, so a listener may override either.
 */
public class OAuthCompleteListener {

	public void onGetOAuthComplete(long uId, String oAuthCode, String channel) {
		onGetOAuthComplete(uId, oAuthCode);
	}

	public void onGetOAuthComplete(long uId, String oAuthCode) {
	}

	public void onAuthenError(int errorCode, String message) {
		onAuthenError(errorCode);
	}

	public void onAuthenError(int errorCode) {
	}

	public void onStartLoading() {
	}

	public void onFinishLoading() {
	}

	public void onGetPermissionData(int code) {
	}

	public void onZaloOutOfDate(Context context) {
	}

	public void onZaloNotInstalled(Context context) {
	}
}
