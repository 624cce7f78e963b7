package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Intent;
import android.net.Uri;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.common.Utils;

import org.json.JSONObject;

/**
 * SMS payment: the billing opens a transaction (zacTranxID, the number to send to, the status
 * URL and the text), and the SMS app is started for result 1234 to send it.
 */
public class SMSAdapter extends CommonPaymentAdapter {

	static final int RC_SMS = 1234;

	String zacTranxID;
	String from;
	String statusUrl;
	boolean isCannotSentSMS;

	public SMSAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_sms");
	}

	@Override
	void onResult(JSONObject result) {
		if (result.optInt("resultCode") != 0) {
			onPaymentComplete(result);
			return;
		}
		zacTranxID = result.optString("zacTranxID");
		from = result.optString("from");
		statusUrl = result.optString("statusUrl");
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + from));
		sms.putExtra("sms_body", result.optString("smsContent"));
		isCannotSentSMS = sms.resolveActivity(owner.getPackageManager()) == null;
		if (isCannotSentSMS)
			Utils.showAlertDialog(owner, "Thiết bị không gửi được tin nhắn", null);
		else
			owner.startActivityForResult(sms, RC_SMS);
	}
}
