/*
 * Shows ListItem rows in one of two layouts, chosen by AppSettings.bookIcons: a tile built in code
 * by buildRowView, or the inflated book_list_item. getView reuses a recycled row only when its
 * holder was built for the current mode. It then calls bindItemControls to show or hide the action
 * buttons and set their tags and listeners, and bindItem to fill in text and cover. bindItem
 * dispatches on item.index to one of four binders, and each binder loads its cover through a
 * BookCoverLoader backed by BitmapCacheFacade. Each item's checked flag decides whether its
 * controls are visible, and setSelectedPosition keeps that flag on at most one item.
 */
package com.torberix.readbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.cache.BitmapCacheFacade;
import com.torberix.cache.BookCoverLoader;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageLoadListener;
import com.torberix.download.BookFileUtil;
import com.torberix.style.ContentStyle;
import com.torberix.style.MainBookListStyle;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.List;

public class ChapterAdapter extends ArrayAdapter {
	
	/**
	 * The same list given to the superclass; getCount and getItemAt read it directly, so changes
	 * to it show up on the next notifyDataSetChanged.
	 */
	private List items = null;
	private BookCoverLoader imageLoader;
	private LayoutInflater inflater;
	final ImageLoadListener cache;
	/**
	 * Used only by the inflated list layout: when false, covers are hidden there. Icon mode always
	 * loads covers.
	 */
	private boolean showImages = false;
	/**
	 * While true, loadImage does nothing, so covers are not requested during editing.
	 */
	private boolean editMode = false;
	private boolean firstItem = false;
	
	/**
	 * The context is cast to Activity to get its LayoutInflater, so the adapter must be built with
	 * an Activity. MainBookListStyle is loaded first, before anything here applies styles.
	 */
	public ChapterAdapter(Context context, int textId, List items, ImageLoadListener cache) {
		super(context, textId, items);
		MainBookListStyle.load(context);
		this.items = items;
		this.cache = cache;
		this.imageLoader = new BookCoverLoader(context, cache);
		this.imageLoader.setCache(new BitmapCacheFacade());
		this.inflater = ((Activity) context).getLayoutInflater();
	}
	
