/*
 * Shows one bitmap through a matrix that scales by scale and then shifts by offsetX and offsetY.
 * setImage supplies the bitmap, and fitToView derives the fitted scale and the shared zoom limits;
 * before that, zooming and drawing do nothing. In handleTouch, two pointers pinch-zoom step by
 * step around their midpoint and three or more reset the zoom. Single-pointer events go to the
 * GestureDetector, whose scroll and fling callbacks drive the Scroller. computeScroll moves the
 * Scroller's position into the offsets within the getMinX to getMaxY bounds, and refresh schedules
 * onDraw.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Method;

public class PhotoView extends View implements GestureDetector.OnGestureListener {


	protected GestureDetector gestureDetector;

	/**
	 * These are static, so every PhotoView shares these limits and fitScale, and each fitToView
	 * call overwrites them.
	 */
	public static float minZoom = 0.4f;
	public static float maxZoom = 40f;
	private Bitmap bitmap=null;
	/**
	 * Screen position of the bitmap's top-left corner; the draw matrix translates by it.
	 */
	private float offsetX = 10;// - the X offset of the bitmap 
	private float offsetY = 10;// - the Y offset of the bitmap
	private float imageWidth = 0;// - the width of the bitmap
	private float imageHeight = 0; //- the height of the bitmap
	private float scale = 1.0f;// - the current zoom state
	public static float fitScale = 0.4f;// the zoom that fits the view
	/**
	 * Added or removed by one pinch step; fitToView sets it to one fortieth of the zoom range.
	 */
	private float scaleStep = 0.05f;// - the zoom step per gesture
	private boolean touchEnabled = true;
	private boolean inGesture = false;

	protected int viewWidth = 10;// the width of the view
	protected int viewHeight = 10;// the height of the view
	Context context;
	protected Paint paint;// the paint object to paint the bitmap
	protected Scroller scroller;// the scroller object to move bitmap
	private TapListener tapListener;
	private Matrix matrix = new Matrix();


	/**
	 * 
	 * <p>
	 * title: 绘制页面
	 * </p>
	 */
	public void getNewPage() {
		refresh(true);
	}

	public PhotoView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
		initGestureDetector();
	}
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		scroller =
				new Scroller(getContext(), new AccelerateDecelerateInterpolator());
		initGestureDetector();
	}
	public int getPix() 
	{
		return 0;
	}
	public int getheaddrawheight()
	{
		return 0;
	}
	/**
	 * Head and tail heights are bands kept clear at the top and bottom; recenter, getMinY, getMaxY
	 * and the draw clip subtract them. Here both are 0.
	 */
	public int gettailheight()
	{
		return 0;
	}
	public int getheadheight() {
		return 0;
	}

	/**
	 * 获取指定pointer的触摸点x坐标
	 */
	private float getPointerX(MotionEvent event,int pointerId){
		// Calls MotionEvent.getX(int) by reflection; if that throws, the trace is printed and -1
		// is returned. getPointerY does the same for Y.
		float result=-1;
		try{
			Class<?> c = Class.forName("android.view.MotionEvent");
			Method m= c.getMethod("getX", new Class[]{int.class});
			Object x = m.invoke(event, pointerId);
			result= (Float) x;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取指定pointer的触摸点y坐标
	 */
	private float getPointerY(MotionEvent event,int pointerId){
		float result=-1;
		try{
			Class<?> c = Class.forName("android.view.MotionEvent");
			Method m= c.getMethod("getY", new Class[]{int.class});
			Object x = m.invoke(event, pointerId);
			result= (Float) x;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * 手势改变放大缩小后恢复位置
	 * @param x
	 * @param y
	 */
	private void recenter(double x, double y) {
		// x and y are fractions of the image. On an axis where the scaled image overflows, the
		// offset is minus that fraction of the scaled size, so x = 0.5 puts the image's middle at
		// the left edge. An axis with room to spare is centred.
		inGesture = true;
		scroller.abortAnimation();


		float displayedWidth = imageWidth * scale;
		float displayedHeight = imageHeight * scale;


		float horizontalSpace = (viewWidth - displayedWidth);
		float verticalSpace = (viewHeight - displayedHeight) - getheadheight() - gettailheight();
		if (verticalSpace < 0) {
			offsetY = (float) Math.round(-y * scale * imageHeight);
			// If that position leaves a gap below the image, the image is pulled up so its bottom
			// sits 10 pixels above the view's bottom.
			if ((viewHeight - offsetY) > displayedHeight) {
				offsetY = viewHeight - displayedHeight - 10;
			}
		} else {
			offsetY = verticalSpace / 2;
		}

		if (horizontalSpace < 0) {
			offsetX = (float) Math.round(-x * scale * imageWidth);
			if ((viewWidth - offsetX) > displayedWidth) {
				offsetX = viewWidth - displayedWidth - 10;
			}
		} else {
			offsetX = horizontalSpace / 2;
		}
		inGesture = false;
	}

	/**
	 * Keeps the image point under the focus fixed: new offset = focus - (focus - old offset) / old
	 * size * new size. With focus 500, offset 100, old width 800 and new width 1000, the image's
	 * midpoint stays at 500 and the offset becomes 0. An axis where the image fits is centred
	 * instead.
	 */
	private void clampOffsets(float oldScale, double focusX, double focusY) {
		scroller.abortAnimation();
		float oldDisplayedWidth = imageWidth * oldScale;
		float oldDisplayedHeight = imageHeight * oldScale;
		float displayedWidth = imageWidth * scale;
		float displayedHeight = imageHeight * scale;
		float horizontalSpace = viewWidth - displayedWidth;
		float verticalSpace = viewHeight - displayedHeight;

		if (verticalSpace < 0) {
			offsetY =
					-(float)
							(((focusY - offsetY) / oldDisplayedHeight) * displayedHeight - focusY);
		} else {
			offsetY = verticalSpace / 2;
		}

		if (horizontalSpace < 0) {
			offsetX =
					-(float)
							(((focusX - offsetX) / oldDisplayedWidth) * displayedWidth - focusX);
		} else {
			offsetX = horizontalSpace / 2;
		}
	}
	/**
	 * @param <code>resetScale</code> 
	 * @param <code>centerX </code>
	 * @param <code>centerY </code>
	 */
	private void fitToView(boolean resetscale, double centerX, double centerY) {
		if (bitmap == null) {
			return;
		}

		// Subtracting 20 from each view dimension leaves a 10 pixel margin on every edge at the
		// fitted scale.
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		float fitWidthScale = (float) (viewWidth -20) / (float) imageWidth;
		float fitHeightScale = (float) (viewHeight-20) / (float) imageHeight;

		float oldScale = scale;
		// A landscape view showing an image no wider than tall takes the larger fit, filling the
		// width; every other case takes the smaller fit. Example: a 1080 x 1920 view and a 1000 x
		// 2000 image give fits 1.06 and 0.95, so scale is 0.95; a 1920 x 1080 view gives 1.9 and
		// 0.53, so scale is 1.9.
		if (viewWidth > viewHeight) {
			if (imageWidth > imageHeight) {
				scale = Math.min(fitWidthScale, fitHeightScale);
			} else {
				scale = Math.max(fitWidthScale, fitHeightScale);
			}
		} else {
			if (imageWidth > imageHeight) {
				scale = Math.min(fitWidthScale, fitHeightScale);
			} else if (imageWidth == imageHeight) {
				scale = Math.min(fitWidthScale, fitHeightScale);
			} else {
				scale = Math.min(fitWidthScale, fitHeightScale);
			}
		}
		if (scale < 0.1f) {
			scale = 0.1f;
		}
		// minZoom is the smaller fit, no larger than scale and floored at 0.1. In the 1.9 example
		// it is 0.53, so the whole image can still be shown.
		minZoom = Math.min(fitWidthScale, fitHeightScale);
		minZoom = Math.min(minZoom, scale);
		if (minZoom < 0.1f) {
			minZoom = 0.1f;
		}
		if (scale < 0.1f) {
			scale = 0.1f;
		}
		fitScale = scale;
		maxZoom = scale * 2;
		// Below 1 the upper limit is 2 / scale, otherwise it is 4 * scale. A fit of 0.95 allows
		// zoom up to about 2.1 with steps near 0.029, and a fit of 1.9 allows up to 7.6.
		if (scale < 1) {
			maxZoom = 2 / scale;
		} else {
			maxZoom = scale * 4;
		}
		scaleStep = (maxZoom - minZoom) / 40f;
		if (!resetscale) {
			scale = oldScale;
			if (oldScale >= maxZoom) {
				scale = maxZoom;
			} else if (oldScale <= minZoom) {
				scale = minZoom;
			}
		}
		recenter(0, 0);
		refresh(true);
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		startFling((int) velocityX, (int) velocityY);

		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// A step whose vertical distance is under one pixel is consumed without moving, even when
		// it moves sideways.
		if (Math.abs(distanceY)<1.00f) {
			return true;
		}
		// Distances are scaled by 1.5 and negated in startScroll, so a step of (4, -2) moves the
		// offsets by (-6, 3) and the image follows the finger faster than it moves.
		startScroll(Math.round(distanceX*1.5f), Math.round(distanceY*1.5f));

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (tapListener != null) {
			tapListener.dismiss();
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || h == 0) {
			return;
		}
		if (w == viewWidth && h == viewHeight) {
			return;
		}
		viewWidth = w;
		viewHeight = h;
		offsetX = 10;
		offsetY = 10;
		fitToView(true, 0, 0);
		refresh(true);
	}
	private float startSpacing;

	/**
	 * Reads getPointerCount() by reflection; on failure it returns 0, and handleTouch then neither
	 * zooms nor passes the event on.
	 */
	private int getPointerCount(MotionEvent event) {
		int result = 0;
		try {
			Class<?> c = Class.forName("android.view.MotionEvent");
			Method m = c.getMethod("getPointerCount", new Class[] {});
			Object x = m.invoke(event, new Object[] {});
			result = (Integer) x;
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Half the distance between the first two pointers: points (0, 0) and (6, 8) are 10 apart,
	 * giving 5.
	 */
	private float getSpacing(MotionEvent event) {
		float x = getPointerX(event,0) - getPointerX(event,1);
		float y = getPointerY(event,0) - getPointerY(event,1);
		return (float) Math.sqrt(x * x + y * y) / 2;
	}
	private void drawImage(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		if (bitmap.isRecycled()) {
			return;
		}
		// The overlay is drawn under its own save, so its canvas changes are undone. The
		// head-to-tail clip then applies only to the bitmap, and the outer restore removes it.
		canvas.save();
		try {
			canvas.save();
			drawOverlay(canvas);
			canvas.restore();
			//exclude the head and tail areas
			canvas.clipRect(0, getheadheight(), viewWidth, viewHeight
					- gettailheight());
			// Scaling and then translating maps bitmap pixel (px, py) to (px * scale + offsetX, py
			// * scale + offsetY).
			matrix.reset();
			matrix.postScale(scale, scale);
			matrix.postTranslate(offsetX, offsetY);
			canvas.drawBitmap(bitmap, matrix, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

	/**
	 * 供子类在图片下方绘制的扩展点
	 */
	public void drawOverlay(Canvas canvas) {
	}
	//touch listener
	public boolean handleTouch(MotionEvent event) {
		//获得事件时间
		long eventTime = 0;
		int pointerCnt = 1;
		try {
			eventTime = event.getEventTime();
			if (touchEnabled) {
				int action = event.getAction();

				int actionCode = action & MotionEvent.ACTION_MASK;
				pointerCnt = getPointerCount(event);
				if (pointerCnt == 2) {
					if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
						lastEventTime = eventTime;
						startSpacing = getSpacing(event);

					} else if (actionCode == MotionEvent.ACTION_MOVE
							|| (actionCode == MotionEvent.ACTION_UP)) {
						// Moves count only once more than 10 ms have passed since lastEventTime;
						// other two-pointer events reset that time.
						long duration = eventTime - lastEventTime;
						if (actionCode == MotionEvent.ACTION_UP) {
							lastEventTime = eventTime;
						}
						if (duration > 10) {
							float p1x = getPointerX(event,0);
							float p1y = getPointerY(event,0);
							float p2x = getPointerX(event,1);
							float p2y = getPointerY(event,1);
							float newDist = getSpacing(event);
							float centerX = (p1x + p2x) / 2.0f;
							float centerY = (p1y + p2y) / 2.0f;

							// Each spacing change of more than 5 zooms one step around the
							// pointers' midpoint and becomes the new baseline. Spacing going from
							// 100 to 107 zooms in once, while 100 to 104 does nothing.
							if (newDist - startSpacing > 5) {

								inGesture = true;
								zoomIn(centerX, centerY);
								inGesture = false;
								startSpacing = newDist;
								return true;

							} else if (startSpacing - newDist > 5) {
								inGesture = true;
								zoomOut(centerX, centerY);
								inGesture = false;
								startSpacing = newDist;
								return true;

							}
						}

					} else {
						lastEventTime = eventTime;
					}
				} else if (pointerCnt >= 3) {
					lastEventTime = eventTime;
					inGesture = true;
					resetZoom();

					inGesture = false;
				} else {

					lastEventTime = eventTime;
				}
			} else {
				pointerCnt = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (pointerCnt == 1) {
			gestureDetector.onTouchEvent(event);
			return true;
		} else {
			return false;
		}
	}

	public void resetZoom() {
		if (bitmap == null) {
			return;
		}
		scale = fitScale;
		recenter(0, 0);

		refresh(true);

	}
	/**
	 * Adds one scaleStep, capped at maxZoom, and clampOffsets then keeps the point between the
	 * fingers in place; zoomOut mirrors this down to minZoom.
	 */
	public void zoomIn(float centerX, float centerY) {
		if (bitmap == null) {
			return;
		}
		float oldScale = scale;
		scale += scaleStep;

		if (scale > maxZoom) {
			scale = maxZoom;
		}

		clampOffsets(oldScale, centerX, centerY);

		refresh(true);
	}
	public void zoomOut(float centerX, float centerY) {
		if (bitmap == null) {
			return;
		}
		float oldScale = scale;
		scale -= scaleStep;

		if (scale < minZoom) {
			scale = minZoom;
		}

		clampOffsets(oldScale, centerX, centerY);

		refresh(true);
	}


	/**
	 * 按主方向开始惯性滚动
	 */
	private void startFling(int velocityX, int velocityY) {
		// The fling is locked to its stronger axis: velocities (300, -1200) become a vertical
		// fling of -1200.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}

		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			velocityY = 0;

		} else {
			velocityX = 0;
		}
		scroller.fling(Math.round(offsetX), Math.round(offsetY), velocityX,
				velocityY, getMinX(), getMaxX(), getMinY(), getMaxY());
		refresh(false);
	}

	public void startScroll(int distanceX, int distanceY) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int dx = -distanceX;
		int dy = -distanceY;
		scroller.startScroll(Math.round(offsetX), Math.round(offsetY), dx, dy, 0);
		refresh(false);
	}

	/**
	 * Offset bounds per axis: when the image fits, min and max both equal half the spare space,
	 * which centres it; when it overflows, the range runs from the negative spare space to 0.
	 * Example: a view width of 1080 and a displayed width of 1500 allow offsetX from -420 to 0.
	 */
	private int getMaxX() {
		float displayedWidth = imageWidth * scale;
		float horizontalSpace = (viewWidth - displayedWidth);
		float offX = 0;
		if (horizontalSpace < 0) {

		} else {
			offX = horizontalSpace / 2;
		}
		int maxX = Math.round(offX);
		return maxX;
	}

	private int getMaxY() {
		float displayedHeight = imageHeight * scale;
		float verticalSpace = (viewHeight - getheadheight()-gettailheight() - displayedHeight);
		float offY = 0;
		if (verticalSpace < 0) {

		} else {
			offY = verticalSpace / 2;
		}
		int maxY = Math.round(offY + getheadheight());
		return maxY;

	}
	private int getMinX() {
		float displayedWidth = imageWidth * scale;
		float horizontalSpace = (viewWidth - displayedWidth);
		int minX = Math.round(horizontalSpace);
		return minX >= 0 ? minX / 2 : minX;
	}

	private int getMinY() {
		float displayedHeight = imageHeight * scale;
		float verticalSpace = (viewHeight - getheadheight()-gettailheight() - displayedHeight);
		int minY = Math.round(verticalSpace);
		return minY >= 0 ? minY / 2 : minY;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// The Scroller's Y position is checked against getMinY and getMaxY and stored in offsetY;
		// its X position is checked against the X bounds and stored in offsetX. An axis outside
		// its bounds keeps its offset, and if neither axis fits, the scroll is stopped.
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrY();
			int y = scroller.getCurrX();
			int maxX = getMaxY();
			int minX = getMinY();
			int maxY = getMaxX();
			int minY = getMinX();

			boolean change = false;
			if ((x <= maxX) && (x >= minX)) {
				offsetY = x;
				change = true;
			}
			if ((y <= maxY) && (y >= minY)) {
				offsetX = y;
				change = true;
			}
			refresh(change);
			if (!change) {
				scroller.forceFinished(true);
				scroller.abortAnimation();
			}
		}
	}
	private long lastEventTime = 0;
	private PageText gestureTracker = new PageText();
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawImage(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	/**
	 * Resets scale and offsets, takes the bitmap from the batch and refits at the fitted scale;
	 * the tap listener is stored last.
	 */
	public void setImage(GlyphBatch myimg,TapListener tapListener) {
		scale=1.0f;
		offsetX=10;
		offsetY=10;
		this.source=myimg;
		this.bitmap=source.bitmap;
		fitToView(true,0,0);
		this.tapListener = tapListener;
	}
	GlyphBatch source;
	public void refresh(boolean b) {
		postInvalidate();
	}
}
