/*
 * Reloads chapterStore off the UI thread and clamps its saved chapter into range as the dialog's
 * currentIndex, then calls setupChapterList on the UI thread.
 */
package com.torberix.download;

import android.os.AsyncTask;

class ChapterLoadTask extends AsyncTask<String, Integer, String> {
	 
	   final BookDetailDialog2 owner;
	   
	   ChapterLoadTask(BookDetailDialog2 owner){
		   this.owner=owner;
		  
	   }

	 

	   @Override
	   protected String doInBackground( String... params ) {
		   owner.chapterStore.reload();
		   BookInfo abk= owner.chapterStore.getBookInfo();
		    owner.currentIndex= abk.currentchapter;
		   int count = owner.chapterStore.getChapters().size();
		   // Example: saved chapter 12 with 10 chapters gives 9; with no chapters the first step
		   // gives -1 and the next raises it to 0.
		   if(owner.currentIndex>=count)
		   {
			   owner.currentIndex=count-1;
		   }
		   if(owner.currentIndex<0)
		   {
			   owner.currentIndex=0;
		   }
	    return "";
	   }

	   @Override
	 
	   protected void onPostExecute( final String result ) {

		   owner.setupChapterList();

	   }
	}
