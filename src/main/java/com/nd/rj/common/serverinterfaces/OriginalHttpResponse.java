/*
 * Holds the status code and body text of one HTTP exchange; a null body is stored as an empty
 * string, so getResponseContent never returns null.
 */
package com.nd.rj.common.serverinterfaces;

public class OriginalHttpResponse
{
    private final int mStatusCode;
    private final String mResponseContent;
    
    public OriginalHttpResponse(int statusCode, String responseContent)
    {
        this.mStatusCode = statusCode;
        if (responseContent == null)
        {
            this.mResponseContent = "";
        }
        else
        {
            this.mResponseContent = responseContent;
        }
    }
    
    public int getStatusCode()
    {
        return mStatusCode;
    }
    
    public String getResponseContent()
    {
        return mResponseContent;
    }
}
