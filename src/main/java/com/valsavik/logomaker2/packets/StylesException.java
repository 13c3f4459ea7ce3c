/*
 * Checked exception for a failed packet-list request, carrying the HTTP status. StylesManager
 * passes 0 when no HTTP response arrived.
 */
package com.valsavik.logomaker2.packets;

public class StylesException extends Exception
{
    /**
     * HTTP status code of the failed request
     */
    protected int httpCode;

    public StylesException(String message, int code)
    {
        super(message);
        this.httpCode = code;
    }

    public int getHttpCode()
    {
        return httpCode;
    }

    public void setHttpCode(int httpCode)
    {
        this.httpCode = httpCode;
    }
}
