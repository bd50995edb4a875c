/*
 * Draws history or bookmark entries, held as BookHis objects, in a list. displayTitle looks up a
 * path in FavoriteDatabase to choose a readable title. getView inflates and styles each row once,
 * caches its views in a HisViewHolder, then fills the text for the current item. Each row's expand
 * button is tagged with its position and given an OldFavRemoveListener.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.style.CommonStyle;

import java.util.List;

public class OldBookFavAdapter extends ArrayAdapter {
	List items;
	private FavoriteDatabase bookIndex;
	public OldBookFavAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		items =objects;
		bookIndex = new FavoriteDatabase(context);
		CommonStyle.load(context);
	}
	/**
	 * Shows the path unless a record names the file differently. For /books/abc.txt, a record
	 * named abc keeps the path, while one named My Novel returns My Novel.
	 */
	private String displayTitle(String path){
		FavoriteRecord record = bookIndex.findByPath(path);
		if(record!=null){			
			String fileName = path.substring(path.lastIndexOf("/")+1);
			if(fileName.substring(0,fileName.lastIndexOf(".")).equals(record.name))
				return path;
			return record.name;	
		}
		return path;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LayoutInflater minflate=((Activity)getContext()).getLayoutInflater();
		BookHis bean = (BookHis)getItem(position);
		HisViewHolder holder = null;
	    // Styling runs only for new rows; recycled rows keep their styling and reuse the holder
	    // stored in their tag.
	    if(convertView == null){
	    	convertView = minflate.inflate(2130968624, null);
	    	holder = new HisViewHolder();
	    	holder.titleView = (TextView)convertView.findViewById(R.id.his_title);
	    	holder.subtitleView = (TextView)convertView.findViewById(2131558599);
	       	holder.dateView = (TextView)convertView.findViewById(R.id.his_datetime);
	    	holder.expandButton =
				(Button)convertView.findViewById(2131558470);
	    	CommonStyle.applyBackground(convertView);
	    	CommonStyle.applyTextColor(holder.titleView);
	    	CommonStyle.applyTextColor(holder.subtitleView);
	    	CommonStyle.applyTextColor(holder.dateView);
	    	CommonStyle.applyTextColor(holder.expandButton);
	    	CommonStyle.applyButtonRemoveBackground(holder.expandButton);
	    	CommonStyle.applyDividerBackground(convertView.findViewById(R.id.devider));
	    	convertView.setTag(holder);
	    }
	    else 
	    	holder=(HisViewHolder)convertView.getTag();	   	
	    
	    // Type 2 entries show a percentage from lineId and skip a chapter that is null or the text
	    // null.
	    if(bean.type==2){
	    	holder.titleView.setText(displayTitle(bean.path));
	    	if(bean.chapter==null||bean.chapter.equals("null"))
	    		holder.subtitleView.setText(bean.date+"    "+bean.lineId+"% ");
	    	else
	    		holder.subtitleView.setText(bean.date+"    "+bean.lineId+"% "+bean.chapter);
	    }
	    else{
	    	holder.titleView.setText(bean.title);
	    	holder.subtitleView.setText(bean.date+"    "+bean.chapter);
	    }
	    // The date goes into the subtitle, so the separate date view is cleared.
	    holder.dateView.setText("");		
	    holder.expandButton.setTag(Integer.valueOf(position));
		holder.expandButton.setOnClickListener(new OldFavRemoveListener(this));
		return convertView;
	}
}
