package com.renritor.platform.net.http;

/**
 * How a response body is read; JSON bodies become a ResultItem.
 */
public enum ResponseDataType {
	JSON;

	/**
	 * CDATA: the body is data for the caller; DOWNLOAD: the body is saved to a file; UPLOAD: a
	 * transfer whose progress is reported.
	 */
	public enum RequestType
	{
		CDATA,
		DOWNLOAD,
		UPLOAD
	}

	public enum HttpMethod
	{
		GET,
		POST
	}
}
