/*
 * Two static helpers that give the app's package name and a hash key of its signing certificate.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class Utilities {

	/**
	 * Base64 of the SHA-1 of the app's first signing certificate; "" when it cannot be read.
	 */
	public static String getApplicationHashKey(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// The digest name "SHA" selects SHA-1.
			MessageDigest md = MessageDigest.getInstance("SHA");
			// Only signatures[0] is hashed, so an app signed with several certificates gets the
			// hash of the first one alone.
			md.update(signatures[0].toByteArray());
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getApplicationPackageName(Context context) {
		return context.getPackageName();
	}
}
