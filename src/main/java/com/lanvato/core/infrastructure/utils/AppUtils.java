/*
 * Static Android helpers that report thread, lock-screen and foreground state, send the user to
 * the home screen, and switch an activity window's fullscreen flags on or off. Each method works
 * only from the Context or Activity passed in, so calls share no state and need no order.
 */
package com.lanvato.core.infrastructure.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class AppUtils
{
	public static boolean isOnMainThread()
	{
		// True only when the calling thread is the thread behind the main looper.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// / Application activity methods
	// //////////////////////////////////////////////////////////////////////////////////

	public static boolean isKeyguardOn(Context context)
	{
		final KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return manager.inKeyguardRestrictedInputMode();
	}

	public static boolean isOnForeground(Context context)
	{
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one task is requested, so the check looks at just the top running task.
		final List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
		if (manager == null || runningTasks == null || runningTasks.isEmpty())
			return false;

		boolean onForeground = false;
		try
		{
			// Compares this app's package with the package of that task's base activity; any
			// exception leaves the result false.
			onForeground = context.getPackageName().equals(runningTasks.get(0).baseActivity.getPackageName());
		}
		catch (Exception e)
		{
		}

		return onForeground;
	}

	/**
	 * Clear this Activity from foreground and start HOME
	 */
	public static void hideFromForeground(Context context)
	{
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		// A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	public static void enterFullScreenMode(Activity activity)
	{
		// A null activity makes this a no-op, as in exitFullScreenMode.
		if (activity != null)
		{
			final Window window = activity.getWindow();
			final WindowManager.LayoutParams attrs = window.getAttributes();

			// Set flags for fullscreen
			attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			// FLAG_FORCE_NOT_FULLSCREEN would override FULLSCREEN, so it is cleared after the new
			// attributes are applied.
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	public static void exitFullScreenMode(Activity activity)
	{
		if (activity != null)
		{
			final Window window = activity.getWindow();
			final WindowManager.LayoutParams attrs = window.getAttributes();

			// Remove flags for fullscreen
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			// Forcing not-fullscreen keeps the window out of fullscreen until enterFullScreenMode
			// clears this flag.
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
}
