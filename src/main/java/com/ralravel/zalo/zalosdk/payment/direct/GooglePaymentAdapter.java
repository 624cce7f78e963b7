/*
 * Replaces the page's submit with a Google Play purchase of info.items[0], sending the transaction
 * id as the developer payload. The adapter stores itself in
 * ZaloPaymentService.Instance.googlePayment before starting the purchase. onPurchaseResult passes
 * the purchase data and signature to the common submit, so the billing's answer takes the usual
 * onResult path.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.Intent;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play purchase of the payment's one item: Google Play is started for result 40001, and the
 * purchase it answers with is checked by the billing.
 */
public class GooglePaymentAdapter extends CommonPaymentAdapter {

	static final int RC_REQUEST = PaymentGatewayActivity.RC_REQUEST;
	static final String PURCHASE = "com.android.vending.billing.PURCHASE";

	public GooglePaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_google_wallet");
	}

	@Override
	void onSubmit() {
		Intent purchase = new Intent(PURCHASE).setPackage("com.android.vending")
				.putExtra("productId", info.items[0].itemID).putExtra("developerPayload", info.appTranxID);
		// With no Play Store to answer the action, a message is shown and nothing is started.
		if (purchase.resolveActivity(owner.getPackageManager()) == null) {
			Utils.showAlertDialog(owner, "Google Play không khả dụng trên thiết bị này", null);
			return;
		}
		// Stored before the purchase starts, so the adapter is already in place when Google Play
		// returns.
		ZaloPaymentService.Instance.googlePayment = this;
		owner.startActivityForResult(purchase, RC_REQUEST);
	}

	void onPurchaseResult(int resultCode, Intent data) {
		// A cancel, a failure and an answer without purchase data all show the same cancelled
		// message, and nothing is sent to the billing.
		if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("INAPP_PURCHASE_DATA")) {
			Utils.showAlertDialog(owner, "Giao dịch đã bị hủy", null);
			return;
		}
		Map<String, String> values = new HashMap<String, String>();
		values.put("purchaseData", data.getStringExtra("INAPP_PURCHASE_DATA"));
		values.put("signature", data.getStringExtra("INAPP_DATA_SIGNATURE"));
		submit(values);
	}
}
