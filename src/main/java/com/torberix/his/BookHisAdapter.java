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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Adapter for the reading-history list. Each row is built either as a code-built icon tile
 * (AppSettings.hisIcons true) or from an inflated list-row layout, and the layout choice is
 * recorded in the view holder so recycled rows of the other kind are rebuilt.
 */
public class BookHisAdapter extends ArrayAdapter{
	private LayoutInflater inflater;
	private List items;
	private BookCoverLoader imageCache; 
	private boolean checkMode = false;
	private boolean showImages= false;
	private boolean loadEnabled = true;
    private boolean firstItem = false;
    final ImageLoadListener cacheConfig;
    
	/**
	 * The context must be an Activity, because the constructor casts it to get the layout
	 * inflater; any other Context throws ClassCastException.
	 */
	public BookHisAdapter(Context context,int textViewResourceId, 
			List objects,ImageLoadListener config) {
		super(context, textViewResourceId, objects);
		MainBookListStyle.load(context);
		items = objects;
		cacheConfig = config;
		imageCache = new BookCoverLoader(context,config);
		imageCache.setCache(new BitmapCacheFacade());
		inflater = ((Activity)context).getLayoutInflater();
	}

	/**
	 * Builds the icon-mode tile in code. The title gets id 1 and the cover gets id 2, and the
	 * other children are placed relative to those ids, so the ids must stay distinct within the
	 * tile.
	 */
	private View buildItemView(BookHisAdapterViewHolder viewHolder){		
		Context ctx = (Context)getContext();
		 RelativeLayout mainView = new RelativeLayout(ctx);
		 // Blocks focus on the child buttons so the tile itself keeps receiving list item clicks.
		 mainView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//not focusable
		 
		 RelativeLayout.LayoutParams titleLayout = 
			 new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 titleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		 titleLayout.topMargin = 12;		 
		 // Width scales with AppSettings.lineScale; for example, threadMax 100 and lineScale 1.5
		 // give (100+80)*1.5 = 270 pixels.
		 titleLayout.width = (int)(AppSettings.lineScale*(AppSettings.threadMax+80));
		 titleLayout.height =(int)( 35.0f*AppSettings.lineScale);
		 
		 viewHolder.titleView = new TextView(ctx);	
		 viewHolder.titleView.setId(1);
		 viewHolder.titleView.setWidth((int)(80.0f*AppSettings.lineScale));
		 viewHolder.titleView.setMaxLines(2);
		 viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		 viewHolder.titleView.setMarqueeRepeatLimit(-1);
		 viewHolder.titleView.setTextColor(AppSettings.lastFontIndex);
		 viewHolder.titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		 mainView.addView(viewHolder.titleView,titleLayout);
		 
		 

		 viewHolder.coverView = new CacheImagwView(ctx);	
		 viewHolder.coverView.setId(2);
		 
		 
		 RelativeLayout.LayoutParams coverLayout = 
			 new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // Placed below the title by its id 1; changing the title id breaks this rule and the
		 // status rule below.
		 coverLayout.addRule(RelativeLayout.BELOW,1);
		 coverLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		 coverLayout.width = (int)(AppSettings.lineScale*(AppSettings.threadMax+80));
		 coverLayout.height = (int)(AppSettings.lineScale*(AppSettings.threadMin+100));
		 
		 mainView.addView(viewHolder.coverView,coverLayout);
		 viewHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);		
		 
		 
		 viewHolder.statusView = new TextView(ctx);	
		 viewHolder.statusView.setBackgroundResource(2130837658);
		 ContentStyle.applyUnReadBackground(viewHolder.statusView);
		 if (!ContentStyle.applyUnReadTextColor(viewHolder.statusView))
		 {
			 viewHolder.statusView.setTextColor(Color.BLACK);
		 }
		 RelativeLayout.LayoutParams statusLayout = 
			 new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 statusLayout.addRule(RelativeLayout.BELOW,1);
		 statusLayout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		
		 statusLayout.topMargin = 20;		 
		 mainView.addView(viewHolder.statusView,statusLayout);
		 
