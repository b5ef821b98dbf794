/*
 * Timing and thumbnail-size constants; the timings are products, e.g. 3*60*1000 gives 180000 and
 * 3*10*1000 gives 30000.
 */
package com.lanvato.underwear.ui.app;

public class UIConstant {
	/**
	 * 上传地理位置时间
	 */
	public static final int UP_LOAD_LOCATION_TIME = 3*60*1000;

	/**
	 * 蓝牙搜索时间
	 */
	public static final int SCANLE_BLUETOOTH_DEVICE_TIMEOUT = 15*1000;
	
	/**
	 * 登陆超时设置
	 */
	public static final long TIMEOUT_OF_LOGIN = 3 * 10 * 1000;

	/**
	 * 是否需要重新登录的检查间隔
	 */
	public static final long INTERVAL_RELOGIN_CHECK = 10 * 1000;
	
	public static final int ALBUMS_THUMB_PHOTO_WIDTH = 150;
    public static final int ALBUMS_THUMB_PHOTO_HEIGHT = 150;
}
