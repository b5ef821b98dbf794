/*
 * Byte counts for a download or upload, filled from progress events.
 */
package com.renritor.platform.api.base;

public class ProgressInfo {

	public String packageName;

	public long completeSize;

	public long totalSize;

	public String toString() {
		return "completeSize=" + completeSize + " totalSize=" + totalSize;
	}
}
