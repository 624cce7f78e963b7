package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The Mã quà tặng page: its fields go to the billing as they are.
 */
public class RedeemCodeAdapter extends CommonPaymentAdapter {

	public RedeemCodeAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_redeem_code");
	}
}
