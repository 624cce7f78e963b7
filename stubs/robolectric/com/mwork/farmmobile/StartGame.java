package com.mwork.farmmobile;

import com.facebook.Session;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;
import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.ZaloMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game's main activity under Robolectric (the Android host here), with the
 * engine and server stand-ins of stubs/, makes the engine's two start-up checks, and prints what
 * was set up and what the engine heard. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + game.getClass().getName() + " with " + game.glView.getClass().getSimpleName()
				+ " (renderer " + EngineRenderer.class.getSimpleName() + ")");
		System.out.println("Facebook: connector " + (FacebookMgr.facebookConnector != null) + ", session "
				+ Session.getActiveSession().getState());
		System.out.println("Zalo: app id " + ZaloSDKApplication.appID + ", payment " + (ZaloMgr.zaloPayment != null));
		FacebookMgr.validConnectedInit();
		ZaloMgr.validConnectedInit();
		System.out.println("Zalo check: engine heard " + Engine.await("nativeValidConnectedInit"));
		System.out.println("Facebook check: no cached token, so Facebook's login screen is up: "
				+ org.robolectric.Shadows.shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
