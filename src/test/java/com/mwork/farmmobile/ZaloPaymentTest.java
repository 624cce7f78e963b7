/*
 * Drives a purchase from ZaloMgr.callPayment up to PaymentGatewayActivity and checks the signed
 * payment info. It also checks which channels the gateway shows for an amount, the caching of the
 * gateway info, and the single-channel, no-channel and exit paths. pay returns the gateway intent
 * the game starts, and gateway builds that activity and lets queued work settle. enableOnly
 * rewrites the served gateway data before a payment, so each test picks the channels that exist.
 * Listener events are collected in heard as text.
 */
package com.mwork.farmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.oauth.GetPaymentInfoTask;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentChannelActivity;
import com.ralravel.zalo.zalosdk.payment.direct.PaymentGatewayActivity;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentInfo;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentListener;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentResultCode;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentService;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentStatus;
import com.ralravel.zalo.zalosdk.payment.direct.ZaloPaymentWraper;
import com.zaltatia.social.ZaloMgr;
import com.zaltatia.social.ZaloPayment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Zalo purchase as the engine calls ZaloMgr.callPayment, up to the gateway screen. */
public class ZaloPaymentTest extends GameTestBase {

	/**
	 * Listener events in the order heard, e.g. "[cancel]" after an exit.
	 */
	final List<String> heard = new ArrayList<String>();
	/**
	 * Records result codes, SMS callbacks and cancels. Its one-argument onComplete records
	 * nothing, so only the five-argument form shows up in heard.
	 */
	final ZaloPaymentListener recorder = new ZaloPaymentListener() {
		public void onComplete(ZaloPaymentResultCode code, ZaloPaymentStatus status, long balance, String paid, int channel) {
			heard.add("complete " + code);
		}

		public void onComplete(ZaloPaymentWraper wraper) {
		}

		public void onSMSCallBack(String appTranxID) {
			heard.add("sms " + appTranxID);
		}

		public void onCancel() {
			heard.add("cancel");
		}
	};

	/**
	 * Sets the static loading flag to false before each test, so every test starts its fetch with
	 * it cleared.
	 */
	@Before
	public void notLoading() {
		GetPaymentInfoTask.isLoadingBackground = false;
	}

	/**
	 * callPayment("gem", "pack", "tx9", 3) yields embedData "pack:tx9:gem". The started gateway
	 * intent carries the payment info as JSON under "payInfo".
	 */
	Intent pay() {
		if (game == null)
			startGame(false);
		ZaloMgr.callPayment("gem", "pack", "tx9", 3);
		idle();
		Intent gateway = shadowOf(game).getNextStartedActivity();
		assertEquals(PaymentGatewayActivity.class.getName(), gateway.getComponent().getClassName());
		return gateway;
	}

