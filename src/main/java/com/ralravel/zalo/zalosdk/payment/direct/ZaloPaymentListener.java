/*
 * Callbacks for a finished payment in two forms, for an SMS transaction's appTranxID, and for
 * cancellation.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public interface ZaloPaymentListener {

	void onComplete(ZaloPaymentResultCode resultCode, ZaloPaymentStatus paymentStatus,
			long remainingZaloBalance, String paidAmount, int paymentChannel);

	void onComplete(ZaloPaymentWraper zaloPaymentWraper);

	void onSMSCallBack(String appTranxID);

	void onCancel();
}
