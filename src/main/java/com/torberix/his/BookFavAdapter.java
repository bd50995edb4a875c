/*
 * Binds a list of BookHis entries to rows in one of two layouts, chosen by AppSettings.favIcons:
 * an icon tile built in code (title, cover image, progress badge), or the inflated item_his row
 * with a subtitle and an action button. getView reuses a recycled view only if its holder was
 * built for the current layout. It then calls bindItem, which picks one of three binders by
 * item.type. Each binder sets text only when stillLoading is true, requests a cover through
 * loadCover in icon mode, and lets a non-empty desc replace the title. Covers come from a
 * BookCoverLoader backed by a BitmapCacheFacade; edit mode stops cover requests, and pausing is
 * passed on to the loader.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.cache.BitmapCacheFacade;
import com.torberix.cache.BookCoverLoader;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageLoadListener;
import com.torberix.download.BookFileUtil;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.style.CommonStyle;
import com.torberix.style.ContentStyle;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookFavAdapter extends ArrayAdapter {

	/**
	 * The same list object that is handed to the superclass constructor.
	 */
	ArrayList items;
	private BookCoverLoader coverCache;
	private LayoutInflater inflater;
	private FavoriteDatabase bookManager;
	/**
	 * While true, loadCover requests nothing, so each holder's coverReady keeps whatever value it
	 * already had.
	 */
	private boolean editMode = false;
	private boolean initialized = true;
	private boolean firstRow = false;

	/**
	 * Cached child views of one row. iconMode records which layout built them, and getView drops a
	 * holder whose iconMode no longer matches AppSettings.favIcons. coverReady takes the loader's
	 * result, or true for type 0 items.
	 */
	public static class BookFavAdapterViewHolder {

		TextView title;
		TextView subtitle;
		TextView progress;
		CacheImagwView cover;
		Button actionButton;
		boolean iconMode = true;
		public boolean coverReady = false;
	}

	/**
	 * The context must be an Activity, because it is cast to one to get the layout inflater; any
	 * other Context throws ClassCastException here.
	 */
	public BookFavAdapter(Context context, int textViewResourceId,
			ArrayList objects, ImageLoadListener finishListener) {
		super(context, textViewResourceId, objects);
		items = objects;
		CommonStyle.load(context);
		bookManager = new FavoriteDatabase(context);
		coverCache = new BookCoverLoader(context, finishListener);
		coverCache.setCache(new BitmapCacheFacade());
		inflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Builds the icon tile in code. The title gets id 1 so that the cover and the progress badge
	 * can both be placed BELOW it. Sizes scale by AppSettings.lineScale: with threadMax 40 and
	 * lineScale 1.5, the title and cover are (40+80)*1.5 = 180 px wide and the title is 35*1.5 =
	 * 52 px tall.
	 */
	private View createItemLayout(BookFavAdapterViewHolder holder) {
		Context c = this.getContext();
		RelativeLayout layout = new RelativeLayout(c);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rlp = llp;
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.topMargin = 12;
		rlp.width = (int) ((AppSettings.threadMax + 80) * AppSettings.lineScale);
		rlp.height = (int) (35f * AppSettings.lineScale);
		holder.title = new TextView(c);
		// This id is the anchor that the BELOW rules on the cover and the progress badge refer to.
		holder.title.setId(1);
		holder.title.setWidth((int) (80f * AppSettings.lineScale));
		holder.title.setTextColor(AppSettings.lastFontIndex);
		holder.title.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		holder.title.setMaxLines(4);
		holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee repeat indefinitely.
		holder.title.setMarqueeRepeatLimit(-1);
		layout.addView(holder.title, rlp);
		holder.cover = new CacheImagwView(c);
		holder.cover.setId(2);
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp2.addRule(RelativeLayout.BELOW, 1);
		llp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		llp2.width = (int) ((AppSettings.threadMax + 80) * AppSettings.lineScale);
		// With threadMin 50 and lineScale 1.5, the cover is (50+100)*1.5 = 225 px tall.
		llp2.height = (int) ((AppSettings.threadMin + 100) * AppSettings.lineScale);
		layout.addView(holder.cover, llp2);
		holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.progress = new TextView(c);
		holder.progress.setBackgroundResource(R.drawable.newbg);
		ContentStyle.applyUnReadBackground(holder.progress);

		// If the style does not apply an unread text colour, the badge falls back to black text.
		if (ContentStyle.applyUnReadTextColor(holder.progress)) {

		} else {
			holder.progress.setTextColor(Color.BLACK);
		}
		RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The badge is also anchored below the title, so it sits over the top of the cover and is
		// pushed 20 px down by its margin.
		llp3.addRule(RelativeLayout.BELOW, 1);
		llp3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		llp3.topMargin = 20;
		layout.addView(holder.progress, llp3);
		layout.setPadding(0, 0, 0, 18);
		return layout;
	}

	/**
	 * Binds a history entry. The progress badge shows lineId with a percent sign, so lineId 42
	 * shows "42%".
	 */
	private void bindHisItem(int thisPosition, BookHis item,
			BookFavAdapterViewHolder holder, Activity a, boolean stillLoading) {
		if (AppSettings.favIcons) {
			if (stillLoading) {
				if (item.record != null) {
					holder.title.setText(item.record.name);
				} else {
					holder.title.setText(item.title);
				}
				holder.progress.setText(item.lineId + "%");
				holder.progress.setVisibility(View.VISIBLE);
			}
			try {

				String fname = item.title;
				// fall back to a bundled cover when the local book file is missing
				if (item.record == null || item.record.path == null
						|| item.record.path.length() == 0
						|| !BookFileUtil.fileExists(item.record.path)) {
					// The key becomes "res" plus iconRes, for example "res7", in place of the
					// title used when the book file exists.
					fname = "res" + item.iconRes;
				}
				loadCover(holder, item, fname, holder.cover);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (stillLoading) {
				if (item.record != null) {
					holder.title.setText(item.record.name);
				} else {
					holder.title.setText(item.title);
				}
				// A chapter stored as the literal text "null" is treated like a missing chapter
				// and left out of the subtitle.
				if (item.chapter == null || item.chapter.equals("null")) {
					holder.subtitle.setText(item.date + "    " + item.lineId + "% ");
				} else {
					holder.subtitle.setText(item.date + "    " + item.lineId + "% "
							+ item.chapter);
				}
				holder.progress.setText("");
				// The row position is stored on the button so that the click listener, which gets
				// this adapter, can tell which entry was tapped.
				holder.actionButton.setTag(Integer.valueOf(thisPosition));
				holder.progress.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton
						.setOnClickListener(new BookFavRemoveClickListener(this));
			}
		}
		// A non-empty note (desc) always wins over the name set above, in both icon and list mode.
		if (item.desc != null && item.desc.length() > 0) {
			holder.title.setText(item.desc);
		}
	}

	private void bindItem(int thisPosition, BookHis item,
			BookFavAdapterViewHolder holder, boolean stillLoading) {

		// getContext returns the Activity given to the constructor.
		Activity a = (Activity) this.getContext();
		// Type 0 binds nothing and just marks the cover ready; type 1 splits on funId, where funId 3
		// (a chm book) shows only its date and anything else its chapter; type 2 is a history entry. Unknown types leave
		// the recycled row showing whatever it held before.
		switch (item.type) {
		case 0:
			holder.coverReady = true;
			break;
		case 1:
			if (3 == item.funId)
				bindFavItem(thisPosition, item, holder, a, stillLoading);
			else
				bindBookItem(thisPosition, item, holder, a, stillLoading);
			break;
		case 2:
			bindHisItem(thisPosition, item, holder, a, stillLoading);
			break;
		default:
			break;
		}

	}

	/**
	 * Binds a book entry. In icon mode the cover is read from appPath/title/book.img, and the
	 * badge shows the one-based index.
	 */
	private void bindBookItem(int thisPosition, BookHis item,
			BookFavAdapterViewHolder holder, Activity a, boolean stillLoading) {
		if (AppSettings.favIcons) {
			if (stillLoading) {
				holder.title.setText(item.title);
				try {
					// index is stored zero-based as text, so "0" is shown as 1; a
					// non-numeric value is logged and the progress text is left as it was.
					int reftid = Integer.parseInt(item.index) + 1;
					holder.progress.setText("" + reftid);
					holder.progress.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				loadCover(
						holder,
						item,
						AppSettings.appPath + File.separator + item.title
								+ File.separator + "book.img", holder.cover);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (stillLoading) {
				holder.title.setText(item.title);
				holder.subtitle.setText(item.date + "    " + item.chapter);
				holder.progress.setText("");
				holder.progress.setVisibility(View.VISIBLE);
				// The position tag lets the delete listener find the row's entry.
				holder.actionButton.setTag(Integer.valueOf(thisPosition));
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton
						.setOnClickListener(new BookFavDeleteClickListener(this));
			}
		}
		if (item.desc != null && item.desc.length() > 0) {
			holder.title.setText(item.desc);
		}
	}

	/**
	 * Binds an entry with funId 3. The date is written into the badge, but the badge is made
	 * INVISIBLE, so it keeps its space in the layout without showing.
	 */
	private void bindFavItem(int thisPosition, BookHis item,
			BookFavAdapterViewHolder holder, Activity a, boolean stillLoading) {
		if (AppSettings.favIcons) {
			if (stillLoading) {
				holder.title.setText(item.title);
				try {
					holder.progress.setText(item.date);
					holder.progress.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				loadCover(
						holder,
						item,
						AppSettings.appPath + File.separator + item.title
								+ File.separator + "book.img", holder.cover);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (stillLoading) {
				holder.title.setText(item.title);
				holder.subtitle.setText(item.date);
				// In list mode the progress view is hidden, and the subtitle carries the date.
				holder.progress.setVisibility(View.INVISIBLE);
				holder.actionButton.setTag(Integer.valueOf(thisPosition));
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.actionButton
						.setOnClickListener(new FavDeleteClickListener(this));
			}
		}
		if (item.desc != null && item.desc.length() > 0) {
			holder.title.setText(item.desc);
		}
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Stores the loader's boolean result in coverReady and passes this adapter to the loader. A
	 * null item is ignored, and so is any call made while editMode is true.
	 */
	public void loadCover(BookFavAdapterViewHolder holder, BookHis item,
			String fn, ImageView view) {
		if (item != null && !editMode) {
			holder.coverReady = coverCache.loadImage(editMode, fn, item, view,
					this);
		}
	}

	/**
	 * Does nothing when the mode is unchanged, which avoids a redundant rebind of every row. em is
	 * unboxed for the comparison, so passing null throws NullPointerException.
	 */
	public void setEditMode(Boolean em) {
		if (editMode == em) {
			return;
		}
		editMode = em;
		this.notifyDataSetChanged();
	}

	/**
	 * Forwards the pause state to the cover loader.
	 */
	public void setImageLoadingPaused(boolean paused) {
		this.coverCache.setPaused(paused);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// load the view for each row.
		BookHis item = (BookHis) getItem(position);

		BookFavAdapterViewHolder holder = null;
		if (view != null) {
			holder = (BookFavAdapterViewHolder) view.getTag();
			// A row built for the other layout lacks the views this mode needs, so its holder is
			// discarded and a new row is built.
			if (holder.iconMode != AppSettings.favIcons) {
				holder = null;
			}
		}
		if (view == null || holder == null) {
			holder = new BookFavAdapterViewHolder();
			holder.iconMode = AppSettings.favIcons;
			if (AppSettings.favIcons) {
				view = createItemLayout(holder);
			} else {
				// Inflated with a null parent, so the ListView attaches the row itself.
				view = inflater.inflate(R.layout.item_his, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
				holder.progress = (TextView) view.findViewById(R.id.progress);
				holder.actionButton = (Button) view.findViewById(R.id.actionbtn);
				CommonStyle.applyBackground(view);
				CommonStyle.applyTextColor(holder.title);
				CommonStyle.applyTextColor(holder.subtitle);
				CommonStyle.applyTextColor(holder.progress);
				CommonStyle.applyTextColor(holder.actionButton);
				CommonStyle.applyButtonRemoveBackground(holder.actionButton);
				CommonStyle.applyDividerBackground(view
						.findViewById(R.id.buttonbar));
			}
			// Stores the holder on the view so that the next recycle of this view can skip
			// findViewById.
			view.setTag(holder);
		}
		if (position == 0) {
			boolean wasFirstRow = firstRow;
		}
		// firstRow records whether the row bound most recently was position 0.
		if (position == 0) {
			firstRow = true;
		} else {
			firstRow = false;
		}
		// Always passes stillLoading as true, so every bind writes the text fields as well as the
		// cover.
		bindItem(position, item, holder, true);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
