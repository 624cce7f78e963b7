package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The Thẻ Zing page: its fields go to the billing as they are.
 */
public class ZingCardPaymentAdapter extends CommonPaymentAdapter {

	public ZingCardPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_zing_card");
	}
}
