/*
 * Drives the Zalo login the way the engine calls ZaloMgr, under Robolectric, and checks the call
 * text each flow hands the engine. Each test opens LoginActivity from the intent the game starts
 * after ZaloMgr.login, then clicks channel cells that it finds by tag. ZaloMgr.logOut between
 * logins lets the next openLoginScreen get a new screen. A test that opens the screen twice first
 * tears the earlier one down through screen. Server answers are shaped through StandInServer data
 * before a screen opens.
 */
package com.mwork.farmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mwork.farmmobile.R;
import com.ralravel.zalo.zalosdk.oauth.LoginActivity;
import com.zaltatia.social.ZaloMgr;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Zalo login as the engine calls ZaloMgr: the login screen, its channels, the start check. */
public class ZaloLoginTest extends GameTestBase {

	/**
	 * Controller of the last opened login screen, kept so a test can pause, stop and destroy it
	 * before opening another.
	 */
	ActivityController<LoginActivity> screen;

	/**
	 * The game starts only when no test has started it yet. The first idle lets ZaloMgr.login
	 * start the activity. The second lets the channel fetch that setup begins finish, so cells
	 * exist when this returns.
	 */
	LoginActivity openLoginScreen() {
		if (game == null)
			startGame(false);
		ZaloMgr.login();
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		idle();
		return screen.get();
	}

	/**
	 * Searches the whole decor view by tag, so a cell is found in whichever row holds it; null
	 * when no view carries that tag.
	 */
	static View cell(LoginActivity login, String channel) {
		return login.getWindow().getDecorView().findViewWithTag(channel);
	}

	/**
	 * Accepts only a hex code with error 0, e.g. "nativeZaloAuthenComplete(1f3a, 0)". It returns
	 * the call so startCheckFollowsLoginAndLogout can pull the code out of it.
	 */
	static String loggedIn() throws InterruptedException {
		String call = engine("nativeZaloAuthenComplete");
		assertTrue(call, call.matches("nativeZaloAuthenComplete\\([0-9a-f]+, 0\\)"));
		return call;
	}

	@Test
	public void loginScreenShowsChannelsTwoPerRow() {
		LoginActivity login = openLoginScreen();
		ViewGroup rows = login.findViewById(R.id.loginContainer);
		// The default channel list fills three rows. The last row has guest first and three
		// children, the third of which is an empty group.
		assertEquals(3, rows.getChildCount());
		ViewGroup last = (ViewGroup) rows.getChildAt(2);
		assertEquals("guest", last.getChildAt(0).getTag());
		assertEquals(3, last.getChildCount());
		assertEquals(0, ((ViewGroup) last.getChildAt(2)).getChildCount());
	}

	@Test
	public void guestLogsInAtOnceThenAfterWarning() throws Exception {
		// The first guest login completes without a prompt. After logOut, the same click must
		// raise the warning, and only its positive button completes the login.
		LoginActivity login = openLoginScreen();
		cell(login, "guest").performClick();
		idle();
		loggedIn();
		assertTrue(login.isFinishing());
		// Destroys the finished screen so the next openLoginScreen works against one live
		// LoginActivity.
		screen.pause().stop().destroy();

		ZaloMgr.logOut();
		login = openLoginScreen();
		cell(login, "guest").performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tài khoản chơi ngay có thể bị mất khi bạn đổi máy.", shadowOf(warning).getMessage());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		loggedIn();
	}

