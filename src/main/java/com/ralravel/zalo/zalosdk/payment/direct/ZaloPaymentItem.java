/*
 * One line of a payment's items, carried inside ZaloPaymentInfo.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public class ZaloPaymentItem {

	public String itemID;
	public String itemName;
	public long itemPrice;
	public int itemQuantity;
}
