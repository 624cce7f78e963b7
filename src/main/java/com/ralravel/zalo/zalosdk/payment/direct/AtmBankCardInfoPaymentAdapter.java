package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

import org.json.JSONObject;

/**
 * The ATM card page; the OTP page follows when the billing asks for one.
 */
public class AtmBankCardInfoPaymentAdapter extends CommonPaymentAdapter {

	public AtmBankCardInfoPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_atm_card_info");
	}

	@Override
	void onResult(JSONObject result) {
		if (result.optBoolean("needOTP"))
			next(new AtmCardOtpPaymentAdapter(owner));
		else
			onPaymentComplete(result);
	}
}