	/**
	 * Runs setup, then idle, so the info fetch and the channel list are in place before the test
	 * reads any view.
	 */
	static PaymentGatewayActivity gateway(Intent intent) {
		PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, intent).setup().get();
		idle();
		return gateway;
	}

	/**
	 * Sets "enable" to true only on the entries whose "channel" is named. Called with no names, it
	 * disables every channel.
	 */
	static void enableOnly(String... channels) throws Exception {
		JSONArray all = StandInServer.data().getJSONObject("gateway").getJSONArray("paymentChannel");
		for (int i = 0; i < all.length(); i++)
			all.getJSONObject(i).put("enable", java.util.Arrays.asList(channels).contains(all.getJSONObject(i).getString("channel")));
	}

	@Test
	public void paymentInfoIsSignedInZaloPaymentsOrder() throws Exception {
		// The expected mac is lowercase hex of HMAC-SHA256 keyed with ZaloPayment.SECRET_KEY. The
		// message is appID, appTranxID, amount, appTime, description and embedData joined with no
		// separator, in that order; any other order gives a different digest.
		ZaloPaymentInfo info = ZaloPaymentInfo.parse(pay().getStringExtra("payInfo"));
		assertEquals("pack:tx9:gem", info.embedData);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ZaloPayment.SECRET_KEY.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal((info.appID + info.appTranxID + info.amount + info.appTime + info.description
				+ info.embedData).getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		assertEquals(hex.toString(), info.mac);
	}

	@Test
	public void gatewayListsChannelsTheAmountAllowsWithPromotions() throws Exception {
		Intent intent = pay();
		PaymentGatewayActivity gateway = gateway(intent);
		// With the amount from callPayment, these five channels show while redeem and Google
		// wallet stay hidden.
		int[] shown = { R.id.zalosdk_zingcard_ctl, R.id.zalosdk_mobile_card_ctl, R.id.zalosdk_atm_ctl, R.id.zalosdk_sms_ctl,
				R.id.zalosdk_zing_coin_ctl };
		for (int id : shown)
			assertEquals(View.VISIBLE, gateway.findViewById(id).getVisibility());
		assertEquals(View.GONE, gateway.findViewById(R.id.zalosdk_reddem_ctl).getVisibility());
		assertEquals(View.GONE, gateway.findViewById(R.id.zalosdk_google_wallet_ctl).getVisibility());
		// The ATM promotion button shows "+20%" with the text and background colors the gateway
		// data gives it; mobile card has no promotion.
		Button promotion = gateway.findViewById(R.id.zalosdk_atm_promotion);
		assertEquals("+20%", promotion.getText().toString());
		assertEquals(Color.parseColor("#000000"), promotion.getCurrentTextColor());
		assertEquals(Color.parseColor("#FFEB3B"), ((GradientDrawable) promotion.getBackground()).getColor().getDefaultColor());
		assertEquals(View.GONE, gateway.findViewById(R.id.zalosdk_mobile_card_promotion).getVisibility());
		// The button is tapped with real touch events at its centre, found in window coordinates.
		// The started channel activity must carry the ATM id.
		int[] at = new int[2];
		promotion.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			gateway.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + promotion.getWidth() / 2f, at[1] + promotion.getHeight() / 2f, 0));
		idle();
		assertEquals(R.id.zalosdk_atm_ctl, shadowOf(gateway).getNextStartedActivity().getIntExtra("channel", 0));

		ZaloPaymentInfo info = ZaloPaymentInfo.parse(intent.getStringExtra("payInfo"));
		// With the amount set to 10000, ATM and Zing card disappear while SMS and Zing coin stay.
		info.amount = 10000;
		gateway = gateway(new Intent(intent).putExtra("payInfo", info.toJSON().toString()));
		assertEquals(View.GONE, gateway.findViewById(R.id.zalosdk_atm_ctl).getVisibility());
		assertEquals(View.GONE, gateway.findViewById(R.id.zalosdk_zingcard_ctl).getVisibility());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.zalosdk_sms_ctl).getVisibility());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.zalosdk_zing_coin_ctl).getVisibility());
	}

	@Test
	public void gatewayWithExpiredCacheFetchesBeforeListing() {
		startGame(false);
		// A bare ZaloPaymentInfo with only a transaction id makes the gateway request /gw-info2
		// itself before it lists the channels.
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		info.appTranxID = "t1";
		PaymentGatewayActivity gateway = gateway(new Intent(game, PaymentGatewayActivity.class).putExtra("payInfo",
				info.toJSON().toString()));
		assertTrue(StandInServer.seen.stream().anyMatch(s -> s.contains("/gw-info2")));
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.gateway_root).getVisibility());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.zalosdk_atm_ctl).getVisibility());
	}

	@Test
	public void oneChannelOpensItsScreenAtOnce() throws Exception {
		// With SMS as the only channel, the gateway skips its list: it starts
		// PaymentChannelActivity with the SMS id and finishes itself.
		enableOnly("smsChannel");
		PaymentGatewayActivity gateway = gateway(pay());
		Intent channel = shadowOf(gateway).getNextStartedActivity();
		assertEquals(PaymentChannelActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(R.id.zalosdk_sms_ctl, channel.getIntExtra("channel", 0));
		assertTrue(gateway.isFinishing());
	}

	@Test
	public void noChannelShowsMaintenanceFromLoadedStrings() throws Exception {
		// With no channel enabled, the maintenance panel shows its title from the strings that the
		// fetch loaded.
		enableOnly();
		PaymentGatewayActivity gateway = gateway(pay());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.payment_maintance).getVisibility());
		assertEquals("Cổng thanh toán đang bảo trì đến 10 giờ",
				((TextView) gateway.findViewById(R.id.maintance_title)).getText().toString());
	}

	@Test
	public void forcedGoogleWalletWithoutItsItemShowsMaintenance() throws Exception {
		// Forcing GOOGLE_WALLET through GetPaymentInfoTask with only that channel enabled still
		// opens the gateway, which shows maintenance.
		enableOnly("googlewalletChannel");
		ZaloPaymentInfo info = ZaloPaymentInfo.parse(pay().getStringExtra("payInfo"));
		new GetPaymentInfoTask(true, game, info, ZaloPaymentService.PaymentMethodType.GOOGLE_WALLET).execute();
		idle();
		PaymentGatewayActivity gateway = gateway(shadowOf(game).getNextStartedActivity());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.gateway_root).getVisibility());
		assertEquals(View.VISIBLE, gateway.findViewById(R.id.payment_maintance).getVisibility());
	}

	@Test
	public void exitClosesGatewayAndCancels() throws Exception {
		// pay supplies the info; ZaloPaymentService.pay then installs recorder, so exit must
		// finish the gateway and report only a cancel.
		ZaloPaymentInfo info = ZaloPaymentInfo.parse(pay().getStringExtra("payInfo"));
		ZaloPaymentService.Instance.pay(game, info, recorder);
		idle();
		PaymentGatewayActivity gateway = gateway(shadowOf(game).getNextStartedActivity());
		gateway.findViewById(R.id.zalosdk_exit_ctl).performClick();
		assertTrue(gateway.isFinishing());
		assertEquals("[cancel]", heard.toString());
	}

	@Test
	public void secondPaymentWithinExpiryUsesCache() {
		gateway(pay());
		// Counts the requests so far; no /gw-info2 request may follow it for the second payment
		// within the expiry.
		int fetched = StandInServer.seen.size();
		assertTrue(StandInServer.seen.stream().anyMatch(s -> s.contains("/gw-info2")));
		gateway(pay());
		assertTrue(StandInServer.seen.subList(fetched, StandInServer.seen.size()).stream().noneMatch(s -> s.contains("/gw-info2")));
	}

	@Test
	public void methodWithTooSmallAmountShowsNotSupported() throws Exception {
		ZaloPaymentInfo info = ZaloPaymentInfo.parse(pay().getStringExtra("payInfo"));
		info.amount = 10000;
		// Forcing ATM for an amount of 10000 opens the gateway with the not-supported message
		// instead of the channel.
		new GetPaymentInfoTask(true, game, info, ZaloPaymentService.PaymentMethodType.ATM).execute();
		idle();
		PaymentGatewayActivity gateway = gateway(shadowOf(game).getNextStartedActivity());
		assertEquals("Số tiền này chưa được hỗ trợ",
				((TextView) gateway.findViewById(R.id.zalosdk_message_ctl)).getText().toString());
	}
}
