package com.lanvato.core.infrastructure.net.http;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * HTTP text helpers.
 */
public final class HttpUtils
{
    private HttpUtils()
    {
    }

    /**
     * @return the parameters as an application/x-www-form-urlencoded string (UTF-8), "" for null
     */
    public static String encodeParameters(HttpParameters params)
    {
        return params == null ? "" : URLEncodedUtils.format(params.value(), "UTF-8");
    }
}
