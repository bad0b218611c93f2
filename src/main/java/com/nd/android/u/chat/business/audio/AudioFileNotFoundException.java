/*
 * Checked exception marking a missing audio file; it adds no fields, and its printStackTrace
 * override only delegates to Exception.
 */
package com.nd.android.u.chat.business.audio;

public class AudioFileNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;
     
    @Override
    public void printStackTrace()
    {
    	super.printStackTrace();
    }
}
