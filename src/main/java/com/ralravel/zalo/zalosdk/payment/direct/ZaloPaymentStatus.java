/*
 * Success or failure of a payment, as passed to onComplete.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public enum ZaloPaymentStatus {
	SUCCESS, FAIL
}
