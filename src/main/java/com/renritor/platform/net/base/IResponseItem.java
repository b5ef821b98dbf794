package com.renritor.platform.net.base;

/**
 * What a request hands to its callback: the parsed body, the error, the progress and the MD5 of
 * the request URL.
 */
public interface IResponseItem {
	/**
	 * @return the parsed body as an instance of c, or null when there is none of that type
	 */
	<T> T getResultItem(Class<T> c);

	ErrorItem getErrorItem();

	long getTotalSize();

	long getCompleteSize();

	String getUrlMd5();
}
