package com.ralravel.zalo.zalosdk.resource;

public class GlobalData {

	/** The last card-photo answer, as JSON text. */
	public static String parseCardInfo;
	/** The bank OTP regular expression from the loaded strings; group 1 is the OTP. */
	public static String bankOTPPattern;
}
