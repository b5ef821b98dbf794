package com.renritor.platform.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Resource helpers.
 */
public final class BeanUtils {
	private BeanUtils() {
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
