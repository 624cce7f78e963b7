package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The Thẻ tín dụng page: its fields go to the billing as they are.
 */
public class CreditCardAmountPaymentAdapter extends CommonPaymentAdapter {

	public CreditCardAmountPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_credit_card");
	}
}
