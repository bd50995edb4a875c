/*
 * Animates a page turn by sliding the current page bitmap off the view while the next page is
 * revealed behind it, with a gradient shadow along the seam, either horizontally or vertically.
 * The caller starts with initPages, which resets all state. During a drag, handleTouch feeds
 * events to a velocity tracker. It never moves currentPosition except to reset it, so drag
 * positions are written into the public fields elsewhere. On release it reports whether to turn.
 * startFlip then animates currentPosition to a full page away, and each frame advanceScroll pulls
 * the animated position before drawPage renders the split view.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class PageTurner {

	public int pageOffset;
	public int touchY;
	public int touchX;
	private int orientation;
	private int viewWidth;
	private int viewHeight;
	public Bitmap pageBitmap;
	public Canvas canvas;
	VelocityTracker velocityTracker;
	public boolean touchActive;
	public boolean pageTurned;
	public boolean settling;
	public int scrollPosition;
	public float startPosition;
	public float currentPosition;
	public PageScroller scroller;
	
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private GradientDrawable leftShadow;
    private GradientDrawable rightShadow;
    /**
     * Each colour array pairs a partly opaque dark colour with the same colour at zero alpha, so a
     * shadow fades out to transparent in one direction; the two arrays run that fade in opposite
     * directions.
     */
    private int forwardShadowColors[];
    private int reverseShadowColors[];	
	
	public PageTurner(Context context)
	{
		pageBitmap = null;
		orientation = 2;	// Horizontal orientation
		scrollPosition = 0;
		touchActive = false;
		pageTurned = false;
		settling = false;
		scroller = new PageScroller(context);
		
		forwardShadowColors = new int[] {
			    0x99111111, 0x111111
		};
		leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,forwardShadowColors);
		leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		reverseShadowColors = new int[] {
			    0x111111, 0x99111111
		};
		rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,reverseShadowColors);
		rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		topShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,forwardShadowColors);
		topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,reverseShadowColors);
		bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
	/**
	 * Detaching the callback stops the drawable from calling back into a view after release; any
	 * exception is only logged so release can continue.
	 */
	private void recycleDrawable(Drawable d)
	{
		if (d != null)
		{
			try {
				d.setCallback(null);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void abortScroll()
	{
		if ( scroller != null && !scroller.isFinished() )
			scroller.forceFinished();
	}
	
	/**
	 * Example for horizontal mode with width 1080, startPosition 500 and currentPosition 200: the
	 * drag is -300, so diff = (500 - 1080) - 200 = -780. The scroll runs from 200 to -580, which
	 * makes the drag distance exactly -1080, one full page. settling is set even if the scroller
	 * is still busy and no scroll starts.
	 */
	public void startFlip(int flipTime)
	{
		settling = true;
		float dragDistance = getDragDistance();
		float maxDistance = 0;
		if ( orientation == 5 ) {	// Vertical orientation
			maxDistance = viewHeight;
		} else if ( orientation == 2 ) {		// Horizontal orientation
			maxDistance = viewWidth;
		}

		float diff;
		if ( dragDistance < 0 )
			diff = (startPosition - maxDistance) - currentPosition;
		else
			diff = (startPosition + maxDistance) - currentPosition;
			
		if ( scroller != null && scroller.isFinished() ) {
			scroller.startScroll((int)currentPosition, 0, (int)diff, 0, flipTime);
		}
	}
	
	/**
	 * A leftover velocity tracker is recycled here so movements from an earlier gesture are not
	 * mixed into the next fling.
	 */
	public void initPages(int width, int height, Bitmap bmp, Canvas c)
	{
		orientation = AppSettings.tunPageMode;
		viewWidth = width;
		viewHeight = height;
		pageBitmap = bmp;
		canvas = c;
		currentPosition = startPosition = 0;
		pageOffset = touchY = touchX = 0;
		settling = false;
		scrollPosition = 0;
		touchActive = false;
		pageTurned = false;
		if ( velocityTracker != null ) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	
	public void drawPage(Canvas canvas, Paint mPaint, Bitmap nextPage, DrawCallback onDrawCallback)
	{
		if ( orientation == 5 ) {	// Vertical orientation
			drawVertical(canvas, mPaint, nextPage, onDrawCallback);
		} else if ( orientation == 2 ) {		// Horizontal orientation
			drawHorizontal(canvas, mPaint, nextPage, onDrawCallback);
		}
	}
	
	public boolean handleTouch(MotionEvent event)
	{
		boolean doPageTurn = false;
		// Touching again during an animation freezes it where it is, so the new drag continues
		// from the current position.
		if ( !scroller.isFinished() )
			scroller.forceFinished();
		if ( velocityTracker == null ) {
			velocityTracker = VelocityTracker.obtain();
		}
        int eventAction = event.getAction();
        velocityTracker.addMovement(event);
        switch (eventAction ) {
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second because of the 1000 ms unit.
                velocityTracker.computeCurrentVelocity(1000);
                int xv = 0;
                int pixelOffset = 0;
                int velocity = 0;
                if ( orientation == 5 ) {	// Vertical orientation
                	velocity = xv = (int) velocityTracker.getYVelocity();
                	pixelOffset = viewHeight;
                } else if ( orientation == 2 ) {		// Horizontal orientation
                	velocity = xv = (int) velocityTracker.getXVelocity();
                	pixelOffset = viewWidth;
                }
                
                // A turn needs a fling faster than 200 px/s either way, or a drag longer than 60 %
                // of the page. For example, a 700 px drag on a 1080 px wide page passes because
                // 700 > 648.
                doPageTurn = (xv < -200) || (xv > 200) || Math.abs(getDragDistance()) > 0.6*pixelOffset;

                velocityTracker.clear();
                velocityTracker.recycle();
                velocityTracker = null;

	            // Don't turn the page when the fling goes against the drag direction
                if ( getDragDistance() > 0
                	&& velocity < 0 )
                	doPageTurn = false;

            	// Continuing the example, if that 700 px drag went left (drag -700) but the finger
            	// flicked right at 150 px/s, the turn is cancelled.
            	if ( getDragDistance() < 0
                	&& velocity > 0 )
                	doPageTurn = false;

                // A cancelled turn snaps the drag distance back to zero.
                if ( !doPageTurn )
            		currentPosition = startPosition;
            	break;
        }
        return doPageTurn;
	}
	
	public boolean advanceScroll(View view)
	{
		// currentPosition follows the scroller's X value in both orientations, because startFlip
		// always animates along X.
		if ( scroller != null && scroller.computeScrollOffset() ) {		// Update the position while the scroll animation runs
			currentPosition = scroller.getCurrX();
			view.postInvalidate();  // Keep on drawing until the animation has finished.
		} else if ( settling ) {
			settling = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Drops the bitmap and canvas references and the shadows; drawing calls made afterwards would
	 * need initPages and a new object for the shadows.
	 */
	public void release()
	{
		try {
			canvas = null;
			pageBitmap = null;
			if ( velocityTracker != null ) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			recycleDrawable(rightShadow);
			recycleDrawable(leftShadow);
			recycleDrawable(topShadow);
			recycleDrawable(bottomShadow);
			rightShadow = null;
			leftShadow = null;
			topShadow = null;
			bottomShadow = null;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * With width 1080 and a drag of -300, the current page is drawn at x = -300 and clipped to
	 * 0..780, so its right part shows. The next page fills 780..1080, and a 20 px shadow spans
	 * 780..800. A positive drag mirrors this: the current page shifts right, the next page fills
	 * 0..drag, and the shadow ends at the seam.
	 */
	public void drawHorizontal(Canvas canvas, Paint mPaint, Bitmap nextPage, DrawCallback onDrawCallback)
	{
        float dragDistance = getDragDistance();
    	if ( dragDistance == 0 )
            canvas.drawBitmap(pageBitmap, dragDistance, 0, mPaint);
    	else {
    		GradientDrawable shadow = null;
    		if ( dragDistance < 0 ) {
				canvas.save();
	    		canvas.clipRect(0, 0, viewWidth + dragDistance, viewHeight);
        		canvas.drawBitmap(pageBitmap, dragDistance, 0, mPaint);
        		canvas.restore();
				
				canvas.save();
        		canvas.clipRect(viewWidth + dragDistance, 0, viewWidth, viewHeight);
        		// With no next bitmap, the callback draws the incoming page into the clipped
        		// strip.
        		if ( nextPage == null ) {
					onDrawCallback.DrawNextTune(canvas);
    			} else {
    	    		canvas.drawBitmap(nextPage, 0, 0, mPaint);
    			}
        		canvas.restore();
        		// The shadow starts on the seam and lies over the incoming page, darkest at the
        		// seam.
        		leftShadow.setBounds((int) (viewWidth + dragDistance), 0,
		                (int) (viewWidth + dragDistance + 20),  viewHeight);
        		shadow = leftShadow;

    		} else if ( dragDistance > 0 ) {
    			canvas.save();
	    		canvas.clipRect(dragDistance, 0, viewWidth, viewHeight);
        		canvas.drawBitmap(pageBitmap, dragDistance, 0, mPaint);
        		canvas.restore();
				
				canvas.save();
    			canvas.save();
        		canvas.clipRect(0, 0, dragDistance, viewHeight);
        		if ( nextPage == null ) {
					onDrawCallback.DrawNextTune(canvas);
    			} else {
    	    		canvas.drawBitmap(nextPage, 0, 0, mPaint);
    			}
        		canvas.restore();
    			rightShadow.setBounds((int) (dragDistance - 20), 0,
    	                (int) dragDistance, viewHeight);
    			shadow = rightShadow;
    		}
			else
				return;
    		shadow.draw(canvas);
		}
	}
	
	/**
	 * Erases the page bitmap to fully transparent.
	 */
	public void clearPage()
	{
		pageBitmap.eraseColor(0);
	}

	/**
	 * This mirrors drawHorizontal on the Y axis: a negative drag moves the current page up and
	 * reveals the next page at the bottom, and a positive drag moves it down and reveals the next
	 * page at the top.
	 */
	public void drawVertical(Canvas canvas, Paint mPaint, Bitmap nextPage, DrawCallback onDrawCallback)
	{
        float dragDistance = getDragDistance();
    	if ( dragDistance == 0 )
            canvas.drawBitmap(pageBitmap, 0, 0, mPaint);
    	else {
    		GradientDrawable shadow = null;
	        if ( dragDistance < 0 ) {
	        	// The outgoing segment is always the current bitmap we're drawing on screen
	        	canvas.save();
	    		canvas.clipRect(0, 0, viewWidth, viewHeight + dragDistance);
        		canvas.drawBitmap(pageBitmap, 0, dragDistance, mPaint);
        		canvas.restore();

        		// The incoming segment is the next page bitmap, or drawn by the callback
        		canvas.save();
	    		canvas.clipRect(0, viewHeight + dragDistance, viewWidth, viewHeight);
        		if ( nextPage == null ) {
					onDrawCallback.DrawNextTune(canvas);
    			} else {
    	    		canvas.drawBitmap(nextPage, 0, 0, mPaint);
    			}
        		canvas.restore();

        		// The 20 px shadow starts on the seam and lies over the incoming bottom segment.
        		bottomShadow.setBounds(0, (int) (viewHeight + dragDistance),
    	        		viewWidth,  (int) (viewHeight + dragDistance + 20));
        		shadow = bottomShadow;
        		
	        } else if ( dragDistance > 0 ) {
	        	// The outgoing segment is always the current bitmap we're drawing on screen
	        	canvas.save();
	    		canvas.clipRect(0, dragDistance, viewWidth, viewHeight);
        		canvas.drawBitmap(pageBitmap, 0, dragDistance, mPaint);
        		canvas.restore();

        		// The incoming segment is the next page bitmap, or drawn by the callback
        		canvas.save();
        		canvas.clipRect(0, 0, viewWidth, dragDistance);
        		if ( nextPage == null ) {
					onDrawCallback.DrawNextTune(canvas);
    			} else {
    	    		canvas.drawBitmap(nextPage, 0, 0, mPaint);
    			}
        		canvas.restore();
        		
	            topShadow.setBounds(0, (int) (dragDistance - 20),
	                    viewWidth, (int) dragDistance);
	            shadow = topShadow;
	        }
	        else
	        	return;
            shadow.draw(canvas);
		}
		
	}
	
	/**
	 * The value is negative when the page is dragged toward the left or top, and positive toward
	 * the right or bottom. Both the drawing code and the turn decision branch on its sign.
	 */
	public float getDragDistance()
	{
		return currentPosition - startPosition;
	}
	
}
