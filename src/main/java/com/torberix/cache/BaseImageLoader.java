/*
 * Base of the asynchronous image loaders. loadImage serves a cached bitmap at once; otherwise it
 * cancels any pending load on the view for different data, installs an AsyncDrawable placeholder
 * carrying a new BitmapLoadTask, and starts that task, on the loader's two-thread pool where
 * available. The task calls the subclass's loadBitmap off the UI thread, stores the result in
 * cache, and sets it on the view only if the view still points at that task. Running tasks read
 * the paused flag to skip loading and display.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载基类
 * 
 * 
 */
public abstract class BaseImageLoader
{
    BitmapCacheFacade cache;
    private Bitmap placeholder;
    protected Context context;
    private boolean disabled = false;
    private BaseAdapter adapter;
    private ImageLoadListener listener;

    protected boolean paused = false;

    protected BaseImageLoader(Context ctx, ImageLoadListener l)
    {
        this.context = ctx;
        listener = l;
        // At most two worker threads, shared by every task this loader starts through
        // executeOnExecutor.
        executor = Executors.newFixedThreadPool(2);
    }

    void setBitmapOnView(ImageView view, Bitmap bitmap)
    {
        if (view != null)
        {
            view.setImageBitmap(bitmap);
            view.postInvalidate();
        }
    }

    private ExecutorService executor;

    /**
     * Returns true when a new load should start: either the view has no pending task, or its task
     * was for other data and has just been cancelled. Returns false when equal data is already
     * loading.
     */
    public static boolean cancelPotentialLoad(Object data, ImageView imageView)
    {
        final BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);

        if (bitmapWorkerTask != null)
        {
            final Object bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data))
            {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
            else
            {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null when the view is null, its drawable is not an AsyncDrawable, or the weakly held
     * task has been collected.
     */
    static BitmapLoadTask getBitmapTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable)
            {
                final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }

        return null;
    }

    /**
     * Called on a worker thread by BitmapLoadTask; a null result leaves the placeholder on the
     * view.
     */
    protected abstract Bitmap loadBitmap(Object data, int width, int height);
    
    public void clearCache()
    {
        if (cache!=null)
        cache.clear();
    }
    public void setCache(BitmapCacheFacade cache)
    {
        this.cache = cache;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    public boolean loadImage(boolean memOnly, String dataKey, Object data, ImageView imageView, BaseAdapter adapter)
    {
        this.adapter = adapter;
        //加载缓存
        Bitmap bitmap = (cache!=null ? cache.getBitmap(dataKey) : null);
        // A recycled cached bitmap is not used, and the call falls through to a fresh load.
        if (bitmap != null && imageView != null && !bitmap.isRecycled())
        {
            imageView.setImageBitmap(bitmap);
            return true;
        }
        if (cancelPotentialLoad(data, imageView))
        {

            // Even in memory-only mode, a pending task for other data has already been cancelled
            // above.
            if (memOnly)
            {
                return false; //没有加载
            }
            final BitmapLoadTask task = new BitmapLoadTask(this, imageView, data, dataKey);
            // The placeholder must be set before the task starts, because the task only treats the
            // view as its own while this drawable points back to it.
            AsyncDrawable aDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
            imageView.setImageDrawable(aDrawable);
            if (Build.VERSION.SDK_INT >= 11)
            {
                try
                {
                    // executeOnExecutor is reached by reflection rather than called directly; if
                    // the lookup or the call throws, the task runs through the default execute().
                    Method m = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
                    if (m != null)
                    {
                        m.invoke(task, executor, null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    task.execute();
                }
            }
            else
            {
                task.execute();
            }
            return true;
        }
        return false;
    }
}
