/*
 * Sets up the platform configuration when the app process starts. PlatformConfig is first
 * initialised with the application context, and then the three host keys are written according to
 * net_flag.
 */
package com.renritor.platform.base.manager;

import android.app.Application;

import com.renritor.platform.base.config.PlatformConfig;

/**
 * 继承Application，
 * 改写application
 *
 */
public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 选择服务器地址组
		int net_flag = 1;
		PlatformConfig.init(this.getApplicationContext());
		// With net_flag set to 1, the else-if branch runs. A value of 0 selects the first group,
		// and any other value writes no host keys.
		if (net_flag == 0) {
			PlatformConfig.setValue("WORLD_HOST_IP", "");
			PlatformConfig.setValue("GAME_HOST_IP", "");
			PlatformConfig.setValue("STATAS_HOST_IP", "");
		} else if (net_flag == 1) {
			PlatformConfig.setValue("WORLD_HOST_IP", "http://world.host.example/");
			PlatformConfig.setValue("GAME_HOST_IP", "http://203.0.113.254:8080/gameapp/");
			PlatformConfig.setValue("STATAS_HOST_IP", "http://stats.host.example/");
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
