/*
 * A WebView for paged reading, where taps, volume keys and D-pad keys page the content and a
 * middle tap or the Menu key calls the registered CenterClickListener. Touches reach the
 * GestureDetector through WebViewTouchListener, and onSingleTapUp is the only gesture callback
 * that acts. Tap paging stays off until setcanscroll(true) is called. Before each draw the view
 * applies screen update mode 1, and it also refreshes itself when the e-ink device flag and the
 * matching setting are both on.
 */
package com.torberix.shu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.util.ScreenUpdater;
import com.torberix.vipimage.AppSettings;

public class ShuWebView extends WebView implements GestureDetector.OnGestureListener
{
	/**
	 * Gates tap-zone paging in onSingleTapUp; key paging works whatever its value.
	 */
	private boolean canScroll = false;
	//手势
	GestureDetector gestureDetector;
	private CenterClickListener centerClickListener;
	public ShuWebView(Context context)
	{
		super(context);
		init();
	}

	public ShuWebView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init();

	}
	public ShuWebView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		init();
	}

	private void init()
	{
		setClickable(true);
		// The detector is package-visible so WebViewTouchListener can feed it every touch event of
		// this view.
		gestureDetector=new GestureDetector(this);
		setOnTouchListener(new WebViewTouchListener(this));
	}

	// top third pages up, bottom third pages down, middle notifies the center listener
	private void handleTapZone(MotionEvent e)
	{
		// The thirds come from an integer division before widening: with a height of 1000, height
		// is 333, so y below 333 pages up, y above 666 pages down, and anything between is the
		// center band.
		float height=this.getHeight()/3;
		if (e.getY()<height)
			pageUp(false);
		else if (e.getY()>height*2)
			pageDown(false);
		else
		{
			if (centerClickListener!=null)
				centerClickListener.onCenterClick();

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key)
	{
		// Both the down and up events of the volume keys are consumed, so the system volume never
		// changes, but paging happens only on the up event, giving one page per press.
		switch (key.getKeyCode())
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (key.getAction()==KeyEvent.ACTION_UP)
					pageUp(false);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (key.getAction()==KeyEvent.ACTION_UP)
					pageDown(false);
				return true;
		}
		return super.dispatchKeyEvent(key);
	}
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Any exception while drawing is printed and swallowed, so that frame may be left undrawn
		// instead of crashing the reader.
		try
		{
			if(ScreenUpdater.updateMode!=1||ScreenUpdater.updateMode==2){
				ScreenUpdater.applyUpdateMode(1,null);
			}
			
			if(DeviceFlags.eInk&&AppSettings.useElink){
				ScreenUpdater.refreshView(this,false);
			}
			super.onDraw(canvas);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY)
	{
		return false;
	}

	@Override
		public boolean onKeyDown(int key, KeyEvent event)
		{
			// The arrow keys page in both axes: up and left go back, while down, right and center
			// go forward; false scrolls by a step rather than jumping to the top or bottom.
			if (key == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				pageUp(false);
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				pageDown(false);
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				pageDown(false);
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				pageUp(false);
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			{    
				pageDown(false);
				return true;
			}
			// Menu acts like a tap in the middle band and is consumed even when no listener is
			// set.
			if (key == KeyEvent.KEYCODE_MENU)
			{    
				if (this.centerClickListener!=null)
					this.centerClickListener.onCenterClick();
				return true;
			}
			return super.onKeyDown(key,event);
		}
	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		HitTestResult htResult = getHitTestResult();
		if (htResult != null)
		{
			String txt="htResult type=" + htResult.getType();
            Logger.log(txt);
		}
		
		// A non-null extra from the hit test (for example a link or image target) leaves the tap
		// to the WebView, so links keep working and no paging happens.
		if (htResult != null && htResult.getExtra() != null)
			return false;
		if (canScroll)
		{
			this.handleTapZone(e);
		}

		// Returning false keeps the gesture from being consumed here, so the WebView's own touch
		// handling still sees the event.
		return false;
	}

	public void setcanscroll(boolean canScroll)
	{
		this.canScroll = canScroll;
	}
	public void setOnCenterClickListener(CenterClickListener centerClickListener)
	{
		this.centerClickListener=centerClickListener;
	}
}
