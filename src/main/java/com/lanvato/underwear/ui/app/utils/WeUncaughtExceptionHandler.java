/*
 * On an uncaught exception, logs the thread and the exception. It then writes the thread name and
 * the full stack trace to a timestamped file in the report log folder. Last, it hands the
 * exception to the default handler that was in place when this object was built.
 */
package com.lanvato.underwear.ui.app.utils;

import android.content.Context;

import com.lanvato.underwear.utils.DirUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the report log folder, then hands
 * the exception on to the default handler.
 */
public class WeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = WeUncaughtExceptionHandler.class.getSimpleName();

	private final Context context;
	/**
	 * Read when the object is built, before it replaces the default, so the exception still
	 * reaches the earlier handler.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public WeUncaughtExceptionHandler(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, String.format("线程%s异常退出: %s", thread.getName(), ex));
		String dir = DirUtils.Report.getReportLogDir();
		// When the folder cannot be made, no file is written, but the handoff below still happens.
		if (DirUtils.ensureDir(dir, false)) {
			File file = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
			// A failure while writing is only logged, so the exception still reaches the default
			// handler.
			try {
				PrintWriter writer = new PrintWriter(new FileWriter(file));
				writer.println(context.getPackageName() + " thread " + thread.getName());
				ex.printStackTrace(writer);
				writer.close();
			} catch (Exception e) {
				Logger.e(TAG, "写入异常日志失败: " + e);
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
