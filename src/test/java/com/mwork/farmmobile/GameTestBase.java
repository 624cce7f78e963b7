/*
 * Shared setup for the game tests. Each test gets a freshly started StandInServer, an empty Engine
 * call log, no active Facebook Session, and AsyncTasks that run inline. startGame builds
 * MainActivity through its whole lifecycle, optionally after caching a valid Facebook token.
 * engine waits for a recorded call and fails when none arrives.
 */
package com.mwork.farmmobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as MainActivity joins it, against the stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	static final String FB_TOKEN = "EAAtoken42";
	MainActivity game;

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		Engine.calls.clear();
		Session.setActiveSession(null);
		// Session also keeps a context in a private static field; it is reset by reflection so
		// nothing from an earlier test is reused.
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		// Background work now runs on the calling thread, but onPostExecute still goes through the
		// main looper, hence the calls to idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	MainActivity startGame(boolean facebookToken) {
		if (facebookToken) {
			Bundle token = new Bundle();
			TokenCachingStrategy.putToken(token, FB_TOKEN);
			// The expiry is one hour (3,600,000 ms) ahead, so the cached token counts as valid.
			TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
			TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
			TokenCachingStrategy.putPermissions(token, Arrays.asList("public_profile"));
			TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
			new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
		}
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return game;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String engine(String prefix) throws InterruptedException {
		String call = Engine.await(prefix);
		assertNotNull("engine never heard " + prefix, call);
		return call;
	}
}
