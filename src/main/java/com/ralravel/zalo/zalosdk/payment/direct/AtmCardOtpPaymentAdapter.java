package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The Mã OTP của thẻ ATM page: its fields go to the billing as they are.
 */
public class AtmCardOtpPaymentAdapter extends CommonPaymentAdapter {

	public AtmCardOtpPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_atm_otp");
	}
}
