/*
 * A singleton that runs the SDK's logins and keeps their result. initialize must come first: it
 * stores the application context, which prefs needs, and reads the app id into
 * ZaloSDKApplication.appID. The app calls authenticate, which keeps the app's listener in the
 * Authenticator and opens LoginActivity; that screen then calls authenticate again for the Zalo
 * app, whose answer comes through onActivityResult, or one of the authenticateWith methods, which
 * post to the OAuth server through login. Each success is written to zacPref by keep, which
 * isAuthenticate checks with the server and unauthenticate clears.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.ralravel.zalo.zalosdk.R;
import com.ralravel.zalo.zalosdk.http.HttpClientRequest;

import org.json.JSONObject;

/**
 * Login for the app: the login screen, the Zalo app, and the channels that the OAuth server signs
 * in. A successful login keeps uid, code and channel in "zacPref" until unauthenticate.
 */
public class ZaloOAuth {

	/**
	 * One shared instance, so its context and listeners are shared by every caller.
	 */
	public static final ZaloOAuth Instance = new ZaloOAuth();

	public enum ZALO_LOGIN_CHANNEL {
		ZALO, ZINGME, FACEBOOK, GOOGLE, GUEST
	}

	public interface ValidateOAuthCodeCallback {
		void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
	}

	/**
	 * Holds the app's listener, which the login screen reports to.
	 */
	public static class Authenticator {
		/**
		 * Starts as a do-nothing listener, so the login screen can report before the app has
		 * registered one.
		 */
		OAuthCompleteListener listener = new OAuthCompleteListener();

		public OAuthCompleteListener getOAuthCompleteListener() {
			return listener;
		}
	}

	static final String OAUTH_URL = "https://oauth.zaloapp.com/v2/mobile/";
	static final String ZALO_APP_PACKAGE = "com.zing.zalo";
	static final String ZALO_APP_LOGIN = "com.zing.zalo.intent.action.SDK_LOGIN";
	/**
	 * onActivityResult matches this request code to tell the Zalo app's answer apart from other
	 * results.
	 */
	static final int RC_ZALO_LOGIN = 64725;

	private Context context;
	private final Authenticator authenticator = new Authenticator();
	/**
	 * Set just before the Zalo app starts and cleared when its answer is handled, so one answer
	 * reaches it once.
	 */
	private OAuthCompleteListener zaloAppListener;

	public void initialize(Activity activity) {
		context = activity.getApplicationContext();
		// Long.parseLong throws if the zaloAppID string is not a number; context is already set by
		// then but appID is not.
		ZaloSDKApplication.appID = Long.parseLong(activity.getString(R.string.zaloAppID));
	}

	public Authenticator getAuthenticator() {
		return authenticator;
	}

	private SharedPreferences prefs() throws InitializedException {
		if (context == null)
			throw new InitializedException();
		return context.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
	}

	public long getAppID() throws InitializedException {
		// Called only for its check, so getAppID throws before initialize like the other getters.
		prefs();
		return ZaloSDKApplication.appID;
	}

	public long getZaloId() throws InitializedException {
		// Gives 0 when no login has been kept.
		return prefs().getLong("zalo_uid", 0);
	}

	public String getLastestLoginChannel() {
		try {
			// Before initialize, or with no login kept, this gives null instead of throwing.
			return prefs().getString("zalo_login_channel", null);
		} catch (InitializedException e) {
			return null;
		}
	}

	/**
	 * Called by the app, it opens the login screen for the listener. Called by the login screen
	 * (its Zalo channel), it asks the Zalo app, whose answer comes back through onActivityResult.
	 */
	public void authenticate(Activity activity, OAuthCompleteListener listener) {
		// The activity's type tells the two callers apart: the app opens the login screen, the
		// login screen asks the Zalo app.
		if (!(activity instanceof LoginActivity)) {
			authenticator.listener = listener;
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		Intent intent = new Intent(ZALO_APP_LOGIN).setPackage(ZALO_APP_PACKAGE)
				.putExtra("app_id", ZaloSDKApplication.appID);
		// When no activity in the Zalo package answers the action, the app's listener in the
		// Authenticator hears onZaloNotInstalled, not the listener passed here.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			authenticator.listener.onZaloNotInstalled(activity);
			return;
		}
		zaloAppListener = listener;
		activity.startActivityForResult(intent, RC_ZALO_LOGIN);
	}

