/*
 * Loads a web payment page into a WebView, exposes this adapter to the page's script, lets the
 * account form drive that page, and completes the payment when the page calls back with JSON.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralravel.zalo.zalosdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zing coin payment: the Zing coin web page in webZingCoinBridge; the account form logs in on that
 * page (SubmitZingAccTask), and the page hands its answer back through the bridge.
 */
public class ZingCoinAdapter extends CommonPaymentAdapter {

	static final String ZING_COIN_URL = "https://gw.credits.zaloapp.com/zingxu";

	WebView webZingCoinBridge;

	public ZingCoinAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_zing_coin, "zalosdk_zing_coin");
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	void show() {
		// super.show() puts the layout on screen first; without it the WebView lookup below finds
		// nothing.
		super.show();
		webZingCoinBridge = (WebView) owner.findViewById(R.id.webZingCoinBridge);
		webZingCoinBridge.getSettings().setJavaScriptEnabled(true);
		// Registered as ZaloPayBridge so the page's script can call onPaymentResult.
		webZingCoinBridge.addJavascriptInterface(this, "ZaloPayBridge");
		webZingCoinBridge.loadUrl(ZING_COIN_URL + "?appID=" + info.appID + "&appTranxID="
				+ info.appTranxID + "&amount=" + info.amount + "&mac=" + info.mac);
	}

	@Override
	void onSubmit() {
		SubmitZingAccTask task = new SubmitZingAccTask();
		task.owner = this;
		runTask(task);
	}

	@JavascriptInterface
	public void onPaymentResult(final String json) {
		// Calls from the script bridge arrive off the main thread, so the JSON is handled on the
		// UI thread. Unparsable JSON is only printed, and the payment is not completed.
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					onPaymentComplete(new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
