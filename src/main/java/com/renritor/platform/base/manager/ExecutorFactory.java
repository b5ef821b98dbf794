/*
 * Runs logic tasks on one shared cached thread pool, which reuses idle threads and starts new ones
 * when none is free.
 */
package com.renritor.platform.base.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executor for logic work.
 */
public final class ExecutorFactory {
	private static final ExecutorService LOGIC_EXECUTOR = Executors.newCachedThreadPool();

	private ExecutorFactory() {
	}

	public static void executeLogic(Runnable runnable) {
		LOGIC_EXECUTOR.execute(runnable);
	}
}
