/*
 * LRU cache whose budget is counted in bitmap bytes, taken as row bytes times height (400 bytes
 * per row over 100 rows costs 40,000). Each bitmap that leaves it, whether evicted, replaced,
 * removed or cleared, is recycled.
 */
package com.torberix.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 封装LruCache,控制位图的资源回收，缓存大小统计，应用于位图的大小控制
 * 
 * 
 */
final class SizedBitmapLruCache extends LruCache<String, Bitmap>
{

    SizedBitmapLruCache(final int maxSize)
    {
        super(maxSize);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * A view still showing a bitmap that leaves this cache can no longer draw it.
     */
    protected void recycleRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
    {
        if (oldValue != null && !oldValue.isRecycled())
        {
            oldValue.recycle();
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
    {
        recycleRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap)
    {
        return sizeOfBitmap(key, bitmap);
    }
}
