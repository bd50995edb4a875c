package com.torberix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * View helpers shared by the screens: paging a list by a distance, loading and freeing the
 * drawables an adapter keeps, and dropping a finished screen's drawables.
 */
public class ViewUtils {

	/**
	 * Scrolls the list by distance pixels; a negative distance scrolls back.
	 */
	public static void scrollList(AbsListView list, int distance) {
		// AbsListView.scrollListBy needs API 19 or later.
		list.scrollListBy(distance);
	}

	public static Drawable loadDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * Frees the bitmap behind a drawable that loadDrawable gave.
	 */
	public static void recycleDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// Drawables loaded from the same resource can share one bitmap, so freeing it affects
			// every holder; nothing may draw it afterwards.
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * Detaches the backgrounds of view and its children, and empties its groups, so the screen's
	 * drawables can be collected; keep and its children are left as they are.
	 */
	public static void unbindDrawables(View view, View keep) {
		// Reaching keep ends the walk, so its whole subtree keeps its drawables and children.
		if (view == null || view == keep)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i), keep);
			// AdapterView throws on removeAllViews, so its children stay attached.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
