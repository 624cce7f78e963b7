/*
 * Small Android helpers used by the payment screens: an alert with OK and an optional cancel
 * button, a check for a connected network, and the SIM operator code.
 */
package com.ralravel.zalo.zalosdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralravel.zalo.zalosdk.payment.direct.PaymentAlertDialog;

public class Utils {

	/**
	 * A message with an OK button; the listener, when given, hears OK.
	 */
	public static void showAlertDialog(Activity activity, String message,
			PaymentAlertDialog.OnOkListener okListener) {
		// Passes no cancel listener, so the dialog has only an OK button.
		showAlertDialog(activity, message, "OK", okListener, null);
	}

	/**
	 * A message with OK (okText) and, when cancelListener is given, a cancel button.
	 */
	public static void showAlertDialog(Activity activity, String message, String okText,
			final PaymentAlertDialog.OnOkListener okListener,
			final PaymentAlertDialog.OnCancelListener cancelListener) {
		// setCancelable(false) means the back key or a tap outside does not close the dialog; only
		// one of its buttons does.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null okListener still lets OK close the dialog, with nothing else
						// done.
						if (okListener != null)
							okListener.onOK();
					}
				});
		if (cancelListener != null) {
			// The cancel button exists only when a cancelListener is given, so its click always
			// has a listener to call.
			builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelListener.onCancel();
				}
			});
		}
		// Nothing is shown for an activity that is finishing, so in that case neither listener
		// ever fires.
		if (!activity.isFinishing())
			builder.show();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, as does a network that exists but
		// is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The SIM's operator code (MCC+MNC), "" without a SIM.
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null manager and a null operator both end as "".
		String operator = tm == null ? null : tm.getSimOperator();
		return operator == null ? "" : operator;
	}
}
