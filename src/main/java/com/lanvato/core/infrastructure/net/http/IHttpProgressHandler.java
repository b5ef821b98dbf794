/*
 * Callbacks for download and upload requests: cumulative bytes against total size, the response, a
 * failure, or a cancellation.
 */
package com.lanvato.core.infrastructure.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface IHttpProgressHandler
{
    void handleProgress(long total, long size);
    void handleResponse(HttpResponse response) throws IOException;
    void handleException(Exception e);
    void handleInterrupted();
}
