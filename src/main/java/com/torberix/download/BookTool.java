package com.torberix.download;

import android.graphics.Bitmap;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookTool {
	
	/**
	 * The native methods below fail with UnsatisfiedLinkError unless this library loads before the
	 * class is first used.
	 */
	static
	{
		System.loadLibrary("tool-jni");
	}

	/**
	 * When false, checkFile does nothing, so paths passed to the native writers are not created
	 * from Java first.
	 */
	public static boolean createFileByJava = true;
	private ArrayList listItems = null;
	StringBuilder pathBuilder = new StringBuilder();
	
	private ArrayList listFiles = null;
	private File rootfile = null;
	
	public static native String timeFormat(String fmt,long ctime);
	public static native int dwrite(String path,int index,String vals);
	public static native int dostate(String path);
	public static native int remove(String path);
	private static native int dwritebin(String path,int index,byte[] buff,int size);
	public static native int setLight();
	public static native Bitmap createbitmap(int screenWidth,int screenHight);
	public static native String urlEncode(String vals);
	public static native String urlDecode(String vals);
	public native String readtime(String xmlpath);
	public native int readint(String xmlpath);
	
	/**
	 * Creates an empty file at path if none exists. Failures are printed and swallowed, so the
	 * caller carries on either way.
	 */
	public static void checkFile(String path)
	{
		if(!createFileByJava)
			return;
		try
		{
			File fchk = new File(path);
			if(!fchk.exists())
				fchk.createNewFile();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Makes sure the file exists before the native write, which is handed the same path.
	 */
	public static int nativeWrite(String path,int index,String vals)
	{
		checkFile(path);
		return dwrite(path, index, vals);
	}
	
	/**
	 * Called back for each entry the native list finds. Skips null, the names "rule", "shu",
	 * "cache" and "null", and any name starting with a dot.
	 */
	public void additem(String val)
	{
		if(val==null || val.equals("rule") || val.equals("shu") || val.equals("cache") || val.equals("null") || val.startsWith("."))
		{
			return;
		}
			
		pathBuilder.setLength(0);
		pathBuilder.append(AppSettings.appPath);
		pathBuilder.append(File.separator);
		pathBuilder.append(val);
		String itemPath = pathBuilder.toString();
		
		ListItem li = new ListItem(1);
		li.title=val;
		li.url = AppSettings.appPath+File.separator+val;
		// A non-negative native state for the chm book file inside the folder marks the item with
		// secondNumber 4.
		if(dostate(itemPath+File.separator+AppSettings.chmBookFile) >= 0)
		{
			li.secondNumber = 4;
		}
		// Items are dropped unless listBookFile has set the target list first.
		if(listItems!=null)
			listItems.add(li);
	}
	
	private native void dolist(String path);
	/**
	 * The native dolist reports each entry through additem, which appends to vals.
	 */
	public void listBookFile(String path,ArrayList vals)
	{
		listItems = vals;
		dolist(path);
	}
	
	private native void listFiles(String path);
	/**
	 * Native callback from listFiles(String). rootfile and listFiles must already be set by
	 * listFiles(File).
	 */
	public void addFile(String val)
	{
		if(val==null)
			return;
		try
		{
			File fitem = new File(rootfile,val);
			listFiles.add(fitem);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null rather than an empty array when nothing was found.
	 */
	public File[] listFiles(File ff)
	{
		rootfile = ff;
		listFiles = new ArrayList();
		listFiles(ff.getPath());
		if( (listFiles==null || listFiles.size()==0))
			return null;
		File[] farry = new File[listFiles.size()];
		listFiles.toArray(farry);
		return farry;
	}
	
	private native int open(String xmlpath);
	private String savepath = null;
	/**
	 * The path is kept so that later writeXml calls go to the same file.
	 */
	public int openXml(String path)
	{
		savepath = path;
		checkFile(savepath);
		return open(savepath);
	}
	
	/**
	 * Writes at index 1 of the file opened by openXml; savepath is null if openXml was never
	 * called.
	 */
	public int writeXml(String vals)
	{
		return nativeWrite(savepath,1,vals);
	}
}
