package com.lanvato.core.infrastructure.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Provide helper method to manage and checking service status from the system.
 */
public class ServiceUtils
{
	/**
	 * Only this many running services are listed. A service outside that list is reported as not
	 * running.
	 */
	private static final int MAX_LIST_SRV = 50;

	/**
	 * Checks if a service is running on the current platform.
	 * 
	 * @param context
	 *            the app context
	 * @param cls
	 *            the service class
	 * @return <code>true</code> if the service is running on the current
	 *         platform.
	 */
	public static boolean isServiceRunning(Context context, Class<?> cls)
	{
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		boolean isServiceFound = false;
		final List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(MAX_LIST_SRV);
		for (int i = 0; i < list.size(); i++)
		{
			// Matches on the fully qualified class name only.
			if (cls.getName().equals(list.get(i).service.getClassName()) == true)
			{
				isServiceFound = true;
				break;
			}
		}
		return isServiceFound;
	}

	/**
	 * Stops the service, it is checked first if it is currently running on the
	 * platform.
	 * 
	 * @param context
	 *            the app context
	 * @param cls
	 *            the service class
	 */
	public static void stopService(Context context, Class<?> cls)
	{
		// The stop intent is sent only when the service appears in the listed services.
		if (isServiceRunning(context, cls) == true)
		{
			final Intent intent = new Intent(context, cls);
			context.stopService(intent);
		}
	}
}
