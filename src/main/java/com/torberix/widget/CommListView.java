/*
 * Extends ListView so that, on e-ink devices, each redraw request goes to a platform overload
 * taking an extra interval argument, looked up by reflection on every call. The interval comes
 * from a static mode value shared by all instances, and a per-instance counter periodically swaps
 * it for 34. The invalidate overloads require the e-ink device flag, the user setting and the API
 * flag, whereas the post variants test only the API flag. When the reflective call fails, the
 * stack trace is printed and the request is dropped rather than handed to the plain method.
 */
package com.torberix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.torberix.util.DeviceFlags;
import com.torberix.util.ScreenUpdater;
import com.torberix.vipimage.AppSettings;

import java.lang.reflect.Method;

public class CommListView extends ListView {

	/**
	 * Static, so one setMode call changes the interval for every list at once.
	 */
	public static int invalidateInterval = 34;
	
	private int invalidateCount = 0;
	
	public CommListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Mode 0 maps to 34, mode 1 to 3 and mode 2 to 5; any other mode leaves the current interval
	 * unchanged.
	 */
	public static void setMode(int mode)
	{
		if (mode == 0)
			invalidateInterval = 34;
		else if (mode == 1)
			invalidateInterval = 3;
		else if (mode == 2)
			invalidateInterval = 5;
		
	}
	
	private int nextInterval() {
		return nextInterval(false);
	}
	
	// Every so often a full refresh interval is returned instead of the mode's one.
	private int nextInterval(boolean isPost) {	
		invalidateCount++;  
		// With updInterval 5 and mode 1, calls one to five return 3, and the sixth returns 34 and
		// resets the count, so the cycle repeats every six calls.
		if (invalidateCount > AppSettings.updInterval) {
			invalidateCount = 0;
			return 34;
		} 		

		return invalidateInterval;
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// On e-ink devices the platform's overloads with an extra interval argument are called by reflection.
	@Override
	public void invalidate() {
		try {
			// With the API flag only the reflective call runs; on an e-ink device without it, the
			// view is refreshed through ScreenUpdater and then invalidated normally; otherwise a
			// plain invalidate runs.
			if (DeviceFlags.einkDevice && AppSettings.useElink) {
				if (DeviceFlags.einkApi) {
					int interval = nextInterval(false); 
					
					try {
						// super.getClass() still yields the runtime class, so getMethod searches
						// public methods up the hierarchy and throws when the platform lacks the
						// overload.
						Method method = super.getClass().getMethod("invalidate",
								int.class);
						method.invoke(this, interval);
					} catch (Exception e) {
						e.printStackTrace();					
					}
					// Returning here keeps the plain invalidate from also running, even after a
					// failed reflective call.
					return;
				} else {
					ScreenUpdater.refreshView(this, false);
				}
			}
			super.invalidate();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		try {
			// Unlike invalidate(), an e-ink device without the API takes the plain path with no
			// ScreenUpdater refresh.
			if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.einkApi) {
				int interval = nextInterval(false);
				
				try {
					Method method = super.getClass().getMethod("invalidate",
							int.class, int.class, int.class, int.class,
							int.class);
					method.invoke(this, l, t, r, b, interval);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			} else {
				super.invalidate(l, t, r, b);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void invalidate(Rect dirty) {
		try {
			if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.einkApi) {
				int interval = nextInterval(false);
				
				try {
					Method method = super.getClass().getMethod("invalidate",
							android.graphics.Rect.class,
							int.class);
					method.invoke(this, dirty, interval);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			} else {
				super.invalidate(dirty);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
		try {
			if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.einkApi) {
				int interval = nextInterval(false);
				
				try {
					Method method = super.getClass().getMethod(
							"invalidateDrawable", Drawable.class, int.class);
					method.invoke(this, drawable, interval);
				} catch (Exception e) {
					e.printStackTrace();					
				}
			} else {
				super.invalidateDrawable(drawable);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postInvalidate() {
		// There is no outer catch here, so an exception from the plain call propagates to the
		// caller.
		if (DeviceFlags.einkApi) {
			int interval = nextInterval(false);
			try {
				Method method = super.getClass().getMethod("postInvalidate",
						int.class);
				method.invoke(this, interval);
			} catch (Exception e) {
				e.printStackTrace();				
			}
		} else {
			super.postInvalidate();
		}
	}

	@Override
	public void postInvalidate(int l, int t, int r, int b) {
		if (DeviceFlags.einkApi) {
			int interval = nextInterval(true);
			
			try {
				Method method = super.getClass().getMethod("postInvalidate",
						int.class, int.class, int.class, int.class,
						int.class);
				method.invoke(this, l, t, r, b, interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidate(l, t, r, b);
		}
	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds) {
		if (DeviceFlags.einkApi) {
			int interval = nextInterval(true);
			
			try {
				Method method = super.getClass().getMethod(
						"postInvalidateDelayed", long.class, int.class);
				method.invoke(this, delayMilliseconds, interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds);
		}
	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds, int left,
			int top, int right, int bottom) {
		if (DeviceFlags.einkApi) {
			int interval = nextInterval(true);
			
			try {
				Method method = super.getClass().getMethod(
						"postInvalidateDelayed", long.class, int.class,
						int.class, int.class, int.class, int.class);
				method.invoke(this, delayMilliseconds, left, top, right,
						bottom, interval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds, left, top, right,
					bottom);
		}
	}
}
