/*
 * Computes a keyed HMAC over UTF-8 text and returns it as lower-case hex; any failure, not only an
 * unknown algorithm, yields an empty string.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACHelper {

	public static final List<String> HMACS = Arrays.asList("HmacMD5", "HmacSHA256", "HmacSHA1");

	/**
	 * Lower-case hex of the HMAC of data under key; "" when the algorithm is unknown.
	 */
	public static String HMacHexStringEncode(String algorithm, String key, String data) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
			StringBuilder hex = new StringBuilder();
			// %02x gives two digits per byte, even for negative bytes, so a 32-byte HmacSHA256
			// result becomes 64 characters.
			for (byte b : mac.doFinal(data.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