	/**
	 * Builds the icon-mode tile: a title, a fixed-size cover below it, a count badge
	 * (summaryView), a spacer, and the book_list_control bar placed over the cover. Sizes scale by
	 * AppSettings.lineScale; with threadMax 100 and lineScale 1.5, the title and cover are (100 +
	 * 80) * 1.5 = 270 px wide. subtitleView and toggleButton are never set here, so they stay null
	 * in icon mode; the icon-mode binders never touch subtitleView.
	 */
	private View buildRowView(ChapterAdapterViewHolder holder) {
		Context context = getContext();
		new AbsListView.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout layout = new RelativeLayout(context);
		
		layout.setDescendantFocusability(393216);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(10);
		params.addRule(14, -1);
		params.topMargin = 12;
		params.width = (int) ((AppSettings.threadMax + 80) * AppSettings.lineScale);
		params.height = (int) (35.0F * AppSettings.lineScale);
		
		holder.titleView = new TextView(context);

		// Ids 1 and 2 are the anchors that later addRule calls pass as their second argument to
		// place views relative to the title and the cover.
		holder.titleView.setId(1);
		holder.titleView.setWidth((int) (80.0F * AppSettings.lineScale));
		holder.titleView.setHeight(params.height);
		
		holder.titleView.setTextColor(AppSettings.lastFontIndex);
		
		holder.titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		holder.titleView.setMaxLines(2);
		holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		holder.titleView.setMarqueeRepeatLimit(-1);
		
		layout.addView(holder.titleView, params);
		
		holder.coverView = new CacheImagwView(context);

		holder.coverView.setId(2);

		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		layoutParams4.addRule(3, 1);
		layoutParams4.addRule(14, -1);
		layoutParams4.width = (int) ((AppSettings.threadMax + 80) * AppSettings.lineScale);
		layoutParams4.height = (int) ((AppSettings.threadMin + 100) * AppSettings.lineScale);
		
		// Max and min sizes are set equal so the cover stays a fixed box, and FIT_XY stretches any
		// image to fill it.
		holder.coverView.setMaxHeight(layoutParams4.height);
		holder.coverView.setMaxWidth(layoutParams4.width);

		holder.coverView.setMinimumHeight(layoutParams4.height);
		holder.coverView.setMinimumWidth(layoutParams4.width);
		
		layout.addView(holder.coverView, layoutParams4);
		
		holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		holder.summaryView = new TextView(context);
		holder.summaryView.setBackgroundResource(R.drawable.bg_newcount);
		// The style helpers may apply an unread look; when applyUnReadTextColor returns false,
		// black text is used.
		ContentStyle.applyUnReadBackground(holder.summaryView);
		boolean unRead = ContentStyle.applyUnReadTextColor(holder.summaryView);
		if (!unRead) {
			holder.summaryView.setTextColor(Color.BLACK);
		}
		
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParams5.addRule(3, 1);
		layoutParams5.addRule(14, -1);
		layoutParams5.topMargin = 20;
		layout.addView(holder.summaryView, layoutParams5);

		layout.setPadding(0, 0, 0, 0);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params3.addRule(12);
		params3.addRule(14, -1);
		params3.addRule(3, 2);
		
		// Fixed-height spacer of 18 px, the same width as the title.
		TextView textView2 = new TextView(context);
		
		textView2.setWidth((int) (80.0F * AppSettings.lineScale));
		textView2.setHeight(18);
		layout.addView(textView2, params3);
		
		// The control bar is inflated without a parent and then added to the tile. Its buttons are
		// found by searching the whole tile, so their ids must be unique within it.
		View view4 = View.inflate(getContext(), R.layout.book_list_control, null);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params2.addRule(14);
		params2.addRule(8, holder.coverView.getId());		
		layout.addView(view4, params2);
		
		holder.controlsLayout = (LinearLayout) view4;
		
		holder.downloadButton = (ImageButton) layout.findViewById(R.id.button_download);
		holder.openButton = (ImageButton) layout.findViewById(R.id.button_open);
		holder.removeButton = (ImageButton) layout.findViewById(R.id.button_remove);
		holder.moreButton = (ImageButton) layout.findViewById(R.id.button_more);
		
		MainBookListStyle.applyButtons(holder.downloadButton, holder.openButton, holder.removeButton, holder.moreButton);
		
		return layout;
	}
	
	/**
	 * Controls are visible only for a checked item. With a toggle button (list layout), its arrow
	 * follows the state, using the style image when the style setter succeeds and a stock drawable
	 * when it returns false. Without one (icon layout), clicks on the title are used instead.
	 * Download, remove and more buttons are tagged with the row position; the open button is
	 * tagged with the title. This reads holder.item, which getView sets to item just before the
	 * call.
	 */
	private void bindItemControls(int position, ListItem item, ChapterAdapterViewHolder holder) {
		
		if (holder.toggleButton != null) {
			if (holder.item.checked) {
				holder.controlsLayout.setVisibility(View.VISIBLE);
				if (!MainBookListStyle.setExpandUpImage(holder.toggleButton)) {
					holder.toggleButton.setImageResource(R.drawable.expand_up);
				}
			} else {
				holder.controlsLayout.setVisibility(View.GONE);
				if (!MainBookListStyle.setExpandDownImage(holder.toggleButton)) {
					holder.toggleButton.setImageResource(R.drawable.expand_down);
				}
			}
			
			holder.toggleButton.setOnClickListener(new ChapterExpandListener(this));
			
		} else {
			if (holder.item.checked) {
				holder.controlsLayout.setVisibility(View.VISIBLE);
			} else {
				holder.controlsLayout.setVisibility(View.GONE);
			}
			
			holder.titleView.setOnClickListener(new ChapterToggleListener(this));
		}
		
        holder.downloadButton.setTag(position);
        holder.downloadButton.setOnClickListener(new ChapterClickListener(this));
        holder.openButton.setTag(item.title);
        holder.openButton.setOnClickListener(new ChapterTagClickListener(this));
        holder.removeButton.setTag(position);
        holder.removeButton.setOnClickListener(new ChapterSecondaryClickListener(this));
        holder.moreButton.setTag(position);
        holder.moreButton.setOnClickListener(new ChapterTertiaryClickListener(this));
	}
	
