/*
 * Offers cancel() with an empty body, so calling it does nothing.
 */
package com.torberix.download.service;

public class PlaceholderCallback
{
    public void cancel()
    {
    }
	
}
