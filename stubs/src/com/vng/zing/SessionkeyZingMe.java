package com.vng.zing;

import java.security.MessageDigest;

/**
 * Stand-in for the Zing Me sign-in library, which no registry serves. It signs in no one: for a
 * non-empty user and password it works out a session key from them (hex SHA-256 of
 * "user:password"), so the same account always gets the same key; otherwise it answers "".
 */
public class SessionkeyZingMe {

	public static String getSessionkeySSO3(String user, String pass, boolean sso3) {
		if (user == null || pass == null || user.isEmpty() || pass.isEmpty())
			return "";
		try {
			StringBuilder key = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((user + ":" + pass).getBytes("UTF-8")))
				key.append(String.format("%02x", b));
			return key.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
