/*
 * Shows the payment channels a payment can go through and hands the chosen one to
 * PaymentChannelActivity. onCreate parses payInfo from the intent and loads string resources. It
 * then rejects amounts below channel minimums and reads the channel flags, promotion JSON and
 * cache timestamps from the "zacPref" preferences. An expired cache is refetched by
 * GetPaymentInfoTask behind a dialog; otherwise the cached list shows and may be refreshed
 * silently. inflatePaymentChannel filters channels by amount, then opens one directly when a
 * paymentMethodType is forced or exactly one channel is left. onClick forwards payInfo, the
 * channel id and the SMS phone list.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.http.HttpClientRequestEx;
import com.ralravel.zalo.zalosdk.oauth.InitializedException;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService.PaymentMethodType;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;
import com.ralravel.zalo.zalosdk.resource.StringResource;
import com.ralravel.zalo.zalosdk.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentGatewayActivity extends Activity implements OnClickListener{
	
	/**
	 * Number of channels left visible by the unforced branch of inflatePaymentChannel; onClick
	 * passes it on, and it stays 0 when a paymentMethodType is forced.
	 */
	int channelVisible; 
	/**
	 * Set true in onCreate and written to preferences as step0_canBack on each channel click.
	 */
	boolean canBack;
	/**
	 * Minimum gap in milliseconds between fetches; the 30-minute default is 1,800,000 ms.
	 */
	long durationTimeForAsync;
	/**
	 * Channel enable flags: read from "zacPref", overwritten by a fetched response, then narrowed
	 * by amount in inflatePaymentChannel.
	 */
	boolean zingcardChannel;
	boolean telcoChannel;
	boolean atmChannel;
	boolean redeemcodeChannel;
	boolean smsChannel;
	boolean zingwalletChannel;
	boolean googlewalletChannel;
	/**
	 * JSON array text of SMS service phones, "[]" when nothing is cached.
	 */
	String smsServicePhones;
	/**
	 * Maps a channel key to an object with text, backgroundColor and color, as built by
	 * buildJsonPromotion and read by initPromotion.
	 */
	JSONObject promotion;
	
	/**
	 * Optional channel forced by the caller through the extras; when set, the list stays hidden
	 * and the matching channel opens directly.
	 */
	ZaloPaymentService.PaymentMethodType paymentMethodType;
	/**
	 * Only this request code is forwarded to ZaloPaymentService in onActivityResult.
	 */
	static final int RC_REQUEST = 40001;
	static final int RC_REQUEST_FINISH_ACTIVITY = 40002;
	ZaloPaymentInfo info;
	
	@Override
		protected void onPause() {
			super.onPause();
			// Applies the slide transition whenever the activity leaves the foreground.
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which the window requires for feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(ZaloSDKApplication.configFullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
		                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		canBack = true;
		
		try {
			Intent intent = getIntent();
			info = ZaloPaymentInfo.parse(intent.getStringExtra("payInfo"));
			
			boolean useSandbox = intent.getBooleanExtra("useSandbox", false);
			
			Bundle extras = intent.getExtras();
			if(extras != null) {
				// A missing extra leaves paymentMethodType null, which means the user picks freely
				// from the list.
				paymentMethodType = (PaymentMethodType) extras.getSerializable("paymentMethodType");
			}
			
			setContentView(R.layout.zalosdk_payment_gateway);
			
			findViewById(R.id.title_choose_gateway).setVisibility(View.VISIBLE);
			findViewById(R.id.list_payment).setVisibility(View.VISIBLE);
			findViewById(R.id.payment_maintance).setVisibility(View.GONE);
			findViewById(R.id.zalosdk_zalopay_logo).setVisibility(View.VISIBLE);
			
			// The error listener is registered before loadStringFromXml so that a loading failure
			// shows the alert, and pressing OK finishes the activity.
			CommonXMLParser.getInstance(PaymentGatewayActivity.this, "zalosdk_payment_gateway")
					.setListener(new CommonXMLParser.Listener() {
				
				@Override
				public void onErrorLoading() {
					Utils.showAlertDialog(PaymentGatewayActivity.this,
							"Có lỗi xảy ra, vui lòng thử lại sau",
							new PaymentAlertDialog.OnOkListener() {
								
								@Override
								public void onOK() {
									finish();
								}
							});
				}
			});
			CommonXMLParser.getInstance(PaymentGatewayActivity.this, "zalosdk_payment_gateway")
					.loadStringFromXml();

			durationTimeForAsync = 30 * 60000l;
			try {
				// A "durationTimeForAsync" string resource overrides the default in milliseconds,
				// so "600000" gives 10 minutes; a non-numeric value keeps the default.
				durationTimeForAsync = StringResource.mapStringResource
						.get("durationTimeForAsync") == null ? 30 * 60000
						: Long.parseLong(StringResource.mapStringResource
								.get("durationTimeForAsync"));
			} catch (NumberFormatException e) {

			}
			
			Log.i(getClass().getName(), "amount:" + info.amount);

			findViewById(R.id.zalosdk_exit_ctl).setOnClickListener(this);

			// Sandbox mode skips the list and opens the channel activity with the sandbox layout
			// id as its channel.
			if (useSandbox) {
				Intent channel = new Intent(this, PaymentChannelActivity.class);
				channel.putExtra("payInfo", getIntent().getStringExtra("payInfo"));
				channel.putExtra("channel", R.layout.zalosdk_sandbox);
				channel.putExtra("amount", info.amount);
				
				startActivity(channel);
				finish();
			} else if (info.amount <= 0) {
				findViewById(R.id.zalosdk_zingcard_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_mobile_card_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_atm_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_reddem_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_sms_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_zing_coin_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_google_wallet_ctl).setOnClickListener(this);

			} else {
				// A positive amount wires only the ATM, coin and SMS buttons, the only channels
				// inflatePaymentChannel can show for amount > 0.
				findViewById(R.id.zalosdk_atm_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_zing_coin_ctl).setOnClickListener(this);
				findViewById(R.id.zalosdk_sms_ctl).setOnClickListener(this);
				
				if(paymentMethodType != null) {
					// A forced type is rejected below its minimum: ATM under 20000, ZING_XU or SMS
					// under 5000, or any other type at any positive amount. SMS at 3000 shows the
					// exit view; ATM at 25000 goes on.
					if (paymentMethodType == ZaloPaymentService.PaymentMethodType.ATM && info.amount < 20000||
						paymentMethodType == ZaloPaymentService.PaymentMethodType.ZING_XU && info.amount < 1000 * 5 ||
						paymentMethodType == ZaloPaymentService.PaymentMethodType.SMS && info.amount < 1000 * 5 ||
						paymentMethodType != ZaloPaymentService.PaymentMethodType.ZING_XU 
						&& paymentMethodType != ZaloPaymentService.PaymentMethodType.ATM
						&& paymentMethodType != ZaloPaymentService.PaymentMethodType.SMS
						) {
						showExitGateway();
						return;
					}
				} else if (info.amount < 1000 * 5) {
					showExitGateway();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as a payInfo that cannot be used, closes the activity.
			finish();
		}
		
		try {
			// Runs after setContentView so the loaded view values apply to the gateway layout.
			CommonXMLParser.getInstance(PaymentGatewayActivity.this, "zalosdk_payment_gateway")
					.loadViewFromXml();
			
			SharedPreferences sharedPreferences = getSharedPreferences("zacPref", 0);
			zingcardChannel = sharedPreferences.getBoolean("zingcardChannel", false);
			telcoChannel = sharedPreferences.getBoolean("telcoChannel", false);
			atmChannel = sharedPreferences.getBoolean("atmChannel", false);
			redeemcodeChannel = sharedPreferences.getBoolean("redeemcodeChannel",
					false);
			smsChannel = sharedPreferences.getBoolean("smsChannel", false);
			zingwalletChannel = sharedPreferences.getBoolean("zingwalletChannel",
					false);
			googlewalletChannel = sharedPreferences.getBoolean(
					"googlewalletChannel", false);
			smsServicePhones = sharedPreferences.getString("smsServicePhones",
					"[]");
			promotion = new JSONObject(sharedPreferences.getString("promotion",
					"{}"));
			long currentTimeMillis = System.currentTimeMillis();
			// A missing expiry reads as 0, so a first run always counts as expired and fetches in
			// the foreground.
			long expiredTime = sharedPreferences.getLong(
					"payment_info_expiredTime", 0);
			long last_time_get_info = sharedPreferences.getLong(
					"last_time_get_info", 0);

			// An expired cache is fetched again behind the dialog; otherwise the list comes from
			// the cache, refreshed silently when the last fetch is older than durationTimeForAsync.
			// Offline, the activity closes with a toast.
			if (Utils.isOnline(this)) {
				if (expiredTime <= currentTimeMillis) {
					new GetPaymentInfoTask(true).execute();
				} else {
					Log.i("PaymentGatewayActivity", "Get in caching !!");
					// The cached list is shown at once, and a silent task, with no dialog and only
					// caching, runs when the last fetch is older than durationTimeForAsync.
					initGateWayChannel();
					if (currentTimeMillis - last_time_get_info > durationTimeForAsync)
						new GetPaymentInfoTask(false).execute();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Không có kết nối internet, vui lòng thử lại sau",
						Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Replaces the content with the alert layout over a transparent window; onCreate returns right
	 * after, so no channels are loaded.
	 */
	private void showExitGateway() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.zalosdk_activity_alert);
		
		TextView messageView = (TextView) findViewById(R.id.zalosdk_message_ctl);
		messageView.setText(StringResource.mapStringResource.get("zalosdk_amount_not_support"));
		
		findViewById(R.id.zalosdk_ok_ctl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Hides the window first, then clicks the channel button so onClick forwards straight to the
	 * channel screen without the list being seen.
	 */
	private void performClick(int whichButtonClick) {
		setVisible(false);
		findViewById(whichButtonClick).performClick();
	}
	
	/**
	 * Keeps the gateway root visible but swaps the channel list for the maintenance message,
	 * falling back to a built-in text when no "zalosdk_maintance" resource is loaded.
	 */
	private void showMaintenanceView() {
		findViewById(R.id.gateway_root).setVisibility(View.VISIBLE);
		findViewById(R.id.title_choose_gateway).setVisibility(View.GONE);
		findViewById(R.id.payment_maintance).setVisibility(View.VISIBLE);
		findViewById(R.id.list_payment).setVisibility(View.GONE);
		if (StringResource.mapStringResource
				.containsKey("zalosdk_maintance")) {
			((TextView) findViewById(R.id.maintance_title))
					.setText(StringResource.mapStringResource
							.get("zalosdk_maintance"));
		} else {
			((TextView) findViewById(R.id.maintance_title))
					.setText("Hệ thống đang bảo trì, bạn vui lòng thử lại sau");
		}		
	}
	
	private void inflatePaymentChannel() {
		boolean maintance = false;
		// A forced type keeps the list hidden; it is opened by performClick or replaced by the
		// maintenance view.
		findViewById(R.id.gateway_root).setVisibility(
				paymentMethodType != null ? View.GONE : View.VISIBLE);

		int whichButtonClick = 0;
		if (paymentMethodType != null) {
			// Each case marks maintenance when its channel flag is off; the telco variants all map
			// to the one mobile-card button.
			switch (paymentMethodType) {
			case ZING_CARD:
				maintance = !zingcardChannel;
				if (zingcardChannel) {
					performClick(R.id.zalosdk_zingcard_ctl);
				}
				break;
			case TELCO:
			case TELCO_MOBI:
			case TELCO_VIETTEL:
			case TELCO_VINAPHONE:
				maintance = !telcoChannel;
				if (telcoChannel) {
					performClick(R.id.zalosdk_mobile_card_ctl);
				}
				break;
			case ATM:
				maintance = !atmChannel;
				if (atmChannel) {
					performClick(R.id.zalosdk_atm_ctl);
				}
				break;
			case SMS:
				maintance = !smsChannel;
				if (smsChannel) {
					performClick(R.id.zalosdk_sms_ctl);
				}
				break;
			case ZING_XU:
				maintance = !zingwalletChannel;
				if (zingwalletChannel) {
					performClick(R.id.zalosdk_zing_coin_ctl);
				}
				break;
			case GOOGLE_WALLET:
				// Google wallet also needs the payment info to pass verifyGooglePaymentInfo before
				// its form is opened; without it the maintenance view shows.
				maintance = !googlewalletChannel || !ZaloPaymentInfo.verifyGooglePaymentInfo(info);
				if (!maintance) {
					performClick(R.id.zalosdk_google_wallet_ctl);
				}
				break;
			case REDEEM_CODE:
				maintance = !redeemcodeChannel;
				if (redeemcodeChannel) {
					performClick(R.id.zalosdk_reddem_ctl);
				}
				break;
			}
			if (maintance) {
				showMaintenanceView();
			}
		} else {

			// channel dependents on service
			channelVisible = 0;
			// Unforced mode keeps a channel only if it is enabled and the amount fits. At 30000,
			// ATM, SMS and coin may stay, so channelVisible can reach 3; at 10000 only SMS and
			// coin can remain.
			zingcardChannel = zingcardChannel && info.amount == 0;
			channelVisible += zingcardChannel ? 1 : 0;
			// whichButtonClick ends as the last kept channel in this order, and it is only used
			// when exactly one channel is visible.
			if(zingcardChannel) whichButtonClick = R.id.zalosdk_zingcard_ctl;
			telcoChannel = telcoChannel && info.amount == 0;
			channelVisible += telcoChannel ? 1 : 0;
			if(telcoChannel) whichButtonClick = R.id.zalosdk_mobile_card_ctl;
			atmChannel = atmChannel && (info.amount == 0 || info.amount >= 20000);
			channelVisible += atmChannel ? 1 : 0;
			if(atmChannel) whichButtonClick = R.id.zalosdk_atm_ctl;
			redeemcodeChannel = redeemcodeChannel
					&& info.amount == 0;
			channelVisible += redeemcodeChannel ? 1 : 0;
			if(redeemcodeChannel) whichButtonClick = R.id.zalosdk_reddem_ctl;
			smsChannel = smsChannel && (info.amount == 0 || info.amount >= 5000);
			channelVisible += smsChannel ? 1 : 0;
			if(smsChannel) whichButtonClick = R.id.zalosdk_sms_ctl;
			zingwalletChannel = zingwalletChannel && (info.amount == 0 || info.amount >= 1000 * 5);
			channelVisible += zingwalletChannel ? 1 : 0;
			if(zingwalletChannel) whichButtonClick = R.id.zalosdk_zing_coin_ctl;
			googlewalletChannel = googlewalletChannel && info.amount == 0
					&& ZaloPaymentInfo.verifyGooglePaymentInfo(info);
			channelVisible += googlewalletChannel ? 1 : 0;
			if(googlewalletChannel) whichButtonClick = R.id.zalosdk_google_wallet_ctl;

			
			findViewById(R.id.zalosdk_zingcard_ctl).setVisibility(zingcardChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_mobile_card_ctl).setVisibility(telcoChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_atm_ctl).setVisibility(atmChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_reddem_ctl).setVisibility(redeemcodeChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_sms_ctl).setVisibility(smsChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_zing_coin_ctl).setVisibility(zingwalletChannel ? View.VISIBLE : View.GONE);
			findViewById(R.id.zalosdk_google_wallet_ctl).setVisibility(googlewalletChannel ? View.VISIBLE : View.GONE);
			
			try {
				initPromotion();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// No channel left shows maintenance, and a single channel opens directly; with two or
			// more, the list waits for a tap.
			if(channelVisible == 0) {
				showMaintenanceView();
			} else if(channelVisible == 1) {
				performClick(whichButtonClick);
			}
		}
	}
	
	/**
	 * Needs text, backgroundColor and color keys; a missing key throws JSONException, and a bad
	 * color string makes Color.parseColor throw IllegalArgumentException.
	 */
	private void customePromotionButton(JSONObject channel, int id) throws JSONException {
		String promotionText = channel.getString("text");
		String background = channel.getString("backgroundColor");
		String textColor = channel.getString("color");

		Button promoBtn = (Button) findViewById(id);
		promoBtn.setVisibility(View.VISIBLE);
		promoBtn.setText(promotionText);
		promoBtn.setTextColor(Color.parseColor(textColor));
		// The background is reset to the button resource before it is cast, so the fill color
		// applies to that drawable.
		promoBtn.setBackgroundResource(R.drawable.zalosdk_button01);
		GradientDrawable drawable = (GradientDrawable) promoBtn
				.getBackground();
		drawable.setColor(Color.parseColor(background));
	}
	
	private void initPromotion() throws JSONException {
		// An empty promotion object leaves every promotion button as the layout defines it.
		if (promotion == null || promotion.length() == 0) {
			return;
		}
		
		// Each channel key present shows that channel's promotion button, even if the channel
		// itself was hidden by the amount filter.
		if (promotion.has("zingcardChannel")) {
			JSONObject channel = promotion.getJSONObject("zingcardChannel");
			customePromotionButton(channel, R.id.zalosdk_zingcard_promotion);
		}
		if (promotion.has("telcoChannel")) {
			JSONObject channel = promotion.getJSONObject("telcoChannel");
			customePromotionButton(channel, R.id.zalosdk_mobile_card_promotion);
		}
		if (promotion.has("atmChannel")) {
			JSONObject channel = promotion.getJSONObject("atmChannel");
			customePromotionButton(channel, R.id.zalosdk_atm_promotion);
		}
		if (promotion.has("redeemcodeChannel")) {
			JSONObject channel = promotion.getJSONObject("redeemcodeChannel");
			customePromotionButton(channel, R.id.zalosdk_redeem_promotion);
		}
		if (promotion.has("smsChannel")) {
			JSONObject channel = promotion.getJSONObject("smsChannel");
			customePromotionButton(channel, R.id.zalosdk_sms_promotion);
		}
		if (promotion.has("zingwalletChannel")) {
			JSONObject channel = promotion.getJSONObject("zingwalletChannel");
			customePromotionButton(channel, R.id.zalosdk_zing_coin_promotion);
		}
		if (promotion.has("googlewalletChannel")) {
			JSONObject channel = promotion.getJSONObject("googlewalletChannel");
			customePromotionButton(channel, R.id.zalosdk_google_wallet_promotion);
		}
	}
	
	private void initGateWayChannel() throws JSONException {
		// Makes the root visible before inflating; with a forced type, inflatePaymentChannel hides
		// it again.
		findViewById(R.id.gateway_root).setVisibility(View.VISIBLE);
		inflatePaymentChannel();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Exit finishes and notifies the payment listener's onCancel; any exception from that
		// call, such as no listener being set, is dropped.
		if (viewId == R.id.zalosdk_exit_ctl) {
			finish();
			try {
				ZaloPaymentService.Instance.getPaymentListner().onCancel();
			} catch (Exception e) {
			}
		} else if (viewId == R.id.zalosdk_zingcard_ctl ||
				viewId == R.id.zalosdk_mobile_card_ctl ||
				viewId == R.id.zalosdk_atm_ctl ||
				viewId == R.id.zalosdk_credit_ctl ||
				viewId == R.id.zalosdk_reddem_ctl ||
				viewId == R.id.zalosdk_sms_ctl ||
				viewId == R.id.zalosdk_zing_coin_ctl ||
				viewId == R.id.zalosdk_google_wallet_ctl
				) {
			// Each channel button starts PaymentChannelActivity with the original payInfo string
			// and the clicked view id as the channel.
			Intent intent = new Intent(this, PaymentChannelActivity.class);
			intent.putExtra("payInfo", getIntent().getStringExtra("payInfo"));
			intent.putExtra("channel", view.getId());
			intent.putExtra("channelVisible", channelVisible);
			intent.putExtra("smsServicePhones", smsServicePhones);
			if(paymentMethodType != null) {
				// A forced type is passed by its enum name with forceOffForm set.
				intent.putExtra("forceOffForm", true);
				intent.putExtra("paymentMethodType", paymentMethodType.toString());
			}
			SharedPreferences sharedPreferences = getSharedPreferences("zacPref", 0);
			Editor edit = sharedPreferences.edit();
			edit.putBoolean("step0_canBack", canBack);
			// commit writes synchronously, so step0_canBack is stored before the next activity
			// starts.
			edit.commit();
			
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == RC_REQUEST) {
			// Only RC_REQUEST results go to the payment service, and they fall back to the
			// superclass when it does not handle them.
			if(!ZaloPaymentService.Instance.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Needs enable and promotionText keys. It adds an entry only when enabled with non-empty text,
	 * renaming the fields to the keys customePromotionButton reads; a missing promotionColor or
	 * promotionBackgroundColor then throws.
	 */
	private void buildJsonPromotion(JSONObject json, String channelName)
			throws JSONException {
		boolean enable = json.getBoolean("enable");
		String promotionText = json.getString("promotionText");
		if (enable && !TextUtils.isEmpty(promotionText)) {
			String promotionColor = json.getString("promotionColor");
			String promotionBackgroundColor = json
					.getString("promotionBackgroundColor");
			JSONObject channelJson = new JSONObject();
			channelJson.put("text", promotionText);
			channelJson.put("backgroundColor", promotionBackgroundColor);
			channelJson.put("color", promotionColor);
			promotion.put(channelName, channelJson);
		}
	}
	
	/**
	 * Handles the silent refresh: nothing is written unless errorCode is 0, and a missing
	 * errorCode counts as -1. The relative expiredTime becomes absolute, so 3600000 means one hour
	 * from now.
	 */
	private void cachingPaymentInfo(JSONObject res) throws JSONException {
		if (res == null) {
			return;
		}

		Log.i("GetPaymentInfoTask", res.toString());

		SharedPreferences sharedPreferences = getSharedPreferences("zacPref", 0);
		int errorCode = res.optInt("errorCode", -1);
		if (errorCode == 0) {
			boolean ismodify = res.getBoolean("ismodify");
			long expiredTime = res.optLong("expiredTime")
					+ System.currentTimeMillis();
			Editor edit = getSharedPreferences("zacPref", 0).edit();

			// Unlike the foreground path, the expiry, channel flags, phones, promotion and
			// checksum are stored only when ismodify is true.
			if (ismodify) {
				String checksumGateWay = res.getString("checksum");
				JSONObject data = res.getJSONObject("data");
				JSONArray paymentChannel = data.getJSONArray("paymentChannel");
				smsServicePhones = data.getJSONArray("smsServicePhones")
						.toString();

				promotion = new JSONObject();

				// Unknown channel names are skipped, and channels absent from the array keep their
				// current field values.
				for (int i = 0; i < paymentChannel.length(); i++) {
					JSONObject jObj = paymentChannel.getJSONObject(i);
					String channel = jObj.getString("channel");
					boolean enable = jObj.getBoolean("enable");
					
					if ("zingcardChannel".equals(channel)) {
						zingcardChannel = enable;
						buildJsonPromotion(jObj, "zingcardChannel");
					} else if ("telcoChannel".equals(channel)) {
						telcoChannel = enable;
						buildJsonPromotion(jObj, "telcoChannel");
					} else if ("atmChannel".equals(channel)) {
						atmChannel = enable;
						buildJsonPromotion(jObj, "atmChannel");
					} else if ("smsChannel".equals(channel)) {
						smsChannel = enable;
						buildJsonPromotion(jObj, "smsChannel");
					} else if ("zingwalletChannel".equals(channel)) {
						zingwalletChannel = enable;
						buildJsonPromotion(jObj, "zingwalletChannel");
					} else if ("redeemcodeChannel".equals(channel)) {
						redeemcodeChannel = enable;
						buildJsonPromotion(jObj, "redeemcodeChannel");
					} else if ("googlewalletChannel".equals(channel)) {
						googlewalletChannel = enable;
						buildJsonPromotion(jObj, "googlewalletChannel");
					}
				}

				edit.putLong("payment_info_expiredTime", expiredTime);
				edit.putBoolean("zingcardChannel", zingcardChannel);
				edit.putBoolean("telcoChannel", telcoChannel);
				edit.putBoolean("atmChannel", atmChannel);
				edit.putBoolean("redeemcodeChannel", redeemcodeChannel);
				edit.putBoolean("smsChannel", smsChannel);
				edit.putBoolean("zingwalletChannel", zingwalletChannel);
				edit.putBoolean("googlewalletChannel", googlewalletChannel);

				edit.putString("smsServicePhones", smsServicePhones);
				edit.putString("promotion", promotion.toString());
				edit.putString("checksumGateWay", checksumGateWay);
			}


			long last_time_get_info = sharedPreferences.getLong(
					"last_time_get_info", 0);
			// last_time_get_info advances only once the previous fetch is older than
			// durationTimeForAsync.
			if (System.currentTimeMillis() - last_time_get_info > durationTimeForAsync) {
				edit.putLong("last_time_get_info", System.currentTimeMillis());
			}
			
			edit.commit();
		}
	}

	/**
	 * With showProcessDialog true, it hides the list, shows a dialog and rebuilds the channels
	 * from the result; with false, it runs silently and only updates the cache.
	 */
	class GetPaymentInfoTask extends AsyncTask<Void, Void, JSONObject> {

		ProgressDialog pd;
		boolean showProcessDialog = true;

		public GetPaymentInfoTask(boolean processDialog) {
			showProcessDialog = processDialog;
		}

		@Override
		protected void onPreExecute() {
			if (showProcessDialog) {
				findViewById(R.id.gateway_root).setVisibility(View.GONE);
			}

			pd = new ProgressDialog(PaymentGatewayActivity.this);
			pd.setTitle("");
			pd.setMessage("Đang xử lý");
			// The dialog is created in either mode but shown only in foreground mode while the
			// activity is not finishing.
			if (!isFinishing() && showProcessDialog) {
				pd.show();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String baseUrl = "https://gw.credits.zaloapp.com/gw-info2";

			SharedPreferences preferences = getSharedPreferences("zacPref", 0);
			String checksum = preferences.getString("checksumGateWay", "");

			StringBuilder sb = new StringBuilder();
			JSONObject json = null;
			try {
				sb.append(baseUrl).append("?appId=")
						.append(ZaloOAuth.Instance.getAppID())
						.append("&platform=").append("android")
						.append("&uid=").append(ZaloOAuth.Instance.getZaloId())
						.append("&sdkVer=").append("1.7.423.1")
						.append("&checksum=").append(checksum)
						.append("&mno=")
						.append(Utils.getSimOperator(PaymentGatewayActivity.this));

				Log.i(getClass().getName(), sb.toString());
				HttpClientRequestEx httpClientRequestEx = new HttpClientRequestEx(
						HttpClientRequestEx.Type.GET, sb.toString());
				json = httpClientRequestEx.getJSON();
			} catch (InitializedException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject res) {
			// The dialog is dismissed only while the activity is still alive.
			if (!isFinishing()) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			// A silent refresh stops after caching, so the list already shown from the cache stays
			// unchanged.
			if (!showProcessDialog) {
				try {
					cachingPaymentInfo(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			}

			// Restores the list views that onPreExecute hid or that an earlier maintenance view
			// replaced.
			findViewById(R.id.gateway_root).setVisibility(View.VISIBLE);
			findViewById(R.id.title_choose_gateway).setVisibility(View.VISIBLE);
			findViewById(R.id.list_payment).setVisibility(View.VISIBLE);
			findViewById(R.id.payment_maintance).setVisibility(View.GONE);
			findViewById(R.id.zalosdk_zalopay_logo).setVisibility(View.VISIBLE);

			// A null result, from no SDK init or a failed request, shows a network toast and
			// closes the activity.
			if (res == null) {

				if(StringResource.mapStringResource.containsKey("zalosdk_no_internet")) {
					Toast.makeText(
							getApplicationContext(),
							StringResource.mapStringResource.get("zalosdk_no_internet"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Mạng không ổn định, vui lòng thử lại sau",
							Toast.LENGTH_SHORT).show();
				}

				finish();

				return;
			}

			Log.i("GetPaymentInfoTask", res.toString());

			SharedPreferences sharedPreferences = getSharedPreferences(
					"zacPref", 0);
			try {
				int errorCode = res.optInt("errorCode", -1);
				// errorCode 0 updates the cache and rebuilds the channel list. Any other code,
				// including a missing errorCode, shows the maintenance view.
				if (errorCode == 0) {
					boolean ismodify = res.getBoolean("ismodify");
					long expiredTime = res.optLong("expiredTime")
							+ System.currentTimeMillis();
					Editor edit = getSharedPreferences("zacPref", 0).edit();

					if (ismodify) {
						String checksumGateWay = res.getString("checksum");
						JSONObject data = res.getJSONObject("data");
						JSONArray paymentChannel = data
								.getJSONArray("paymentChannel");
						smsServicePhones = data.getJSONArray("smsServicePhones")
								.toString();

						promotion = new JSONObject();

						for (int i = 0; i < paymentChannel.length(); i++) {
							JSONObject jObj = paymentChannel.getJSONObject(i);
							String channel = jObj.getString("channel");
							boolean enable = jObj.getBoolean("enable");
							
							if ("zingcardChannel".equals(channel)) {
								zingcardChannel = enable;
								buildJsonPromotion(jObj, "zingcardChannel");
							} else if ("telcoChannel".equals(channel)) {
								telcoChannel = enable;
								buildJsonPromotion(jObj, "telcoChannel");
							} else if ("atmChannel".equals(channel)) {
								atmChannel = enable;
								buildJsonPromotion(jObj, "atmChannel");
							} else if ("smsChannel".equals(channel)) {
								smsChannel = enable;
								buildJsonPromotion(jObj, "smsChannel");
							} else if ("zingwalletChannel".equals(channel)) {
								zingwalletChannel = enable;
								buildJsonPromotion(jObj, "zingwalletChannel");
							} else if ("redeemcodeChannel".equals(channel)) {
								redeemcodeChannel = enable;
								buildJsonPromotion(jObj, "redeemcodeChannel");
							} else if ("googlewalletChannel".equals(channel)) {
								googlewalletChannel = enable;
								buildJsonPromotion(jObj, "googlewalletChannel");
							}
						}

						edit.putBoolean("zingcardChannel", zingcardChannel);
						edit.putBoolean("telcoChannel", telcoChannel);
						edit.putBoolean("atmChannel", atmChannel);
						edit.putBoolean("redeemcodeChannel", redeemcodeChannel);
						edit.putBoolean("smsChannel", smsChannel);
						edit.putBoolean("zingwalletChannel", zingwalletChannel);
						edit.putBoolean("googlewalletChannel", googlewalletChannel);
						
						edit.putString("smsServicePhones", smsServicePhones);
						edit.putString("promotion", promotion.toString());
						edit.putString("checksumGateWay", checksumGateWay);
					}
					// Here the expiry is stored even when ismodify is false, so an unchanged
					// response still pushes back the next foreground fetch.
					edit.putLong("payment_info_expiredTime", expiredTime);

					long last_time_get_info = sharedPreferences.getLong(
							"last_time_get_info", 0);
					if (System.currentTimeMillis() - last_time_get_info > durationTimeForAsync) {
						edit.putLong("last_time_get_info",
								System.currentTimeMillis());
					}
					// isUsePayment is set true on every successful foreground fetch.
					edit.putBoolean("isUsePayment", true);
					edit.commit();

					// When ismodify is false, the channel fields still hold the values onCreate
					// read from preferences, so the list is built from the cache.
					inflatePaymentChannel();

				} else {
					showMaintenanceView();
				}
			} catch (JSONException e) {
			}
		}
	}
}
