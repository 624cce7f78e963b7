package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

import org.json.JSONObject;

/**
 * The ATM page where the bank is chosen. The billing answers which card page that bank takes:
 * its own OTP ("sml") or the common card page.
 */
public class ATMBankCardSelectorPaymentAdapter extends CommonPaymentAdapter {

	public ATMBankCardSelectorPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_atm_bank");
	}

	@Override
	void onResult(JSONObject result) {
		if (result.optInt("resultCode") != 0)
			onPaymentComplete(result);
		else if (result.optBoolean("sml"))
			next(new SmlCardPaymentAdapter(owner));
		else
			next(new AtmBankCardInfoPaymentAdapter(owner));
	}
}
