package com.mwork.farmmobile;

import com.zaltatia.social.FacebookConnector;
import com.zaltatia.social.SocialManager;
import com.zaltatia.social.ZaloAuthen;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native engine (C++, not part of this project). Robolectric shadows of
 * the classes that declare the engine's native callbacks (named in robolectric.properties) receive
 * each call, which is kept in calls and printed.
 */
public class Engine {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	static void got(String call) {
		System.out.println("engine <- " + call);
		synchronized (calls) {
			calls.add(call);
			calls.notifyAll();
		}
	}

	/**
	 * Waits up to ten seconds for a call that starts with prefix, and takes it. Called on the main
	 * thread, it runs the main looper meanwhile, as the app's main thread would.
	 */
	public static String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (Looper.myLooper() == Looper.getMainLooper())
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (String call : calls)
					if (call.startsWith(prefix)) {
						calls.remove(call);
						return call;
					}
				calls.wait(50);
			}
		}
		return null;
	}

	@Implements(value = SocialManager.class, isInAndroidSdk = false)
	public static class SocialManagerShadow {
		@Implementation
		protected static void nativeZingSessionRequestComplete(long callback, String key, int result) {
			got("nativeZingSessionRequestComplete(" + callback + ", " + key + ", " + result + ")");
		}
	}

	@Implements(value = FacebookConnector.class, isInAndroidSdk = false)
	public static class FacebookConnectorShadow {
		@Implementation
		protected static void nativeValidInitFace(int init, String token) {
			got("nativeValidInitFace(" + init + ", " + token + ")");
		}

		@Implementation
		protected static void nativeLoadDataUserDone(String userName, String uId, String avatar, String linkFace) {
			got("nativeLoadDataUserDone(" + userName + ", " + uId + ", " + avatar + ", " + linkFace + ")");
		}

		@Implementation
		protected static void nativeLoadDataFriendDone(String[] nameList, String[] idList, String[] avatarList) {
			got("nativeLoadDataFriendDone(" + Arrays.toString(nameList) + ", " + Arrays.toString(idList) + ", "
					+ Arrays.toString(avatarList) + ")");
		}

		@Implementation
		protected static void nativeGetProfileOwner() {
			got("nativeGetProfileOwner()");
		}

		@Implementation
		protected static void nativeSetTokenFacebook(String token) {
			got("nativeSetTokenFacebook(" + token + ")");
		}
	}

	@Implements(value = ZaloAuthen.class, isInAndroidSdk = false)
	public static class ZaloAuthenShadow {
		@Implementation
		protected static void nativeZaloAuthenComplete(String oauthCode, int error) {
			got("nativeZaloAuthenComplete(" + oauthCode + ", " + error + ")");
		}

		@Implementation
		protected static void nativeZaloCancelAuthen() {
			got("nativeZaloCancelAuthen()");
		}

		@Implementation
		protected static void nativeValidConnectedInit(int valid, String authenCode) {
			got("nativeValidConnectedInit(" + valid + ", " + authenCode + ")");
		}
	}
}
