package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device.
 */
public class DeviceUtils {
	/**
	 * Width and height of the screen in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scales a width given in pixels of a 1080-wide reference screen to this screen.
	 */
	public static float torateX(Context context, float x) {
		return x * context.getResources().getDisplayMetrics().widthPixels / 1080;
	}
}
