/*
 * Cover loader that turns a list entry or a history entry into a bitmap. loadBitmap dispatches
 * first on the data type and then on a kind code: 0 decodes a resource id, 1 decodes the book.img
 * file in a folder named by the entry's title, and 2 decodes an image path with a resource
 * fallback. Files and resources are decoded downsampled in RGB_565. Kinds 1 and 2 then pass
 * through addBookFrame, which draws the cover onto an enlarged bitmap and, once the app is ready,
 * adds three decoration bitmaps along the top and left edges.
 */
package com.torberix.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.torberix.AareadApp;
import com.torberix.his.BookHis;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * 封面图片加载类
 * 
 * 
 */
public class BookCoverLoader extends BaseImageLoader
{
    /**
     * ensureInitialized runs before the three decoration bitmaps are read from static AareadApp
     * fields; they are then held only through soft references.
     */
    public BookCoverLoader(Context ctx, ImageLoadListener listener)
    {
        super(ctx, listener);
        app = (AareadApp) ctx.getApplicationContext();
        app.ensureInitialized();
        place_ref = new SoftReference<Bitmap>(AareadApp.decorBitmapOne);
        pl_fallback_ref = new SoftReference<Bitmap>(AareadApp.decorBitmapTwo);
        pl_cover_back = new SoftReference<Bitmap>(AareadApp.decorBitmapThree);
    }

    private AareadApp app;

    private SoftReference place_ref;
    private SoftReference pl_fallback_ref;
    private SoftReference pl_cover_back;

    private Bitmap loadPlaceholderBitmap(int resId, int width, int height)
    {
        return decodeSampledResource(context.getResources(), resId, width, height);
    }

    /**
     * Builds the framed bitmap. A Matrix scales the source to (width + threadMax·lineScale) by
     * (height + threadMin·lineScale), and that copy is the canvas the source is redrawn onto. For
     * example, width 80 with threadMax 10 and lineScale 1.0 gives 90 pixels across. Returns null
     * when scaling fails. When a new bitmap is produced, the source is recycled and must not be
     * reused.
     */
    private Bitmap addBookFrame(Bitmap bitmap, int width, int height)
    {
        try
        {
            Thread.sleep(5L);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        Bitmap mem_bitmap = null;
        int scale_head = (int) (AppSettings.threadMax * AppSettings.lineScale);
        int scale_width = (int) (AppSettings.threadMin * AppSettings.lineScale);
        int new_scale_w = width + scale_head;
        int new_scale_h = height + scale_width;
        try
        {
            Matrix mat = new Matrix();
            float wRatio = (float) (new_scale_w) / bitmap.getWidth();
            float hRatio = (float) (new_scale_h) / bitmap.getHeight();
            mat.setScale(wRatio, hRatio);

            mem_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
        if (mem_bitmap == null) return null;
        final Canvas canvas = new Canvas(mem_bitmap);
        // When readyFlag is not set, the cover simply stretches over the whole enlarged canvas
        // with no decoration.
        if (app.readyFlag)
        {
            // cover shifted by the frame size, frame pieces drawn on the top and left edges
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(scale_head, scale_width, new_scale_w, new_scale_h), null);
            // The corner, the top strip and the left strip are filled in that order from the three
            // softly held decoration bitmaps.
            final Bitmap show_img = (Bitmap) place_ref.get();
            final Bitmap empty_img = (Bitmap) pl_cover_back.get();
            final Bitmap fallTowImg = (Bitmap) pl_fallback_ref.get();
            canvas.drawBitmap(show_img, null, new Rect(0, 0, scale_head, scale_width), null);
            canvas.drawBitmap(empty_img, null, new Rect(scale_head, 0, new_scale_w, scale_width), null);
            canvas.drawBitmap(fallTowImg, null, new Rect(0, scale_width, scale_head, new_scale_h), null);
        }
        else
        {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, new_scale_w, new_scale_h), null);
        }
        
