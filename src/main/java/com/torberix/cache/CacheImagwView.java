/*
 * ImageView whose onDraw drops any Exception raised by normal drawing, such as drawing a bitmap
 * the caches have already recycled, so that draw is skipped instead of ending the app.
 */
package com.torberix.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheImagwView extends ImageView
{
    public CacheImagwView(Context context)
    {
        super(context);
    }

    public CacheImagwView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CacheImagwView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    @Override
    public void onDraw(Canvas canvas) {
        try{
            super.onDraw(canvas);
        }catch(Exception e){
            
        }
       
        
    }
}
