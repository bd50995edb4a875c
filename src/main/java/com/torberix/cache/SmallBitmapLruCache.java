/*
 * Byte-sized LRU used for thumbnails. Each entry costs its row bytes times its height, and any
 * value that leaves through eviction, replacement, remove or evictAll is recycled at once unless
 * it is already recycled.
 */
package com.torberix.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 小的位图立即回收
 * 
 * 
 */
final class SmallBitmapLruCache extends LruCache<String, Bitmap>
{
    
    SmallBitmapLruCache(final int maxSize)
    {
        super(maxSize);
    }
    
    protected int sizeOfBitmap(String key, Bitmap bitmap)
    {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
    /**
     * Once recycled here, a bitmap can no longer be drawn by any view that still holds it.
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
