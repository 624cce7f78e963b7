package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.ZEditView;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a payment channel: its layout, the fields that its page file describes, and the
 * submit of those fields to the billing. A page opened from another goes back to it; a first page
 * goes back to the gateway.
 */
public class CommonPaymentAdapter {

	/**
	 * Work done off the main thread (execute), whose answer is handled on it (onCompleted).
	 */
	public interface PaymentTask {
		JSONObject execute();

		void onCompleted(JSONObject result);
	}

	static final String BILLING_URL = "https://gw.credits.zaloapp.com/billing/";

	public PaymentChannelActivity owner;
	public ZaloPaymentInfo info;
	int layout;
	String page;
	CommonPaymentAdapter previous;

	public CommonPaymentAdapter(PaymentChannelActivity owner, int layout, String page) {
		this.owner = owner;
		this.layout = layout;
		this.page = page;
		try {
			info = ZaloPaymentInfo.parse(owner.getIntent().getStringExtra("payInfo"));
		} catch (Exception e) {
			info = new ZaloPaymentInfo();
		}
	}

	public String getPageString() {
		return page;
	}

	void show() {
		owner.setContentView(layout);
		try {
			CommonXMLParser.getInstance(owner, page).loadViewFromXml();
		} catch (Exception e) {
			e.printStackTrace();
		}
		View back = owner.findViewById(R.id.channel_back);
		if (back != null) {
			back.setVisibility(previous != null ? View.VISIBLE : View.GONE);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackCtl();
				}
			});
		}
		bindSubmit();
	}

	void bindSubmit() {
		owner.findViewById(R.id.zalosdk_submit_ctl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	/**
	 * Opens the next page of this channel in place of this one.
	 */
	void next(CommonPaymentAdapter page) {
		page.previous = this;
		owner.adapter = page;
		page.show();
	}

	List<AbstractView> views() {
		return CommonXMLParser.getInstance(owner, page).getFactory().getListAbstractViews();
	}

	/**
	 * Sends the page's fields, refusing an empty required one with a message.
	 */
	void onSubmit() {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (AbstractView view : views()) {
			if (view instanceof ZEditView) {
				ZEditView field = (ZEditView) view;
				String text = field.getEditText().getText().toString().trim();
				if (field.isRequire() && refusedEmpty(text, field.getHint()))
					return;
				values.put(field.getParam(), text);
			}
		}
		submit(values);
	}

	/**
	 * Refuses an empty required field with a message that names it; true when it is refused.
	 */
	boolean refusedEmpty(String text, CharSequence hint) {
		if (text.length() > 0)
			return false;
		Utils.showAlertDialog(owner, "Vui lòng nhập " + hint, null);
		return true;
	}

	void submit(final Map<String, String> values) {
		runTask(new PaymentTask() {
			@Override
			public JSONObject execute() {
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
						BILLING_URL + page);
				request.addParams("appID", String.valueOf(info.appID));
				request.addParams("appTranxID", info.appTranxID);
				request.addParams("amount", String.valueOf(info.amount));
				request.addParams("embedData", info.embedData);
				request.addParams("mac", info.mac);
				for (Map.Entry<String, String> value : values.entrySet())
					request.addParams(value.getKey(), value.getValue());
				JSONObject result = request.getJSON();
				try {
					return result != null ? result : new JSONObject().put("resultCode", -1)
							.put("resultMessage", "Mạng không ổn định, vui lòng thử lại sau");
				} catch (JSONException e) {
					return null;
				}
			}

			@Override
			public void onCompleted(JSONObject result) {
				onResult(result);
			}
		});
	}

	/**
	 * The billing's answer to this page; a channel with more pages opens the next one here.
	 */
	void onResult(JSONObject result) {
		onPaymentComplete(result);
	}

	void runTask(final PaymentTask task) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return task.execute();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				task.onCompleted(result);
			}
		}.execute();
	}

	/**
	 * resultCode 1 is paid: the listener hears success and the screen closes. shouldStop closes it
	 * with a failure; any other answer shows its message and keeps the form.
	 */
	public void onPaymentComplete(JSONObject result) {
		ZaloPaymentListener listener = ZaloPaymentService.Instance.getPaymentListner();
		boolean paid = result.optInt("resultCode") == 1;
		if (paid || result.optBoolean("shouldStop")) {
			if (listener != null)
				listener.onComplete(paid ? ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS
						: ZaloPaymentResultCode.ZAC_RESULTCODE_FAIL, paid ? ZaloPaymentStatus.SUCCESS
						: ZaloPaymentStatus.FAIL, result.optLong("zaloBalance"), result.optString("paidAmount"),
						owner.getIntent().getIntExtra("channel", 0));
			owner.finish();
		} else {
			Utils.showAlertDialog(owner, result.optString("resultMessage"), null);
		}
	}

	public void onBackCtl() {
		if (previous != null) {
			owner.adapter = previous;
			previous.show();
		} else {
			Intent gateway = new Intent(owner, PaymentGatewayActivity.class);
			gateway.putExtra("payInfo", owner.getIntent().getStringExtra("payInfo"));
			owner.startActivity(gateway);
			owner.finish();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		for (AbstractView view : views())
			if (view instanceof ZEditView)
				outState.putString("zalosdk_" + view.getParam(), ((ZEditView) view).getEditText().getText().toString());
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (AbstractView view : views())
			if (view instanceof ZEditView && savedInstanceState.containsKey("zalosdk_" + view.getParam()))
				((ZEditView) view).getEditText().setText(savedInstanceState.getString("zalosdk_" + view.getParam()));
	}
}
