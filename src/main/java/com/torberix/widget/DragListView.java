/*
 * Lets the user reorder rows by dragging a row's handle. A press on or just left of the handle
 * snapshots the row into a translucent floating window and tells the DragListAdapter which row to
 * hide. Each move then slides the window with the finger, autoscrolls near the top or bottom
 * third, reorders the adapter's working copy and animates neighbouring rows one step at a time.
 * Release or cancel removes the window, commits the order and refreshes the rows.
 */
package com.torberix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torberix.R;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ScreenUpdater;
import com.torberix.vipimage.AppSettings;

public class DragListView extends CommListView {

	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private int dragPosition;

	private int insertPosition;
	/**
	 * Row where the drag began; a reversing drag compares its target with this to tell whether it
	 * has crossed back past the start.
	 */
	private int downPosition;

	private ViewGroup dragItem = null;

	/**
	 * Position the dragged item holds in the adapter's working copy; handleMove advances it one
	 * row per animated step.
	 */
	private int lastPosition;

	private int touchOffsetInItem;
	private int topZone;
	private int bottomZone;
	private int scrollStep;
	private boolean locked;
	private boolean inDrag = false;
	private boolean pendingDrag = false;
	private int pendingTargetDown;
	private int pendingTargetUp;

	private int firstVisible;
	/**
	 * Pixel distance between the tops of the first two visible rows; it stays 0 when fewer than
	 * two rows are shown at measuring time.
	 */
	private int itemSpacing = 0;
	private boolean spacingMeasured = false;
	/**
	 * Raw screen Y minus list-relative Y at the press, used to place the floating window in screen
	 * coordinates.
	 */
	private int rawOffset;

	Handler scrollHandler = new DragHandler(this);

	/* Relevant for move animation */
	private boolean pendingFlag = false;
	private boolean forward = true;
	private int moveState = -1; // -1: idle, 0: down, 1: up

