/*
 * Callbacks through which HttpRequest delivers the opened connection or a failure.
 */
package com.lanvato.core.infrastructure.net.httpbase;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface IHttpHandler {
	void handleResponse(HttpURLConnection connection) throws IOException;
	void handleException(Exception exception);
}