    /**
     * The cover key is "resource" plus firstNumber, so firstNumber 3 gives "resource3". loadTitle
     * is not taken, so the title is always rewritten. In icon mode the badge is INVISIBLE, which
     * keeps its space, while in list mode the subtitle is GONE.
     */
    private void bindPlainItem(ListItem item, ChapterAdapterViewHolder holder, Activity activity) {
		if (AppSettings.bookIcons) {
			holder.summaryView.setVisibility(View.INVISIBLE);
			holder.titleView.setText(item.title);
        	try {
        		this.loadImage(holder, item, "resource" + item.firstNumber, holder.coverView);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		} else {
			holder.titleView.setText(item.title);
			holder.summaryView.setText(item.summary);
			holder.subtitleView.setVisibility(View.GONE);
			
			if (!this.showImages) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				try {
					this.loadImage(holder, item, "resource" + item.firstNumber, holder.coverView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * When loadTitle is false, only the cover is refreshed. Icon mode shows the progress as a
	 * badge, for example "42%"; list mode puts the path in the summary and the progress and date
	 * in the subtitle.
	 */
	private void bindDownloadItem(ListItem item, ChapterAdapterViewHolder holder,Activity context, boolean loadTitle) {
		
		if (AppSettings.bookIcons) {
			if (loadTitle) {
				holder.summaryView.setVisibility(View.VISIBLE);
				String title = item.bookInfo.name;
				holder.titleView.setText(title);
				holder.summaryView.setText(item.bookInfo.progress + "%");
			}
			
			try {
				String coverName = item.bookInfo.path;
				String imageName = null;
				
				// The stored path is used as the cover only when it is non-empty and BookFileUtil
				// reports the file exists; otherwise the key is "res" plus firstNumber, for
				// example "res7".
				if (item.bookInfo == null || item.bookInfo.path == null) {
					imageName = "res" + item.firstNumber;
				} else {
					if (item.bookInfo.path.length() == 0 || !BookFileUtil.fileExists(item.bookInfo.path)) {
						imageName = "res" + item.firstNumber;
					} else {
						imageName = coverName;
					}
				}

				this.loadImage(holder, item, imageName, holder.coverView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (loadTitle) {
				String title = item.bookInfo.name;

				holder.titleView.setText(title);
				holder.summaryView.setText(item.bookInfo.path);

				holder.subtitleView.setText(item.bookInfo.progress + "%  " + item.bookInfo.date);
				holder.subtitleView.setVisibility(View.VISIBLE);
			}
			
			if (!this.showImages) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				try {
					String coverName = item.bookInfo.path;
					String imageName = null;
					
					if (item.bookInfo == null || item.bookInfo.path == null) {
						imageName = "res" + item.firstNumber;
					} else {
						if (item.bookInfo.path.length() == 0 || !BookFileUtil.fileExists(item.bookInfo.path)) {
							imageName = "res" + item.firstNumber;
						} else {
							imageName = coverName;
						}
					}

					this.loadImage(holder, item, imageName, holder.coverView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chosen for index 1 items whose secondNumber is 4. The cover is read from
	 * appPath/<title>/book.img. count is reset to 0, so the icon-mode badge always ends up hidden.
	 * In list mode the time from readBookTime is shown after the order_time label only when it is
	 * non-empty.
	 */
	private void bindLocalItem(ListItem item, ChapterAdapterViewHolder holder, Activity activity, boolean loadTitle) {
		
		String imageName = null;
		
		if (AppSettings.bookIcons) {
			if (loadTitle) {
				item.count = 0;
				
				if (item.count > 0) {
					holder.summaryView.setVisibility(View.VISIBLE);
					holder.summaryView.setText(""+item.count);
				} else {
					holder.summaryView.setVisibility(View.INVISIBLE);
				}
				
				holder.titleView.setText(item.title);
			}
			
        	try {
        		imageName = AppSettings.appPath + File.separator + item.title + File.separator + "book.img";
        		this.loadImage(holder, item, imageName, holder.coverView);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		} else {
			if (loadTitle) {
				holder.titleView.setText(item.title);
				
				item.count = 0;
				item.key = BookFileUtil.readBookTime(item.title);
				holder.summaryView.setVisibility(View.INVISIBLE);
				holder.subtitleView.setVisibility(View.VISIBLE);
				
				if (item.key != null && item.key.length() > 0) {
					holder.subtitleView.setText(AareadApp.getResourceString(R.string.order_time) + item.key);
				}
			}
			
			if (!this.showImages) {
				holder.coverView.setVisibility(View.GONE);
			} else {
	        	try {
	        		imageName = AppSettings.appPath + File.separator + item.title + File.separator + "book.img";
	        		this.loadImage(holder, item, imageName, holder.coverView);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
			}
		}
	}
	
	/**
	 * Like bindLocalItem, except that count comes from BookFileUtil.readBookUnread. In icon mode
	 * the badge appears only for a count above 0. In list mode the summary always shows the
	 * measure label followed by the count, for example the label plus "0".
	 */
	private void bindCachedItem(ListItem item, ChapterAdapterViewHolder holder,Activity activity, boolean loadTitle) {
		
		if (AppSettings.bookIcons) {
			if (loadTitle) {
				item.count = BookFileUtil.readBookUnread(item.title);
				
				if (item.count > 0) {
					holder.summaryView.setVisibility(View.VISIBLE);
					holder.summaryView.setText(""+item.count);
				} else {
					holder.summaryView.setVisibility(View.INVISIBLE);
				}
				
				holder.titleView.setText(item.title);
			}
			
        	try {
        		String iamgeName = AppSettings.appPath + File.separator + item.title + File.separator + "book.img";
        		this.loadImage(holder, item, iamgeName, holder.coverView);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		} else {
			if (loadTitle) {
				holder.titleView.setText(item.title);
				item.count = BookFileUtil.readBookUnread(item.title);
				item.key = BookFileUtil.readBookTime(item.title);
				holder.summaryView.setText(AareadApp.getResourceString(R.string.measure) + item.count);
				holder.summaryView.setVisibility(View.VISIBLE);
				holder.subtitleView.setVisibility(View.VISIBLE);
				
				if (item.key != null && item.key.length() > 0) {
					holder.subtitleView.setText(AareadApp.getResourceString(R.string.order_time) + item.key);
				}
			}
			
			if (!this.showImages) {
				holder.coverView.setVisibility(View.GONE);
			} else {
	        	try {
	        		String iamgeName = AppSettings.appPath + File.separator + item.title + File.separator + "book.img";
	        		this.loadImage(holder, item, iamgeName, holder.coverView);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
			}
		}
	}
	
	/**
	 * An index out of range or an element that is not a ListItem both lead to null, since any
	 * exception is caught.
	 */
	public ListItem getItemAt(int position) {
		try {
			return (ListItem) items.get(position);
		} catch (Exception e) {
			
		}
		return null;
	}
	
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Single selection: only the given position gets the value, and every other item is cleared. A
	 * position of -1 matches no index and so clears all of them. For example, position 2 with true
	 * on a list of four leaves only index 2 checked. The list is then redrawn, which shows or
	 * hides each row's controls.
	 */
	public void setSelectedPosition(int position, boolean value) {
    	for (int i = 0; i < this.items.size(); i++) {
    		if(i == position) {
    			((ListItem) this.items.get(i)).checked = value;
    		} else {
    			((ListItem) this.items.get(i)).checked = false;
    		}
    	}

    	notifyDataSetChanged();
    }

	/**
	 * holder.loaded keeps whatever the loader returns. The adapter itself is passed as the last
	 * argument to the loader.
	 */
	public void loadImage(ChapterAdapterViewHolder holder, ListItem item, String imageName, ImageView imageView) {
		if(item != null && !this.editMode) {
			holder.loaded = this.imageLoader.loadImage(this.editMode, imageName, item, imageView, this);
		}
	}
	
	/**
	 * Index 0 is a plain item, 1 is local or cached depending on secondNumber, and 2 is a
	 * download; any other index binds nothing. loadTitle only matters for indexes 1 and 2.
	 */
	public void bindItem(ListItem item, ChapterAdapterViewHolder holder, boolean loadTitle) {
		if (item != null && holder != null) {
			Activity context = (Activity) getContext();
	        switch (item.index) {
				case 0:
					bindPlainItem(item, holder, context);
					break;
				case 1:
					if (4 == item.secondNumber ) {
						bindLocalItem(item, holder, context, loadTitle);
					} else {
						bindCachedItem(item, holder, context, loadTitle);
					}
					break;
				case 2:
					bindDownloadItem(item, holder, context, loadTitle);
					break;
			}
		}
	}

	/**
	 * indexOf compares with equals; an item that is not in the list gives -1, which clears every
	 * selection.
	 */
	public void setSelected(ListItem item, boolean selected) {
		this.setSelectedPosition(this.items.indexOf(item), selected);
	}

	/**
	 * The list is redrawn only when the value actually changes.
	 */
	public void setEditMode(Boolean editMode){
		if (this.editMode != editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does not redraw; the new value takes effect the next time rows are bound.
	 */
	public void setShowImages(boolean showImages) {
		this.showImages = showImages;
	}
	
    public void clearImageCache() {
    	this.imageLoader.clearCache();
    }
    
	public void setImageLoadingPaused(boolean paused) {
		this.imageLoader.setPaused(paused);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ChapterAdapterViewHolder holder = null;
		
		Activity activity = (Activity) getContext();
		ListItem item = (ListItem) getItemAt(position);

		if(view != null) {
        	holder = (ChapterAdapterViewHolder) view.getTag();
        	// A recycled row from the other mode is discarded, because the two layouts hold
        	// different views: the icon tile has no subtitle or toggle button.
        	if(holder.resourceMode != AppSettings.bookIcons) {
        		holder = null;
        	}
        }
		
		if(view == null || holder == null) {
        	holder = new ChapterAdapterViewHolder(this);
        	holder.resourceMode = AppSettings.bookIcons;
        	
        	if (AppSettings.bookIcons) {
        		view = buildRowView(holder);
    		} else {
		        view = this.inflater.inflate(R.layout.book_list_item, null);
		        
		        holder.titleView = (TextView) view.findViewById(R.id.booklist_headline);
		        holder.summaryView = (TextView) view.findViewById(R.id.booklist_summary);
		        holder.subtitleView = (TextView) view.findViewById(R.id.booklist_subtitle);
		        holder.coverView = (CacheImagwView) view.findViewById(R.id.booklist_pic);
		        holder.toggleButton = (ImageButton) view.findViewById(R.id.button_toggle);
		        holder.controlsLayout = (LinearLayout) view.findViewById(R.id.layout_controls);
		        holder.downloadButton = (ImageButton) view.findViewById(R.id.button_download);
		        holder.openButton = (ImageButton) view.findViewById(R.id.button_open);
		        holder.removeButton = (ImageButton) view.findViewById(R.id.button_remove);
		        holder.moreButton = (ImageButton) view.findViewById(R.id.button_more);
		        
		        MainBookListStyle.apply(getContext(), view, holder.titleView, holder.summaryView, holder.subtitleView, holder.downloadButton, holder.openButton, holder.removeButton, holder.moreButton);
        	}
        	
			view.setTag(holder);
        }
		
		if (position == 0) {
			if (firstItem) {
			} else {
			}
		}
		
        if (position == 0) {
        	firstItem = true;
		}else {
			firstItem = false;
		}
        
        if(item != null) {
        	holder.item = item;
        	
        	// The view that bindItemControls gives the expand listener also carries the holder as
        	// its tag.
        	if(holder.toggleButton != null) {
        		holder.toggleButton.setTag(holder);
        	} else {
        		holder.titleView.setTag(holder);
        	}
        	
        	// Controls are bound before content, and both read holder.item, which was set just
        	// above.
        	this.bindItemControls(position, item, holder);
        	this.bindItem(item, holder, true);
        }
	
		return view;
	}
	

	/**
	 * Caches one row's views so that recycling skips repeated lookups. resourceMode records which
	 * layout built the row, and getView compares it with AppSettings.bookIcons. loaded is written
	 * by loadImage.
	 */
	public static class ChapterAdapterViewHolder {
		TextView titleView;
		TextView summaryView;
		CacheImagwView coverView;
		TextView subtitleView;
	    final ChapterAdapter adapter;
		LinearLayout controlsLayout;
    
		ImageButton toggleButton;
	    ImageButton downloadButton;
	    ImageButton openButton;
	    ImageButton removeButton;
	    ImageButton moreButton;

	    ListItem item;
    
	    boolean pending;
	    boolean resourceMode;
	    public boolean loaded;
    
		public ChapterAdapterViewHolder(ChapterAdapter adapter) {
			this.adapter = adapter;
			this.pending = false;
			this.resourceMode = true;
			this.loaded = false;
		}
	}
}
