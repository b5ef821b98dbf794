/*
 * Sends a POST whose parameters form a UTF-8 URL-encoded body, sets headers, and passes the
 * response or any exception to an IHttpHandler. Entity building, header copying and execution all
 * sit inside one try, so encoding errors reach handleException like network errors. A new
 * AndroidHttpClient is created for each call and closed in finally after the handler returns.
 * cancel aborts the POST and closes the client from another thread; requestAsync runs request on a
 * new thread.
 */
package com.lanvato.core.infrastructure.net.http;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import com.renritor.platform.utils.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class HttpPostRequest
{
    public static final String TAG = HttpPostRequest.class.getSimpleName();
    
    private AndroidHttpClient client;
    private HttpPost postMethod;
    private String url;
    private HttpParameters params = null;
    private HttpParameters headers = null;
    
    public HttpPostRequest(String url)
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
        postMethod = new HttpPost(url);
        try
        {
            // With no parameters, or only empty ones filtered out by add, no body entity is set at
            // all.
            if (params != null && !params.isEmpty())
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params.value(), HTTP.UTF_8);
                postMethod.setEntity(entity);
            }
            if (headers != null)
            {
                for (int i = 0; i < headers.size(); i++)
                {
                    // setHeader replaces any earlier header of the same name, so the last
                    // duplicate key wins.
                    postMethod.setHeader(headers.getKey(i), headers.getValue(i));
                }
            }
            
            client = AndroidHttpClient.newInstance("");
            Logger.i(TAG, String.format("Http POST : %s [%s]", url, HttpUtils.encodeParameters(params)));
            HttpResponse response = client.execute(postMethod);
            if (handler != null)
            {
                handler.handleResponse(response);
            }
        }
        catch (Exception e)
        {
            // Without a handler the exception is neither logged nor reported.
            if (handler != null)
            {
                Logger.w(TAG, String.format("Http POST Exception: %s", url));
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
        if (postMethod != null)
        {
            postMethod.abort();
        }
        if (client != null)
        {
            client.close();
        }
    }
}
