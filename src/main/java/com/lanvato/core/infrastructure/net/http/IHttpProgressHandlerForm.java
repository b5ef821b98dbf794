/*
 * Like IHttpProgressHandler but receives the response as body text plus a cookie string.
 */
package com.lanvato.core.infrastructure.net.http;

public interface IHttpProgressHandlerForm
{
    void handleProgress(long total, long size);
    void handleResponse(String body, String cookie);
    void handleException(Exception e);
    void handleInterrupted();
}
