package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The Thẻ điện thoại page: its fields go to the billing as they are.
 */
public class MobileCardPaymentAdapter extends CommonPaymentAdapter {

	public MobileCardPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_mobile_card");
	}
}
