/*
 * Background job for one ImageView. doInBackground asks the owning loader for a bitmap and caches
 * it, then onPostExecute on the UI thread sets it on the view. The view is held weakly and counts
 * as attached only while its drawable still points back to this task.
 */
package com.torberix.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

/**
 * 异步加载实现类
 * 
 * 
 */
class BitmapLoadTask extends AsyncTask
{
    final BaseImageLoader owner;
    private String key;
    Object data;
    private WeakReference viewRef;

    public BitmapLoadTask(final BaseImageLoader owner, ImageView view, Object data, String key)
    {
        this.owner = owner;
        this.viewRef = new WeakReference(view);
        this.data = data;
        this.key = key; 
    }

    private ImageView getAttachedView()
    {
        ImageView imgv = (ImageView) viewRef.get();
        final BitmapLoadTask bitmapWorkerTask = BaseImageLoader.getBitmapTask(imgv);
        // A reused view that now shows another task's drawable gets null here, so a stale result
        // never lands on it.
        if (this == bitmapWorkerTask) { return imgv; }
        return null;
    }

    protected Bitmap loadBitmapInBackground(Object... params)
    {
        Bitmap bitmap = null;
        if (!this.isCancelled() && getAttachedView() != null && !owner.paused)
        {
            // These are the bounds passed to loadBitmap. With lineScale 1.0 and threadMax and
            // threadMin both 0, they come to 80 and 100.
            int scale_head = (int) ((80+AppSettings.threadMax) * AppSettings.lineScale);
            int scale_width = (int) ((100+AppSettings.threadMin) * AppSettings.lineScale);
            bitmap = owner.loadBitmap(data, scale_head, scale_width);
        }
        if (bitmap != null && owner.cache != null && bitmap != null && !bitmap.isRecycled())
        {
            owner.cache.putBitmap(key, bitmap);
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap result)
    {
        // If the loader was paused after loading finished, the bitmap is already cached but is not
        // shown.
        if (this.isCancelled() || owner.paused)
        {
            result = null;
        }
        ImageView imgv = getAttachedView();
        if (result != null && imgv != null && !result.isRecycled())
        {
            owner.setBitmapOnView(imgv, result);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return loadBitmapInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showBitmap((Bitmap) result);
    }
}
