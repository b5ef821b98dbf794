/*
 * Exception for HTTP failures that carries a status code, left at -1 when built from another
 * exception.
 */
package com.lanvato.core.infrastructure.net.http;

public class HttpException extends Exception
{
    private static final long serialVersionUID = 5777381314307167592L;
    
    private int statusCode = -1;
    
    public HttpException(Exception e)
    {
        super(e);
    }
    
    public HttpException(String msg, int statusCode)
    {
        super(msg);
        this.statusCode = statusCode;
    }
    
    public HttpException(int statusCode)
    {
        this("", statusCode);
    }
    
    public int getStatusCode()
    {
        return statusCode;
    }
    
    @Override
    public String toString()
    {
        // Status 404 with message "Not Found" prints "HttpException[404] : Not Found".
        return String.format("%s[%s] : %s", HttpException.class.getSimpleName(), statusCode, getMessage());
    }
}
