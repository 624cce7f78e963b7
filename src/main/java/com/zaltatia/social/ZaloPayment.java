/*
 * Builds a Zalo SDK payment request on the UI thread of the shared static activity, signs it with
 * an HMAC over its fields, and passes it to the payment service. The caller's callback,
 * transaction id and amount travel only inside the embedded data, joined by colons. mActivity must
 * be set before payment is called, because the thread hop and the resource lookup both go through
 * it.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.widget.Toast;

import com.mwork.farmmobile.R;
import com.ralravel.zalo.zalosdk.payment.direct.HMACHelper;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentResultCode;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentStatus;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentWraper;

public class ZaloPayment {
	
	
	/**
	 * Shared by every instance; payment dereferences it at once, so a null here throws before any
	 * request is built.
	 */
	public static Activity mActivity;
	public static final String SECRET_KEY = "YOUR_ZALO_SECRET_KEY";
	
	public void payment(final int pack,final String pay_amount,final String pay_transaction_id,final String pay_callback) {
		 mActivity.runOnUiThread(new Runnable() {	            
	            public void run() {
	        		ZaloPaymentInfo paymentInfo = new ZaloPaymentInfo();
	        		paymentInfo.appTime = System.currentTimeMillis();
					// The millisecond clock is read again for the transaction id, so it can differ
					// from appTime by a tick.
					paymentInfo.appTranxID = System.currentTimeMillis()+"";
					// Throws NumberFormatException inside the runnable if the app id resource is
					// not a plain number.
					paymentInfo.appID = Long.parseLong(mActivity.getResources().getString(R.string.zaloAppID));
					paymentInfo.amount = 0;
					paymentInfo.description = "in app purchase";
					
					// Example: callback "cb", id "42" and amount "1000" give "cb:42:1000".
					String embed_data = pay_callback;
					embed_data += ":"+pay_transaction_id+":";
					embed_data += pay_amount;
					paymentInfo.embedData = embed_data;
					paymentInfo.items = null;

					StringBuilder data = new StringBuilder("");
					// The fields are concatenated with no separators, in a fixed order, so
					// reordering any append changes the MAC.
					data.append(paymentInfo.appID).append(paymentInfo.appTranxID).append(paymentInfo.amount); 
					// items was set to null above, so this branch is skipped and no item text is
					// signed.
					if (paymentInfo.items != null)
					{
						for (ZaloPaymentItem item : paymentInfo.items)
						{
							data.append(item.itemID).append(".").append(item.itemName).append(".").append(item.itemPrice).append(".").append(item.itemQuantity);
						}
					}
					data.append(paymentInfo.appTime).append(paymentInfo.description).append(paymentInfo.embedData);             
					// Chuyen ve dang hex string
					paymentInfo.mac = HMACHelper.HMacHexStringEncode(HMACHelper.HMACS.get(1), SECRET_KEY, data.toString());
					
	        		ZaloPaymentService.Instance.pay(mActivity, paymentInfo, new ZaloPaymentListener() {

	            	    public void onComplete(ZaloPaymentResultCode resultCode, ZaloPaymentStatus paymentStatus, long remainingZaloBalance, String paidAmount, int paymentChannel) {
	                        switch (resultCode)
	                        {                                    
	                            // Only success shows a long toast; every other result code ends
	                            // without feedback.
	                            case ZAC_RESULTCODE_SUCCESS:
	                            	mActivity.runOnUiThread(new Runnable() {	            
	            	                    public void run() {
	            	                    	Toast.makeText(mActivity,"Thực hiện thành công", Toast.LENGTH_LONG).show();
	            	                    }
	            	                });
	                                break;

	                            default:
	                                break;
	                        }
	            	    }

	            	    public void onComplete(ZaloPaymentWraper zaloPaymentWraper) {
	                    }

	                    public void onSMSCallBack(String msg) {
	            	    }

	            	    public void onCancel() {
	                    }
	                });
	            }
	        });
	}

}
