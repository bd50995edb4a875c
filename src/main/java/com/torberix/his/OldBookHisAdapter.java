package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.ImageLoader;
import com.torberix.download.DownloadUtils;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Book history rows in two layouts: cover mode builds the view in code, list mode inflates
 * vipimage_book_his_row2.
 */
public class OldBookHisAdapter extends ArrayAdapter
{
	private boolean firstItemFlag;	
	private LayoutInflater inflater;
	
	List histories;
	private boolean coversPaused;	
	private ImageLoader imageLoader;
		
	private View createItemView(BookHisAdapterViewHolder holder)
	{
		Context context = this.getContext();
		RelativeLayout view = new RelativeLayout(context);

		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp0.topMargin = 12;
		// Sizes scale by density. For example, coverWidth 100 at density 2.0 gives (100+80)*2 =
		// 360 px.
		lp0.width = (int)((AppSettings.coverWidth+80)*AppSettings.density);
		lp0.height = (int)(35*AppSettings.density);
		
		holder.titleView = new TextView(context);
		// The fixed ids 1 and 2 let later rules refer to the title with RelativeLayout.BELOW, 1.
		holder.titleView.setId(1);
		holder.titleView.setWidth((int)(80*AppSettings.density));
		holder.titleView.setTextColor(AppSettings.textColor);
		holder.titleView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		view.addView(holder.titleView, lp0);

		holder.coverView = new CacheImagwView (context);
		holder.coverView.setId(2);

		RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.BELOW, 1);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp1.width = (int)((AppSettings.coverWidth+80)*AppSettings.density);
		lp1.height = (int)((AppSettings.coverHeight+100)*AppSettings.density);
		view.addView(holder.coverView, lp1);
		
		holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		holder.statusView = new TextView(context);		
		holder.statusView.setBackgroundResource(com.torberix.R.drawable.dot_primary);
		holder.statusView.setTextColor(0xFF000000);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Status uses the same BELOW rule as the cover. It is added after the cover, so it draws
		// on top of it.
		lp2.addRule(RelativeLayout.BELOW, 1);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp2.topMargin  = 20;
		view.addView(holder.statusView, lp2);	
		
		view.setPadding(0, 0, 0, 18);
		
