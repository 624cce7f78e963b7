/*
 * Robolectric tests of the payment channel screen. open starts the game, requests a payment,
 * builds the gateway screen from the intent it started, presses a channel button, and builds
 * PaymentChannelActivity from the gateway's next intent. The tests then check form validation, the
 * requests StandInServer saw, SMS and OTP handling, the card-photo upload, back navigation,
 * rotation and the Google Play purchase.
 */
package com.mwork.farmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralravel.zalo.zalosdk.oauth.GetPaymentInfoTask;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentChannelActivity;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentGatewayActivity;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentItem;
import com.zaltatia.social.ZaloMgr;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The payment channel screens opened from the gateway, against the billing stand-in. */
public class PaymentChannelTest extends GameTestBase {

	/**
	 * Kept so tests can drive lifecycle steps such as pause, resume, recreate and configuration
	 * change on the open screen.
	 */
	ActivityController<PaymentChannelActivity> screen;
	PaymentChannelActivity channel;

	PaymentChannelActivity open(int button) {
		// The flag is static, so it is cleared first to keep an earlier open from affecting this
		// one.
		GetPaymentInfoTask.isLoadingBackground = false;
		startGame(false);
		ZaloMgr.callPayment("gem", "pack", "tx9", 3);
		idle();
		PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		idle();
		gateway.findViewById(button).performClick();
		return start(shadowOf(gateway).getNextStartedActivity());
	}

	PaymentChannelActivity start(Intent intent) {
		screen = Robolectric.buildActivity(PaymentChannelActivity.class, intent).setup();
		idle();
		return channel = screen.get();
	}

	/**
	 * Simple class name of the activity's private adapter field, which changes as the flow moves
	 * between pages.
	 */
	String adapter() {
		return ReflectionHelpers.getField(channel, "adapter").getClass().getSimpleName();
	}

	/**
	 * Fields are counted in the order the page's views were added to zalosdk_page_container.
	 */
	EditText field(int index) {
		return (EditText) ((ViewGroup) channel.findViewById(R.id.zalosdk_page_container)).getChildAt(index);
	}

