/*
 * Static thumbnail cache that mirrors BitmapCache with a smaller budget. init creates one
 * SmallBitmapLruCache, and lookups, puts and clears do nothing until then.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 缩略图缓存类，不要时会立即被回收
 *
 * 
 */
public class ThumbBitmapCache
{
    private static LruCache<String, Bitmap> cache;
    
    public static Bitmap getBitmap(String key)
    {
        if (cache==null) return null;
        final Bitmap bitmap = cache.get(key);
        return bitmap;
    }

    public static void clear()
    {
        if (cache==null) return;
        cache.evictAll();
    }

    public static void init(Context ctx)
    {
        if (cache==null)
        {
            final long memClass = Runtime.getRuntime().maxMemory();

            // An eighth of the heap limit, capped at 2 MB: 64 MB gives 8 MB, cut to 2 MB, while 12
            // MB gives 1.5 MB.
            int sixteen = (int) (memClass/8);
            if (sixteen > 2*1024*1024)
            {
                sixteen = 2*1024*1024; //最多占用2MB
            }
            cache = new SmallBitmapLruCache(sixteen);
        }
    }

    public static void putBitmap(String key, Bitmap bitmap)
    {
        if (cache==null) return;
        
        if (bitmap != null)
        {
            // Existing keys are left as they are, so a second put never recycles the first bitmap.
            if (cache.get(key) == null)
            {
                cache.put(key, bitmap);
            }
        }
    }
}
