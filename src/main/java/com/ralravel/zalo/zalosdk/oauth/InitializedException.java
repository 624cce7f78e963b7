package com.ralravel.zalo.zalosdk.oauth;

/**
 * Thrown by ZaloOAuth when it is asked for the app or user before initialize.
 */
public class InitializedException extends Exception {

	public InitializedException() {
		super("ZaloOAuth.initialize has not been called");
	}
}
