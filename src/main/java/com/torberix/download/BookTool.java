package com.torberix.download;

import android.graphics.Bitmap;

import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookTool {
	
	/**
	 * When false, checkFile does nothing, so paths passed to the native writers are not created
	 * from Java first.
	 */
	public static boolean createFileByJava = true;
	private ArrayList listItems = null;
	StringBuilder pathBuilder = new StringBuilder();
	
	private ArrayList listFiles = null;
	private File rootfile = null;
	
	// The JNI library tool-jni is not in the first commit: the methods that the app calls are
	// written here in Java; the others stay declared.

	/** Formats ctime (milliseconds) with the strftime fields %F, %Y, %m, %d, %H, %M and %S. */
	public static String timeFormat(String fmt,long ctime)
	{
		StringBuilder pattern = new StringBuilder();
		for(int i = 0; i < fmt.length(); i++)
		{
			char c = fmt.charAt(i);
			String field = null;
			if(c == '%' && i + 1 < fmt.length())
			{
				switch(fmt.charAt(i + 1))
				{
				case 'F': field = "yyyy-MM-dd"; break;
				case 'Y': field = "yyyy"; break;
				case 'm': field = "MM"; break;
				case 'd': field = "dd"; break;
				case 'H': field = "HH"; break;
				case 'M': field = "mm"; break;
				case 'S': field = "ss"; break;
				}
			}
			if(field != null)
			{
				pattern.append(field);
				i++;
			}
			else
				pattern.append('\'').append(c == '\'' ? "''" : String.valueOf(c)).append('\'');
		}
		return new java.text.SimpleDateFormat(pattern.toString(), java.util.Locale.US).format(new java.util.Date(ctime));
	}

	/** Writes vals as UTF-8 text over the file; returns the bytes written, or -1. */
	public static int dwrite(String path,int index,String vals)
	{
		try
		{
			byte[] bytes = vals.getBytes("UTF-8");
			java.io.FileOutputStream out = new java.io.FileOutputStream(path);
			try
			{
				out.write(bytes);
			}
			finally
			{
				out.close();
			}
			return bytes.length;
		}
		catch(Exception ex)
		{
			return -1;
		}
	}

	/** -1 when nothing is at path, otherwise the file's length. */
	public static int dostate(String path)
	{
		File f = new File(path);
		if(!f.exists())
			return -1;
		return f.isDirectory() ? 0 : (int)f.length();
	}

	/** Removes a file, or a folder with all it holds; 0 when nothing is left, else -1. */
	public static int remove(String path)
	{
		File f = new File(path);
		File[] children = f.listFiles();
		if(children != null)
		{
			for(File child : children)
				remove(child.getPath());
		}
		f.delete();
		return f.exists() ? -1 : 0;
	}
	private static native int dwritebin(String path,int index,byte[] buff,int size);
	public static native int setLight();
	public static native Bitmap createbitmap(int screenWidth,int screenHight);
	public static native String urlEncode(String vals);
	public static native String urlDecode(String vals);

	/** The lastdate of a book.xml, or "" when there is none. */
	public String readtime(String xmlpath)
	{
		String xml = new File(xmlpath).exists() ? BookFileUtil.readFileToString(xmlpath) : null;
		int start = xml == null ? -1 : xml.indexOf("<lastdate>");
		int end = xml == null ? -1 : xml.indexOf("</lastdate>");
		if(start < 0 || end < start)
			return "";
		return xml.substring(start + "<lastdate>".length(), end).trim();
	}

	/** The int a DataOutputStream wrote at the start of the file, or 0 when it can't be read. */
	public int readint(String xmlpath)
	{
		try
		{
			java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(xmlpath));
			try
			{
				return in.readInt();
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception ex)
		{
			return 0;
		}
	}
	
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
	
	/** Hands each name in the folder to additem. */
	private void dolist(String path)
	{
		String[] names = new File(path).list();
		if(names == null)
			return;
		for(String name : names)
			additem(name);
	}
	/**
	 * The native dolist reports each entry through additem, which appends to vals.
	 */
	public void listBookFile(String path,ArrayList vals)
	{
		listItems = vals;
		dolist(path);
	}
	
	/** Hands each name in the folder to addFile. */
	private void listFiles(String path)
	{
		String[] names = new File(path).list();
		if(names == null)
			return;
		for(String name : names)
			addFile(name);
	}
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
	
	/** The file is written whole by writeXml, so opening it needs nothing more. */
	private int open(String xmlpath)
	{
		return 0;
	}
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
