package com.ralravel.zalo.zalosdk.oauth;

/**
 * SDK-wide settings: the app id that ZaloOAuth.initialize reads from the app's resources, and
 * whether the payment screens hide the status bar.
 */
public class ZaloSDKApplication {

	public static long appID;
	public static boolean configFullScreen = false;
}
