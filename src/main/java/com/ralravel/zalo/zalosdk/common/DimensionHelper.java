package com.ralravel.zalo.zalosdk.common;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionHelper {

	/**
	 * Pixels in one dp.
	 */
	public static float getPixelPadding(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The screen's density bucket, which names the resource set to fetch.
	 */
	public static String getDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
			return "mdpi";
		if (dpi <= DisplayMetrics.DENSITY_HIGH)
			return "hdpi";
		if (dpi <= DisplayMetrics.DENSITY_XHIGH)
			return "xhdpi";
		return "xxhdpi";
	}
}
