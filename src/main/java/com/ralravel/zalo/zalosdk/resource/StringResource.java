package com.ralravel.zalo.zalosdk.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * The payment screens' texts and settings, by name, as CommonXMLParser last loaded them.
 */
public class StringResource {

	public static final Map<String, String> mapStringResource = new HashMap<String, String>();
}
