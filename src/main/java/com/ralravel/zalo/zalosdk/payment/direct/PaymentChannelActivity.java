/*
 * Hosts one payment channel page. It reads its options from the intent, has PaymentAdapterFactory
 * build the adapter for the page, and hands back presses, saved state and activity results to that
 * adapter or to ZaloPaymentService. An SMS receiver passes each incoming message to parseSMSOTP.
 * While the activity is paused the message is kept in the sms field, and onResume parses it again.
 * onResume can also upload a card photo and fill the card code and serial fields from the reply.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.ZEditView;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;
import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.StringResource;
import com.ralravel.zalo.zalosdk.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentChannelActivity extends FragmentActivity {
	private Drawable appIcon;
	private String appName;

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Built in onCreate. Back handling, result handling and OTP filling all branch on its concrete
	 * type.
	 */
	CommonPaymentAdapter adapter;
	/**
	 * Defaults to 1. With the value 1, or with forceOffForm set, a back press that has no inner
	 * step to return to finishes the activity and reports a cancel.
	 */
	int channelVisible;
	String smsServicePhones;

	boolean forceOffForm;
	boolean isStaticSMS;
	String paymentMethodType;
	/**
	 * Set in onResume and cleared in onStop, so it is non-null only while this activity is between
	 * those two calls.
	 */
	public static PaymentChannelActivity mThis;
	/**
	 * True from onPause until onResume. While it is true, parseSMSOTP stores the message instead
	 * of filling fields.
	 */
	boolean isInBackGround;
	BroadcastReceiver receiver;
	/**
	 * Holds the last message received in the background, or one that produced no OTP. It is
	 * cleared once an OTP has been filled in.
	 */
	String sms;
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(receiver);
		try {
			// Any failure here is ignored so that super.onDestroy still runs.
			ZaloPaymentService.Instance.destroyGooglePaymentResource();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the next onResume read the newest filePath and accType
		// extras.
		setIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RC_SMS is the SMS send result and is only acted on for the SMS adapter. RC_REQUEST goes to
		// the payment service first, and only reaches super if the service does not handle it.
		if (requestCode == SMSAdapter.RC_SMS) {
			if (adapter instanceof SMSAdapter) {
				// When the SMS could not be sent, nothing is reported and the activity stays open.
				boolean isCannotSentSMS = ((SMSAdapter) adapter).isCannotSentSMS;
				if (!isCannotSentSMS) {
					// A static SMS skips saving the transaction, but the listener is still
					// notified and the activity still closes.
					if (!isStaticSMS)
						ZaloPaymentService.Instance.saveSMSTransaction(getApplicationContext(), adapter.info.appTranxID, ((SMSAdapter) adapter).zacTranxID, ((SMSAdapter) adapter).from, ((SMSAdapter) adapter).statusUrl);
					ZaloPaymentService.Instance.getPaymentListner().onSMSCallBack(adapter.info.appTranxID);
					// Falls back to built-in text when the string map has no value for the key.
					Toast.makeText(this, StringResource.mapStringResource.get("zalosdk_sms_callback") == null ? "Hệ thống sẽ tự động cập nhật sau khi nhận được tin nhắn của bạn" : StringResource.mapStringResource.get("zalosdk_sms_callback"), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}
		else if (requestCode == GooglePaymentAdapter.RC_REQUEST) {
			// The service returns false for results it does not consume, and only those reach
			// super.
			if (!ZaloPaymentService.Instance.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ZaloSDKApplication.configFullScreen)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// On NameNotFoundException the icon and name stay null, and the getters return null.
		getInfo();
		Intent intent = getIntent();
		if (intent != null) {
			forceOffForm = intent.getBooleanExtra("forceOffForm", false);
			paymentMethodType = intent.getStringExtra("paymentMethodType");
		}
		channelVisible = intent.getIntExtra("channelVisible", 1);
		smsServicePhones = intent.getStringExtra("smsServicePhones");
		// The extras are stored in fields before produce is called, because produce receives this
		// activity.
		adapter = PaymentAdapterFactory.produce(this);
		// Incoming SMS go to parseSMSOTP, which fills the OTP of the page showing.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent sms) {
				// One broadcast can carry several message parts, and each body is parsed on its
				// own.
				for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(sms))
					parseSMSOTP(message.getMessageBody());
			}
		};
		// The receiver stays registered while the activity is paused, so messages that arrive then
		// still reach parseSMSOTP, which holds them.
		registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}
	private void getInfo() {
		PackageManager pm = getApplicationContext().getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 0);
			appIcon = ai.loadIcon(getPackageManager());
			appName = (String) ai.loadLabel(getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	@Override
	public void onBackPressed() {
		try {
			// OTP pages cannot be left with the back key
			if (adapter instanceof SmlCardPaymentAdapter && ((SmlCardPaymentAdapter) adapter).isSmlOTP || adapter instanceof AtmCardOtpPaymentAdapter)
				return;
			// A visible channel_back view means the adapter has an inner step to go back to.
			if (findViewById(R.id.channel_back) != null && findViewById(R.id.channel_back).isShown())
				adapter.onBackCtl();
			else if (!forceOffForm && channelVisible != 1) {
				if (adapter instanceof ZingCardPaymentAdapter || adapter instanceof MobileCardPaymentAdapter || adapter instanceof ATMBankCardSelectorPaymentAdapter || adapter instanceof CreditCardAmountPaymentAdapter || adapter instanceof RedeemCodeAdapter
						|| adapter instanceof SMSAdapter || adapter instanceof ZingCoinAdapter || adapter instanceof AtmBankCardInfoPaymentAdapter || adapter instanceof GooglePaymentAdapter)
					adapter.onBackCtl();
			}
			else {
				finish();
				try {
					// The listener is told about the cancel after finish, and a failure in the
					// listener is ignored.
					ZaloPaymentService.Instance.getPaymentListner().onCancel();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The adapter writes its state into the bundle before the framework saves the views, and
		// restore runs in the same order.
		adapter.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		adapter.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onStop() {
		mThis = null;
		super.onStop();
	}
	@Override
	protected void onPause() {
		isInBackGround = true;
		super.onPause();
		// The slide animation is set after super.onPause, so it applies to the transition away
		// from this page.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	@Override
	protected void onResume() {
		// If the string map is empty, it is loaded from XML so that the lookups below and the
		// later toasts find their keys. Parse errors are only printed, and the built-in fallbacks
		// apply.
		if (StringResource.mapStringResource.isEmpty()) {
			try {
				CommonXMLParser.getInstance(PaymentChannelActivity.this, "").loadStringFromXml();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			Intent intent = getIntent();
			String filePath = intent.getStringExtra("filePath");
			int accType = intent.getIntExtra("accType", 0);
			// Card photos are only parsed for the mobile and Zing card pages, and only when a file
			// path was passed in. The path is taken off the intent, so each photo is sent once and
			// a later resume keeps what the user typed.
			if(!TextUtils.isEmpty(filePath) && (adapter instanceof MobileCardPaymentAdapter || adapter instanceof ZingCardPaymentAdapter)) {
				intent.removeExtra("filePath");
				// Uses the configured ZaloParseCardInfo endpoint, or this URL if the key is
				// missing.
				String url = StringResource.mapStringResource.get("ZaloParseCardInfo") == null ? "https://dev.cards.example/parse-card-info" : StringResource.mapStringResource.get("ZaloParseCardInfo");
				SubmitPhotoTask task = new SubmitPhotoTask(this, filePath, accType, url, new SubmitPhotoTask.SubmitPhotoCallBack() {
					
					@Override
					public void onPhotoSubmitListener(JSONObject jsonData) {
						if(jsonData != null) {
							try {
								// The raw reply is kept in GlobalData, and then data.pCardSerialNo
								// and data.pCardCode are read. A missing key throws JSONException,
								// which is printed, and no field is filled.
								GlobalData.parseCardInfo = jsonData.toString();
								JSONObject mJsonObject = jsonData.getJSONObject("data");
								String pCardSerialNo = mJsonObject.getString("pCardSerialNo");
								String pCardCode = mJsonObject.getString("pCardCode");
								
								// Looks up the views of the current page and matches the edit
								// fields by their param names, cardCode and cardSerialNo.
								List<AbstractView> list = CommonXMLParser.getInstance(PaymentChannelActivity.this, adapter.getPageString()).getFactory().getListAbstractViews();
								for (AbstractView view : list) {
			                    	if (view.getClass().getSimpleName().equals("ZEditView")) {
			                    		ZEditView eView = (ZEditView) view;
				                    	// Every ZEditView on the page gets this border, not only
				                    	// the two that are filled.
				                    	AbstractView.setBackgroundResource(eView.getEditText(), R.drawable.zalosdk_border18);
				                    	EditText editText = eView.getEditText();
				                    	
				                    	if (eView.getParam().equals("cardCode"))
				                    		editText.setText(pCardCode);
				                    	
				                    	if (eView.getParam().equals("cardSerialNo"))
				                    		editText.setText(pCardSerialNo);
			                    	}
			                    }
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				task.execute();
			}
		} catch (Exception e) {
		}
		mThis = this;
		isInBackGround = false;
		// Replays a message held while paused. A null or empty value is skipped by the isEmpty
		// check.
		parseSMSOTP(sms);
		super.onResume();
	}

	public void ToastSMS(String sms) {
		Toast.makeText(this, "In Activity: " + sms, Toast.LENGTH_LONG).show();
	}

	public void parseSMSOTP(String sms) {
		try {
			if (!TextUtils.isEmpty(sms)) {
				Log.d(getClass().getSimpleName() + " SMS:", "received");
				// Only the latest message is kept, so a newer one overwrites an older one that was
				// not yet parsed.
				if (isInBackGround)
					this.sms = sms;
				else {
					if (!TextUtils.isEmpty(GlobalData.bankOTPPattern)) {
						// Capture group 1 is taken as the OTP. For example, a pattern of OTP (\d+)
						// on "OTP 123456 for payment" gives "123456". Any exception, such as a
						// pattern with no group, is caught and printed below.
						Pattern pattern = Pattern.compile(GlobalData.bankOTPPattern);
						Matcher matcher = pattern.matcher(sms);
						String OTP = "";
						if (matcher.find()) {
							OTP = matcher.group(1);
						}
						Log.d(getClass().getSimpleName() + " OTP:", TextUtils.isEmpty(OTP) ? "not found" : "found");
						if (!TextUtils.isEmpty(OTP)) {
							List<AbstractView> listView = CommonXMLParser.getInstance(PaymentChannelActivity.this, adapter.getPageString()).getFactory().getListAbstractViews();
							// The ATM OTP page finds its field by the label "otp" among the parsed
							// views. The Sml pages use fixed view ids and are chosen by their page
							// flags.
							if (adapter instanceof AtmCardOtpPaymentAdapter) {
								for (AbstractView view : listView) {
									if (view.getClass().getSimpleName().equals("ZEditView")) {
										ZEditView eView = (ZEditView) view;
										if (eView.getLabel().equals("otp"))
											eView.getEditText().setText(OTP);
									}
								}
							}
							else if (adapter instanceof SmlCardPaymentAdapter && ((SmlCardPaymentAdapter) adapter).isOTPPage)
								((EditText) findViewById(R.id.zalosdk_otp_ctl)).setText(OTP);
							else if (adapter instanceof SmlCardPaymentAdapter && ((SmlCardPaymentAdapter) adapter).isVCBOTPPage)
								((EditText) findViewById(R.id.zalosdk_vcb_otp_ctl)).setText(OTP);

							// Cleared only when an OTP was found. A message with no match stays
							// stored and is parsed again on the next resume.
							this.sms = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
