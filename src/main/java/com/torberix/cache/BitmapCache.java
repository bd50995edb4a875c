/*
 * Process-wide static bitmap cache. init builds one byte-sized LRU the first time it is called;
 * until then lookups return null and puts and removals do nothing.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片缓存类，用于APP直接访问
 * 
 *
 */
public class BitmapCache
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
        if (cache!=null) cache.evictAll();
    }

    public static void init(Context ctx)
    {
        if (cache==null)
        {
            final long memClass = Runtime.getRuntime().maxMemory();

            // The budget is an eighth of the heap limit, capped at 4 MB: a 64 MB limit gives 8 MB,
            // cut to 4 MB, while 16 MB gives 2 MB.
            int sixteen = (int) (memClass/8);
            if (sixteen > 4*1024*1024)
            {
                sixteen = 4*1024*1024; //最多占用4MB空间
            }
            cache = new SizedBitmapLruCache(sixteen);
        }
    }

    public static void putBitmap(String key, Bitmap bitmap)
    {
        if (cache==null) return;
        if (bitmap != null)
        {
            // An existing entry is kept. Replacing it with put would make the LRU recycle the old
            // bitmap in entryRemoved.
            if (cache.get(key) == null)
            {
                cache.put(key, bitmap);
            }
        }
    }
    public static void remove(String key)
    {
        if (cache!=null) cache.remove(key);
    }
}
