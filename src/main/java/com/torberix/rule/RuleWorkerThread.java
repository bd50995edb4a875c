/*
 * Runs one rule test off the UI thread and posts the result to the owning RuleTestDialog. The mode
 * set at construction picks the job: 0 fetches the raw page, 1 builds a book item, 2 lists
 * chapters and 3 extracts chapter text. Each job posts its result under the same code as its mode;
 * any other mode does nothing.
 */
package com.torberix.rule;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

class RuleWorkerThread extends Thread{

	final RuleTestDialog owner;
	private int mode = 0;
	String url;

	public RuleWorkerThread(RuleTestDialog bookListActivity,String url,int mode) {
		owner = bookListActivity;
		this.url = url;
		this.mode = mode;
	}
	
	private void fetchTestPage(){
		String encode = owner.site.chapterencoder;
		// The chapter encoding is preferred; the search encoding is used when it is null or empty.
		if(encode==null || encode.length()==0){
			encode = owner.site.searchencoder;
		}
		String content = owner.parser.getTestHtml(url, encode);
		owner.result = content;
		owner.postMessage(0, content);
	}
	
	private void createBook(){
		ListItem item = owner.parser.createBook(this.url);
		// retry 
		if(item==null){
			try {
				// One retry after a one-second pause; if the second attempt also returns null,
				// that null is posted.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			item = owner.parser.createBook(this.url);
		}
		owner.postMessage(1, item);
	}

	private void fetchChapterList(){
		BookInfo bi = new BookInfo();
		bi.bookName = "";
		bi.bookPath = this.url;
		ArrayList chapters = new ArrayList();
		owner.parser.getChapterList(bi,chapters,null);
		owner.postMessage(2, chapters);
	}
	
	private void fetchChapterContent(){
		String file;		
		// Fixed scratch file, deleted first so that text read back later cannot come from an
		// earlier run.
		file = AppSettings.appPath + "/cache/temp/test.txt";
		try {
			new File(AppSettings.appPath+"/cache/temp/").mkdirs();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		BookFileUtil.deleteBook(file);		
		HtmlContent html = owner.parser.getChapterHtml(this.url, null, null);
		// No page was returned, so nothing is posted for this run.
		if(html==null){
			return;
		}
		String result = owner.parser.getChapterContent(this.url, html, file).getContent();
		// When the parser returns no text, its output is read from the scratch file instead.
		if(result==null){
			result = BookFileUtil.readFileToString(file);
		}
		owner.postMessage(3, result);
		
	}

	@Override
	public void run() {
		if(mode==0){
			fetchTestPage();
		}
		else if(mode==1){
			createBook();
		}
		else if(mode==2){
			fetchChapterList();
		}
		else if(mode==3){
			fetchChapterContent();
		}
	};

}
