/*
 * Simulates a page curling back from one corner: touchPoint is where the lifted corner is dragged
 * to, and cornerX/cornerY is the page corner it came from. touchPoint is moved by touches in
 * onTouchEvent, or by the PageScroller through startScroll/startDrag and then repeated
 * advanceScroll calls. draw then runs calcPoints to derive the fold's Bezier points and builds
 * pageClip. It paints the flat part of the page, the revealed area, the fold shadows and the
 * mirrored back of the flap. All these steps share the point fields, the reused foldPath and
 * rotationDegrees, so they only work in the order draw calls them.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class PageSwitchAnimator {
    private GradientDrawable backShadowLeft;
    private GradientDrawable backShadowRight;
    private GradientDrawable cornerShadowBottom;
    private GradientDrawable cornerShadowTop;
    private Path foldPath;
    private GradientDrawable frontShadowLeft;
    private GradientDrawable frontShadowRight;
    /**
     * True for the bottom-left and top-right corners; every shadow step uses it to choose the
     * drawable and the side of the edge its band lies on.
     */
    private boolean fromRight;

    /**
     * Area the page has been lifted off, bounded by both fold curves and closed through the
     * dragged corner; rebuilt each frame and used as a clip by every drawing step.
     */
    private Path pageClip;

    /**
     * Set by drawBackPage and reused by drawCurrentPageShadow, so the back page has to be drawn
     * first.
     */
    private float rotationDegrees;
    private VelocityTracker velocityTracker;
    
    private GradientDrawable edgeShadowLeft;
    private GradientDrawable edgeShadowRight;
    
    private float midX;
    private float midY;

    /**
     * Distance from touchPoint to the corner; drawBackPage uses a quarter of it as its shadow
     * width.
     */
    private float dragDistance;

    private PointF controlPoint;     //贝塞尔曲线控制点
    private PointF leftEnd;          //左边贝塞尔曲线结束点
    private PointF bottomEnd;        //底边贝塞尔曲线结束点
    private PointF bottomControl;    //底边贝塞尔曲线控制点
    private PointF bottomRight;
    private PointF bottomStart;
    
    private PointF  leftControl;
    private PointF startPoint;  //贝塞尔曲线起点

    private PointF touchPoint;   //touch点是页面后角顶点坐标
    private PageScroller scroller;
    
    private int viewWidth;
    private int viewHeight;
    /**
     * Always 0 or viewWidth (cornerY: 0 or viewHeight), as set by setCornerFromTouch, the
     * constructor or resetSize; drawNextPage only builds an outline for these four combinations.
     */
    private int cornerX;
    private int cornerY;

    /**
     * Bitmap of the curling page; draw paints nothing until it is set and not recycled.
     */
    private Bitmap pageBitmap;
    /**
     * Turns on anti-aliasing and bitmap filtering for the rotated, clipped drawing; draw clears it
     * again at the end.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Matrix pageMatrix;

    /**
     * Applied only while the mirrored flap is drawn: each RGB channel becomes 0.55 × value + 80
     * and alpha is scaled by 0.2, so a channel of 0 becomes 80 and 255 becomes about 220.
     */
    private ColorMatrixColorFilter colorFilter;

    /**
     * Page diagonal, used as the length of every shadow strip so that a strip still spans the page
     * at any rotation.
     */
    private float diagonalLength;

    public boolean isTop = false;
    public boolean isEnd = false;
    public boolean isDragging = false;
    public boolean isAnimating = false;
    public int animationState = 0;
    private int [] shadowColors;
    private int [] foldColors;
    /**
     * Entries are in Matrix.setValues order (row-major 3×3); only entries 0, 1, 3 and 4 are
     * rewritten, the translation entries stay 0 and the last stays 1.
     */
    private final float[] matrixValues = { 0 /*a*/, 0 /*b*/, 0 /*c*/, 0 /*d*/,
            0 /*e*/, 0 /*f*/, 0 /*g*/, 0 /*h*/, 1.0f /*i*/};

    public PageSwitchAnimator(Context context, int w, int h) {
        // Defaults that setSize(w, h) replaces a few lines below.
        viewWidth=320;
        viewHeight=480;
        cornerX=0;
        cornerY=0;  // 初始值0
        pageBitmap=null;
        touchPoint=new PointF();
        startPoint=new PointF();
        controlPoint=new PointF();  //贝塞尔曲线控制点
        leftControl=new PointF(); //
        leftEnd=new PointF();  //左边贝塞尔曲线结束点
        bottomEnd=new PointF(); //底边贝塞尔曲线结束点
        bottomControl=new PointF(); ;  //底边贝塞尔曲线控制点
        bottomStart=new PointF();  //底边贝塞尔曲线顶点
        bottomRight=new PointF();  //底边贝塞尔曲线另一端点
        scroller = new PageScroller(context);
        setSize(w,h);
        pageClip=new Path();  //翻起部分区域path
        foldPath=new Path();
        initGradients();
     // 图像颜色矩阵
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0,
                80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 });
        colorFilter = new ColorMatrixColorFilter(matrix);
        pageMatrix = new Matrix();
        // Starts touchPoint at a non-zero position, as startDrag and advanceScroll also keep it.
        touchPoint.x=0.01f;
        touchPoint.y=0.01f;
    }

    private void setSize(int w,int h)
    {
        viewWidth=w;
        viewHeight=h;
        diagonalLength= (float) Math.hypot(viewWidth, viewHeight);
        isDragging = false;
        isAnimating = false;
    }

    public void resetSize(int w, int h)
    {
        // Stops any running turn, rebuilds the size-dependent state and puts the corner back at
        // top-left with touchPoint just beside it; the gradients and the velocity tracker are
        // kept.
        stopScroll();
        setSize(w,h);
        pageClip=new Path();
        foldPath=new Path();
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] { 0.55f, 0, 0, 0, 80.0f, 0, 0.55f, 0, 0,
                80.0f, 0, 0, 0.55f, 0, 80.0f, 0, 0, 0, 0.2f, 0 });
        colorFilter = new ColorMatrixColorFilter(matrix);
        pageMatrix = new Matrix();
        touchPoint.x=0.01f;
        touchPoint.y=0.01f;
        cornerX=0;
        cornerY=0;
    }

    private float avoidZero(float f) {
        // Swaps an exact zero divisor for 0.01, so a vertical or parallel line gives a large
        // finite value instead of Infinity or NaN.
        return (f == 0 ? 0.01f : f);
    }
    
    // 绘制翻起部分以外的页面区域
    private void drawNextPage(Canvas canvas, Bitmap curPage, Paint paint) {
        // Traces the same fold edge as pageClip but, instead of closing at the dragged corner,
        // continues round the page's other three corners; the clip is the part of the page still
        // lying flat, and the bitmap is drawn only there.
        canvas.save();
    	foldPath.reset();
    	foldPath.moveTo(startPoint.x, startPoint.y);
        foldPath.quadTo(controlPoint.x, controlPoint.y, leftEnd.x, leftEnd.y);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(bottomRight.x, bottomRight.y);
        foldPath.quadTo(bottomControl.x, bottomControl.y, bottomEnd.x,bottomEnd.y);
        // One branch per corner; each walks the three remaining page corners in order, so the
        // outline never crosses itself.
        if (cornerX == 0 && cornerY == 0) {
            foldPath.lineTo(0, viewHeight);
            foldPath.lineTo(viewWidth, viewHeight);
            foldPath.lineTo(viewWidth, 0);
        } else if (cornerX == viewWidth && cornerY == 0) {
            foldPath.lineTo(viewWidth, viewHeight);
            foldPath.lineTo(0, viewHeight);
            foldPath.lineTo(0, 0);
        } else if (cornerX == viewWidth && cornerY == viewHeight) {
            foldPath.lineTo(viewWidth, 0);
            foldPath.lineTo(0, 0);
            foldPath.lineTo(0, viewHeight);
        } else if (cornerX == 0 && cornerY == viewHeight) {
            foldPath.lineTo(0, 0);
            foldPath.lineTo(viewWidth, 0);
            foldPath.lineTo(viewWidth, viewHeight);
        }
        foldPath.close();
        canvas.clipPath(foldPath);
        if (curPage!=null && !curPage.isRecycled())
        canvas.drawBitmap(curPage, 0, 0, paint);
        canvas.restore();
    }

    private void releaseDrawable(Drawable obj) {
        // Clears the drawable's callback; any exception is printed and ignored.
        if (obj != null) {
            try {
                obj.setCallback(null);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    public void recycle()
    {
    	// Call this last: scroller becomes null, so stopScroll, resetSize, startScroll, startDrag,
    	// onTouchEvent and advanceScroll can't be used afterwards, and draw stops because
    	// pageBitmap is null. Exceptions are swallowed.
    	try {
    	// 释放 drawable
        releaseDrawable(edgeShadowRight);
        releaseDrawable(edgeShadowLeft);
        releaseDrawable(backShadowRight);
        releaseDrawable(backShadowLeft);
        releaseDrawable(frontShadowRight);
        releaseDrawable(frontShadowLeft);
        releaseDrawable(cornerShadowBottom);
        releaseDrawable(cornerShadowTop);

        edgeShadowRight = null;
        edgeShadowLeft = null;
        backShadowRight = null;
        backShadowLeft = null;
        frontShadowRight = null;
        frontShadowLeft = null;
        cornerShadowBottom = null;
        cornerShadowTop = null;

        scroller=null;
        if (velocityTracker!=null)
        {
            velocityTracker.recycle();
            velocityTracker=null;
        }
        pageMatrix=null;
        pageBitmap=null;
    	}
    	catch (Exception e)
    	{
    		
    	}
    }

    public void setCornerFromTouch(float x,float y)
    {
        // Picks the nearest page corner; a coordinate exactly on the centre line goes to the 0
        // side. On a 320×480 view, (300, 100) gives corner (320, 0) with fromRight true, and (100,
        // 100) gives (0, 0) with fromRight false.
        if (x <= viewWidth / 2.0f) {
            cornerX = 0;
        } else {
            cornerX = viewWidth;
        }
        if (y <= viewHeight / 2.0f) {
            cornerY = 0;
        } else {
            cornerY = viewHeight;
        }
        if ((cornerX == 0 && cornerY == viewHeight)|| (cornerX == viewWidth && cornerY == 0)) {
            fromRight = true;
        } else
        {
            fromRight=false;
        }
    }

    public void startScroll(int time)
    {
        int dx,dy;  //右侧角向左滚出，左侧角向右滚出
        // Animates touchPoint to one page width beyond the far side: a right corner ends at x =
        // -viewWidth and a left corner at 2·viewWidth, while y ends on the corner's edge (0.01
        // instead of 0). E.g. width 320, corner (320, 480), touch (250, 400): dx = -570 and dy =
        // 80, ending at (-320, 480). Values are truncated to int.
        dx=cornerX>0 ? -(int) (viewWidth + touchPoint.x) : (int) (viewWidth - touchPoint.x + viewWidth);
        dy = (int) ((cornerY > 0 ? viewHeight: 0.01f) - touchPoint.y);
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy, time);
    }

    // 求直线p1p2与直线p3p4的交点
    public PointF getCrossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF crossPointF = new PointF();
        float x1 = p1.x, y1 = p1.y;
        float x2 = p2.x, y2 = p2.y;
        float x3 = p3.x, y3 = p3.y;
        float x4 = p4.x, y4 = p4.y;

        // Writes each line as y = k·x + b, with b = (x1·y2 − x2·y1) / (x1 − x2), and solves k1·x +
        // b1 = k2·x + b2. E.g. for (0,0)-(2,2) and (0,2)-(2,0): k1 = 1, b1 = 0, k2 = -1, b2 = 2,
        // so x = 2 / 2 = 1 and y = 1.
        float k1 = (y2 - y1) / avoidZero(x2 - x1);//直线p1p2的斜率
        float b1 = (x1 * y2 - x2 * y1) / avoidZero(x1 - x2);
        float k2 = (y4 - y3) / avoidZero(x4 - x3);
        float b2 = (x3 * y4 - x4 * y3) / avoidZero(x3 - x4);

        crossPointF.x = (b2 - b1) / avoidZero(k1 - k2);
        crossPointF.y = k1 * crossPointF.x + b1;
        return crossPointF;
    }

    // 根据触摸点与拖拽角，求出控制点，端点，辅助点，限制点
    private void calcPoints() {
        // The fold line is the perpendicular bisector of touchPoint and the corner. controlPoint
        // and bottomControl are where it meets the corner's horizontal and vertical edges, and
        // startPoint and bottomEnd lie half as far again from the corner. E.g. 320×480, corner
        // (320, 480), touch (240, 400): mid (280, 440), controlPoint (240, 480), bottomControl
        // (320, 400), startPoint (200, 480).
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;

        //控制点A
        controlPoint.x = midX - (cornerY - midY) * (cornerY - midY)
                / avoidZero(cornerX - midX);
        controlPoint.y = cornerY;       //(controlPoint.x,controlPoint.y指定了控制点A)
        //控制点B
        bottomControl.x = cornerX;
        bottomControl.y = midY - (cornerX - midX) * (cornerX - midX)
                / avoidZero(cornerY - midY);

        // 求贝塞尔曲线端点
        startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
        startPoint.y = cornerY;

        // 起点超出页面宽度时，收回触摸点
        if (touchPoint.x > 0 && touchPoint.x < viewWidth) {
            if (startPoint.x < 0 || startPoint.x > viewWidth) {
                if (startPoint.x < 0) {
                    startPoint.x = viewWidth - startPoint.x;
                }
                float f1 = Math.abs(cornerX - touchPoint.x);        //点到角的水平距离
                float f2 = viewWidth * f1 / avoidZero(startPoint.x);
                touchPoint.x = Math.abs(cornerX - f2);

                float f3 = Math.abs(cornerX - touchPoint.x)
                        * Math.abs(cornerY - touchPoint.y) / avoidZero(f1);
                touchPoint.y = Math.abs(cornerY - f3);

                midX = (touchPoint.x + cornerX) / 2;
                midY = (touchPoint.y + cornerY) / 2;

                controlPoint.x = midX - (cornerY - midY) * (cornerY - midY)
                        / avoidZero(cornerX - midX);
                controlPoint.y = cornerY;

                bottomControl.x = cornerX;
                bottomControl.y = midY - (cornerX - midX) * (cornerX - midX)
                        / avoidZero(cornerY - midY);

                startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
            }
        }
        // Half the corner-to-bottomControl distance beyond bottomControl, mirroring startPoint on
        // the vertical edge; 360 in the example above.
        bottomEnd.x = cornerX;
        bottomEnd.y = bottomControl.y - (cornerY - bottomControl.y) / 2;

        dragDistance = (float) Math.hypot(touchPoint.x - cornerX,
                touchPoint.y - cornerY);
        // The lines from touchPoint through each control point meet the startPoint–bottomEnd line
        // here; these are the far ends of the two quadratic curves.
        leftEnd = getCrossPoint(touchPoint, controlPoint, startPoint,bottomEnd);
        bottomRight = getCrossPoint(touchPoint, bottomControl, startPoint,bottomEnd);

        // The t = 0.5 points of the two curves, from B(0.5) = (P0 + 2·P1 + P2) / 4.
        leftControl.x = (startPoint.x + 2 * controlPoint.x + leftEnd.x) / 4;
        leftControl.y = (2 * controlPoint.y + startPoint.y + leftEnd.y) / 4;
        bottomStart.x = (bottomEnd.x + 2 * bottomControl.x + bottomRight.x) / 4;
        bottomStart.y = (2 * bottomControl.y + bottomEnd.y + bottomRight.y) / 4;
    }

    //构造翻起部分的区域path
    private void buildPageClip() {
        // Uses the points from calcPoints, so it has to run after it.
        pageClip.reset();
        pageClip.moveTo(startPoint.x, startPoint.y);
        pageClip.quadTo(controlPoint.x, controlPoint.y, leftEnd.x, leftEnd.y);
        pageClip.lineTo(touchPoint.x, touchPoint.y);
        pageClip.lineTo(bottomRight.x, bottomRight.y);
        pageClip.quadTo(bottomControl.x, bottomControl.y, bottomEnd.x,
                bottomEnd.y);
        pageClip.lineTo(cornerX, cornerY);
        pageClip.close();
    }

    private void initGradients() {
        // 当前页阴影
        int[] mColors = { 0x333333, 0xB0333333 };
        frontShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, mColors);
        frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, mColors);
        frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 背面阴影
        shadowColors = new int[] { 0xFF111111, 0x00111111 };
        backShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 折角阴影
        foldColors = new int[] { 0x80111111, 0x00111111 };
        edgeShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, foldColors);
        edgeShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        edgeShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, foldColors);
        edgeShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowTop = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, foldColors);
        cornerShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowBottom = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, foldColors);
        cornerShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }
    
    private void drawCurrentPageShadow(Canvas canvas,Bitmap curPage,Paint paint) {
        // 两个控制点到各自中点距离中较小的作为阴影宽度
        float d1 = Math.min(
                Math.abs(Math.round((startPoint.x + controlPoint.x) / 2) - controlPoint.x),
                Math.abs(Math.round((bottomEnd.y + bottomControl.y) / 2)-bottomControl.y));
        // With the calcPoints example, both halves are 20 (200/240 and 360/400), so the band is 20
        // px wide. The outline below is the flap: the chord between the two curve midpoints, then
        // leftEnd, touchPoint and bottomRight, intersected with pageClip.
        foldPath.reset();
        foldPath.moveTo(bottomStart.x, bottomStart.y);
        foldPath.lineTo(leftControl.x, leftControl.y);
        foldPath.lineTo(leftEnd.x, leftEnd.y);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(bottomRight.x, bottomRight.y);
        foldPath.close();

        int left;
        int right;
        GradientDrawable shadow;
        // fromRight puts the band to the right of startPoint.x, otherwise to its left.
        if (fromRight) {
            left = Math.round(startPoint.x - 0.01f);
            right = Math.round(startPoint.x + d1 + 0.01f);
            shadow = frontShadowRight;
        } else {
            left = Math.round(startPoint.x - d1 - 0.01f);
            right = Math.round(startPoint.x + 0.01f);
            shadow = frontShadowLeft;
        }

        canvas.save();
        canvas.clipPath(foldPath);
        canvas.clipPath(pageClip, Region.Op.INTERSECT);
        int sdkLevel = AppSettings.sdkLevel;
        // 改变页面颜色
        paint.setColorFilter(colorFilter);

        //颜色矩阵运算部分，以控制点为中心镜像翻转
        float d6= (float) Math.hypot(cornerX-controlPoint.x,bottomControl.y - cornerY);
        float d7 = (float) ((cornerX-controlPoint.x) / avoidZero(d6));
        float d8 = (float) ((bottomControl.y - cornerY) / avoidZero(d6));

        // Reflection across the fold line: (d7, d8) is the unit vector from controlPoint to
        // bottomControl, and the 2×2 part is I − 2·n·nᵀ for its normal n. E.g. controlPoint (240,
        // 480) and bottomControl (320, 400) give (d7, d8) ≈ (0.707, −0.707) and entries 0, −1, −1,
        // 0, so (x, y) → (−y, −x).
        matrixValues[0] = 1 - 2 * (d8) * d8;
        matrixValues[1] = 2 * (d7) * d8;
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1 - 2 * (d7) * d7;

        pageMatrix.reset();
        pageMatrix.setValues(matrixValues);
        // The translations move controlPoint to the origin and back, so the mirror axis is the
        // fold line passing through it.
        pageMatrix.preTranslate(-controlPoint.x, -controlPoint.y);//以这个点翻转
        pageMatrix.postTranslate(controlPoint.x, controlPoint.y);
        if (curPage!=null && !curPage.isRecycled())
        canvas.drawBitmap(curPage, pageMatrix, paint);  //绘制当前页
        // The paint is passed in by the caller, so the filter is cleared right after the flap is
        // drawn.
        paint.setColorFilter(null);

        canvas.rotate(rotationDegrees,
                startPoint.x, startPoint.y); // 沿用背面阴影的旋转角度
        // The band is diagonalLength tall from startPoint so that, once rotated, it covers the
        // whole fold edge.
        shadow.setBounds(left,Math.round(startPoint.y), right,
                Math.round(startPoint.y + diagonalLength));
        canvas.setDrawFilter(drawFilter);
        shadow.draw(canvas);
        canvas.restore();
    }
    
    private void drawBackPage(Canvas canvas, Paint mPaint, Bitmap curPage, DrawCallback callback) {
        // Polygon from startPoint through both curve midpoints and bottomEnd to the corner.
        // Intersected with pageClip, it is the lifted area the flap no longer covers, where
        // curPage is drawn, or the callback draws when curPage is null.
        foldPath.reset();
        foldPath.moveTo(startPoint.x, startPoint.y);
        foldPath.lineTo(leftControl.x, leftControl.y);
        foldPath.lineTo(bottomStart.x, bottomStart.y);
        foldPath.lineTo(bottomEnd.x, bottomEnd.y);
        foldPath.lineTo(cornerX, cornerY);
        foldPath.close();
        // Stored for drawCurrentPageShadow. E.g. controlPoint.x 240, bottomControl.y 400, corner
        // (320, 480): atan2(−80, −80) gives −135°.
        rotationDegrees = (float) Math.toDegrees(Math.atan2(controlPoint.x- cornerX, bottomControl.y - cornerY));

        int left;
        int right;
        GradientDrawable shadow;
        if (fromRight) {
            left = Math.round(startPoint.x);
            // A quarter of dragDistance, so the band widens as the corner is pulled further.
            right = Math.round(startPoint.x + dragDistance / 4);
            shadow = backShadowRight;
        } else {
            left = Math.round(startPoint.x - dragDistance / 4);
            right = Math.round(startPoint.x);
            shadow = backShadowLeft;
        }
        canvas.save();
        canvas.clipPath(foldPath);
        canvas.clipPath(pageClip, Region.Op.INTERSECT);

        int sdkLevel = AppSettings.sdkLevel;
        // 没有位图时由回调绘制
        if (curPage==null)
            callback.DrawNextTune(canvas);
        else
        canvas.drawBitmap(curPage, 0, 0, mPaint);

        canvas.rotate(rotationDegrees, startPoint.x,startPoint.y); // 绘制阴影
        shadow.setBounds(left, (int) startPoint.y, right, Math.round(diagonalLength+ startPoint.y));
        canvas.setDrawFilter(drawFilter);
        shadow.draw(canvas);
        canvas.restore();
    }
    
    public void setPageBitmap(Bitmap c)
    {
        pageBitmap=c;
    }

    public boolean isCornerLeft()
    {
        return (cornerX > 0)?false:true;
    }

    /**
     * Two 25 px shadows run along the lifted page's edges. Clipping out pageClip confines each one to
     * outside the lifted region before the triangle clip.
     */
    public void drawFoldShadow(Canvas canvas)
    {
        PointF fold1P5;
        float touchPointY1P1;
        float degree = 0;
        float d6;
        float f7;
        float f8;
        double angle;
        float dFF2EffsetFoldY;

        // (f7, f8) lies 35.35 px from touchPoint in a direction derived from the fold edge's
        // angle; both shadow clips use it as their outer vertex.
        fold1P5=fromRight?touchPoint:controlPoint;
        touchPointY1P1= (fromRight?controlPoint.y:touchPoint.y);

        angle=Math.PI / 4 - Math.atan2(touchPointY1P1 - fold1P5.y, touchPoint.x - controlPoint.x);
        dFF2EffsetFoldY= (float) (35.35f * Math.sin(angle));
        d6 = (float) (35.35f * Math.cos(angle));
        f7 = touchPoint.x + d6;
        if(fromRight)
            f8 = touchPoint.y + dFF2EffsetFoldY;
        else
            f8 = touchPoint.y - dFF2EffsetFoldY;

        // fold1
        foldPath.reset();
        foldPath.moveTo(f7, f8);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(controlPoint.x, controlPoint.y);
        foldPath.lineTo(startPoint.x, startPoint.y);
        foldPath.close();
        canvas.save();
        // clipOutPath exists from API 26; earlier versions get the region outside pageClip with
        // Region.Op.XOR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            canvas.clipOutPath(pageClip);
        else
            canvas.clipPath(pageClip, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);

        int left;
        int right;
        GradientDrawable folsShadow;
        // A 25 px strip beside controlPoint.x, diagonalLength tall and ending at controlPoint.y,
        // then rotated about controlPoint to lie along the controlPoint–touchPoint edge.
        if (fromRight) {
            left = Math.round(controlPoint.x);
            right = Math.round(controlPoint.x + 25);
            folsShadow = edgeShadowRight;
        } else {
            left = Math.round(controlPoint.x - 25);
            right = Math.round(controlPoint.x + 0.01f);
            folsShadow = edgeShadowLeft;
        }
        degree = (float) Math.toDegrees(Math.atan2(touchPoint.x- controlPoint.x, controlPoint.y - touchPoint.y));
        canvas.rotate(degree, controlPoint.x, controlPoint.y);
        folsShadow.setBounds(left, Math.round(controlPoint.y - diagonalLength), right,Math.round(controlPoint.y));
        canvas.setDrawFilter(drawFilter);
        folsShadow.draw(canvas);
        canvas.restore();

        // fold2
        foldPath.reset();
        foldPath.moveTo(f7, f8);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
            foldPath.lineTo(bottomControl.x, bottomControl.y);
            foldPath.lineTo(bottomEnd.x, bottomEnd.y);
        foldPath.close();
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            canvas.clipOutPath(pageClip);
        else
            canvas.clipPath(pageClip, Region.Op.XOR);
        canvas.clipPath(foldPath, Region.Op.INTERSECT);
        // Here left and right hold the strip's top and bottom: a 25 px band around
        // bottomControl.y, laid horizontally and rotated about bottomControl toward touchPoint.
        if (fromRight) {
            left = Math.round(bottomControl.y);
            right = Math.round(bottomControl.y + 25);
            folsShadow = cornerShadowTop;
        } else {
            left = Math.round(bottomControl.y - 25);
            right = Math.round(bottomControl.y + 0.01f);
            folsShadow = cornerShadowBottom;
        }
        degree = (float) Math.toDegrees( Math.atan2(bottomControl.y - touchPoint.y,bottomControl.x - touchPoint.x));
        canvas.rotate(degree, bottomControl.x, bottomControl.y);
        // Distance from the origin to bottomControl, after a negative y is shifted by −viewHeight.
        // Beyond diagonalLength, the strip's x range is moved left by that distance and widened by
        // 25 px.
        dFF2EffsetFoldY = bottomControl.y <0 ? bottomControl.y - viewHeight : bottomControl.y;		
        int temp = (int) Math.hypot(bottomControl.x, dFF2EffsetFoldY);
        
        if (temp > diagonalLength) {
            folsShadow.setBounds(Math.round(bottomControl.x - 25) - temp, left, Math.round(bottomControl.x + diagonalLength)- temp,right);
        } else {
            folsShadow.setBounds(Math.round(bottomControl.x - diagonalLength), left,Math.round(bottomControl.x), right);
        }
        canvas.setDrawFilter(drawFilter);
        folsShadow.draw(canvas);
        canvas.restore();
    }
    
    public void draw(Canvas canvas, Paint paint, Bitmap curPage, DrawCallback callback) {
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            // calcPoints must come before buildPageClip and all drawing.
            calcPoints();
            buildPageClip();

            // 抗锯齿
            canvas.setDrawFilter(drawFilter);

            // 绘制翻起部分以外的页面
            drawNextPage(canvas, pageBitmap, paint);

            // 绘制折角背面
            drawBackPage(canvas, paint, curPage, callback);

            // 绘制折叠投影
            drawFoldShadow(canvas);

            // 当前页阴影
            drawCurrentPageShadow(canvas,pageBitmap,paint);

            // 撤销抗锯齿
            canvas.setDrawFilter(null);
        }
    }


    public boolean onTouchEvent(MotionEvent event,View view,boolean reverse)
    {
        // A touch cancels any running animation. DOWN picks the corner, MOVE only moves touchPoint
        // and UP decides the turn; other actions only feed the tracker. Only UP can return true.
        boolean result=false;
        if (!scroller.isFinished()) {
            scroller.forceFinished();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float x=event.getX();
        float y=event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.x=x;
                touchPoint.y=y;
                setCornerFromTouch(touchPoint.x, touchPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.x = x;
                touchPoint.y = y;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in px per 100 ms. A turn is decided for a left fling faster than 100
                // or a slower release left of centre: width 320, speed −150 → true; speed 50 at x
                // 100 → true; speed 50 at x 200 → false. reverse flips the outcome.
                velocityTracker.computeCurrentVelocity(100);
                int speed = (int) velocityTracker.getXVelocity();
                if (speed < -100 ||
                        (speed <=100 && touchPoint.x < viewWidth/2))
                {
                    result=true;
                }
                if (reverse) {
                    result = !result;
                }
                if (!result)
                {
                    // Without a turn, touchPoint goes back next to the corner, so the flap shrinks
                    // to almost nothing.
                    touchPoint.x=cornerX - 0.009f;
                    touchPoint.y=cornerY -0.009f;
                }
                // The tracker is cleared rather than recycled and is reused by later gestures;
                // recycle releases it.
                velocityTracker.clear();
                break;
        }
        return result;
    }

    // 滚动结束时返回true
    public boolean advanceScroll(View view)
    {
        // Copies the scroller position into touchPoint, with 0 replaced by 0.01, and posts a
        // redraw; returns false while the scroll runs and true once it has finished, so it has to
        // be called again for each frame.
        if (scroller.computeScrollOffset()) {
            float x = scroller.getCurrX();
            float y = scroller.getCurrY();
            x = (x == 0 ? 0.01f : x);
            y = (y == 0 ? 0.01f : y);
            touchPoint.x = x;
            touchPoint.y = y;
            view.postInvalidate();
        }
        else
        {
            return true;
        }
        return false;
    }
    
    public void settleCorner()
    {
        // Parks touchPoint 0.09 px off the corner, leaving almost no fold.
        touchPoint.x=cornerX - 0.09f;
        touchPoint.y=cornerY -0.09f;
    }

    public void startDrag(float eventx,float eventy) {
        if (!scroller.isFinished()) {
            scroller.forceFinished();
        }
        touchPoint.x = eventx+0.01f;             // 触摸点为android当前触摸点
        touchPoint.y = eventy +0.01f;             // 不让x,y为0,否则在点计算时会有问题
        setCornerFromTouch(touchPoint.x, touchPoint.y);
        // Starts the automatic turn from the given point, with PageEventSwitch.tunpageTime as its
        // duration.
        startScroll(PageEventSwitch.tunpageTime);
    }

    public void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.forceFinished();
        }
    }
}
