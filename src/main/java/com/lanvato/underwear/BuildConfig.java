package com.lanvato.underwear;

public final class BuildConfig {

	public final static boolean DEBUG = Boolean.parseBoolean("true");

}