		 LinearLayout linLayout = (LinearLayout)inflater.inflate(2130968596, null);		 
		 RelativeLayout.LayoutParams toolsLayout = 
		 new RelativeLayout.LayoutParams(
		 RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 toolsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 // The tool bar's bottom edge is aligned to the cover's bottom, so the buttons overlay the
		 // lower part of the cover.
		 toolsLayout.addRule(RelativeLayout.ALIGN_BOTTOM,viewHolder.coverView.getId());
		 
		 linLayout.setLayoutParams(toolsLayout);
		 mainView.addView(linLayout,toolsLayout);
		 mainView.setPadding(0,0,0,18);
		 viewHolder.toolsLayout = linLayout;
		 // The buttons come from the inflated tool layout, which must define all four action ids
		 // or these lookups return null.
		 viewHolder.firstButton = (ImageButton)mainView.findViewById(R.id.action_one);
		 viewHolder.secondButton = (ImageButton)mainView.findViewById(R.id.action_two);
		 viewHolder.thirdButton = (ImageButton)mainView.findViewById(R.id.action_three);
		 viewHolder.fourthButton = (ImageButton)mainView.findViewById(R.id.action_four);
		 		 
		 MainBookListStyle.applyButtons(viewHolder.firstButton,
				 viewHolder.secondButton,viewHolder.thirdButton,viewHolder.fourthButton);
		 return mainView;
	}
	/**
	 * Shows or hides the tool bar from book.checked. List mode toggles with the expander button;
	 * icon mode has no expander, so tapping the title toggles instead.
	 */
	private void bindActions(final int position,final BookHis book, final BookHisAdapterViewHolder viewHolder){
	    if(viewHolder.toggleButton != null){
    		if(viewHolder.book.checked){
    			viewHolder.toolsLayout.setVisibility(View.VISIBLE);
    			if(MainBookListStyle.setExpandUpImage(viewHolder.toggleButton))
    				 {}
    			else
    				viewHolder.toggleButton.setImageResource(2130837563);			
    		}
    		else{
    			viewHolder.toolsLayout.setVisibility(View.GONE);	
    			if(MainBookListStyle.setExpandDownImage(viewHolder.toggleButton))
    				{}
    			else			
    				viewHolder.toggleButton.setImageResource(2130837562);
    		}	
    		viewHolder.toggleButton.setOnClickListener(new HisExpandClickListener(this));
	    }
	    else{
	    	if(viewHolder.book.checked){
	    		viewHolder.toolsLayout.setVisibility(View.VISIBLE);
	    	}
	    	else{
	    		viewHolder.toolsLayout.setVisibility(View.GONE);	
	    	}
	    	viewHolder.titleView.setOnClickListener(new HisExpandToggleListener(this));
	    }
		// First, third and fourth buttons carry the row position as an Integer tag, while the
		// second carries the book title, so their listeners must read the matching tag type.
		viewHolder.firstButton.setTag(Integer.valueOf(position));			
		viewHolder.firstButton.setOnClickListener(new HisItemClickListener(this));
		viewHolder.secondButton.setTag(book.title);			
	    viewHolder.secondButton.setOnClickListener(new HisTagClickListener(this));	
		viewHolder.thirdButton.setTag(Integer.valueOf(position));	
		viewHolder.thirdButton.setOnClickListener(new HisItemActionListener(this));
		viewHolder.fourthButton.setTag(Integer.valueOf(position));	
		viewHolder.fourthButton.setOnClickListener(new HisItemDeleteListener(this));
	}
	/**
	 * Binds a type 0 entry. In list mode, when images are off, the cover is hidden and no load
	 * starts.
	 */
	private void bindText(int position,BookHis book, BookHisAdapterViewHolder viewHolder, Activity activity)
	{		
		String titleText = book.title;		
		if(AppSettings.hisIcons==false)
		{
			viewHolder.titleView.setText(titleText);			
			// infoView is only set in list mode, because the icon tile never creates it and it
			// stays null there.
			viewHolder.infoView.setText(book.path);
		    viewHolder.statusView.setVisibility(View.INVISIBLE);
		    if(!showImages){
			    viewHolder.coverView.setVisibility(View.GONE);//no load cover
				return;
		    }
		    try{
		    	loadCover(viewHolder,book,"resource"+book.iconRes, viewHolder.coverView);
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    }
		}
		else
		{
			viewHolder.titleView.setText(titleText);				
		    viewHolder.statusView.setVisibility(View.INVISIBLE);
		    try{
		    	loadCover(viewHolder,book,"resource"+book.iconRes, viewHolder.coverView);
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    }
		}
	}
	/**
	 * Binds a type 2 entry. book.record is dereferenced for the title before the null check
	 * below, so a null record throws here.
	 */
	private void bindProgress(int position,BookHis book, BookHisAdapterViewHolder viewHolder, 
			Activity activity,boolean autoLoad)
	{	
		String titleText = book.record.name;		
		if(AppSettings.hisIcons==false){
			if(autoLoad){
				viewHolder.titleView.setText(titleText);
				viewHolder.infoView.setText(book.record.progress+"%  "+book.record.date);		
				viewHolder.statusView.setText(book.record.path);
				viewHolder.statusView.setVisibility(View.VISIBLE);
			}
			if(!showImages){
				viewHolder.coverView.setVisibility(View.GONE);//no load cover
				return;
			}
			try{
				// Falls back to the "res"+iconRes key when the book file does not exist;
				// otherwise the cover is keyed by the file path.
				if(book.record==null||book.record.path==null || book.record.path.length()==0 ||
						!BookFileUtil.fileExists(book.record.path))
				   loadCover(viewHolder,book,"res"+book.iconRes, viewHolder.coverView);
				else{
				    loadCover(viewHolder,book,book.record.path, viewHolder.coverView);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else{
			if(autoLoad){
				viewHolder.titleView.setText(titleText);			
				viewHolder.statusView.setText(book.record.progress+"%");
				viewHolder.statusView.setVisibility(View.VISIBLE);
			}
			try{
				if(book.record==null||book.record.path==null ||  book.record.path.length()==0||
						!BookFileUtil.fileExists(book.record.path))
				   loadCover(viewHolder,book,"res"+book.iconRes, viewHolder.coverView);
				else{
				    loadCover(viewHolder,book,book.record.path, viewHolder.coverView);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Binds a type 1 entry; the cover file is appPath/title/book.img.
	 */
	private void bindBook(int position, BookHis book, BookHisAdapterViewHolder viewHolder, Activity activity,
			boolean autoLoad)
	{		
		if(AppSettings.hisIcons==false){
			if(autoLoad){
				viewHolder.titleView.setText(book.title);
				// For funId 3 the unread count is neither read nor shown.
				if(book.funId==3)
				{
					viewHolder.infoView.setText(book.date);
					viewHolder.statusView.setVisibility(View.INVISIBLE);
				}
				else
				{
					viewHolder.infoView.setText(book.date+"    "+book.chapter);				
					viewHolder.statusView.setVisibility(View.VISIBLE);
					// Reads the unread count from storage on every bind and caches it on the book.
					book.unreadCount = BookFileUtil.readBookUnread(book.title);						
					viewHolder.statusView.setText("未读章节："+book.unreadCount);
				}
			}				
		    if(!showImages){
				viewHolder.coverView.setVisibility(View.GONE);//no load cover
				return;
				}
		    try{
		    	loadCover(viewHolder,book,AppSettings.appPath+File.separator+book.title+File.separator+ 
		    			"book"+".img", viewHolder.coverView); 
		    }
		    catch(Exception ex){
		    	ex.printStackTrace();
		    }
		}
		else{
			if(autoLoad){
				viewHolder.titleView.setText(book.title);				
				viewHolder.statusView.setVisibility(View.VISIBLE);
				book.unreadCount = BookFileUtil.readBookUnread(book.title);
				if(book.unreadCount>0){
					viewHolder.statusView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setText(""+book.unreadCount);
				}
				else{
					viewHolder.statusView.setVisibility(View.INVISIBLE);
				}
			}
			try{
				loadCover(viewHolder,book,AppSettings.appPath+File.separator+book.title+File.separator+ 
						   "book"+".img", viewHolder.coverView);	   
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	public void refresh(){
		notifyDataSetChanged();
	}
	/**
	 * Dispatches on type; values other than 0, 1 or 2 bind nothing, so the recycled row keeps
	 * its old text.
	 */
	public void bindItem(int position,BookHis book, BookHisAdapterViewHolder viewHolder,boolean autoLoad)
	{
		Activity activity = (Activity)getContext();
		switch(book.type){
		case 0:			
			bindText(position,book,viewHolder,activity);
			break;
		case 1:
			bindBook(position,book,viewHolder,activity,autoLoad);
			break;
		case 2:
			bindProgress(position,book,viewHolder,activity,autoLoad);
			break;
		}
	}
	/**
	 * Leaves at most one item checked. An index of -1 or one past the end unchecks everything.
	 */
	public void setCheckedAt (int index, boolean check)
	{
		int size = items.size();
		for(int idx=0;idx<size;idx++){
			if(idx==index){
				((BookHis)items.get(idx)).checked = check;
			}
			else{
				((BookHis)items.get(idx)).checked = false;
			}
		}
		notifyDataSetChanged();
	}
	public void setCheckedItem (BookHis book, boolean check)
	{
		// A book not in the list gives -1, which clears all checks.
		int idx = items.indexOf(book);
		setCheckedAt(idx,check);
	}
	
	public void loadCover(BookHisAdapterViewHolder viewHolder,BookHis book,String fileName, ImageView imageView)
	{
		if(book==null)
			return;
		// No covers are loaded while in check mode.
		if(checkMode){
			return;
		}
		viewHolder.cacheHit = imageCache.loadImage(checkMode,fileName, book, imageView, this);//show image
	}			
	public void setCheckMode(Boolean flag)
	{
		// Refreshes only on a real change. Comparing against the Boolean auto-unboxes it, so a
		// null flag throws.
		if(checkMode!= flag){
			checkMode = flag;		
			notifyDataSetChanged();
		}
	}
	public void setShowImages(boolean flag)
	{
		showImages = flag;
	}
	
	public void clearCache(){
		imageCache.clearCache();
	}
	public void setImageLoadingPaused(boolean paused){
		imageCache.setPaused(paused);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		BookHis book = (BookHis)getItem(position);
		BookHisAdapterViewHolder viewHolder=null;
		// A recycled row built for the other layout mode is discarded and rebuilt from scratch.
		if(convertView !=null){
			viewHolder = (BookHisAdapterViewHolder)convertView.getTag();
			if(viewHolder.layoutMode!=AppSettings.hisIcons)
				viewHolder=null;
		}
        if(convertView == null||viewHolder==null){
        	viewHolder = new BookHisAdapterViewHolder(this); 
        	viewHolder.layoutMode = AppSettings.hisIcons;
        	if(AppSettings.hisIcons)
            	convertView = buildItemView(viewHolder);
        	else {  
        		convertView = inflater.inflate(2130968626, null);
            	viewHolder.titleView = (TextView)convertView.findViewById(R.id.his_title);
            	
	            viewHolder.statusView = (TextView)convertView.findViewById(R.id.unreadcount);       
				viewHolder.infoView = (TextView)convertView.findViewById(R.id.restr);       
				viewHolder.coverView = (CacheImagwView)convertView.findViewById(R.id.cover);
				viewHolder.toggleButton =(ImageButton)convertView.findViewById(R.id.expander);
				viewHolder.toolsLayout = (LinearLayout)convertView.findViewById(R.id.button_bar);
				viewHolder.firstButton = (ImageButton)convertView.findViewById(R.id.action_one);
		        viewHolder.secondButton = (ImageButton)convertView.findViewById(R.id.action_two);
			    viewHolder.thirdButton = (ImageButton)convertView.findViewById(R.id.action_three);
			    viewHolder.fourthButton = (ImageButton)convertView.findViewById(R.id.action_four);
			    MainBookListStyle.apply(getContext(),convertView,
						 viewHolder.titleView,
						 viewHolder.statusView,	
						 viewHolder.infoView,
					 viewHolder.firstButton,viewHolder.secondButton,
					 viewHolder.thirdButton,viewHolder.fourthButton);
        	}
        	convertView.setTag(viewHolder);
        }
        // The holder must point at the current book before bindActions, which reads
        // viewHolder.book.checked.
        viewHolder.book = book;//set new book        
        if(position==0)
        {
	        if(this.firstItem){
	        }
        }
        if(position==0){
        	 this.firstItem = true;
        }
        else
        	this.firstItem = false;
    	// The toggle target carries the holder in its tag so the expand listeners can find the
    	// row's book.
    	if(viewHolder.toggleButton!=null)
			viewHolder.toggleButton.setTag(viewHolder);
		else
			viewHolder.titleView.setTag(viewHolder);
        bindActions(position,book,viewHolder);    
        bindItem(position,book,viewHolder,true);		
        return (convertView);
    }

	/**
	 * Holds the views of one history row plus the book bound to it. layoutMode records the hisIcons
	 * value the row was built for.
	 */
	public static class BookHisAdapterViewHolder {
		final BookHisAdapter adapter;
	
		TextView titleView;
		TextView statusView;	
		TextView infoView;
		CacheImagwView coverView;	
		ImageButton toggleButton;
	    LinearLayout toolsLayout;
    
		BookHis book;
		boolean layoutMode;	
		ImageButton firstButton;
		ImageButton secondButton;
		ImageButton thirdButton;
		ImageButton fourthButton;
		/**
		 * Set from the cover loader's result on each loadCover call.
		 */
		public boolean cacheHit;
		public BookHisAdapterViewHolder(BookHisAdapter adapter){
			this.adapter=adapter;
			layoutMode = true;
			cacheHit=false;
		}
	}
}
