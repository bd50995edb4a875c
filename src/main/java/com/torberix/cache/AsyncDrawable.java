/*
 * Placeholder drawable that keeps a weak link to the load task filling its ImageView, so the
 * view's current task can be found from the drawable it shows.
 */
package com.torberix.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 异步加载时，提供状态帮助
 */
class AsyncDrawable extends BitmapDrawable
{
    private final WeakReference taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task)
    {
        super(res, bitmap);
        taskRef = new WeakReference(task);
    }

    public BitmapLoadTask getTask()
    {
        return (BitmapLoadTask) taskRef.get();
    }
}