	void submit() {
		channel.findViewById(R.id.zalosdk_submit_ctl).performClick();
		// idle() lets the posted billing answer reach the screen before the caller asserts.
		idle();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void install(String pkg, IntentFilter filter) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		// Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so that
		// category is added here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/**
	 * The two arrays are matched by index: button i must open the adapter named at position i.
	 */
	@Test
	public void eachChannelOpensItsForm() {
		int[] buttons = { R.id.zalosdk_zingcard_ctl, R.id.zalosdk_mobile_card_ctl, R.id.zalosdk_atm_ctl, R.id.zalosdk_sms_ctl,
				R.id.zalosdk_zing_coin_ctl };
		String[] adapters = { "ZingCardPaymentAdapter", "MobileCardPaymentAdapter", "ATMBankCardSelectorPaymentAdapter",
				"SMSAdapter", "ZingCoinAdapter" };
		for (int i = 0; i < buttons.length; i++) {
			open(buttons[i]);
			assertEquals(adapters[i], adapter());
		}
	}

	/**
	 * An empty form is refused before any request is sent. A filled form is posted to the billing
	 * and answered as unpaid; once StandInServer.paid is set, it is answered as paid, which closes
	 * the screen with a toast.
	 */
	@Test
	public void formIsCheckedThenBillingAnswersUnpaidOrPaid() {
		open(R.id.zalosdk_zingcard_ctl);
		submit();
		assertEquals("Vui lòng nhập Số serial", alert());
		field(0).setText("SER123");
		field(1).setText("CODE456");
		submit();
		assertEquals("Giao dịch chưa được thanh toán", alert());
		assertTrue(StandInServer.seen.stream().anyMatch(s -> s.startsWith("POST /billing/zalosdk_zing_card")));
		StandInServer.paid = true;
		submit();
		assertTrue(channel.isFinishing());
		assertEquals("Thực hiện thành công", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * After both empty-field alerts, the form writes its values into the web page by loading a
	 * javascript: URL; the apostrophe in the account name is escaped with a backslash.
	 */
	@Test
	public void zingCoinChecksAccountThenLogsInOnThePage() {
		open(R.id.zalosdk_zing_coin_ctl);
		WebView page = channel.findViewById(R.id.webZingCoinBridge);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://gw.credits.zaloapp.com/zingxu?"));
		submit();
		assertEquals("Vui lòng nhập tên tài khoản!", alert());
		((EditText) channel.findViewById(R.id.zingme_acc)).setText("nong'dan");
		submit();
		assertEquals("Vui lòng nhập mật khẩu!", alert());
		((EditText) channel.findViewById(R.id.zingme_pass)).setText("pw");
		submit();
		assertEquals("javascript:{document.getElementById('txtUsername').value='nong\\'dan';"
				+ "document.getElementById('txtPassword').value='pw';submitLogin();};", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * With no app able to take smsto: links, the alert is shown. Once such an app is installed, it
	 * is started with request code 1234. On RESULT_OK the transaction is saved under sms_tranx_
	 * plus appTranxID and the screen closes.
	 */
	@Test
	public void smsSentSavesTransactionAndToasts() throws Exception {
		open(R.id.zalosdk_sms_ctl);
		submit();
		assertEquals("Thiết bị không gửi được tin nhắn", alert());
		IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
		sms.addDataScheme("smsto");
		install("org.sms.app", sms);
		submit();
		ActivityForResult sent = new ActivityForResult(channel);
		assertEquals(1234, sent.requestCode);
		assertEquals("smsto:8779", sent.intent.getDataString());
		shadowOf(channel).callOnActivityResult(1234, Activity.RESULT_OK, null);
		String appTranxID = ZaloPaymentInfo.parse(channel.getIntent().getStringExtra("payInfo")).appTranxID;
		assertTrue(channel.getSharedPreferences("zacPref", 0).getString("sms_tranx_" + appTranxID, "").contains("zac" + appTranxID));
		assertEquals("Đã gửi tin nhắn, hệ thống sẽ cập nhật sau", ShadowToast.getTextOfLatestToast());
		assertTrue(channel.isFinishing());
	}

	/**
	 * Two flows. Bank code ABC leads through card info to the OTP page, and an SMS received while
	 * paused fills the field only on resume. Bank code VCB leads to SmlCardPaymentAdapter, whose
	 * OTP page refuses an empty code and takes the code from an SMS.
	 */
	@Test
	public void otpFromSmsFillsAtmAndSmlOtpPages() {
		open(R.id.zalosdk_atm_ctl);
		field(0).setText("ABC");
		submit();
		assertEquals("AtmBankCardInfoPaymentAdapter", adapter());
		field(0).setText("9704150000000000");
		field(1).setText("NGUYEN VAN A");
		submit();
		assertEquals("AtmCardOtpPaymentAdapter", adapter());
		screen.pause();
		receiveSms("Ma OTP cua ban: 123456");
		assertEquals("", field(0).getText().toString());
		screen.resume();
		assertEquals("123456", field(0).getText().toString());

		open(R.id.zalosdk_atm_ctl);
		field(0).setText("VCB");
		submit();
		assertEquals("SmlCardPaymentAdapter", adapter());
		field(0).setText("9704360000000000");
		field(1).setText("NGUYEN VAN B");
		submit();
		// The request count is noted so the test can show that the rejected empty OTP sends
		// nothing.
		int sent = StandInServer.seen.size();
		submit();
		assertEquals("Vui lòng nhập Mã OTP Vietcombank", alert());
		assertEquals(sent, StandInServer.seen.size());
		receiveSms("OTP 654321");
		assertEquals("654321", ((EditText) channel.findViewById(R.id.zalosdk_vcb_otp_ctl)).getText().toString());
		submit();
		assertEquals("POST /billing/zalosdk_sml_card", StandInServer.seen.get(sent));
	}

	void receiveSms(String text) {
		channel.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
				.putExtra("pdus", new Object[] { SmsPdu.deliver("8779", text) }));
		idle();
	}

	/**
	 * The file holds text rather than an image. A new intent carrying filePath, followed by pause
	 * and resume, triggers the upload, and the reply fills the code and serial fields.
	 */
	@Test
	public void cardPhotoFillsCodeAndSerial() throws Exception {
		open(R.id.zalosdk_mobile_card_ctl);
		File photo = File.createTempFile("card", ".jpg");
		Files.write(photo.toPath(), "MA THE 112233445566 SERI 778899001".getBytes("UTF-8"));
		screen.newIntent(new Intent(channel.getIntent()).putExtra("filePath", photo.getPath()));
		screen.pause().resume();
		idle();
		assertEquals("112233445566", field(0).getText().toString());
		assertEquals("778899001", field(1).getText().toString());

		field(0).setText("112233445567");
		// A second resume must keep the user's edit and must not upload the photo again, hence the
		// count of one.
		screen.pause().resume();
		idle();
		assertEquals("112233445567", field(0).getText().toString());
		assertEquals(1, StandInServer.seen.stream().filter(r -> r.contains("/parse-card-info")).count());
	}

	/**
	 * The first back returns from the card-info page to the bank selector; the second opens the
	 * gateway screen and finishes this one.
	 */
	@Test
	public void backGoesBackAPageThenToTheGateway() {
		open(R.id.zalosdk_atm_ctl);
		field(0).setText("ABC");
		submit();
		channel.onBackPressed();
		assertEquals("ATMBankCardSelectorPaymentAdapter", adapter());
		channel.onBackPressed();
		assertEquals(PaymentGatewayActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
		assertTrue(channel.isFinishing());
	}

	@Test
	public void rotationKeepsTypedValuesAndCardNumberIsGrouped() {
		open(R.id.zalosdk_mobile_card_ctl);
		field(0).setText("123456789");
		screen.recreate();
		channel = screen.get();
		assertEquals("123456789", field(0).getText().toString());
		turn();
		assertEquals("123456789", field(0).getText().toString());

		open(R.id.zalosdk_atm_ctl);
		field(0).setText("ABC");
		submit();
		field(0).setText("9704150012345678");
		// Card numbers are grouped in fours with dashes as they are typed: 9704150012345678 shows
		// as 9704-1500-1234-5678.
		assertEquals("9704-1500-1234-5678", field(0).getText().toString());
		turn();
		// The orientation change keeps both the current page and its grouped value.
		assertEquals("AtmBankCardInfoPaymentAdapter", adapter());
		assertEquals("9704-1500-1234-5678", field(0).getText().toString());
	}

	/**
	 * Flips between portrait and landscape; channel is read again because the controller may now
	 * hold a new activity.
	 */
	void turn() {
		Configuration turned = new Configuration(channel.getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		channel = screen.get();
	}

	@Test
	public void googlePurchaseAnswerGoesToBilling() {
		startGame(false);
		// The payInfo is built by hand with the single-item shape that verifyGooglePaymentInfo
		// accepts; unset numbers stay 0.
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		info.appTranxID = "g1";
		ZaloPaymentItem item = new ZaloPaymentItem();
		item.itemID = "gem_pack_1";
		info.items = new ZaloPaymentItem[] { item };
		start(new Intent(game, PaymentChannelActivity.class).putExtra("payInfo", info.toJSON().toString())
				.putExtra("channel", R.id.zalosdk_google_wallet_ctl));
		// Installing a handler for the billing PURCHASE action lets submit start the purchase,
		// which is expected under request code 40001 with the item id as productId.
		install("com.android.vending", new IntentFilter("com.android.vending.billing.PURCHASE"));
		submit();
		ActivityForResult purchase = new ActivityForResult(channel);
		assertEquals(40001, purchase.requestCode);
		assertEquals("gem_pack_1", purchase.intent.getStringExtra("productId"));
		// The purchase data is returned as the activity result, and the billing then answers
		// unpaid.
		shadowOf(channel).callOnActivityResult(40001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_pack_1\"}"));
		idle();
		assertEquals("Giao dịch chưa được thanh toán", alert());
		assertTrue(StandInServer.seen.stream().anyMatch(s -> s.startsWith("POST /billing/zalosdk_google_wallet")));
	}

	/**
	 * Snapshot of the next activity started for a result; each construction removes that entry
	 * from the shadow's queue.
	 */
	static class ActivityForResult {
		final Intent intent;
		final int requestCode;

		ActivityForResult(Activity activity) {
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			intent = next.intent;
			requestCode = next.requestCode;
		}
	}
}