	/**
	 * The Zalo app's answer: uid and code on success, a cancel reaches the app's listener as
	 * permission -1, anything else is an error with the app's message.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or arriving when no Zalo login is waiting, are
		// ignored.
		if (requestCode != RC_ZALO_LOGIN || zaloAppListener == null)
			return;
		OAuthCompleteListener listener = zaloAppListener;
		// Cleared before any callback, so a repeated result finds no listener and is ignored.
		zaloAppListener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("code")) {
			long uid = data.getLongExtra("uid", 0);
			String code = data.getStringExtra("code");
			keep(uid, code, ZALO_LOGIN_CHANNEL.ZALO);
			listener.onGetOAuthComplete(uid, code, ZALO_LOGIN_CHANNEL.ZALO.toString());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel goes to the app's listener in the Authenticator, not to the listener that
			// was waiting.
			authenticator.listener.onGetPermissionData(-1);
		} else {
			// Missing data gives error -1 with an empty message.
			listener.onAuthenError(data == null ? -1 : data.getIntExtra("error", -1),
					data == null ? "" : data.getStringExtra("message"));
		}
	}

	public void authenticateWithFacebook(Activity activity, OAuthCompleteListener listener) {
		login(activity, ZALO_LOGIN_CHANNEL.FACEBOOK, null, null, listener);
	}

	public void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener) {
		login(activity, ZALO_LOGIN_CHANNEL.GOOGLE, null, null, listener);
	}

	public void authenticateWithGuest(Activity activity, OAuthCompleteListener listener) {
		login(activity, ZALO_LOGIN_CHANNEL.GUEST, null, null, listener);
	}

	public void authenticateWithZingMe(Activity activity, String name, String pass,
			OAuthCompleteListener listener) {
		login(activity, ZALO_LOGIN_CHANNEL.ZINGME, name, pass, listener);
	}

	/**
	 * Every channel posts to the same login endpoint; only the channel name in lower case differs,
	 * plus, for Zing Me, the user name and password.
	 */
	private void login(final Activity activity, final ZALO_LOGIN_CHANNEL channel,
			final String name, final String pass, final OAuthCompleteListener listener) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected void onPreExecute() {
				// onStartLoading and onFinishLoading both run on the main thread, around the
				// request.
				listener.onStartLoading();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
						OAUTH_URL + "login");
				request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
				request.addParams("channel", channel.toString().toLowerCase());
				request.addParams("device_id", Settings.Secure.getString(
						activity.getContentResolver(), Settings.Secure.ANDROID_ID));
				if (name != null) {
					request.addParams("username", name);
					request.addParams("password", pass);
				}
				return request.getJSON();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				listener.onFinishLoading();
				if (result == null) {
					listener.onAuthenError(-1, "Mạng không ổn định. Vui lòng thử lại sau.");
				} else if (result.optInt("error", -1) != 0) {
					listener.onAuthenError(result.optInt("error", -1), result.optString("errorMsg"));
				} else {
					JSONObject data = result.optJSONObject("data");
					long uid = data.optLong("uid");
					String code = data.optString("code");
					// Stored before the listener hears, so getZaloId and getLastestLoginChannel
					// already see this login inside the callback.
					keep(uid, code, channel);
					listener.onGetOAuthComplete(uid, code, channel.toString());
				}
			}
		}.execute();
	}

	private void keep(long uid, String code, ZALO_LOGIN_CHANNEL channel) {
		// The three keys are written together in one commit, which writes synchronously.
		context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
				.putLong("zalo_uid", uid).putString("zalo_oauth_code", code)
				.putString("zalo_login_channel", channel.toString()).commit();
	}

	/**
	 * Asks the server whether the kept code is still valid, and answers on the main thread.
	 */
	public void isAuthenticate(final ValidateOAuthCodeCallback callback) {
		new AsyncTask<Void, Void, JSONObject>() {
			// Kept in a field so onPostExecute can hand the checked code to the callback.
			String code;

			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					code = prefs().getString("zalo_oauth_code", "");
				} catch (InitializedException e) {
					code = "";
				}
				// With no kept code, or before initialize, the network is skipped and the callback
				// hears false with error -1.
				if (code.length() == 0)
					return null;
				HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.GET,
						OAUTH_URL + "validate_oauth_code");
				request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
				request.addParams("code", code);
				return request.getJSON();
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null && result.optInt("error", -1) == 0) {
					callback.onValidateComplete(true, 0, result.optJSONObject("data").optLong("uid"), code);
				} else {
					callback.onValidateComplete(false, result == null ? -1 : result.optInt("error", -1), 0, "");
				}
			}
		}.execute();
	}

	public void unauthenticate() {
		// Before initialize there is no context to reach the preferences, so nothing is cleared.
		if (context != null)
			context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit().remove("zalo_uid")
					.remove("zalo_oauth_code").remove("zalo_login_channel").commit();
	}
}
