package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralravel.zalo.zalosdk.oauth.GetPaymentInfoTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of a payment: keeps the app's listener, fetches the payment info (which then opens the
 * gateway), keeps SMS transactions and the Google Play purchase under way.
 */
public class ZaloPaymentService {

	public static final ZaloPaymentService Instance = new ZaloPaymentService();

	public enum PaymentMethodType {
		ZING_CARD, TELCO, TELCO_MOBI, TELCO_VIETTEL, TELCO_VINAPHONE, ATM, SMS, ZING_XU,
		GOOGLE_WALLET, REDEEM_CODE
	}

	ZaloPaymentListener listener;
	GooglePaymentAdapter googlePayment;

	public void pay(Activity activity, ZaloPaymentInfo info, ZaloPaymentListener listener) {
		this.listener = listener;
		new GetPaymentInfoTask(true, activity, info, null).execute();
	}

	public ZaloPaymentListener getPaymentListner() {
		return listener;
	}

	public void saveSMSTransaction(Context context, String appTranxID, String zacTranxID,
			String from, String statusUrl) {
		try {
			String tranx = new JSONObject().put("zacTranxID", zacTranxID).put("from", from)
					.put("statusUrl", statusUrl).toString();
			context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
					.putString("sms_tranx_" + appTranxID, tranx).commit();
		} catch (JSONException e) {
		}
	}

	/**
	 * Hands Google Play's purchase answer to the purchase under way; false when there is none.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (googlePayment == null || requestCode != GooglePaymentAdapter.RC_REQUEST)
			return false;
		googlePayment.onPurchaseResult(resultCode, data);
		return true;
	}

	public void destroyGooglePaymentResource() {
		googlePayment = null;
	}
}