		return view;
	}
	
	/**
	 * 删除历史记录
	 * 
	 * 只删除记录，不删除文件或目录
	 */	
	final void deleteHistory()
	{
		int localCount = 0;
		
		AareadApp vapp = (AareadApp)this.getContext().getApplicationContext();
		
		List his = this.histories;
		int c = his.size();
		for (int i=0;i<c;i++)
		{
			BookHis bh = (BookHis)his.get(i);
			
			if (bh.type==1)
			{
				localCount++;
			}
		}
		
		// The app list is rewritten and saved only when it holds more entries than the type 1
		// (local) entries counted in histories.
		if (vapp.getBookHisList().size()>localCount)
		{
			vapp.clearBookHisList();
			
			// Walks histories from last to first. With c = 3, addBookHis gets index 2, then 1,
			// then 0.
			for (int j=c;j>0;j--)
			{
				BookHis bh = (BookHis)his.get(j-1);
				
				vapp.addBookHis(bh);
			}
			
			try
			{
				DownloadUtils.saveBookHisList(vapp.getBookHisList());				
			}
			catch (IOException ioex)
			{
				// A failed save is only printed; the in-memory list stays rewritten.
				ioex.printStackTrace();
			}
		}
	}
		
	private void bindTextBook(int position, BookHis bh, BookHisAdapterViewHolder holder, Activity context)
	{
		String rookiesName = bh.name;
		if (!AppSettings.coverMode)
		{
			holder.titleView.setText(rookiesName);
	        holder.subtitleView.setText(bh.description);     
	        // Text books in list mode hide both the status and the action button.
	        holder.statusView.setVisibility(View.INVISIBLE);  
	        
	        holder.actionButton.setVisibility(View.INVISIBLE);  
		}
		else
		{
			holder.titleView.setText(rookiesName);
	        
	        holder.statusView.setVisibility(View.INVISIBLE);       
	        
			try
			{				
				loadCover(holder, bh, "resource"+bh.resKey, holder.coverView);						
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}		
	}

	private void bindProgressBook(int position, BookHis bh,  BookHisAdapterViewHolder holder, Activity context, boolean needUpdateView)
	{
		String rookiesName = bh.bookInfo.title;				
		
		if (!AppSettings.coverMode)
		{
			if (needUpdateView)
			{
				holder.titleView.setText(rookiesName); 
		        holder.subtitleView.setText(bh.bookInfo.info+"  "+bh.bookInfo.cover);  
		        
		        holder.statusView.setText(bh.bookInfo.progress+"%");
		        holder.statusView.setVisibility(View.VISIBLE);   
		        
		        holder.actionButton.setTag(Integer.valueOf(position));
		        holder.actionButton.setVisibility(View.VISIBLE); 
		        
		        holder.actionButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{		
						String cover = null;
						String older = null;
						if (bh.bookInfo!=null)
						{
							cover = bh.bookInfo.cover;
							older = bh.bookInfo.localPath;
						}
														
						// The reader opens only when the cover file exists and localPath is empty
						// or exists. Otherwise a download task starts.
						if (DownloadUtils.fileExists(cover)&&
								(older==null||older.length()==0||DownloadUtils.fileExists(older)))
						{
							DownloadUtils.startBookInputView(context, bh.bookInfo, false);
						}
						else
						{
							DownloadUtils.onNewBookDownloadTask(context, bh.bookInfo);
						}
					}});	       
			}
		}
		else
		{
			if (needUpdateView)
			{
				holder.titleView.setText(rookiesName);
		 	 
		        holder.statusView.setText(bh.bookInfo.progress+"%");
		        holder.statusView.setVisibility(View.VISIBLE);       
			}
			
			try
			{
				String cover = bh.bookInfo.cover;
				
				// With no existing local file, the cover key becomes "res"+resKey. Text books use
				// the "resource" prefix instead.
				if (bh.bookInfo==null||bh.bookInfo.localPath==null||bh.bookInfo.localPath.length()==0||(!DownloadUtils.fileExists(bh.bookInfo.localPath)))
				{
					cover = "res"+bh.resKey;
				}
				
				loadCover(holder, bh, cover, holder.coverView);						
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	}
		
	private void bindLocalBook(int position, BookHis bh,  BookHisAdapterViewHolder holder, Activity context, boolean needUpdateView)
	{
		String history_type_un_read = "未读";

		if (!AppSettings.coverMode)
		{
			if (needUpdateView)
			{
				holder.titleView.setText(bh.name); 
			    holder.subtitleView.setText(bh.label+"    "+bh.detail); 
			    holder.statusView.setVisibility(View.VISIBLE);
			    
				// unreadCount is recomputed on every bind and stored back on the history entry.
				bh.unreadCount = DownloadUtils.getUnreadCount(bh.name);		

				if (bh.unreadCount>0)
				{
					holder.statusView.setText(history_type_un_read+":"+bh.unreadCount);			
				}else
				{
					holder.statusView.setText("");
				}
			    
			    holder.actionButton.setTag(Integer.valueOf(position));
			    holder.actionButton.setVisibility(View.VISIBLE); 				
				
			    holder.actionButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{	}});			    
			}
		}
		else
		{
			if (needUpdateView)
			{
				holder.titleView.setText(bh.name); 
			    
			    holder.statusView.setVisibility(View.VISIBLE);
			    
				bh.unreadCount = DownloadUtils.getUnreadCount(bh.name);		

				if (bh.unreadCount>0)
				{
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setText(bh.unreadCount+"");			
				}else
				{
					holder.statusView.setVisibility(View.INVISIBLE);
				}
			}
			

			try
			{
				// With bookDir "/sdcard/books" and name "abc", the cover is
				// "/sdcard/books/abc/book.img".
				String cover = AppSettings.bookDir+File.separator+bh.name+File.separator+"book.img";
				
				loadCover(holder, bh, cover, holder.coverView);						
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
	}
	

	
	public void bindBook(int position,BookHis bh, BookHisAdapterViewHolder holder, boolean needUpdateView)
	{
		Activity context = (Activity)this.getContext();
		// Type 1 is local, 2 is progress, 0 is text. Other type values bind nothing.
		switch(bh.type){

		case 1:		
				bindLocalBook(position,bh, holder, context, needUpdateView);
				break;
				
		case 2:		
				bindProgressBook(position,bh, holder, context, needUpdateView);
				break;
														
		case 0:
				bindTextBook(position,bh, holder, context);
				break;
		}
	}
	
	public void  loadCover(BookHisAdapterViewHolder holder, BookHis bh, String cover, ImageView coverView)
	{
		// Nothing loads for a null entry or while covers are paused; loadTask then keeps its
		// previous value.
		if ((bh!=null)&&(!coversPaused))
		{						
			holder.loadTask = imageLoader.loadImage(coversPaused,cover, bh, coverView, this);
		}								
	}	

		
	@Override
	public View getView(int position, View convertViewArg, ViewGroup parent)
	{
		BookHis bh = (BookHis)this.getItem(position);
		
		View convertView = convertViewArg;
		
		BookHisAdapterViewHolder holder = null;
					
		if (convertView!=null)
		{
			holder = (BookHisAdapterViewHolder)convertView.getTag();
			
			// A recycled view built for the other layout mode is dropped. Cover-mode views never
			// set subtitleView or actionButton, and list-mode binding uses both.
			if (holder.layoutMode!=AppSettings.coverMode)
			{
				holder = null;
			}
		}
	
		if (convertView == null||holder==null) 
	    {
			holder = new BookHisAdapterViewHolder(this);
			
			holder.layoutMode = AppSettings.coverMode;
			
			if (holder.layoutMode)
			{
				convertView = this.createItemView(holder);  	            
			}		
			else
			{
				convertView = inflater.inflate(R.layout.vipimage_book_his_row2, null);	  		    	 
										
				holder.titleView = (TextView)convertView.findViewById(R.id.localBookItem_Title);       
				holder.subtitleView = (TextView)convertView.findViewById(R.id.localBookitem_Buttom);       
				holder.statusView = (TextView)convertView.findViewById(R.id.local_status_btn);  
				
				holder.actionButton = (Button)convertView.findViewById(R.id.local_nav_right_btn1);	
			}

			convertView.setTag(holder);                         
        } 
        else
        {	        	
            holder = (BookHisAdapterViewHolder)convertView.getTag();     		        	
        }
		
		if ((position == 0)&&firstItemFlag)	    
	    {
	    }	
		// firstItemFlag records whether the most recent getView call was for position 0.
		if (position == 0)
		{
			firstItemFlag = true;
		}else
		{
			firstItemFlag = false;
		}
	    
	    // getView always passes true, so every bind refreshes the texts.
	    bindBook(position,bh, holder, true);
        
		return convertView;
	}
	
	protected OldBookHisAdapter ()
	{
		super(null, 0);		
	}

	public static class BookHisAdapterViewHolder
	{		
		TextView titleView;
		TextView subtitleView;
		TextView statusView;		
		Button actionButton;
		CacheImagwView coverView;
	
		/**
		 * Starts true; getView overwrites it with the current coverMode.
		 */
		boolean layoutMode;
	
		/**
		 * Holds the last loadImage result.
		 */
		public boolean loadTask;
	
		final OldBookHisAdapter adapter;
	
		public BookHisAdapterViewHolder(OldBookHisAdapter thisC)
		{
			super();
			adapter = thisC;
			layoutMode = true;
			loadTask = false;
		}
	}
}
