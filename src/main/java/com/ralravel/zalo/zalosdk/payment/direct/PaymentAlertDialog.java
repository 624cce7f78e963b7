package com.ralravel.zalo.zalosdk.payment.direct;

/**
 * The answers of the SDK's alert (Utils.showAlertDialog).
 */
public class PaymentAlertDialog {

	public interface OnOkListener {
		void onOK();
	}

	public interface OnCancelListener {
		void onCancel();
	}
}
