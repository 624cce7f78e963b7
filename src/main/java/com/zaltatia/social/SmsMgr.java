/*
 * Opens other apps through intents, using a static activity set by the constructor: web addresses,
 * a Facebook profile, or a prefilled SMS composer. Each method prints exceptions it catches
 * instead of throwing them.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SmsMgr {

	/**
	 * Static and shared by the static methods, so the constructor must run before any of them.
	 */
	static Activity mActivity;

	public SmsMgr(Activity m_activity) {
		mActivity = m_activity;
	}

	public static void callHttpRequest(String adress) {
		try {
			mActivity.startActivity(new Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse(adress)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void openLinkFacebook(String adress, String id) {
		try {
			mActivity
					.getPackageManager()
					.getPackageInfo("com.facebook.katana",
							0);
			mActivity.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri
							.parse("fb://profile/" + id)));
		} catch (Exception e) {
			try {
				mActivity.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.facebook.com/"
								+ adress)));
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public static void sendSms(String adress, String sms_body) {
		try {
			// Built on the caller's thread and started on the UI thread, with the number and text
			// passed as the address and sms_body extras.
			final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", adress);
			smsIntent.putExtra("sms_body", sms_body);
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.startActivity(smsIntent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
