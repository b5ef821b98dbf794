package com.lanvato.core.infrastructure.net.http;

import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file request body that reports the bytes written so far.
 */
public class ProgressFileEntity extends FileEntity
{
    public interface ProgressListener
    {
        void transferred(long num);
    }

    private final ProgressListener listener;

    /**
     * @param listener may be null
     */
    @SuppressWarnings("deprecation")
    public ProgressFileEntity(File file, String contentType, ProgressListener listener)
    {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buffer = new byte[4096];
            long sent = 0;
            for (int n; (n = in.read(buffer)) != -1;)
            {
                out.write(buffer, 0, n);
                sent += n;
                if (listener != null)
                {
                    listener.transferred(sent);
                }
            }
            out.flush();
        }
        finally
        {
            in.close();
        }
    }
}
