/*
 * Fetches payment gateway settings from a server in the background, stores them in the zacPref
 * preferences with an expiry time, and then starts resource loading. execute checks a static flag
 * shared by all instances: while it is set, execute goes straight to the resource step; otherwise
 * it sets the flag and starts GetTask, whose onPostExecute clears it. GetTask skips the network
 * while the stored expiry lies in the future. Otherwise it saves channel flags, promotions and a
 * checksum and records whether resources changed. The resource step goes through ResourceHelper
 * when a dialog was requested, and otherwise starts GetResourceTask only when resources changed.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralravel.zalo.devicetrackingsdk.Log;
import com.ralravel.zalo.zalosdk.common.DimensionHelper;
import com.ralravel.zalo.zalosdk.common.ResourceHelper;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.common.VersionDataSource;
import com.ralravel.zalo.zalosdk.http.HttpClientRequestEx;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPaymentInfoTask {

	Activity activity;
	boolean showDialog;
	SharedPreferences preferences;
	String version;
	VersionDataSource datasource;
	/**
	 * Set in execute and cleared in GetTask's onPostExecute; while it is true, execute starts no
	 * new fetch.
	 */
	public static boolean isLoadingBackground = false;
	JSONObject promotion;
	boolean zingcardChannel;
	boolean telcoChannel;
	boolean atmChannel;
	boolean smsChannel;
	boolean zingwalletChannel;
	boolean redeemcodeChannel;
	boolean googlewalletChannel;
	String smsServicePhones;
	boolean modifyResource;
	private ZaloPaymentInfo info;
	private ZaloPaymentService.PaymentMethodType paymentMethodType;
	String mno;
	public GetPaymentInfoTask(boolean showDialog, Activity activity, ZaloPaymentInfo info,
			ZaloPaymentService.PaymentMethodType paymentMethodType) {
		this.activity = activity;
		this.showDialog = showDialog;
		preferences = activity.getSharedPreferences("zacPref",
				Context.MODE_PRIVATE);
		this.info = info;
		this.paymentMethodType = paymentMethodType;
	}

	/**
	 * In the busy branch, modifyResource holds whatever a fetch by this same instance last set, or
	 * false if this instance has none.
	 */
	public void execute() {
		if(isLoadingBackground) {
			if(showDialog) {
				Log.d("UI loading : " + modifyResource);
				ResourceHelper.getInstance(activity, info, paymentMethodType).getResourceFromNetwork(modifyResource,true);
			}
			else {
				if (modifyResource) {
					GetResourceTask resourceTask = new GetResourceTask(activity);
					resourceTask.execute();
				}
			}
		}
		else {
			isLoadingBackground = true;
			GetTask task = new GetTask();
			task.execute();
		}
	}

	class GetTask extends AsyncTask<Void, Void, JSONObject>
	{
		ProgressDialog pd;
		long expiredTime;
		long currentTime;
		
		protected void onPreExecute() {
			currentTime = System.currentTimeMillis();
			expiredTime = preferences.getLong("payment_info_expiredTime", 0l);
			
			// The dialog appears only when a network fetch will follow, that is, when the stored
			// expiry has passed or none was stored, read as 0.
			if(showDialog && expiredTime<= currentTime) {
				pd = new ProgressDialog(activity);
				pd.setTitle("");
				pd.setMessage("\u0110ang x\u1eed l\u00fd");
				pd.setCancelable(false);
				
				try
				{
					if(activity!= null && !activity.isFinishing())
						pd.show();
				}
				catch(Exception ex)
				{
				}
				
			}
		}
		
		/**
		 * On a cache hit, or when getZaloId throws, null is returned and modifyResource keeps its
		 * prior value, which onPostExecute still acts on; otherwise the response is returned
		 * whatever its errorCode.
		 */
		protected JSONObject doInBackground(Void... param) {
			// cached payment info is still valid
			if(expiredTime > currentTime)
				return null;
			
			Log.d("TIME OUT 10s");
			datasource = new VersionDataSource(activity);
			String v = datasource.getLastVersion();
			if(v.equals("1.3.0.")) {
				version = v + DimensionHelper.getDensity(activity);
			}
			else {
				version = v;
			}
			
			String url = "https://payinfo.example/gw-info2";
			// The checksum is replaced only when a response has ismodify true, and is empty before
			// that.
			String checksum = preferences.getString("checksumGateWay", "");
			mno = Utils.getSimOperator(activity);
			
			long uid = 0;
			try {
				uid = ZaloOAuth.Instance.getZaloId();
			} catch (InitializedException e1) {
				return null;
			}
			StringBuilder sb = null;
			try {
				sb = new StringBuilder();
				sb.append(url).append("?appId=").append(ZaloOAuth.Instance.getAppID())
				.append("&platform=").append("android")
				.append("&uid=").append(uid)
				.append("&sdkVer=").append("1.7.423.1")
				.append("&checksum=").append(checksum)
				.append("&resrcVer=").append(version)
				.append("&mno=").append(mno);
				
				Log.i(getClass().getName(), sb.toString());
				HttpClientRequestEx request = new HttpClientRequestEx(HttpClientRequestEx.Type.GET, sb.toString());
				
				JSONObject response = request.getJSON();
				if(response != null) {
					try{
						int error = response.optInt("errorCode", -1);
						// Only errorCode 0 updates state; any other code, or a missing one read as
						// -1, stores nothing.
						if(error == 0){
							boolean ismodify = response.getBoolean("ismodify");
							// The server value is treated as a duration and turned into an
							// absolute time: 60000 received now makes the cache valid for one
							// minute.
							expiredTime = response.optLong("expiredTime") + System.currentTimeMillis();
							SharedPreferences.Editor editor = preferences.edit();
							if(ismodify) {
								String checksumGateWay = response.getString("checksum");
								JSONObject data = response.getJSONObject("data");
								JSONArray paymentChannel = data.getJSONArray("paymentChannel");
								smsServicePhones = data.getJSONArray("smsServicePhones").toString();
								promotion = new JSONObject();
								// Channel names not matched below are ignored, and channels absent
								// from the list keep this instance's prior values, which are false
								// for a new task.
								for(int i = 0; i < paymentChannel.length(); i++) {
									JSONObject channelObj = paymentChannel.getJSONObject(i);
									String channel = channelObj.getString("channel");
									boolean enable = channelObj.getBoolean("enable");
									if("zingcardChannel".equals(channel)) {
										zingcardChannel = enable;
										this.buildJsonPromotion(channelObj, "zingcardChannel");

									} else if ("telcoChannel".equals(channel)) {
										telcoChannel = enable;
										this.buildJsonPromotion(channelObj, "telcoChannel");
									} else if ("atmChannel".equals(channel)) {
										atmChannel = enable;
										this.buildJsonPromotion(channelObj, "atmChannel");
									} else if ("smsChannel".equals(channel)) {
										smsChannel = enable;
										this.buildJsonPromotion(channelObj, "smsChannel");
									} else if ("zingwalletChannel".equals(channel)) {
										zingwalletChannel = enable;
										this.buildJsonPromotion(channelObj, "zingwalletChannel");
									}else if ("redeemcodeChannel".equals(channel)) {
										redeemcodeChannel = enable;
										this.buildJsonPromotion(channelObj, "redeemcodeChannel");
									} else if ("googlewalletChannel".equals(channel)) {
										googlewalletChannel = enable;
										this.buildJsonPromotion(channelObj, "googlewalletChannel");
									}
								}
								editor.putBoolean("zingcardChannel", zingcardChannel);
								editor.putBoolean("telcoChannel", telcoChannel);
								editor.putBoolean("atmChannel", atmChannel);
								editor.putBoolean("redeemcodeChannel", redeemcodeChannel);
								editor.putBoolean("smsChannel", smsChannel);
								editor.putBoolean("zingwalletChannel", zingwalletChannel);
								editor.putBoolean("googlewalletChannel", googlewalletChannel);
								editor.putString("smsServicePhones", smsServicePhones);
								editor.putString("promotion", promotion.toString());
								editor.putString("checksumGateWay", checksumGateWay);
							}
							
							modifyResource = response.getBoolean("modifyResource");
							

							editor.putLong("payment_info_expiredTime", expiredTime);
							
							if(showDialog)
								editor.putBoolean("isUsePayment", true);
							// A JSONException anywhere above jumps past this commit, so a partly
							// read response stores nothing.
							editor.commit();
							
						}
					}catch(JSONException ex){
					}
					return response;
				}
				
			} catch (InitializedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Adds an entry to promotion only for an enabled channel with non-empty promotionText; the
		 * two colour fields are required only in that case.
		 */
		private void buildJsonPromotion(JSONObject channelObj, String channel)
				throws JSONException {
			boolean enable;
			String promotionText;
			enable = channelObj.getBoolean("enable");
			promotionText = channelObj.getString("promotionText");
			if(enable && !TextUtils.isEmpty(promotionText)) {
				String promotionColor = channelObj.getString("promotionColor");
				String promotionBackgroundColor = channelObj.getString("promotionBackgroundColor");
				JSONObject channelJson = new JSONObject();
				channelJson.put("text", promotionText);
				channelJson.put("backgroundColor", promotionBackgroundColor);
				channelJson.put("color", promotionColor);
				promotion.put(channel, channelJson);
			}
		}
		
		protected void onPostExecute(JSONObject response) {
			// Cleared first, so a later execute can start a new fetch even if the dialog handling
			// below fails.
			isLoadingBackground = false;
			try
			{
				if(showDialog 
						&& activity != null 
						&& !activity.isFinishing()
						&& pd != null
						&& pd.isShowing())
					pd.dismiss();
			}
			catch(Exception ex)
			{
			}
			
			// Runs after both a fetch and a cache hit; the helper is called every time a dialog
			// was requested, while GetResourceTask starts only when resources changed.
			if(showDialog) {
				ResourceHelper.getInstance(activity, info, paymentMethodType).getResourceFromNetwork(modifyResource,true);
			} else {
				if (modifyResource) {
					GetResourceTask resourceTask = new GetResourceTask(activity);
					resourceTask.execute();
				}
			}
		}
	}
}
