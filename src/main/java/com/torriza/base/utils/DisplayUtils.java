/*
 * Converts a pixel count to density-independent units by dividing by the display density of the
 * context's resources.
 */
package com.torriza.base.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * Pixels to density-independent pixels: px / density, e.g. 1080 px at density 3.0 gives 360.
	 */
	public static float Px2Dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return px / density;
	}
}
