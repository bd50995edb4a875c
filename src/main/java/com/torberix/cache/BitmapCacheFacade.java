/*
 * Instance wrapper over the static BitmapCache, so loaders can hold a cache object. putBitmap
 * drops a null key or a null bitmap before delegating.
 */
package com.torberix.cache;

import android.graphics.Bitmap;

public class BitmapCacheFacade
{
    public Bitmap getBitmap(String key)
    {
        return BitmapCache.getBitmap(key);
    }
    public void clear()
    {
        BitmapCache.clear();
    }
    public void putBitmap(String key, Bitmap bitmap)
    {
        if (key != null && bitmap != null)
        {
            BitmapCache.putBitmap(key, bitmap);
        }
    }
}
