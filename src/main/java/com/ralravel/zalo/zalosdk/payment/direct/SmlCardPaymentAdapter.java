package com.ralravel.zalo.zalosdk.payment.direct;

import android.view.View;
import android.widget.EditText;

import com.ralravel.zalo.zalosdk.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The card page of the banks that send their own OTP. When the billing asks for it, the OTP page
 * follows: the bank's common one (isOTPPage) or Vietcombank's (isVCBOTPPage, otpType "vcb").
 */
public class SmlCardPaymentAdapter extends CommonPaymentAdapter {

	boolean isSmlOTP;
	boolean isOTPPage;
	boolean isVCBOTPPage;

	public SmlCardPaymentAdapter(PaymentChannelActivity owner) {
		super(owner, R.layout.zalosdk_channel, "zalosdk_sml_card");
	}

	@Override
	void onResult(JSONObject result) {
		if (isSmlOTP || !result.optBoolean("needOTP")) {
			onPaymentComplete(result);
			return;
		}
		isSmlOTP = true;
		isVCBOTPPage = "vcb".equals(result.optString("otpType"));
		isOTPPage = !isVCBOTPPage;
		owner.setContentView(R.layout.zalosdk_sml_otp);
		owner.findViewById(isVCBOTPPage ? R.id.zalosdk_otp_ctl : R.id.zalosdk_vcb_otp_ctl).setVisibility(View.GONE);
		bindSubmit();
	}

	@Override
	void onSubmit() {
		if (!isSmlOTP) {
			super.onSubmit();
			return;
		}
		EditText otp = (EditText) owner.findViewById(isVCBOTPPage ? R.id.zalosdk_vcb_otp_ctl
				: R.id.zalosdk_otp_ctl);
		String code = otp.getText().toString().trim();
		if (refusedEmpty(code, otp.getHint()))
			return;
		Map<String, String> values = new HashMap<String, String>();
		values.put("otp", code);
		submit(values);
	}
}