        if (mem_bitmap != bitmap)
        {
            bitmap.recycle();
        }
        return mem_bitmap;
    }

    /**
     * Kind 2 path. A null or empty path returns the resource unframed. A file that cannot be
     * decoded is replaced by the resource, which is then framed. The base frame size is 80 by 100
     * times lineScale, not the requested bounds.
     */
    private Bitmap loadBitmapWithFallback(String bmpFile, int placeholderRes, int width, int height)
    {
        if (bmpFile == null || bmpFile.length() == 0) { return loadPlaceholderBitmap(placeholderRes, width, height); }
        int scale_head = (int) (80 * AppSettings.lineScale);
        int scale_width = (int) (100 * AppSettings.lineScale);
        Bitmap bitmap = null;
        Bitmap imageBitmap = decodeFileSampled(bmpFile, width, height);
        if (imageBitmap == null)
        {
            imageBitmap = loadPlaceholderBitmap(placeholderRes, width, height);
        }
        try
        {
            bitmap = addBookFrame(imageBitmap, scale_head, scale_width);
        }
        finally
        {
            // This covers the paths where addBookFrame returned before recycling the source, such
            // as a failed scale.
            if (imageBitmap != null && imageBitmap != bitmap && !imageBitmap.isRecycled())
            {
                imageBitmap.recycle();
            }
        }
        
        return bitmap;
    }

    private Bitmap loadResourceBitmap(int resId, int width, int height)
    {
        return loadPlaceholderBitmap(resId, width, height);
    }
    
    /**
     * Kind 1 path. Reads book.img from the folder named bookId under AppSettings.appPath, or a
     * fixed resource when that file is missing or undecodable, and frames it. With lineScale 1.5
     * the base frame size is 120 by 150.
     */
    private Bitmap loadBookCover(String bookId, int width, int height)
    {
        String bookFile = AppSettings.appPath + File.separator + bookId + File.separator + "book.img";
        int scale_head = (int) (80 * AppSettings.lineScale);
        int scale_width = (int) (100 * AppSettings.lineScale);
        
        Bitmap tempBitmap = null;
        Bitmap bmp = decodeFileSampled(bookFile, width, height);
        if (bmp == null)
        {
            bmp = decodeSampledResource(context.getResources(), 2130837630, width, height);
        }
        try
        {
            tempBitmap = addBookFrame(bmp, scale_head, scale_width);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (bmp != null && bmp != tempBitmap && !bmp.isRecycled())
            {
                bmp.recycle();
            }
        }

        return tempBitmap;
    }

    /**
     * Two-pass decode. The first pass reads only the size, then the sample size doubles until both
     * sides fit: 500x700 into 80x100 goes 1, 2, 4, 8, giving 62x87. The second pass decodes at
     * that power of two in RGB_565 and returns null on any failure. If the bounds pass fails,
     * outWidth and outHeight are -1, so the sample size stays 1.
     */
    protected Bitmap decodeSampledResource(Resources resources, int resid, int width, int height)
    {
        // Decode image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resid, options);

        // Calculate inSampleSize
        int sampleSize = 1;
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height)
        {
            sampleSize *= 2;
        }
        
        // Decode with inSampleSize
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        options2.inJustDecodeBounds = false;
        options2.inSampleSize = sampleSize;
        try {
        	return BitmapFactory.decodeResource(resources, resid, options2);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }  
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * A null record counts as an empty path. Any kind other than 0, 1 or 2 yields null, so the
     * placeholder stays.
     */
    protected Bitmap loadHistoryBitmap(BookHis bookHis, int width, int height)
    {
        switch (bookHis.type)
        {
            case 0:
                return loadResourceBitmap(bookHis.iconRes, width, height);
            case 1:
                return loadBookCover(bookHis.title, width, height);
            case 2:
                return loadBitmapWithFallback(bookHis.record != null ? bookHis.record.imagePath : null, bookHis.iconRes, width, height);
        }
        return null;
    }

    /**
     * Same dispatch keyed on index, with firstNumber as the resource id and bookInfo.imagePath as
     * the file.
     */
    protected Bitmap loadListItemBitmap(ListItem listItem, int width, int height)
    {
        switch (listItem.index)
        {
            case 0:
                return loadResourceBitmap(listItem.firstNumber, width, height);
            case 1:
                return loadBookCover(listItem.title, width, height);
            case 2:
                return loadBitmapWithFallback(listItem.bookInfo != null ? listItem.bookInfo.imagePath : null, listItem.firstNumber, width, height);
        }
        return null;
    }

    /**
     * Data of any other type gives null, and the task then leaves the placeholder in place.
     */
    @Override
    protected Bitmap loadBitmap(Object data, int width, int height)
    {
        
        if (data instanceof ListItem)
        {
            return loadListItemBitmap((ListItem) data, width, height);
        }
        else if (data instanceof BookHis) { return loadHistoryBitmap((BookHis) data, width, height); }
        return null;
    }

    /**
     * Same sampling as decodeSampledResource, but from a file, with a fresh stream for each pass
     * because the first pass consumes its stream. Returns null for a missing path or a directory.
     * An I/O error in the bounds pass is ignored, which leaves the sample size at 1.
     */
    protected Bitmap decodeFileSampled(String filepathkey, int width, int height)
    {
        Bitmap bitmap = null;
        File f = new File(filepathkey);
        if(!f.exists() || f.isDirectory())
        	return null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try
        {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
        }
        catch (IOException e1)
        {
        }

        int sampleSize = 1;
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height)
        {
            sampleSize *= 2;
        }

        BitmapFactory.Options finalOpt = new BitmapFactory.Options();
        finalOpt.inPreferredConfig = Bitmap.Config.RGB_565;
        finalOpt.inJustDecodeBounds = false;
        finalOpt.inSampleSize = sampleSize;
        
        try
        {
            FileInputStream fis = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(fis, null, finalOpt);
            fis.close();
        }
        catch (IOException e1)
        {
            bitmap = null;
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }
}
