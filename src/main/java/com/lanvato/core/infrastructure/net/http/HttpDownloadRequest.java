/*
 * Downloads a URL to a file with a blocking GET, reporting progress and allowing cancellation from
 * another thread. request builds the URL from the parameters, sets headers and runs the call on a
 * fresh AndroidHttpClient. On status 200 it streams the body through copyFile into the target
 * file, or into a ".tmp" sibling that is renamed once complete. cancel sets the volatile
 * isInterrupted flag, aborts the GET and closes the client, which stops copyFile between buffers.
 * requestAsync only runs request on a new thread.
 */
package com.lanvato.core.infrastructure.net.http;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class HttpDownloadRequest
{
    public static final String TAG = HttpDownloadRequest.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024;
    
    private AndroidHttpClient client;
    private HttpGet getMethod;
    private String url;
    private String filePath;
    /**
     * Content length of the 200 response, passed to every progress callback; HttpEntity reports a
     * negative value when the length is unknown.
     */
    private long fileSize = 0;
    private HttpParameters params = null;
    private HttpParameters headers = null;
    private boolean isUseTempFile;
    /**
     * Volatile because cancel runs on a different thread from the copy loop that polls it.
     */
    private volatile boolean isInterrupted = false;
    
    public HttpDownloadRequest(String url, String filePath, boolean isUseTempFile)
    {
        this.url = url.trim();
        this.filePath = filePath;
        this.isUseTempFile = isUseTempFile;
    }
    
    public HttpDownloadRequest(String url, String filePath)
    {
        this(url, filePath, true);
    }
    
    public void setHeader(HttpParameters params)
    {
        this.headers = params;
    }
    
    public void setParameter(HttpParameters params)
    {
        this.params = params;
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
    
    public boolean request(final IHttpProgressHandler handler)
    {
        boolean result = false;
        if (TextUtils.isEmpty(url)) return result;
        
        String strParams = "";
        if (params != null)
        {
            strParams = URLEncodedUtils.format(params.value(), HTTP.UTF_8);
            // An empty encoded string adds no "?", so the URL is left as given; a=1 and b=2 give
            // "?a=1&b=2".
            strParams = TextUtils.isEmpty(strParams) ? strParams : String.format("?%s", strParams);
        }
        
        final String fullUrl = String.format("%s%s", url, strParams);
        getMethod = new HttpGet(fullUrl);
        if (headers != null)
        {
            for (int i = 0; i < headers.size(); i++)
            {
                getMethod.setHeader(headers.getKey(i), headers.getValue(i));
            }
        }
        
        client = AndroidHttpClient.newInstance("");
        HttpParams httpParams = client.getParams();
        httpParams.setParameter("http.protocol.handle-redirects", true);
        Logger.i(TAG, String.format("Http DOWNLOAD : %s [%s]", fullUrl, filePath));
        try
        {
            HttpResponse response = client.execute(getMethod);

            if (response.getStatusLine().getStatusCode() == 200)
            {
                fileSize = response.getEntity().getContentLength();
                FileUtils.createDirectory(filePath);
                String path = filePath;
                if (isUseTempFile)
                {
                    // Writing to a temporary name keeps a partial download off filePath until it
                    // is complete and not cancelled.
                    path += ".tmp";
                }
                OutputStream os = new FileOutputStream(path);
                InputStream is = response.getEntity().getContent();
                try
                {
                    copyFile(os, is, handler);
                }
                finally
                {
                    os.close();
                }
                // A cancel during the copy leaves result false and the temporary file unrenamed.
                result = !isInterrupted;
                if (isUseTempFile && result)
                {
                    FileUtils.renameFile(path, filePath);
                }
            }
            
            // handleResponse also receives non-200 responses, which write no file and leave result
            // false; handleInterrupted replaces it after a cancel.
            if (handler != null)
            {
                if (isInterrupted)
                {
                    handler.handleInterrupted();
                }
                else
                {
                    handler.handleResponse(response);
                }
            }
        }
        catch (Exception e)
        {
            // With a handler the exception is reported and false returned; without one it falls
            // through to return result.
            if (handler != null)
            {
                handler.handleException(e);
                return false;
            }
        }
        finally
        {
            if (client != null)
            {
                client.close();
            }
        }
        return result;
    }
    
    public void requestAsync(final IHttpProgressHandler handler)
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
        // Only the first call acts; later calls find the flag already set.
        if (!isInterrupted)
        {
            isInterrupted = true;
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
    
    private void copyFile(OutputStream os, InputStream is, final IHttpProgressHandler handler) throws IOException
    {
        int bytesRead = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int writeBytes = 0;
        // The flag is checked before each read of up to BUFFER_SIZE bytes, so a cancel ends the
        // loop at the next iteration.
        while (!isInterrupted)
        {
            bytesRead = is.read(buffer, 0, BUFFER_SIZE);
            if (bytesRead == -1) break;
            os.write(buffer, 0, bytesRead);
            writeBytes += bytesRead;
            if (handler != null)
            {
                // writeBytes is cumulative: if reads fill the buffer, a 2500-byte body reports
                // 1024, 2048, then 2500 against fileSize.
                handler.handleProgress(writeBytes, fileSize);
            }
        }
    }
}
