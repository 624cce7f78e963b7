package com.ralravel.zalo.zalosdk.payment.direct;

/**
 * The whole outcome of a payment in one object, for ZaloPaymentListener's one-argument form.
 */
public class ZaloPaymentWraper {
}
