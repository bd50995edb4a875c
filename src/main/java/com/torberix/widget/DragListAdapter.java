/*
 * Backs a reorderable list of ItemInfo rows using two lists: items, from which rows are counted
 * and drawn, and displayItems, a working copy reordered during a drag. resetDisplay copies items
 * into the working copy, moveItem shifts entries within it, and commitOrder writes it back into
 * the caller's list. The drag position, offset, direction and hidden flag are set from outside and
 * steer getView, which hides the dragged row and slides the rows on one side of it.
 */
package com.torberix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.util.Logger;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;
	private int dragPosition = -1;
	private int dragOffset;
	private boolean animating = true;

	private boolean animateEnabled = true;
	private int direction = -1;
	private int pendingIndex = -1;

	private boolean keepHidden = false;
	private ArrayList displayItems = new ArrayList();;

	public void resetDisplay() {
		displayItems.clear();
		for (Object item : items) {
			displayItems.add(item);
		}
	}

	public void setDragPosition(int position) {
		this.dragPosition = position;
	}

	/**
	 * Inserts before removing: with [A,B,C,D], moving 1 to 3 inserts B at 4 and removes index 1,
	 * giving [A,C,D,B], while 3 to 1 inserts D at 1 and removes index 4, giving [A,D,B,C].
	 */
	public void moveItem(int from, int to) {
		Logger.log(from + "--" + to);
		Object item = getDisplayItem(from);
		if (from < to) {
			displayItems.add(to + 1, (ItemInfo) item);
			displayItems.remove(from);
		} else {
			displayItems.add(to, (ItemInfo) item);
			displayItems.remove(from + 1);
		}

		animating = true;
	}

	public void setKeepHidden(boolean value) {
		keepHidden = value; 
	}

	public Animation createMoveAnimation(int distance, int direction) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, distance,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, direction);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	public Object getDisplayItem(int position) {
		return displayItems.get(position);
	}

	/**
	 * Refills the same list object passed to the constructor, so the caller's reference sees the
	 * new order.
	 */
	public void commitOrder() {
		items.clear();
		for (Object item : displayItems) {
			items.add(item);
		}
	}

	public DragListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	public void setAnimateEnabled(boolean animateEnabled) {
		this.animateEnabled = animateEnabled;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setDragOffset(int dragOffset) {
		this.dragOffset = dragOffset;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is not reused.
		View v = LayoutInflater.from(context).inflate(R.layout.drag_item, null);
		TextView text = (TextView) v.findViewById(R.id.drag_item_text);
		ImageView image = (ImageView) v.findViewById(R.id.drag_item_img);
		text.setText(((ItemInfo) items.get(position)).title);
		image.setImageResource(((ItemInfo) items.get(position)).iconRes);

		if (animating) {
			// While keepHidden is false the dragged row is left blank, leaving a gap under the
			// floating image.
			if (position == dragPosition && !keepHidden) {
				v.findViewById(R.id.drag_item_text).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.drag_drop_holder).setVisibility(
						View.INVISIBLE);
				v.findViewById(R.id.drag_item_img).setVisibility(
						View.INVISIBLE);

			}
			// Direction 1 shifts rows below the dragged one up by the offset, and direction 0
			// shifts rows above it down; rows on the other side are returned unanimated, and with
			// direction -1 the whole block is skipped.
			if (direction != -1) {
				int off = 0;
				if ((direction == 1) && (position > dragPosition)) {
					off = -dragOffset;
				} else if ((direction == 0) && (position < dragPosition)) {
					off = dragOffset;
				} else {
					return v;
				}
				Animation animaton = createMoveAnimation(0, off);
				v.startAnimation(animaton);
			}
		}

		return v;
	}
}
