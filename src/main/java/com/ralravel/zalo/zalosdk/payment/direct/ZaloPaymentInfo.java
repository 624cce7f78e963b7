/*
 * Holds one payment request and converts it to and from JSON. toJSON writes the fields, plus an
 * items array when there are items, and parse reads them back. verifyGooglePaymentInfo checks for
 * the single-product shape.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app asks to be paid, signed by mac; travels between the screens as "payInfo" JSON.
 */
public class ZaloPaymentInfo {

	public long appID;
	public String appTranxID;
	public long appTime;
	public long amount;
	public String description;
	public String embedData;
	public ZaloPaymentItem[] items;
	public String mac;

	/**
	 * org.json removes a key whose value is null, so a null description, embedData or mac is
	 * absent from the output and parse reads it back as an empty string.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject json = new JSONObject().put("appID", appID).put("appTranxID", appTranxID)
					.put("appTime", appTime).put("amount", amount).put("description", description)
					.put("embedData", embedData).put("mac", mac);
			if (items != null) {
				JSONArray array = new JSONArray();
				for (ZaloPaymentItem item : items)
					array.put(new JSONObject().put("itemID", item.itemID).put("itemName", item.itemName)
							.put("itemPrice", item.itemPrice).put("itemQuantity", item.itemQuantity));
				json.put("items", array);
			}
			return json;
		} catch (JSONException e) {
			// JSONException is a checked exception; it is rethrown unchecked so callers of toJSON
			// need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static ZaloPaymentInfo parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		// Only appID, appTranxID and each item's itemID are required, and a missing one throws
		// JSONException; the other fields default to 0 or an empty string.
		info.appID = json.getLong("appID");
		info.appTranxID = json.getString("appTranxID");
		info.appTime = json.optLong("appTime");
		info.amount = json.optLong("amount");
		info.description = json.optString("description");
		info.embedData = json.optString("embedData");
		info.mac = json.optString("mac");
		JSONArray array = json.optJSONArray("items");
		if (array != null) {
			info.items = new ZaloPaymentItem[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ZaloPaymentItem item = info.items[i] = new ZaloPaymentItem();
				item.itemID = o.getString("itemID");
				item.itemName = o.optString("itemName");
				item.itemPrice = o.optLong("itemPrice");
				item.itemQuantity = o.optInt("itemQuantity");
			}
		}
		return info;
	}

	/**
	 * A Google Play purchase sells one product: exactly one item, with its product id.
	 */
	public static boolean verifyGooglePaymentInfo(ZaloPaymentInfo info) {
		return info.items != null && info.items.length == 1 && info.items[0].itemID != null
				&& info.items[0].itemID.length() > 0;
	}
}
