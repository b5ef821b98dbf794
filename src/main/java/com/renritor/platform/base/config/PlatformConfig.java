package com.renritor.platform.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, kept in one SharedPreferences file. init(Context) must run first
 * (Application.onCreate).
 */
public final class PlatformConfig {
	private static final String PREFS_NAME = "platform_config";
	private static SharedPreferences prefs;

	private PlatformConfig() {
	}

	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored text, or null when the key is not set
	 */
	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * A null value clears the key.
	 */
	public static void setValue(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	public static void setValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static void setValue(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public static void setValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
