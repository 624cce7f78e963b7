package com.zaltatia.social;

import android.content.Context;

/**
 * The game's own store of Facebook session data, kept beside the SDK's token cache.
 */
public class SessionStore {

	private static final String KEY = "facebook-session";

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
