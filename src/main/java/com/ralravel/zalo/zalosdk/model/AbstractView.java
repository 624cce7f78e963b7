package com.ralravel.zalo.zalosdk.model;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * A view of a payment page, described by JSON: "param" names the value it gives the billing,
 * "width" and "height" its size (match_parent and wrap_content by default).
 */
public abstract class AbstractView {

	protected Activity owner;
	protected String param;
	protected int width;
	protected int height;

	public AbstractView(Activity owner, JSONObject json) {
		this.owner = owner;
		param = json.optString("param", null);
		width = json.optInt("width", LinearLayout.LayoutParams.MATCH_PARENT);
		height = json.optInt("height", LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public abstract View generateView();

	public String getParam() {
		return param;
	}

	public static void setBackgroundResource(View view, int resId) {
		view.setBackgroundResource(resId);
	}
}
