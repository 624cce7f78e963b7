/*
 * Picks the payment page from the int extra "channel", which holds the id of the gateway button
 * that was pressed, then shows that page and returns it.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.R;

/**
 * The adapter of the channel that the gateway chose (its button's id, or the sandbox layout),
 * shown at once.
 */
public class PaymentAdapterFactory {

	public static CommonPaymentAdapter produce(PaymentChannelActivity owner) {
		// A missing extra reads as 0, which matches no button id and so falls through to the
		// sandbox page.
		int channel = owner.getIntent().getIntExtra("channel", 0);
		CommonPaymentAdapter adapter;
		if (channel == R.id.zalosdk_zingcard_ctl)
			adapter = new ZingCardPaymentAdapter(owner);
		else if (channel == R.id.zalosdk_mobile_card_ctl)
			adapter = new MobileCardPaymentAdapter(owner);
		else if (channel == R.id.zalosdk_atm_ctl)
			adapter = new ATMBankCardSelectorPaymentAdapter(owner);
		else if (channel == R.id.zalosdk_credit_ctl)
			adapter = new CreditCardAmountPaymentAdapter(owner);
		else if (channel == R.id.zalosdk_reddem_ctl)
			adapter = new RedeemCodeAdapter(owner);
		else if (channel == R.id.zalosdk_sms_ctl)
			adapter = new SMSAdapter(owner);
		else if (channel == R.id.zalosdk_zing_coin_ctl)
			adapter = new ZingCoinAdapter(owner);
		else if (channel == R.id.zalosdk_google_wallet_ctl)
			adapter = new GooglePaymentAdapter(owner);
		else
			adapter = new CommonPaymentAdapter(owner, R.layout.zalosdk_sandbox, "zalosdk_sandbox");
		// The page is shown before it is returned, so callers get an adapter that is already on
		// screen.
		adapter.show();
		return adapter;
	}
}
