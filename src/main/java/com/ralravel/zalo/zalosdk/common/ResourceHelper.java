/*
 * Runs the step between the payment info and the gateway screen: getInstance fills a new helper
 * with the activity, payment info and method type, and getResourceFromNetwork either goes straight
 * on or first runs GetResourceTask. The gateway opens only when showUI is true, and after a fetch
 * it opens whether the fetch succeeded or not.
 */
package com.ralravel.zalo.zalosdk.common;

import android.app.Activity;
import android.content.Intent;

import com.ralravel.zalo.zalosdk.oauth.GetResourceTask;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentGatewayActivity;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;

/**
 * The step after the payment info: fetch the resources when they changed, then show the gateway.
 */
public class ResourceHelper {

	Activity activity;
	ZaloPaymentInfo info;
	ZaloPaymentService.PaymentMethodType paymentMethodType;

	public static ResourceHelper getInstance(Activity activity, ZaloPaymentInfo info,
			ZaloPaymentService.PaymentMethodType paymentMethodType) {
		ResourceHelper helper = new ResourceHelper();
		helper.activity = activity;
		helper.info = info;
		helper.paymentMethodType = paymentMethodType;
		return helper;
	}

	/**
	 * With modify true, showGateway waits for onPostExecute, so it runs on the main thread after
	 * the task ends, and the fetched flag is ignored.
	 */
	public void getResourceFromNetwork(boolean modify, final boolean showUI) {
		if (!modify) {
			if (showUI)
				showGateway();
			return;
		}
		new GetResourceTask(activity) {
			@Override
			protected void onPostExecute(Boolean fetched) {
				if (showUI)
					showGateway();
			}
		}.execute();
	}

	void showGateway() {
		Intent intent = new Intent(activity, PaymentGatewayActivity.class);
		// The info travels as a JSON string under payInfo, the key the payment pages read it back
		// from.
		intent.putExtra("payInfo", info.toJSON().toString());
		intent.putExtra("paymentMethodType", paymentMethodType);
		activity.startActivity(intent);
	}
}