	private boolean readyFlag = true;
	private boolean scrollLocked = false;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWindowManager();
	}

	/**
	 * Places the image where the row was: for a row top of 200 touched at 230, with the list 150
	 * px down the screen, the window Y is 230 - 30 + 150 = 350. The window is not focusable or
	 * touchable, so touches keep reaching the list.
	 */
	private void createDragView(Bitmap bitmap, int y) {
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		dragLayoutParams.y = y - touchOffsetInItem + rawOffset;
		dragLayoutParams.width = LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = LayoutParams.WRAP_CONTENT;
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				+ WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				+ WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				+ WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.windowAnimations = 0;
		dragLayoutParams.alpha = (float) 0.8;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bitmap);
		windowManager.addView(v, dragLayoutParams);
		dragView = v;
	}

	private void initWindowManager() {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	/**
	 * Clearing keepHidden lets getView blank the row at the adapter's drag position.
	 */
	private void resetAdapterDrag() {
		((DragListAdapter) getAdapter()).setKeepHidden(false);
	}

	private void swapItems(int firstPosition, int secondPosition) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		if (firstPosition == secondPosition) {
			return;
		}

		adapter.moveItem(firstPosition, secondPosition);
	}

	/**
	 * Steps from lastPosition toward the row under y and animates one neighbour per step. Dragging
	 * down from 2 to 4 with spacing 80 slides row 3 and then row 4 up by 80, while lastPosition
	 * goes to 3 and then 4. On reversal, moveState flips and forward turns false, so the row last
	 * slid plays back into place, unless the target has crossed to the other side of downPosition.
	 */
	private void handleMove(int y) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();

		final int position = pointToPosition(0, y);
		if (position == INVALID_POSITION) {
			return;
		}
		if (position == lastPosition) {
			return;
		}

		firstVisible = getFirstVisiblePosition();

		dragPosition = position;

		swapItems(lastPosition, dragPosition);

		int delta = position - lastPosition;
		int step = Math.abs(delta);
		for (int i = 1; i <= step; i++) {
			int to = 0;
			int from = 0;
			int direction = 1;
			if (delta > 0) { // down
				if (moveState == -1) {
					moveState = 0;
					forward = true;
				}
				if (moveState == 1) {
					pendingTargetDown = position;
					moveState = 0;
					forward = !forward;
				}
				if (forward) {
					from = (lastPosition + 1);
					insertPosition = from;
				} else {
					if (downPosition < position) {
						from = lastPosition + 1;
						forward = !forward;
						insertPosition = from;
					} else {
						from = lastPosition;
						insertPosition = from;
					}
				}

				direction = -itemSpacing;
				to = lastPosition + 1;
			} else { // up
				if (moveState == -1) {
					moveState = 1;
					forward = true;
				}
				if (moveState == 0) {
					pendingTargetUp = position;
					moveState = 1;
					forward = !forward;

				}
				if (forward) {
					from = (lastPosition - 1);
					insertPosition = from;
				} else {
					if (downPosition > position) {
						from = lastPosition - 1;
						forward = !forward;
						insertPosition = from;
					} else {
						from = lastPosition;
						insertPosition = from;
					}
				}

				direction = itemSpacing;
				to = lastPosition - 1;
			}

			lastPosition = to;

			adapter.setDragOffset(itemSpacing);
			adapter.setAnimateEnabled(forward);
			adapter.setDirection(moveState);
			final int index = insertPosition - getFirstVisiblePosition();
			final ViewGroup item = (ViewGroup) getChildAt(index);
			item.startAnimation(forward ? createSlideInAnimation(0, direction)
					: createSlideOutAnimation(0, -direction));

		}

	}

	private void resetAdapterState(int position, int lastDragPosition) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setDragPosition(-1);
		adapter.setKeepHidden(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * spacingMeasured is set before measuring, so this runs once only, and a list with fewer than
	 * two visible rows keeps a spacing of 0 afterwards.
	 */
	private void getSpacing() {
		spacingMeasured = true;

		topZone = getHeight() / 3;
		bottomZone = getHeight() * 2 / 3;
		int[] loc1 = new int[2];
		int[] loc2 = new int[2];

		final ViewGroup item = (ViewGroup) getChildAt(0);
		final ViewGroup item2 = (ViewGroup) getChildAt(1);
		if (item != null) {
			item.getLocationOnScreen(loc1);
			if (item2 != null) {
				item2.getLocationOnScreen(loc2);
				int spacing = Math.abs(loc2[1] - loc1[1]);

				itemSpacing = spacing;
			}
		}
	}

	public Animation createSlideInAnimation(int distance, int direction) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, distance,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, direction);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Passing direction -1 stops getView from offsetting rows; this method does not refresh the
	 * rows itself, and finishDrag does that afterwards.
	 */
	public void stopDrag() {
		inDrag = false;

		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}

		forward = true;
		moveState = -1;

		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setDirection(moveState);

		adapter.commitOrder();
	}

	public void onDragMove(int y) {
		final int windowY = y - touchOffsetInItem;
		// The window follows only while its top stays at or below the list's top edge; the first
		// move also raises opacity from 0.8 to 1.
		if (dragView != null && windowY >= 0) {
			dragLayoutParams.alpha = (float) 1;
			dragLayoutParams.y = y - touchOffsetInItem + rawOffset;
			windowManager.updateViewLayout(dragView, dragLayoutParams);
		}

		scrollIfNeeded(y);
	}

	public Animation createSlideOutAnimation(int distance, int direction) {
		Animation animation = new TranslateAnimation(
				Animation.ABSOLUTE, distance,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, direction,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(200);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * With a height of 900 the zones are 300 and 600. y 100 gives (300-100)/10+1 = 21 and y 800
	 * gives -(800-600+1)/10 = -20, and the dragged row is re-placed that many pixels lower or
	 * higher, so the list scrolls toward the finger's edge.
	 */
	public void scrollIfNeeded(int y) {

		if (y < topZone) {
			scrollStep = (topZone - y) / 10 + 1;
		} else if (y > bottomZone) {
			scrollStep = -(y - bottomZone + 1) / 10;
		} else {
			scrollStep = 0;
			scrollLocked = false;
		}

		// Expects the dragged row to be a visible child, since its top is read directly.
		View item = getChildAt(dragPosition - getFirstVisiblePosition());
		setSelectionFromTop(dragPosition, item.getTop() + scrollStep);
	}

	public void finishDrag(int y) {
		resetAdapterState(0, y);
	}

	public Animation getScaleAnimation() {
		Animation animation = new ScaleAnimation(0, 0, 0, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Applies the same update-mode switch and e-ink refresh as the pager before the list draws
		// itself.
		try {
			if (ScreenUpdater.updateMode != 1
					|| (ScreenUpdater.updateMode == 2))
				ScreenUpdater.applyUpdateMode(1, null);

			if (DeviceFlags.einkDevice && AppSettings.useElink == true) {
				ScreenUpdater.refreshView(this, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// A drag can start only on a press while unlocked, not already dragging and with no drag
		// pending.
		if (action == MotionEvent.ACTION_DOWN && !locked && !inDrag) {
			if (pendingDrag) {
				return super.onInterceptTouchEvent(ev);
			}

			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			dragPosition = pointToPosition(x, y);

			downPosition = dragPosition;
			lastPosition = dragPosition;

			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			if (!spacingMeasured) {
				getSpacing();
			}
			
			final ViewGroup item = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());
			final DragListAdapter adapter = (DragListAdapter) getAdapter();
			int touchOffsetY = y - item.getTop();
			touchOffsetInItem = touchOffsetY;

			rawOffset = (int) (ev.getRawY() - y);

			// Dragging starts only when the touch is on (or just left of) the drag handle.
			final View dragImage = (View) item
					.findViewById(R.id.drag_drop_holder);
			if (dragImage != null && (x) > (dragImage.getLeft() - 20)) {
				this.dragItem = item;
				item.destroyDrawingCache();

				item.setDrawingCacheEnabled(true);
				item.setBackgroundColor(0x55555555);
				// The row gets a semi-transparent background and is copied from its drawing cache
				// into the bitmap used as the floating image.
				Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache(true));
				resetAdapterDrag();
				adapter.setDragPosition(downPosition);
				adapter.notifyDataSetChanged();
				createDragView(bitmap, y);
				inDrag = false;
				adapter.resetDisplay();
			}

			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once a floating image exists, moves and releases are consumed here: a move repositions
		// the window and autoscrolls before reordering.
		if (dragView != null && dragPosition != INVALID_POSITION && !locked) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				final int y = (int) ev.getY();
				onDragMove(y);
				handleMove(y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				final int upy = (int) ev.getY();
				stopDrag();
				finishDrag(upy);
				break;
			}
			return true;

		}
		return super.onTouchEvent(ev);
	}

	/**
	 * While locked, no drag starts, and an active drag stops receiving moves and releases.
	 */
	public void setLock(boolean lock) {
		this.locked = lock;
	}

}
