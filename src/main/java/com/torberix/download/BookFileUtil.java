/*
 * Static helpers for the app's storage under AppSettings.appPath and for its network access. Each
 * book has a directory named after it: book.xml holds the metadata and chapter list, and small
 * binary files (book.his, book.state, book.unread, book.modify, book.fail) are written with
 * DataOutputStream. The matching load and read methods must use the same file names and field
 * order. History and favourite lists go to shared XML files through BookTool, and site rules go to
 * siterule.xml. Downloads use the shared client from AppSettings and report progress to a Handler
 * as a Bundle with the keys msg and msgid. The synchronized methods share the class lock, so they
 * never run at the same time as each other.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.his.BookHis;
import com.torberix.his.HisParser;
import com.torberix.his.HisXmlParser;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.StringEncoder;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class BookFileUtil
{
	/**
	 * Hidden files directly under appPath. The ud file holds a save time, a length and signature
	 * bytes. The pr file and the next two hold a count followed by signature bytes. The last one
	 * holds a single expiry time in milliseconds.
	 */
	private static String udFileName = ".site.ud";
	private static String prFileName = ".site.pr";
	private static String baiduFileName = ".site.baidu";
	private static String gdtFileName = ".site.gdt";
	private static String videoTimeFileName = ".video.time";

	
	/**
	 * Copies through file channels in direct buffers of at most 512 KB and returns the elapsed
	 * wall time in milliseconds, not a byte count. For example, a 1200 KB file is copied as chunks
	 * of 512, 512 and 176 KB.
	 */
	public static long copyFile(File srcFile, File dstFile)
			throws IOException
	{
		long s = (new Date()).getTime();
		FileInputStream fi = new FileInputStream(srcFile);
		FileOutputStream fo = new FileOutputStream(dstFile);
		FileChannel in = fi.getChannel();// 得到对应的文件通道
		FileChannel out = fo.getChannel();// 得到对应的文件通道
		int size=1024 * 512;
		int len=size;
		while (in.position() != in.size()) {
			// The last chunk is sized to what remains, so the final buffer is exactly filled and
			// the loop ends when the position reaches the size.
			if((in.size()-in.position())<size){
				len=(int)(in.size()-in.position());
			}
			else{
				len=size;
			}
			ByteBuffer buffer = ByteBuffer.allocateDirect(len); 
			in.read(buffer);
			// flip makes the bytes just read available to write, and force(false) pushes the file
			// content, but not its metadata, to disk after every chunk.
			buffer.flip();
			out.write(buffer);
			out.force(false);//强制写到磁盘
		}
		in.close();
		out.close();
		fi.close();
		fo.close();
		long e = (new Date()).getTime();
		return (e - s);
	}
	
    /**
     * Decodes a resource with a fixed sample size. A null Resources, or an Exception from
     * decoding, gives null. The purgeable and shareable flags are set only when
     * AppSettings.sdkLevel is 4 or higher.
     */
    public static Bitmap decodeResourceBitmap(Resources res, int id, int simpleSize,Bitmap.Config config) {  
    	if(res==null)return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        opts.inJustDecodeBounds = false;  
        opts.inSampleSize = simpleSize;  
        if(AppSettings.sdkLevel >= 4){
           opts.inPurgeable = true;
           opts.inInputShareable = true; 
        }
        Bitmap bmp = null;
        try{
           bmp = BitmapFactory.decodeResource(res, id, opts);
        }
        catch(Exception e){
        	bmp=null;
        }
        return bmp;  
    } 
	
	/**
	 * Decodes in two passes. The first reads only the bounds. The second decodes in RGB_565 at the
	 * smallest power-of-two sample size that fits both targets. For a 3000x2000 image and an
	 * 800x600 target, sample 2 gives 1500 wide, which is still too big, and sample 4 gives
	 * 750x500, so 4 is used. A missing path or a directory returns null.
	 */
	public static Bitmap decodeSampledBitmap(String filename, int targetWidth, int targetHeight) {  
		 
       File aFile = new File(filename);
       if(!aFile.exists())return null;
   	   if(aFile.isDirectory())return null;
       //首先得到Bitmap的Size  
       BitmapFactory.Options opts = new BitmapFactory.Options();  
       opts.inJustDecodeBounds = true;
       FileInputStream is = null;
      
       try {
   		  is = new FileInputStream(aFile);
   		  BitmapFactory.decodeStream(is, null, opts);
   		  is.close();
       } catch (IOException e) {
   	   }
       // If the bounds pass failed, the measured sizes are not positive, so for positive targets
       // the loop leaves sampleSize at 1.
       int sampleSize = 1;
       while ((opts.outWidth / sampleSize) > targetWidth  
               || (opts.outHeight / sampleSize) > targetHeight) {  
             sampleSize *= 2;  
       } 
       
       BitmapFactory.Options opts1 = new BitmapFactory.Options();
       opts1.inPreferredConfig = Bitmap.Config.RGB_565;
       opts1.inJustDecodeBounds = false;  
       opts1.inSampleSize = sampleSize;  
       Bitmap bmp = null;
	   try {
		  is = new FileInputStream(aFile);
		  bmp = BitmapFactory.decodeStream(is, null, opts1);
		  is.close();
	   } catch (IOException e) {
	   } catch (OutOfMemoryError oe){
		   System.gc();
           System.runFinalization();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
       return bmp;
    }
	
    /**
     * Single-pass decode with a sample size and config chosen by the caller. An IOException,
     * including a missing file, returns null.
     */
    public static Bitmap decodeBitmapFile(String filename, int simpleSize,Bitmap.Config config) {  
       File aFile = new File(filename);
       BitmapFactory.Options opts = new BitmapFactory.Options();
       opts.inPreferredConfig = config;
       opts.inJustDecodeBounds = false;  
       opts.inSampleSize = simpleSize;  
  
       try {
    	   FileInputStream is = new FileInputStream(aFile);
    	   Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
    	   is.close();
    	   return bmp;
       } catch (IOException e) {
    	   return null;
       }
    }
    
	/**
	 * Entry point that takes the class lock, so parsing does not overlap the other synchronized
	 * helpers.
	 */
	public synchronized static BookInfo parseBookInfo(String filename,ArrayList mLabelList){
		return parseBookXml(filename,mLabelList);
	}
	
    /**
     * Returns the cached copy of the aaread.png asset in cache/temp under appPath. On first use it
     * copies the asset there in 4 KB blocks. If the copy throws, the same File is still returned,
     * so callers should check exists().
     */
    public static File getAareadPngFile(Context context){
    	String EngBookPicName="aaread.png";
    	String aareadpng=AppSettings.appPath+"/cache/temp/"+EngBookPicName;
    	try{
    		File tmpfile=new File(AppSettings.appPath+"/cache/temp/");
    		tmpfile.mkdirs();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	File fAareadPng = new File(aareadpng);
    	if(fAareadPng.exists()){
    		return fAareadPng;
    	}
    	else{
			InputStream is;
			try {
				is = context.getAssets().open("aaread.png");
				BufferedInputStream bis = new BufferedInputStream(is);
				byte data[] = new byte[4096];
				int count;
				File of = new File(aareadpng);
				FileOutputStream os = new FileOutputStream(of);
				BufferedOutputStream ops = new BufferedOutputStream(os);
				while ((count = bis.read(data)) != -1) {
					ops.write(data, 0, count);
				}
				ops.flush();
				ops.close();
				os.close();
				bis.close();
				is.close();
				return fAareadPng;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return fAareadPng;
    }
	
	/**
	 * Returns null instead of throwing when the asset cannot be opened. The caller receives the
	 * open stream and must close it.
	 */
	public static InputStream openAsset(Context context, String asset){
		InputStream iStream = null;
		try {
			iStream = context.getAssets().open(asset);
		} catch (Exception e) {
			e.printStackTrace();
			iStream = null;
		}
		return iStream;
	}

	/**
	 * Reads the whole file as text in the platform default charset. Any failure returns null.
	 */
	public static String readFileToString(String filename){
		File file = new File(filename);
		FileInputStream in = null;
		StringWriter writer = new StringWriter();
		try {
			in=new FileInputStream(file);
			BufferedReader buf = new BufferedReader(new InputStreamReader(in),16*1024);
			char[] buffer = new char[4096];
			int i;
			while( ( i = buf.read(buffer)) != -1 ) {
				writer.write(buffer, 0, i);
			}
			in.close();
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Formats len as a percentage of the file's current size with one decimal. For example, len
	 * 512 of a 2048-byte file gives 25.0. A missing or empty file has length 0, so len itself
	 * becomes the total, and any nonzero len then shows 100.0.
	 */
	private static String formatDownloadPercent(String fileName, long len) {
		try {
			long totalLen = new File(fileName).length();
			if (totalLen == 0l) {
				totalLen = len;
			}
			double percent = (double) (100l * len) / totalLen;
			DecimalFormat df = new DecimalFormat("###0.0");
			return df.format(percent);
		} catch (Exception e) {
		}
		return "0";
	}
	
	/**
	 * 根据传入的参数构造URL
	 */
	public static String buildUrl(String address, boolean bIsHttps)
	{
		if (address == null || address.length() == 0)
		{
			return null;
		}
		else
		{
			address = address.trim();
			if (address.startsWith("http://") || address.startsWith("https://"))
			{
				return address;
			}
			else if (bIsHttps) {
				return "https://" + address;
			}
			else
			{
				return "http://" + address;
			}
		}
	}

	/**
	 * Raises the shared flag that checkHisNeedReload reads and clears.
	 */
	public static void setHisNeedReload()
	{
		AppSettings.cacheEnabled = true;
	}

	/**
	 * Stores now plus dValue days as epoch milliseconds. For example, 1.5 adds 129,600,000 ms.
	 * Errors are ignored, and readExpireTime reads the value back.
	 */
	public static void saveExpireTime(double dValue)
	{
		try
		{
			String fileName = AppSettings.appPath + File.separator + videoTimeFileName;
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			long millis = System.currentTimeMillis();
			dos.writeLong(millis + (long)Math.round(dValue * (24 * 3600 * 1000)));
			dos.close();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Stored with the current signature, so readSitePrCount returns this count only while that
	 * signature is unchanged.
	 */
	public static void saveSitePrCount(int siteCount)
	{
		writeSitePrFile(prFileName, siteCount);
	}

	/**
	 * The first button opens the wireless settings through WirelessSettingsListener. The second
	 * button's label comes from an app string resource, and it dismisses through
	 * DialogCancelListener.
	 */
	public static void showNetworkDialog(Context context, String title,
			String msg)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).create();
		dialog.setButton("设置网络", new WirelessSettingsListener(context));
		String strRetval = AareadApp.getResourceString(2131362176);
		dialog.setButton2(strRetval, new DialogCancelListener());
		dialog.show();
	}

	/**
	 * Packs the text and id under the keys msg and msgid, which the receiving handlers read back.
	 * A null handler, or a failure while sending, is ignored.
	 */
	private static void postMessage(Handler handler, int msgId, String msg)
	{
		if (handler != null)
		{
			try
			{
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("msg", msg);
				data.putInt("msgid", msgId);
				message.setData(data);
				handler.sendMessage(message);
			}
			catch (Exception e)
			{

			}
		}
	}
	
	/**
	 * Copies the stream into the file in 8 KB blocks and also closes the input stream through its
	 * buffer. A null stream writes nothing, and errors are dropped.
	 */
	public synchronized static void writeStreamToFile(InputStream iStream,
			String filename) {
		if (iStream == null)
			return;
		try {
			File of = new File(filename);
			FileOutputStream os = new FileOutputStream(of);
	        BufferedInputStream bis = new BufferedInputStream(iStream);
	        BufferedOutputStream ops = new BufferedOutputStream( os );
	        
	        byte data[] = new byte[8192];
	        int count;
			while ( ( count = bis.read(data)) != -1 ) {
	            ops.write(data, 0, count);
	        }

			ops.flush();
			ops.close();
			os.close();
			bis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes nSeq as one big-endian int to book.state in the book's directory. mkdir creates only
	 * the last directory level, so appPath must already exist. saveBookStatus writes the same
	 * file.
	 */
	public static void saveBookState(String filename, int nSeq) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdir();
		}
		basestr = builder.append("book.state").toString();
		File oFile = new File(basestr);
		oFile.createNewFile();
		FileOutputStream os = new FileOutputStream(oFile);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(nSeq);
		out.close();
		os.close();
	}

	/**
	 * Writes four ints to book.his in a fixed order: chapter, chapter index, chapter line, then
	 * position. loadBookHistory reads them back in the same order.
	 */
	public static void saveBookHistory(String filename,BookInfo info) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdir();
		}
		basestr = builder.append("book.his").toString();
		File oFile = new File(basestr);
		oFile.createNewFile();
		FileOutputStream os = new FileOutputStream(oFile);
		DataOutputStream out = new DataOutputStream(os);
		
		Logger.debug("yywview5","save currentchapterline ="+info.currentchapterline
				+" currentchapterindex ="+info.currentchapterindex+ " currentposition ="+info.currentposition);
		out.writeInt(info.currentchapter);
		out.writeInt(info.currentchapterindex);
		out.writeInt(info.currentchapterline);
		out.writeInt(info.currentposition);
		
		out.flush();
		os.flush();
		out.close();
		os.close();
		// Counts the chapters after the current one. For example, 20 total at chapter 4 gives 15
		// unread, and a chapter past the end is clamped to 0.
		int unreadcount=info.totalchapter-info.currentchapter-1;
		if(unreadcount<0)unreadcount=0;
		saveUnread(filename,info,unreadcount);
		
		builder.setLength(0);
	}
	
	/**
	 * Negative counts are stored as 0. mkdirs creates any missing parent directories as well.
	 * Every write also sets AppSettings.showTips to true.
	 */
	public static void saveUnread(String filename,BookInfo info,int unreadcount) throws IOException
	{
		if (unreadcount<0)unreadcount=0;
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdirs();
		}
		basestr = builder.append("book.unread").toString();
		File oFile = new File(basestr);
		FileOutputStream os = new FileOutputStream(oFile);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(unreadcount);
		out.flush();
		os.flush();
		out.close();
		os.close();
		AppSettings.showTips=true;
	}
	
	/**
	 * Stores time as one long in book.modify, with negatives clamped to 0. Unlike most of the save
	 * methods here, it swallows write failures instead of throwing.
	 */
	public static void saveModifyTime(String filename,BookInfo info,long time)
	{
		if (time<0)time=0;
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdir();
		}
		try
		{
			basestr = builder.append("book.modify").toString();
			File oFile = new File(basestr);
			oFile.createNewFile();
			FileOutputStream os = new FileOutputStream(oFile);
			DataOutputStream out = new DataOutputStream(os);
			out.writeLong(time);
			out.close();
			os.close();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Builds the new book.xml in book.tmp, then moves the current file aside and renames the temp
	 * file into place. An interrupted write therefore leaves the earlier copy as book.xml or
	 * book.old. Text fields pass through escapeXml, while bookPath, lastPageUrl and each chapter's
	 * author field are written through StringEncoder.encode.
	 */
	public synchronized static void saveBookXml(String filename,BookInfo info,ArrayList dataXML)
	{
		try{
			int i=0;
			ChapterItem item=null;
			String path = AppSettings.appPath + File.separator+filename+File.separator;
			File hisDir = new File(path);
			if(!hisDir.exists()){
				hisDir.mkdir();
			}
			String mBookAllFileName = path +"book.xml";
			String tempfilename = path +"book.tmp";
			String oldxml = path +"book.old";
			
			File tempbook = new File(tempfilename);
			tempbook.createNewFile();
			FileWriter file = new FileWriter(tempbook);
			BufferedWriter out = new BufferedWriter(file,16*1024);
		    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		    out.write("<book>\r\n");
		    out.write("<bookinfo>\r\n");
		    out.write("<bookname>"+escapeXml(info.bookName)+"</bookname>\r\n");

		    out.write("<version>"+escapeXml(info.version)+"</version>\r\n");
		    
		    out.write("<bookpath>"+StringEncoder.encode(info.bookPath)+"</bookpath>\r\n");
		    
		    out.write("<author>"+escapeXml(info.author)+"</author>\r\n");
		    out.write("<lastdate>"+escapeXml(info.lastdate)+"</lastdate>\r\n");
		    out.write("<lastupdate>"+escapeXml(info.lastupdate)+"</lastupdate>\r\n");
		    out.write("<currentchapter>"+info.currentchapter+"</currentchapter>\r\n");

		    out.write("<totalchapter>"+info.totalchapter+"</totalchapter>\r\n");
		     
		    out.write("<lastPageUrl>"+StringEncoder.encode(info.lastPageUrl)+"</lastPageUrl>\r\n");
		    out.write("<lastPageSize>"+info.lastPageSize+"</lastPageSize>\r\n");
		    out.write("</bookinfo>\r\n");
		    int size=dataXML.size();
		    // One chapterinfo element per list item, in list order. Each page of a chapter becomes
		    // its own chapterpath element, and chapterFont is written only for a non-blank
		    // coverPath.
		    for(i=0;i<size;i++){
		    	item=(ChapterItem)dataXML.get(i);
		    	out.write("<chapterinfo>\r\n");
		        out.write("<chaptername>"+escapeXml(item.title)+"</chaptername>\r\n");
		        if(item.coverPath!=null&&item.coverPath.trim().length()>0){
		        	out.write("<chapterFont>"+escapeXml(item.coverPath)+"</chapterFont>\r\n");
		        }
		        for(int pageIndex=0;pageIndex<item.getPageCount();pageIndex++){
		        	out.write("<chapterpath>"+escapeXml(item.getPage(pageIndex))+"</chapterpath>\r\n");
		        }
		        out.write("<chapterurl>"+StringEncoder.encode(item.author)+"</chapterurl>\r\n");
		        out.write("</chapterinfo>\r\n");
		    }
		    out.write("</book>");
		    out.flush();
		    out.close();
		    file.close();
		    // Order matters here: the old backup is deleted first so that the rename of book.xml
		    // to book.old can succeed, and only then does the temp file take the book.xml name.
		    File book_old  = new File(oldxml);
		    if (book_old.exists())	book_old.delete();
		    File book_xml  = new File(mBookAllFileName);
		    book_xml.renameTo(book_old); 
		    tempbook.renameTo(book_xml);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to BookTool.nativeWrite with 0 as the second argument. Null content writes
	 * nothing.
	 */
	public synchronized static void writeStringToFile(String content, String filePath)
	{
		if (content == null)
			return;
		BookTool.nativeWrite(filePath, 0, content);
	}
	
	public static void saveBookFav(ArrayList list)
	{
		saveHisXml(list, "bookfav.xml", 1);
	}

	/**
	 * Writes only the entries whose type equals the given type. The title, desc, chapter and path
	 * fields are URL-encoded, so XML markup in them cannot break the file, and the other fields
	 * are appended as they are. saveBookFav uses type 1 with bookfav.xml and saveTxtFav uses type
	 * 2 with txtfav.xml.
	 */
	public static void saveHisXml(ArrayList list, String fileName, int type)
	{
		if (list == null)
			return;
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator);
		String path = builder.toString();
		File hisDir = new File(path);
		if (!hisDir.exists())
		{
			hisDir.mkdir();
		}

		String xmlPath = builder.append(fileName).toString();
		
		StringBuilder txtBuilder = new StringBuilder();
		txtBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		txtBuilder.append("<bookhis>\r\n");
		int size = list.size();
		BookHis history=null;
		for(int i = 0; i < size; i++){
			history = (BookHis)list.get(i);
			if (history.type != type)
				continue;
			txtBuilder.append("<book>\r\n");
			txtBuilder.append("<title>").append(urlEncode(history.title)).append("</title>\r\n");
			txtBuilder.append("<desc>").append(urlEncode(history.desc)).append("</desc>\r\n");
			txtBuilder.append("<chapter>").append(urlEncode(history.chapter)).append("</chapter>\r\n");
			txtBuilder.append("<index>").append(history.index).append("</index>\r\n");
			txtBuilder.append("<path>").append(urlEncode(history.path)).append("</path>\r\n");
			txtBuilder.append("<line>").append(history.lineId).append("</line>\r\n");
			txtBuilder.append("<pos>").append(history.filePos).append("</pos>\r\n");
			txtBuilder.append("<date>").append(history.date).append("</date>\r\n");
            txtBuilder.append("<funid>").append(history.funId).append("</funid>\r\n");
			txtBuilder.append("</book>\r\n");
		}
		txtBuilder.append("</bookhis>\r\n");
		BookTool bt = new BookTool();
		bt.openXml(xmlPath);
		bt.writeXml(txtBuilder.toString());
		txtBuilder.setLength(0);
		txtBuilder.trimToSize();
	}

	/**
	 * Called by downloadFile and downloadText once a response has been handled.
	 */
	public static void prepareRequest(HttpRequestBase request)
	{
		// intentionally does nothing
	}
	
	/**
	 * Writes the whole array in one call. A null array writes nothing, and errors are dropped.
	 */
	public synchronized static void writeBytesToFile(byte[] content,
			String filename) {
		if (content == null)
			return;
		try {
			File of = new File(filename);
			FileOutputStream os = new FileOutputStream(of);
	        BufferedOutputStream ops = new BufferedOutputStream( os );
	        
	        ops.write(content);

			ops.flush();
			ops.close();
			os.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Fallback used when there is no connected active network. It clears the proxy flag, selects
	 * the short timeout, and returns true as soon as any network is connected or connecting. A
	 * null or empty list returns false.
	 */
	public static boolean checkAllNetworks(ConnectivityManager conn)
    {
		AppSettings.useProxy = false;
		AppSettings.shortTimeout = true;
		NetworkInfo[] infos = conn.getAllNetworkInfo();
        if (infos == null || infos.length == 0)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < infos.length; ++i)
            {
                if (infos[i].isConnectedOrConnecting())
                {
                    return true;
                }
            }
        }
		return false;
	}
	
	/**
	 * Saves to torberix.apk under appPath, with no Referer and no cancel callback.
	 */
	public static boolean downloadApk(Handler handler, int msgId, String url, boolean bIsHttps)
	{
		boolean rv = false;
		String filename = AppSettings.appPath + "/torberix.apk";
		rv = downloadFile(null, url, filename, handler, msgId, bIsHttps);
		return rv;
	}

	/**
	 * Streams a GET response into fileName and returns true once the body has been written. A
	 * non-200 status drains the body and returns false. Gzip or deflate bodies are decoded
	 * according to Content-Encoding. Progress goes to the handler and to the callback, and the
	 * callback can cancel, which returns false. Any exception, including IOException, is rethrown
	 * unchecked instead of being turned into false.
	 */
	public static boolean downloadFile(HandleCallback callback,
									   String referUrl, String address, String fileName, Handler handle, int msgId, boolean bIsHttps)
	{
		StringBuilder builder = new StringBuilder();
		long startMillis = System.currentTimeMillis();
		HttpEntity entity = null;
		boolean bIsSuccess = false;
		DefaultHttpClient client = AppSettings.getProxyClient();
		// buildGetRequest returns null for a null or empty address, so the address must be
		// non-empty before the headers are set.
		HttpGet request = buildGetRequest(address, bIsHttps);
		if (referUrl != null && referUrl.trim().length() > 0)
		{
			request.setHeader("Referer", referUrl);
		}
		request.setHeader("Accept-Encoding", "gzip,deflate");
		request.setHeader("Connection", "keep-alive");
		
		postMessage(handle, msgId, "准备下载");
		try
		{
			HttpResponse response = client.execute(request);
			entity = response.getEntity();
			int responseCode = response.getStatusLine().getStatusCode();
			if(responseCode != 200)
			{
				bIsSuccess = false;
				if(entity != null)
				{
					entity.consumeContent();
				}
				prepareRequest(request);
				return false;
			}
			if (entity != null)
			{
				// getContentLength is -1 when the server gives no length, so the total in the
				// progress text then shows as 0KB.
				long length = entity.getContentLength();
				builder.setLength(0);
				Header header = entity.getContentEncoding();
				boolean isZip = false;
				boolean isDeflate = false;
				if (header != null)
				{
					HeaderElement[] codecs = header.getElements();
					for (int k = 0; k < codecs.length; k++)
					{
						// The first element whose name contains gzip or deflate decides the
						// decoder. Both cases set isZip, and only deflate also sets isDeflate.
						if (codecs[k].getName().toLowerCase().indexOf("gzip") > -1)
						{
							isZip = true;
							break;
						}
						else if (codecs[k].getName().toLowerCase().indexOf("deflate") > -1)
						{
							isZip = true;
							isDeflate = true;
							break;
						}
					}
				}
				InputStream iStream = entity.getContent();
				BufferedInputStream bis = null;
				if (isZip)
				{
					if (!isDeflate)
					{
						bis = new BufferedInputStream(new GZIPInputStream(iStream));
					}
					else
					{
						// Inflater(true) reads raw deflate data with no zlib header.
						bis = new BufferedInputStream(new InflaterInputStream(iStream, new Inflater(true)));
					}
				}
				else
				{
					bis = new BufferedInputStream(iStream);
				}
				
		        int count = 0;
		        long curLen = 0;
		        
		        File of = new File(fileName);
				FileOutputStream os = new FileOutputStream(of);
		        BufferedOutputStream ops = new BufferedOutputStream( os );
		        
		        byte data[] = new byte[4096];
		        while ( ( count = bis.read(data)) != -1 ) {
		            // The progress text shows whole kilobytes by integer division. For example,
		            // 614,400 of 2,048,000 bytes shows as 600KB of 2000KB.
		            curLen += count;
		            ops.write(data, 0, count);
		            long endTime = System.currentTimeMillis();
		            // report progress at most once a second
		            if((endTime - startMillis)<=1000)continue;
		            startMillis = endTime;

					builder.setLength(0);
					builder.append("已经下载   ").append((curLen/1024)).append("KB").append("/").append((length/1024)).append("KB");
					postMessage(handle, msgId, builder.toString());
					if(callback != null){
						callback.sendAction(curLen/1024, length/1024);
						if(callback.iscancle()){
							return false;
						}
					}
				}
		        bIsSuccess = true;
		        ops.flush();
		        ops.close();
		        os.close();
			}
			// Checked again after the loop, so a cancel seen during the last interval still
			// returns false.
			if(callback != null && callback.iscancle()){
				return false;
			}
			if(entity != null)
			{
				entity.consumeContent();
			}
			prepareRequest(request);
			builder.setLength(0);
			return bIsSuccess;
		}
		catch (Throwable thrown)
		{
			// sneakyThrow always throws. The outer throw only gives this path a terminating
			// statement.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Same download without a progress callback.
	 */
	public static boolean downloadFile(String referUrl, String address,
			String fileName, Handler handle, int msgId, boolean bIsHttps) {
		return downloadFile(null, referUrl, address, fileName, handle, msgId, bIsHttps);
	}

	/**
	 * Tries BookXmlParser first and falls back to the SAX path in loadBookXml when that parser
	 * reports failure or throws. The same argument is passed to both parsers.
	 */
	public synchronized static  BookInfo parseBookXml(String bookPath, ArrayList pageList) {
		BookInfo info = null;
		try{
			BookXmlParser parser =new BookXmlParser(bookPath, pageList);
			if(parser.isSuccess()){
				info = parser.getBookInfo();
			}
			else{
				info = loadBookXml(bookPath,pageList);
			}
		}
        catch (Exception e) 
        {
			Logger.debug("yywview","parseXml  exception "+e.getMessage());
        	e.printStackTrace(); 
        	info = loadBookXml(bookPath,pageList);
        }
		return info;
	}

	/**
	 * Reads a whole asset as text in the platform default charset. Any failure returns null.
	 */
	public static String readAssetText(Context context, String asset){
		try {
			InputStream iStream = context.getAssets().open(asset);
			StringWriter writer = new StringWriter();
			InputStreamReader in = new InputStreamReader(iStream);
			BufferedReader buf = new BufferedReader(in, 16 * 1024);
			char buffer[] = new char[8192];
			int i;
			while ((i = buf.read(buffer)) != -1) {
				writer.write(buffer, 0, i);
			}
			buf.close();
			iStream.close();
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpGet buildGet(String url){
		return buildGetRequest(url, false);
	}
	
	public static HttpGet buildGetRequest(String url, boolean bIsHttps){
		if (url == null || url.length() == 0)
		{
			return null;
		}
		else
		{
			String httpUrl = buildUrl(url, bIsHttps);
			HttpGet request = new HttpGet(httpUrl);
			return request;
		}
	}

	/**
	 * Writes the count as an int followed by one byte per char of the signature. The signature is
	 * AppSettings.cacheKey, or a fixed default when that key is null or empty. Errors are ignored.
	 */
	private static void writeSitePrFile(String name, int siteCount)
	{
		try
		{
			String signature = AppSettings.cacheKey;

			if (signature == null || signature.length() == 0)
			{
				signature = "aaread";
			}

			String fileName = AppSettings.appPath + File.separator + name;
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeInt(siteCount);
			dos.writeBytes(signature);
			dos.close();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Recomputes book.unread from the chapter stored in book.his, not from info.currentchapter.
	 * With no history file the chapter counts as 1, so 10 total chapters give 8 unread.
	 */
	public static void updateUnread(String filename,BookInfo info) throws IOException
	{
		int currntoldchapter=readHistoryChapter(filename,info);
		
		int unreadcount=info.totalchapter-currntoldchapter-1;
		if(unreadcount<0)unreadcount=0;
		saveUnread(filename,info,unreadcount);
	}
	
	
	/**
	 * Writes the content in the platform default charset. Null content writes nothing, and IO
	 * errors reach the caller.
	 */
	public synchronized static void writeTextFile(String content, String filename) throws IOException
	{
		if (content == null)
			return;
		File of = new File(filename);
		FileOutputStream os = new FileOutputStream(of);
        BufferedOutputStream ops = new BufferedOutputStream( os );
        ops.write(content.getBytes());
        ops.flush();
        ops.close();
		os.close();
	}
	
	public static void saveTxtFav(ArrayList list)
	{
		saveHisXml(list, "txtfav.xml", 2);
	}

	/**
	 * Adds to the list the entries that HisParser accepts for the given type. A missing file
	 * leaves the list unchanged, and parse errors are only printed.
	 */
	public static void loadHisXml(ArrayList list, String fileName, int type)
	{
		String size = (new StringBuilder()).append(AppSettings.appPath).append(File.separator).append(fileName).toString();
		File xmlFile = new File(size);
		if (!xmlFile.exists())
		{
			return;
		}

		try
		{
			FileInputStream fis = new FileInputStream(xmlFile);
			InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
			BufferedReader in = new BufferedReader(ir, 16 * 1024);
			InputSource input = new InputSource(in);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// HisParser matches elements by their local name, which only a namespace-aware parser gives.
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			HisParser parser = new HisParser(list, type);
			saxParser.parse(input, parser);
			ir.close();
			fis.close();
			in.close();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * Test-and-clear: returns true once after the flag has been raised, then false until
	 * setHisNeedReload runs again.
	 */
	public static boolean checkHisNeedReload()
	{
		if(AppSettings.cacheEnabled)
		{
			AppSettings.cacheEnabled = false;
			Logger.info("markHisNeedReload   set to false ....................");
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * With a connected active network it always returns true and resets the proxy settings. On a
	 * mobile network it uses the system default proxy only when both the host and the port are
	 * set. On any other network type it selects the short timeout. Without a connected active
	 * network it defers to checkAllNetworks.
	 */
	public static boolean checkNetwork(Context c)
	{
		ConnectivityManager conn = (ConnectivityManager)c.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		
		if(info == null || !info.isConnected())
		{
			return checkAllNetworks(conn);
		}
		else
		{
			String host = null;
			int port = -1;
			AppSettings.useProxy = false;
			AppSettings.shortTimeout = false;
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				host=Proxy.getDefaultHost();
				port=Proxy.getDefaultPort();
				if(host != null && port != -1){
					AppSettings.proxyPort = port;
					AppSettings.proxyHost = host;
					AppSettings.useProxy = true;
				}
			}
			else
			{
				AppSettings.shortTimeout = true;
			}
		}
		return true;
	}

	/**
	 * SAX-parses book.xml from the book's directory under appPath into a BookInfo, and
	 * BookInfoXmlParser fills mLabelList. Any failure, including a missing file, returns null.
	 */
	public static BookInfo loadBookXml(String filename,ArrayList mLabelList) {
		String bookPath = AppSettings.appPath + File.separator+filename+File.separator+"book.xml";
		File xmlFile = new File(bookPath);
		try{
			FileInputStream 		fis = new FileInputStream(xmlFile);
			InputStreamReader 		ir = new InputStreamReader(fis, "UTF-8"); 
			BufferedReader 			in = new BufferedReader(ir , 1024*16);
			InputSource				input = new InputSource(in);
			SAXParserFactory 		spf = SAXParserFactory.newInstance() ; 
			spf.setNamespaceAware(true);
			SAXParser 				saxParser = spf.newSAXParser();
			BookInfoXmlParser 		parser = new BookInfoXmlParser(mLabelList); 
			saxParser.parse(input, parser); 
			ir.close();
			fis.close();
			in.close();
			return parser.getBookInfo();
		}
        catch (Exception e) 
        {
        	e.printStackTrace(); 
        	Logger.debug("yywview","parseXmlJava  exception "+e.getMessage());
        }
		return null;
	}
	
	/**
	 * Reads the body of a GET as UTF-8 whatever the status code, with no Accept-Encoding header.
	 * Failures are rethrown unchecked.
	 */
	public static String downloadText(String url) {
		DefaultHttpClient client = AppSettings.getProxyClient();
		HttpGet request = buildGet(url);
		try
		{
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			InputStreamReader istream = new InputStreamReader(entity.getContent(), "UTF-8");
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[4096];
			int nRead=0;
			while (true) {
				nRead = istream.read(buffer);
				if (nRead == -1) {
					break;
				}
				builder.append(buffer, 0, nRead);
			}
			if(entity != null)
			{
				entity.consumeContent();
			}
			prepareRequest(request);
			return builder.toString();
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Same URL rules as buildGetRequest, applied to POST.
	 */
	public static HttpPost buildPost(String url, boolean bIsHttps){
		if (url == null || url.length() == 0)
		{
			return null;
		}
		else
		{
			String httpUrl = buildUrl(url, bIsHttps);
			HttpPost request = new HttpPost(httpUrl);
			return request;
		}
	}
	
	/**
	 * A .nomedia file marks the app directory to be skipped by the Android media scanner. Any
	 * exception is ignored.
	 */
	public static void createNoMediaFile()
	{
		try{
			String strAppPath = AppSettings.appPath + File.separator;
			String noMediaPath = strAppPath + ".nomedia";
			BookTool.checkFile(noMediaPath);
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * Writes info.status to the same book.state file that saveBookState writes, so whichever
	 * method runs last sets the value. loadBookStatus and readBookStatus read it back.
	 */
	public static void saveBookStatus(String filename,BookInfo info)throws IOException
	{
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdir();
		}
		basestr = builder.append("book.state").toString();
		File oFile = new File(basestr);
		oFile.createNewFile();
		FileOutputStream os = new FileOutputStream(oFile);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(info.status);
		out.close();
		os.close();
	}	
	
	public static void loadBookFav(ArrayList list)
	{
		loadHisXml(list, "bookfav.xml", 1);
	}

	/**
	 * Reads back what saveUdSignature wrote. It skips the 8-byte time, reads a length, then reads
	 * that many bytes, decoded in the default charset. A missing file or short data returns null.
	 */
	public static String readUdSignature()
	{
		String fileName = AppSettings.appPath + File.separator + udFileName;
		File file = new File(fileName);
		if (!file.exists())
		{
			return null;
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);
				dis.readLong(); // skip the saved time
				int intLen = dis.readInt();
				byte[] bytes = new byte[intLen];
				dis.readFully(bytes);
				dis.close();
				fis.close();
				return (new String(bytes));
			}
			catch(Exception e)
			{
				return null;
			}
		}
	}

/**
 * Removal is left to BookTool.remove, and exceptions are only printed.
 */
public synchronized static void deleteBook(String filename) {
	try{
		BookTool.remove(filename);
	}
	catch(Exception e){
		e.printStackTrace();
	}
}
	
	/**
	 * A missing or unreadable book.state sets the status to 0.
	 */
	public static void loadBookStatus(String filename,BookInfo info)
	{
		String size = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
				.append(filename).append(File.separator).append("book.state").toString();
		File xmlFile = new File(size);
		if (!xmlFile.exists())
		{
			info.status = 0;
			return;
		}

		try
		{
			FileInputStream fis = new FileInputStream(xmlFile);
			DataInputStream dis = new DataInputStream(fis);
			int percent = dis.readInt();
			info.status = percent;
			dis.close();
			fis.close();
		}
		catch (Exception exception)
		{
			info.status = 0;
		}
	}
	
	/**
	 * After loading, each type-2 entry's lineId is replaced by a download percentage. The entry's
	 * index string is parsed as a byte count and compared with the current size of the file at its
	 * path. An index that is not a number throws NumberFormatException out of this method. Every
	 * entry, of any type, gets the same fixed icon resource id.
	 */
	public static void loadTxtFavAndUpdate(ArrayList list)
	{
		loadHisXml(list, "txtfav.xml", 2);
		for (int i = 0; i < list.size(); i++)
		{
			BookHis book = (BookHis)list.get(i);
			if (book.type == 2)
			{
				book.lineId = formatDownloadPercent(book.path,
						Long.parseLong(book.index));
			}
			book.iconRes = 0x7f020073;
		}
	}
	
	public static int readSitePrCount() {
		return readSiteCountFile(prFileName);
	}

	/**
	 * Accepts files that hold only the chapter int, because the inner catch stops at the first
	 * missing field, and the position is read only if bytes remain. A missing file or an
	 * unreadable chapter sets currentchapter to 0 and leaves the other fields as they were.
	 */
	public static void loadBookHistory(String filename, BookInfo info)
	{
		String size = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
				.append(filename).append(File.separator).append("book.his").toString();
		File xmlFile = new File(size);
		if (!xmlFile.exists())
		{
			info.currentchapter =0;
			return;
		}

		try
		{
			FileInputStream fis = new FileInputStream(xmlFile);
			DataInputStream dis = new DataInputStream(fis);
			int chaoterIndex = dis.readInt();
			info.currentchapter = chaoterIndex;
			try{// the fields after the chapter may be missing
				info.currentchapterindex = dis.readInt();
				info.currentchapterline = dis.readInt();
				if(dis.available()>0){
					info.currentposition = dis.readInt();
				}
			}
			catch(Exception e){}
			dis.close();
			fis.close();
		}
		catch (Exception exception)
		{
			info.currentchapter = 0;
		}
	}
	
	/**
	 * Writes every entry, whatever its type, to bookhis.xml with the fields appended unencoded,
	 * unlike saveHisXml. It does nothing while AppSettings.storageChanged is set. After writing it
	 * raises the flag that checkHisNeedReload consumes.
	 */
	public synchronized static void saveBookHisXml(ArrayList list)
	{
		if(list==null||AppSettings.storageChanged)return;
	
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator);
		String basestr = builder.toString();
		File path = new File(basestr);
		if (!path.exists())
		{
			path.mkdir();
		}
		builder.append("bookhis.xml");
		String xmlPath = builder.toString();
		// The same builder is reused: the path is taken out first, then it is cleared to build the
		// document.
		builder.setLength(0);
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		builder.append("<bookhis>\r\n");
		int size = list.size();
		BookHis his=null;
		for(int i = 0; i < size; i++){
			his = (BookHis)list.get(i);
			builder.append("<book>\r\n");
			builder.append("<funid>").append(his.funId).append("</funid>\r\n");
			builder.append("<title>").append(his.title).append("</title>\r\n");
			builder.append("<chapter>").append(his.chapter).append("</chapter>\r\n");
			builder.append("<index>").append(his.index).append("</index>\r\n");
			builder.append("<path>").append(his.path).append("</path>\r\n");
			builder.append("<line>").append(his.lineId).append("</line>\r\n");
			builder.append("<pos>").append(his.filePos).append("</pos>\r\n");
			builder.append("<date>").append(his.date).append("</date>\r\n");
			builder.append("</book>\r\n");
		}
		builder.append("</bookhis>\r\n");
		BookTool bt = new BookTool();
		bt.openXml(xmlPath);
		bt.writeXml(builder.toString());
		builder.setLength(0);
		builder.trimToSize();
		setHisNeedReload();	
	}
	
	public static boolean fileExists(String fileName)
	{
		File f = new File(fileName);
		return f.exists();
	}
	
	public static int readSiteBaiduCount()
	{
		return readSiteCountFile(baiduFileName);
	}

	/**
	 * Returns only the first int of book.his, and a missing or unreadable file counts as chapter
	 * 1.
	 */
	private static int readHistoryChapter(String filename, BookInfo info)
	{
		String size = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
				.append(filename).append(File.separator).append("book.his").toString();
		File xmlFile = new File(size);
		if (!xmlFile.exists())
		{
			return 1;
		}
		int chaoterIndex = 1;//已读算法 默认就读到书的第一章

		try
		{
			FileInputStream fis = new FileInputStream(xmlFile);
			DataInputStream dis = new DataInputStream(fis);
			chaoterIndex = dis.readInt();
			dis.close();
			fis.close();
		}
		catch (Exception exception)
		{
			chaoterIndex = 1;
		}
		return chaoterIndex;
	}

	/**
	 * UTF-8 form encoding, in which a space becomes +. Null returns null, and an encoding failure
	 * returns the input unchanged.
	 */
	public static String urlEncode(String src) {
		if(src==null)return src;
		try {
			String encodeStr = URLEncoder.encode(src, "UTF-8");
			return encodeStr;
		} catch (Exception e) {
		}
		return src;
	}
	/**
	 * All the work happens in the HisXmlParser constructor, and its exceptions are printed and
	 * swallowed.
	 */
	public static void parseHisXml(ArrayList mAllBookList) {
		try{
			new HisXmlParser(mAllBookList);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	public static int readSiteGdtCount() {
		return readSiteCountFile(gdtFileName);
	}

	/**
	 * Reverses urlEncode. Malformed percent escapes make URLDecoder throw, and the exception is
	 * caught so the input comes back unchanged.
	 */
	public static String urlDecode(String src) {
		if(src==null)return src;
		try {
			String decodeStr = URLDecoder.decode(src, "UTF-8");
			return decodeStr;
		} catch (Exception e) {
		}
		return src;
	}
	/**
	 * Fills pageList from siterule.xml through AddressSaxHandler. A missing file or a parse error
	 * leaves whatever was added up to that point.
	 */
	public static void loadSiteRules(ArrayList pageList) {
		String umdPath = AppSettings.appPath + File.separator+"siterule.xml";
		File xmlFile = new File(umdPath);
		try{
			FileInputStream 		fis = new FileInputStream(xmlFile);
			InputStreamReader 		ir = new InputStreamReader(fis, "UTF-8"); 
			BufferedReader 			in = new BufferedReader(ir , 1024*16);
			InputSource				input = new InputSource(in);
			SAXParserFactory 		spf = SAXParserFactory.newInstance() ; 
			spf.setNamespaceAware(true);
			SAXParser 				saxParser = spf.newSAXParser();
			AddressSaxHandler parser = new AddressSaxHandler(pageList); 
			saxParser.parse(input, parser); 
			ir.close();
			fis.close();
			in.close();
		}
        catch (Exception e) 
        {
        	e.printStackTrace(); 
        }
	}
	/**
	 * Sum of the three signed count files. Any file whose signature does not match adds 0.
	 */
	public static int readSiteTotal() {
		return readSitePrCount() + readSiteBaiduCount() + readSiteGdtCount();
	}
	
	/**
	 * Writes the address of each site whose isInuse() is false, removes every ampersand from the
	 * whole document, and then swaps files the same way saveBookXml does: temp file, current file
	 * to .old, temp file to current.
	 */
	public static void saveSiteRules(ArrayList mAreadNetRuleList) 
	{
		try{
			StringBuilder builder = new StringBuilder();
			builder.append(AppSettings.appPath).append(File.separator);
			String path = builder.toString();
			String mAreadNetRuleFileName = path +"siterule.xml";
			String tempfilename = path +"siterule.tmp";
			String oldxml = path +"siterule.old";
			
			File tempbook = new File(tempfilename);
			tempbook.createNewFile();
			FileWriter file = new FileWriter(tempbook);
			BufferedWriter out = new BufferedWriter(file,16*1024);

			builder.setLength(0);
			builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
			builder.append("<siteinfo>\r\n");
			int size=mAreadNetRuleList.size();
			SiteInfo info = null;
			for(int i=0;i<size;i++){
				info = (SiteInfo)mAreadNetRuleList.get(i);
				if (info.isInuse())
					continue;
				String address = info.getAddress();
				builder.append("<address>").append(address).append("</address>\r\n");
				builder.toString();
			}
			builder.append("</siteinfo>");
			String content = builder.toString();
			out.write(content.replace("&", ""));
		    out.flush();
		    out.close();
		    file.close();
		    
		    File book_old  = new File(oldxml);
		    if (book_old.exists())	    	book_old.delete();
		    File book_xml  = new File(mAreadNetRuleFileName);
		    book_xml.renameTo(book_old); 
		    tempbook.renameTo(book_xml);

		    builder.setLength(0);
		    builder.trimToSize();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	/**
	 * True only for an existing directory named filename under appPath.
	 */
	public static boolean directoryExists(String filename)
	{
		String strPath = AppSettings.appPath + File.separator + filename + File.separator;
		File f = new File(strPath);
		return f.exists() & f.isDirectory();
	}

	/**
	 * Returns the epoch time in milliseconds saved by saveExpireTime, or 0 when the file is
	 * missing or unreadable.
	 */
	public static long readExpireTime()
	{
		String fileName = AppSettings.appPath + File.separator + videoTimeFileName;
		File file = new File(fileName);
		if (!file.exists())
		{
			return 0L;
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(fis);
				long result = dis.readLong();
				dis.close();
				fis.close();
				return result;
			}
			catch(Exception e)
			{
				return 0L;
			}
		}
	}	
	
	/**
	 * Removes a set of full-width and ASCII punctuation marks, turns * and ? into spaces, then
	 * trims. For example, 《a》:b? becomes ab.
	 */
	public static String stripIllegalChars(String filename)
	{
		if (filename == null)
			return null;
		return filename.replace("，", "").replace("。", "").replace("？", "").replace("“", "").replace("”", "")
				.replace("《", "").replace("》", "").replace("【", "").replace("】", "").replace("（", "").replace("）", "")
				.replace(":", "").replace("！", "").replace("!", "").replace("&", "").replace("@", "")
				.replace(">", "").replace("<", "").replace("$", "").replace('*',' ').replace('?', ' ').trim();
	}

	/**
	 * Drops &, < and > rather than replacing them with entities, so a&b becomes ab. Null becomes
	 * an empty string.
	 */
	public static String escapeXml(String src)
	{
		if (src == null)
			return "";
		return src.replace("&", "").replace("<", "").replace(">", "");
	}

	/**
	 * Marks the book by writing int 1 to book.fail, creating the directories if needed.
	 * readBookFail reads it back.
	 */
	public static void saveBookFail(String filename) throws IOException
	{
		StringBuilder builder = new StringBuilder();
		builder.append(AppSettings.appPath).append(File.separator).append(filename).append(File.separator);
		String basestr = builder.toString();
		File hisDir = new File(basestr);
		if (!hisDir.exists())
		{
			hisDir.mkdirs();
		}
		basestr = builder.append("book.fail").toString();
		File oFile = new File(basestr);
		FileOutputStream os = new FileOutputStream(oFile);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(1);
		out.flush();
		os.flush();
		out.close();
		os.close();
	}	
	
	public synchronized static int readBookFail(String filename)
	{
		String path = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
				.append(filename).append(File.separator).append("book.fail").toString();
		BookTool dtl = new BookTool();
		return dtl.readint(path);
	}
	
	/**
	 * The file layout is the save time as a long, the byte length as an int, then the bytes in the
	 * default charset. readUdSignature expects exactly this order. Errors are ignored.
	 */
	public static void saveUdSignature(String sign)
	{
		try
		{
			String fileName = AppSettings.appPath + File.separator + udFileName;
			File file = new File(fileName);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream dos = new DataOutputStream(fos);
			long millis = System.currentTimeMillis();
			dos.writeLong(millis);
			byte[] bytes = sign.getBytes();
			dos.writeInt(bytes.length);
			dos.write(bytes);
			dos.close();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}
	
	public static void saveSiteBaiduCount(int siteCount)
	{
		writeSitePrFile(baiduFileName, siteCount);
	}
public static void saveSiteGdtCount(int siteCount)
{
	writeSitePrFile(gdtFileName, siteCount);
}
	/**
	 * Returns the int stored in book.state, or 0 when the file is missing or cannot be read.
	 */
	public static int readBookStatus(String filename) {
		String bookStatus = AppSettings.appPath + File.separator + filename +File.separator + "book.state";
		File xmlFile = new File(bookStatus);
		if(!xmlFile.exists()){
			return 0;
		}
		else{
				int status = 0;
				try{
					FileInputStream fis = new FileInputStream(xmlFile);
					DataInputStream out = new DataInputStream(fis); 
					
					status = out.readInt();
					out.close();
					fis.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				return status;
		}
	}
	
	public synchronized static int readBookUnread(String filename)
	{
		String path = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
				.append(filename).append(File.separator).append("book.unread").toString();
		BookTool dtl = new BookTool();
		return dtl.readint(path);
	}
/**
 * Reads a time from book.xml through BookTool.readtime, and any exception becomes an empty string.
 */
public synchronized static String readBookTime(String filename)
{
	String path = (new StringBuilder()).append(AppSettings.appPath).append(File.separator)
			.append(filename).append(File.separator).append("book.xml").toString();
	BookTool dtl = new BookTool();
	try {
		return dtl.readtime(path);
	} catch (Exception e) {
		return "";
	}
}
	public static String nullToEmpty(String content) {
		return content == null ? "" : content;
	}

	/**
	 * Works like downloadText but also removes every carriage return, so CRLF line endings become
	 * LF.
	 */
	public static String fetchText(String url) {
		DefaultHttpClient client = AppSettings.getProxyClient();
		HttpGet request = buildGet(url);
		try
		{
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			String text = null;
			InputStreamReader istream = new InputStreamReader(entity.getContent(), "UTF-8");
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[4096];
			int nRead=0;
			
			while (true) {
				nRead = istream.read(buffer);
				if (nRead == -1) {
					break;
				}
				builder.append(buffer, 0, nRead);
			}
			if(entity != null)
			{
				entity.consumeContent();
			}
			text = builder.toString();
			if (text != null && text.length() != 0) {
				text = text.replace("\r", "");
			}
			return text;
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Returns the stored count only when the bytes after it equal the current signature's bytes,
	 * and a missing file returns 0. With a 6-byte signature, the file is 4 count bytes followed by
	 * 6 signature bytes, and a single differing byte makes the result 0.
	 */
	private static int readSiteCountFile(String name)
	{
		int num = 0;
		String signature = AppSettings.cacheKey;

		if (signature == null || signature.length() == 0)
		{
			signature = "aaread";
		}

		byte[] sign = signature.getBytes();
		byte[] temp = new byte[sign.length];
		String fileName = AppSettings.appPath + File.separator + name;
		File file = new File(fileName);
		if (!file.exists())
		{
			return num;
		}

		try
		{
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			num = dis.readInt();
			dis.readFully(temp);
			dis.close();
			fis.close();
		}
		catch(Exception e)
		{
		}

		//verify
		boolean isVerify = true;
		for(int i = 0; i < sign.length; i++)
		{
			if (sign[i] != temp[i])
			{
				isVerify = false;
				break;
			}
		}

		if (isVerify)
		{
			return num;
		}
		else
		{
			return 0;
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call site, so callers need no throws clause
		// while the original exception propagates unchanged.
		throw (T) thrown;
	}

}
