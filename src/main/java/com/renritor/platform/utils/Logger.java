package com.renritor.platform.utils;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade: writes to logcat from the given level up and, when a file path is set, appends
 * every written line to that file.
 */
public final class Logger {
	private static int level = Log.VERBOSE;
	private static boolean enabled = true;
	private static String logFilePath;

	private Logger() {
	}

	/**
	 * @param logLevel lowest android.util.Log priority written
	 * @param logEnabled false turns all logging off
	 * @param filePath file the lines are appended to, or null for logcat only
	 */
	public static void initLogger(int logLevel, boolean logEnabled, String filePath) {
		level = logLevel;
		enabled = logEnabled;
		logFilePath = filePath;
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		log(Log.WARN, tag, stackTrace(tr));
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		log(Log.ERROR, tag, stackTrace(tr));
	}

	private static String stackTrace(Throwable tr) {
		StringWriter sw = new StringWriter();
		if (tr != null) {
			tr.printStackTrace(new PrintWriter(sw));
		}
		return sw.toString();
	}

	private static void log(int priority, String tag, String msg) {
		if (!enabled || priority < level) {
			return;
		}
		Log.println(priority, tag, String.valueOf(msg));
		if (logFilePath != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			synchronized (Logger.class) {
				try (FileWriter writer = new FileWriter(logFilePath, true)) {
					writer.write(String.format("%s %d/%s: %s\n", time, priority, tag, msg));
				} catch (IOException e) {
					// the file is optional; logcat has the line already
				}
			}
		}
	}
}