	@Test
	public void zingIdFormChecksFieldsAndPassword() throws Exception {
		LoginActivity login = openLoginScreen();
		cell(login, "zing").performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginZingIDForm).getVisibility());
		// Submitting with both fields empty is refused with an alert before any call reaches the
		// engine.
		login.findViewById(R.id.submit).performClick();
		assertEquals("Vui lòng nhập tên tài khoản và mật khẩu", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) login.findViewById(R.id.userName)).setText("nongdan");
		((EditText) login.findViewById(R.id.userPass)).setText("sai");
		login.findViewById(R.id.submit).performClick();
		// A rejected password reaches the engine as an empty code with -1001 before idle. The
		// toast only shows once queued work has run.
		assertEquals("nativeZaloAuthenComplete(, -1001)", engine("nativeZaloAuthenComplete"));
		idle();
		assertEquals("Đăng nhập không thành công!", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.userPass)).setText("matkhau123");
		login.findViewById(R.id.submit).performClick();
		idle();
		loggedIn();

		// Back from the form returns to the channel list instead of closing the screen.
		login.onBackPressed();
		assertEquals(View.GONE, login.findViewById(R.id.loginZingIDForm).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginContainer).getVisibility());

		ZaloMgr.logOut();
		login = openLoginScreen();
		cell(login, "zing").performClick();
		idle();
		// After a zing login, the next zing form comes back with the user name filled in.
		assertEquals("nongdan", ((EditText) login.findViewById(R.id.userName)).getText().toString());
		login.onBackPressed();
		cell(login, "guest").performClick();
		idle();
		loggedIn();
		ZaloMgr.logOut();
		login = openLoginScreen();
		cell(login, "zing").performClick();
		// A guest login in between leaves the name blank, so only a zing login that was the last
		// one refills it.
		assertEquals("", ((EditText) login.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void facebookAndGoogleLogIn() throws Exception {
		// Both channels complete with idle alone and close the screen; logOut ends each pass so
		// the next pass opens a new screen.
		for (String channel : new String[] { "facebook", "google" }) {
			LoginActivity login = openLoginScreen();
			cell(login, channel).performClick();
			idle();
			loggedIn();
			assertTrue(login.isFinishing());
			ZaloMgr.logOut();
		}
	}

	@Test
	public void zaloChannelNeedsTheZaloApp() throws Exception {
		LoginActivity login = openLoginScreen();
		cell(login, "zalo").performClick();
		// With no activity answering the SDK login action, the click only logs once under the tag
		// "zalo not instal".
		assertTrue(ShadowLog.getLogsForTag("zalo not instal").size() == 1);

		ComponentName zalo = new ComponentName("com.zing.zalo", "com.zing.zalo.SdkLogin");
		shadowOf(login.getPackageManager()).addActivityIfNotPresent(zalo);
		IntentFilter filter = new IntentFilter("com.zing.zalo.intent.action.SDK_LOGIN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(login.getPackageManager()).addIntentFilterForActivity(zalo, filter);
		cell(login, "zalo").performClick();
		// Once a component with the SDK_LOGIN filter is registered, the click starts it for
		// result. The request code is read from that start, not assumed.
		int ask = shadowOf(login).getNextStartedActivityForResult().requestCode;
		shadowOf(login).callOnActivityResult(ask, Activity.RESULT_CANCELED, null);
		engine("nativeZaloCancelAuthen()");

		cell(login, "zalo").performClick();
		ask = shadowOf(login).getNextStartedActivityForResult().requestCode;
		// An OK answer carrying uid and code completes with that code and error 0, and the screen
		// finishes.
		shadowOf(login).callOnActivityResult(ask, Activity.RESULT_OK, new Intent().putExtra("uid", 7L).putExtra("code", "abc123"));
		assertEquals("nativeZaloAuthenComplete(abc123, 0)", engine("nativeZaloAuthenComplete"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void failedChannelFetchShowsRetryAndRetryLoads() {
		// A failing /login-info request must show the retry container. After the failure is
		// cleared, retry loads the three rows.
		StandInServer.failing.add("/login-info");
		LoginActivity login = openLoginScreen();
		assertEquals(View.VISIBLE, login.findViewById(R.id.retry_container).getVisibility());
		StandInServer.failing.clear();
		login.findViewById(R.id.retry).performClick();
		idle();
		assertEquals(3, ((ViewGroup) login.findViewById(R.id.loginContainer)).getChildCount());
	}

	@Test
	public void cachedChannelListAppliesForceLogin() throws Exception {
		StandInServer.data().getJSONObject("login").put("forceLogin", "guest");
		openLoginScreen();
		// On the first open forceLogin "guest" triggers no engine call. The second open, which the
		// test name ties to the cached list, logs in as guest without a click.
		assertTrue(Engine.calls.isEmpty());
		screen.pause().stop().destroy();
		openLoginScreen();
		loggedIn();
	}

	@Test
	public void unknownChannelAndForceLoginWithoutCellKeepTheOtherCells() throws Exception {
		// "line" gets no cell, and forceLogin names "facebook", which is not in the list.
		StandInServer.data().getJSONObject("login").put("channels", new JSONArray("[\"zalo\", \"line\", \"guest\"]"))
				.put("forceLogin", "facebook");
		// Runs twice so the first and the second open are both checked: two rows, guest still
		// present, no engine call.
		for (int open = 0; open < 2; open++) {
			LoginActivity login = openLoginScreen();
			assertEquals(2, ((ViewGroup) login.findViewById(R.id.loginContainer)).getChildCount());
			assertEquals("guest", cell(login, "guest").getTag());
			assertTrue(Engine.calls.isEmpty());
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void startCheckFollowsLoginAndLogout() throws Exception {
		startGame(false);
		ZaloMgr.validConnectedInit();
		// Before any login the start check reports 0 with "invalid".
		assertEquals("nativeValidConnectedInit(0, invalid)", engine("nativeValidConnectedInit"));
		LoginActivity login = openLoginScreen();
		cell(login, "guest").performClick();
		// Keeps only the code group, e.g. "nativeZaloAuthenComplete(1f3a, 0)" gives "1f3a", which
		// the start check must then report with 1.
		String code = loggedIn().replaceAll(".*\\((\\w+), 0\\)", "$1");
		ZaloMgr.validConnectedInit();
		assertEquals("nativeValidConnectedInit(1, " + code + ")", engine("nativeValidConnectedInit"));
		ZaloMgr.logOut();
		ZaloMgr.validConnectedInit();
		assertEquals("nativeValidConnectedInit(0, invalid)", engine("nativeValidConnectedInit"));
	}
}
