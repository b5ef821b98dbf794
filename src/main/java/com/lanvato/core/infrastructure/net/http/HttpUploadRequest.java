/*
 * Uploads one file as the raw body of a POST, with parameters in the query string and caller
 * headers, and reports progress, response or exception to an IHttpProgressHandler. request first
 * checks the file exists, then wraps it in a ProgressFileEntity whose listener forwards the
 * transferred count with fileSize to handleProgress. cancel may run on another thread: it sets the
 * volatile flag, aborts the POST and closes the client. request also aborts before executing if
 * the flag is already set. requestAsync runs request on a new thread.
 */
package com.lanvato.core.infrastructure.net.http;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;

import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class HttpUploadRequest
{
    public static final String TAG = HttpUploadRequest.class.getSimpleName();
    
    /**
     * Volatile so a cancel on another thread sees the objects created by the running request.
     */
    private volatile AndroidHttpClient client;
    private volatile HttpPost postMethod;
    private String url;
    private String filepath;
    private long fileSize = 0;
    private HttpParameters params = null;
    private HttpParameters headers = null;
    private volatile boolean isInterrupted = false;
    
    public HttpUploadRequest(String url, String filepath)
    {
        this.url = url.trim();
        this.filepath = filepath;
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
    
    public void request(final IHttpProgressHandler handler)
    {
        request(handler, true);
    }
    
    public void request(final IHttpProgressHandler handler, boolean needProgressReport)
    {
        File file = new File(filepath);
        // A missing file is reported as FileNotFoundException without touching the network.
        if (!file.exists())
        {
            if (handler != null)
            {
                FileNotFoundException e = new FileNotFoundException();
                handler.handleException(e);
            }
            return;
        }
        
        ProgressFileEntity.ProgressListener progressListener = null;
        // When reporting is off the entity gets a null listener.
        if (needProgressReport)
        {
            progressListener = new ProgressFileEntity.ProgressListener()
            {
                @Override
                public void transferred(long num) {
                    if (handler != null)
                    {
                        // fileSize is read when progress arrives, so assigning it after this
                        // listener is built is still in time.
                        handler.handleProgress(num, fileSize);
                    }
                }
            };
        }
        
        // Read after the existence check, and used as the size argument of every progress
        // callback.
        fileSize = FileUtils.getFileSize(filepath);
        // The file is the whole body, so parameters travel in the query, as HttpGetRequest sends
        // them.
        String fullurl = url;
        if (params != null)
        {
            fullurl = String.format("%s?%s", url, URLEncodedUtils.format(params.value(), HTTP.UTF_8));
        }
        postMethod = new HttpPost(fullurl);
        ProgressFileEntity fileEntity = new ProgressFileEntity(new File(filepath), "", progressListener);
        postMethod.setEntity(fileEntity);
        
        if (headers != null)
        {
            for (int i = 0; i < headers.size(); i++)
            {
                postMethod.setHeader(headers.getKey(i), headers.getValue(i));
            }
        }
        
        client = AndroidHttpClient.newInstance("");
        // A cancel that came before this point aborts the POST so execute fails instead of sending
        // the file.
        if (isInterrupted)
        {
            postMethod.abort();
        }
        Logger.i(TAG, String.format("Http UPLOAD : %s [%s]", fullurl, filepath));
        try
        {
            HttpResponse response = client.execute(postMethod);
            if (handler != null)
            {
                handler.handleResponse(response);
            }
        }
        catch (IOException e)
        {
            if (handler != null)
            {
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
    
    public void requestAsync(final IHttpProgressHandler handler)
    {
        requestAsync(handler, true);
    }
    
    public void requestAsync(final IHttpProgressHandler handler, final boolean needProgressReport)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                request(handler, needProgressReport);
            }
        }.start();
    }
    
    public void cancel()
    {
        // Only the first call acts; repeats see the flag set.
        if (!isInterrupted)
        {
            isInterrupted = true;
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
}
