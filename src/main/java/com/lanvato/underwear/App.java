/*
 * Application subclass that publishes itself through a static getter and, only in the default
 * process, sets up logging, platform config, image loading, the database and the logic, service,
 * UI, toast and dialog managers, then starts network monitoring and the background service. In any
 * other process, or when the process name cannot be found, init returns early and the manager
 * getters return null. Screen width, height and density are stored in static fields in every
 * process. exit finishes all activities, stops the service and ends the process.
 */
package com.lanvato.underwear;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.ui.app.common.UIMananger;
import com.lanvato.underwear.ui.app.utils.AppDialogManager;
import com.lanvato.underwear.ui.app.utils.AppToastManager;
import com.lanvato.underwear.ui.app.utils.DeviceUtils;
import com.lanvato.underwear.ui.service.ServiceManager;
import com.lanvato.underwear.utils.AppLocationManager;
import com.lanvato.underwear.utils.DirUtils;
import com.lanvato.underwear.utils.UIL;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.util.List;

public class App extends Application {
	/**
	 * Set in onCreate; null until the framework has created the application.
	 */
	private static App instance = null;
	public static int screen_width;
	public static int screen_height;
	public static float density = 0;

	public static App getInstance() {
		return instance;
	}

	public Context getContext() {
		return this.getApplicationContext();
	}

	private LogicManager logicManager;
	private ServiceManager serviceManager;
	private UIMananger uiMananger;
	private AppDialogManager dialogManager;
	private AppLocationManager locationManager;

	public LogicManager getLogicManager() {
		return logicManager;
	}

	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	public UIMananger getUiMananger() {
		return uiMananger;
	}

	public AppDialogManager getDialogManager() {
		return dialogManager;
	}

	public AppLocationManager getLocationManager() {
		return locationManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		init(this);
		// Read after init, so these static fields are filled even in processes that skipped setup.
		int[] wh = DeviceUtils.getScreenSize(this);
		screen_width = wh[0];
		screen_height = wh[1];
		density = DeviceUtils.getScreenDensity(this);
	}

	private void init(Context context) {
		// The name comes from matching this pid against the running processes; a null result skips
		// all setup.
		String processName = getProcessName(this, android.os.Process.myPid());
		// 只在主进程中初始化
		if (TextUtils.isEmpty(processName)) {
			return;
		} else {
			boolean isDefaultProcess = processName.equals("com.lanvato.underwear");
			if (!isDefaultProcess)
				return;
		}
		Logger.initLogger(3, true, DirUtils.Report.getReportLogDir() + File.separator + "log.txt");
		PlatformConfig.init(getApplicationContext());
		UIL.init(context, new File(DirUtils.Cache.getCacheImageDir()));
		uiMananger = UIMananger.getInstance();
		DBManager.createDbManager(this);
		// The logic and service managers are created before the calls at the end of init that go
		// through them.
		logicManager = LogicManager.getInstance(this);
		serviceManager = ServiceManager.getInstance(this);
		AppToastManager.creatToastManager(this);
		dialogManager = AppDialogManager.getInstance();

		logicManager.getNetLogic().startNetMonitor();
		serviceManager.startService();
	}

	private String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and then the process name is treated as unknown.
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	public void exit() {
		getInstance().getUiMananger().finishAllActivity();
		serviceManager.stopService();
		// Ends the process once the activities are finished and the service stop call has
		// returned.
		System.exit(0);
	}

}
