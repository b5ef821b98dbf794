/*
 * Performs a GET, appending parameters as a UTF-8 query string and copying headers onto the
 * request, then hands the response or any exception to an IHttpHandler. Each request creates a new
 * AndroidHttpClient that is closed in finally after the handler has run, so the handler reads the
 * body within handleResponse. cancel aborts the current GET and closes the client from another
 * thread; requestAsync runs request on a new thread.
 */
package com.lanvato.core.infrastructure.net.http;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import com.renritor.platform.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class HttpGetRequest
{
    public static final String TAG = HttpGetRequest.class.getSimpleName();
    
    private AndroidHttpClient client;
    private HttpGet getMethod;
    private String url;
    private HttpParameters params = null;
    private HttpParameters headers = null;
    
    public HttpGetRequest(String url)
    {
        this.url = url.trim();
    }
    
    public void addHeader(String field, String value)
    {
        if (this.headers == null)
        {
            this.headers = new HttpParameters();
        }
        this.headers.add(field, value);
    }
    
    public void addParameter(String field, String value)
    {
        if (this.params == null)
        {
            this.params = new HttpParameters();
        }
        this.params.add(field, value);
    }
    
    public void request(final IHttpHandler handler)
    {
        String fullurl = url;
        if (params != null)
        {
            String strParams = URLEncodedUtils.format(params.value(), HTTP.UTF_8);
            // Whenever params exists, "?" and the encoded pairs are appended: a=1 and b=2 give
            // url?a=1&b=2.
            fullurl = String.format("%s?%s", url, strParams);
        }
        getMethod = new HttpGet(fullurl);
        if (headers != null)
        {
            for (int i = 0; i < headers.size(); i++)
            {
                // setHeader replaces an earlier header of the same name, so for repeated keys the
                // last one wins.
                getMethod.setHeader(headers.getKey(i), headers.getValue(i));
            }
        }
        
        client = AndroidHttpClient.newInstance("");
        Logger.i(TAG, String.format("Http GET : %s", fullurl));
        try
        {
            HttpResponse response = client.execute(getMethod);
            if (handler != null)
            {
                handler.handleResponse(response);
            }
        }
        catch (Exception e)
        {
            // Without a handler the exception is dropped silently; with one it is logged first.
            if (handler != null)
            {
                Logger.w(TAG, String.format("Http GET Exception: %s", fullurl));
                Logger.w(TAG, e);
                handler.handleException(e);
            }
        }
        finally
        {
            if (client != null)
            {
                client.close();
            }
        }
    }
    
    public void requestAsync(final IHttpHandler handler)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                request(handler);
            }
        }.start();
    }
    
    public void cancel()
    {
        if (getMethod != null)
        {
            getMethod.abort();
        }
        if (client != null)
        {
            client.close();
        }
    }
}
