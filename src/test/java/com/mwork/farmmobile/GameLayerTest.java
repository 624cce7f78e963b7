/*
 * Robolectric tests of the calls the game layer makes toward the engine. Each test starts
 * MainActivity through GameTestBase and triggers a SocialManager, FacebookMgr, FacebookConnector
 * or SmsMgr entry point. It then checks the Engine call that was recorded, the toast shown, the
 * activity started or the log written.
 */
package com.mwork.farmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.vng.zing.SessionkeyZingMe;
import com.zaltatia.social.FacebookConnector;
import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.SmsMgr;
import com.zaltatia.social.SocialManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the engine calls on the game layer: Zing Me, Facebook, links, SMS, referrer. */
public class GameLayerTest extends GameTestBase {

	/**
	 * Request ids come back unchanged. Valid credentials give the key that getSessionkeySSO3
	 * computes for them, with status 1; an empty password gives an empty key with status 0.
	 */
	@Test
	public void zingMeSessionKeyReachesEngineWithResult() throws Exception {
		startGame(false);
		SocialManager.getZingMeSessionKey("nongdan", "matkhau123", 42L);
		assertEquals("nativeZingSessionRequestComplete(42, " + SessionkeyZingMe.getSessionkeySSO3("nongdan", "matkhau123", true)
				+ ", 1)", engine("nativeZingSessionRequestComplete"));
		SocialManager.getZingMeSessionKey("nongdan", "", 43L);
		assertEquals("nativeZingSessionRequestComplete(43, , 0)", engine("nativeZingSessionRequestComplete"));
	}

	/**
	 * With no cached token, the login screen is started for a result; idle() runs the posted work
	 * that starts it.
	 */
	@Test
	public void facebookLoginWithoutTokenStartsFacebookLoginScreen() {
		startGame(false);
		assertEquals("", FacebookMgr.getTokenFacebook());
		FacebookMgr.login();
		idle();
		assertEquals("com.facebook.LoginActivity",
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * A cached token is handed to the engine at once, together with the success toast, and no
	 * login screen is opened.
	 */
	@Test
	public void facebookLoginWithCachedTokenGivesTokenToEngine() throws Exception {
		startGame(true);
		assertEquals(FB_TOKEN, FacebookMgr.getTokenFacebook());
		FacebookMgr.login();
		assertEquals("nativeSetTokenFacebook(" + FB_TOKEN + ")", engine("nativeSetTokenFacebook"));
		assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * After logOut, the start check opens login again, and cancelling it reports 0 with the word
	 * invalid instead of a token.
	 */
	@Test
	public void facebookStartCheckReportsTokenOrInvalid() throws Exception {
		startGame(true);
		FacebookMgr.validConnectedInit();
		assertEquals("nativeValidInitFace(1, " + FB_TOKEN + ")", engine("nativeValidInitFace"));

		FacebookMgr.logOut();
		FacebookMgr.validConnectedInit();
		idle();
		int login = shadowOf(game).getNextStartedActivityForResult().requestCode;
		shadowOf(game).callOnActivityResult(login, Activity.RESULT_CANCELED, null);
		assertEquals("nativeValidInitFace(0, invalid)", engine("nativeValidInitFace"));
	}

	/**
	 * Names, ids and avatar addresses reach the engine as bracketed lists in one call; only the
	 * start and the end of that call are checked.
	 */
	@Test
	public void friendsWhoPlayReachEngine() throws Exception {
		startGame(true);
		FacebookMgr.getFriend();
		String call = engine("nativeLoadDataFriendDone");
		assertTrue(call, call.startsWith("nativeLoadDataFriendDone([An, Bình], [2001, 2002], ["));
		assertTrue(call, call.endsWith("[https://avatars.example/2001.jpg, https://avatars.example/2002.jpg])"));
	}

	/**
	 * The last assertion checks that the picture request, whose redirect supplies the avatar
	 * address, was not made on the main thread.
	 */
	@Test
	public void ownProfileReachesEngineWithAvatarRedirect() throws Exception {
		startGame(true);
		FacebookConnector.getInfoProfile();
		assertEquals("nativeLoadDataUserDone(Nông Dân, 1001, https://avatars.example/1001.jpg, https://www.facebook.com/nongdan)",
				engine("nativeLoadDataUserDone"));
		assertFalse(StandInServer.onMainThread.contains("/1001/picture"));
	}

	/**
	 * Each row pairs what the invite dialog's WebViewClient receives with the toast expected: a
	 * success redirect, a cancel redirect, or error -2 (host lookup) for a lost network.
	 */
	@Test
	public void inviteToastsSentCancelledAndNetworkError() {
		startGame(true);
		String[][] answers = { { "fbconnect://success?request=77&to=2001", "Thực hiện thành công" },
				{ "fbconnect://cancel", "Hủy " }, { null, "Lỗi mạng " } };
		for (String[] answer : answers) {
			FacebookMgr.inviteFriend();
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof WebDialog);
			WebView view = ReflectionHelpers.callInstanceMethod(dialog, "getWebView");
			WebViewClient client = shadowOf(view).getWebViewClient();
			if (answer[0] != null)
				client.shouldOverrideUrlLoading(view, answer[0]);
			else
				client.onReceivedError(view, -2, "offline", "https://m.facebook.com/dialog/apprequests");
			idle();
			assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void logOutClosesSessionAndClearsStore() {
		startGame(true);
		// A stored entry makes the clearing of the facebook-session preferences observable.
		game.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
		FacebookMgr.logOut();
		idle();
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals("Đã đăng xuất khỏi facebook!", ShadowToast.getTextOfLatestToast());
		assertTrue(game.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("", FacebookMgr.getTokenFacebook());
	}

	@Test
	public void linksOpenWebFacebookAppOrPageAndSmsComposer() {
		startGame(false);
		SmsMgr.callHttpRequest("http://news.example/game");
		assertEquals("http://news.example/game", shadowOf(game).getNextStartedActivity().getDataString());

		SmsMgr.openLinkFacebook("gamepage", "555");
		assertEquals("http://www.facebook.com/gamepage", shadowOf(game).getNextStartedActivity().getDataString());
		PackageInfo katana = new PackageInfo();
		katana.packageName = "com.facebook.katana";
		// Once com.facebook.katana is installed, the same call opens the Facebook app's profile
		// URI with the page id instead of the web page.
		shadowOf(game.getPackageManager()).installPackage(katana);
		SmsMgr.openLinkFacebook("gamepage", "555");
		assertEquals("fb://profile/555", shadowOf(game).getNextStartedActivity().getDataString());

		// The SMS composer is reached by MIME type, with the number and the text passed as extras.
		SmsMgr.sendSms("8779", "FARM 1");
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("8779", sms.getStringExtra("address"));
		assertEquals("FARM 1", sms.getStringExtra("sms_body"));
	}

	@Test
	public void installReferrerBroadcastReachesTracker() {
		startGame(false);
		// The broadcast is limited to the game's package, and the test then looks for the referrer
		// in the GSNTracker log.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(game.getPackageName()).putExtra("referrer", "utm_source=fb"));
		idle();
		assertTrue(ShadowLog.getLogsForTag("GSNTracker").stream().anyMatch(l -> l.msg.equals("install referrer: utm_source=fb")));
	}
}
