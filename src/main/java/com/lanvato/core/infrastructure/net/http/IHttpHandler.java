/*
 * Callbacks for GET and POST requests: the raw response, or the failure.
 */
package com.lanvato.core.infrastructure.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface IHttpHandler
{
    void handleResponse(HttpResponse response) throws IOException;
    void handleException(Exception e);
}
