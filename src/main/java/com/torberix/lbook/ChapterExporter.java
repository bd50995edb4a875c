/*
 * Collects a chapter as an ordered list of parts, text runs built from appended strings and
 * references to image files, then writes them into an output directory and registers the written
 * files as pages on a ChapterItem. Callers append text with appendText, close it into a part with
 * flushTextPart and add files with addFileRef; exportChm, exportZip or exportChapter then picks a
 * layout from the part counts. A chapter without file parts becomes one text file; otherwise text
 * parts go to separate files, listed either in a JSON manifest with image sizes or added as pages
 * one by one. Resources inside a CHM or zip archive are first copied out beside the text.
 */
package com.torberix.lbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberix.chmlib.ChmFile;
import com.torberix.download.BookFileUtil;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.TextRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChapterExporter {
	/**
	 * Holds text appended since the last flush and is also reused as scratch for building file
	 * names, which exports reset; text not flushed before an export is lost.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Parts in order as TextRun objects: offset 0 marks text whose label is the text, offset 1 a
	 * file whose label is its path.
	 */
	private ArrayList ts = new ArrayList();
	/**
	 * Part counts in ts; the export entry points use them to choose a layout.
	 */
	private int textCount = 0, fileCount = 0;
	/**
	 * Copies one CHM resource to output as "<chapter>_<basename>" and returns that name, or null
	 * if reading or writing fails. A relative path is resolved against the directory part of
	 * book.author, or just given a leading slash when that has none. Example: author
	 * "/ops/c1.htm", path "img/a.png", chapter 3 reads "/ops/img/a.png" and writes output +
	 * "3_a.png".
	 */
	private String saveChmResource(ChapterItem book, String path, ChmFile chm,
			int chapter, String output) {
		sb.setLength(0);
		int pos = path.lastIndexOf("/");
		String name;
		if (pos > 0) {
			name = path.substring(pos + 1);
		} else {
			name = path;
		}
		name = sb.append(chapter).append("_").append(name).toString();
		try {
			if (!path.startsWith("/")) {
				pos = book.author.lastIndexOf("/");
				if (pos >= 0)
					path = book.author.substring(0, pos + 1) + path;
				else
					path = "/" + path;
			}
			InputStream is = chm.getInputStream(path);
			String fname = output + name;
			BookFileUtil.writeStreamToFile(is, fname);
			return name;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the zip entry at base + "/" + path (or at path when base is null) to output as
	 * "<chapter>_<basename>" and returns that name; null when no entry exists or the copy fails.
	 */
	private String saveZipResource(String path, ZipFile zip, String base, int chapter,
			String output) {
		if (base != null)
			path = base + "/" + path;
		try {
			// A path with ".." is collapsed by getCanonicalPath, which yields an absolute path,
			// and its leading slash is dropped to match an entry name; if that throws, the path is
			// looked up unchanged.
			if (path.contains("..")) {
				path = new File(path).getCanonicalPath();
				path = path.substring(1);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ZipEntry entry = zip.getEntry(path);
		if (entry != null) {
			sb.setLength(0);
			int pos = path.lastIndexOf("/");
			String name;
			if (pos > 0) {
				name = path.substring(pos + 1);
			} else {
				name = path;
			}
			name = sb.append(chapter).append("_").append(name).toString();
			try {
				String fname = name;
					InputStream is = zip.getInputStream(entry);
					fname = output + fname;
					BookFileUtil.writeStreamToFile(is, fname);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return name;
		} else {
			return null;
		}
	}

	/**
	 * Writes the manifest "<chapter>.json" and adds only it as a page. Keys c0, c1, ... hold
	 * "type" (the part's offset), "path" and, for images, "width" and "height". Images that cannot
	 * be copied or found are skipped without using a key, while text file names use the run index:
	 * runs [text, missing image, text] for chapter 5 give 5_0.txt and 5_2.txt under c0 and c1. Any
	 * exception returns false.
	 */
	private boolean exportChmChapterJson(ChmFile chm, ChapterItem item,
			int chapter, String output)  {
		try {
			String path;
			String fname;
			String file;
			JsonObject jsonObject = new JsonObject();
			sb.setLength(0);
			fname = sb.append(chapter).append(".json").toString();
			int post = 0;
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				JsonObject obj = new JsonObject();
				obj.put("type", r.offset);
				if (r.offset == 0) {
					sb.setLength(0);
					path = sb.append(chapter).append("_").append(i).append(".txt")
							.toString();
					sb.setLength(0);
					file = sb.append(output).append(path).toString();
					obj.put("path", path);
					BookFileUtil.writeStringToFile(r.label, file);
					jsonObject.put("c" + post, obj);
				} else {
					path = saveChmResource(item, r.label, chm, chapter, output);
					if (path == null)
						continue;
					if (!checkImageFile(output, path, obj))
						continue;
					obj.put("path", path);
					jsonObject.put("c" + post, obj);
				}
				post++;
				// Rewritten after each accepted entry so it equals the number of c keys; with no
				// accepted entry the manifest has no count.
				jsonObject.put("count", post);
			}
			if (sb.length() == 0)
				return false;
			sb.setLength(0);
			file = sb.append(output).append(fname).toString();
			BookFileUtil.writeStringToFile(jsonObject.toString(), file);
			item.addPage(fname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Joins every text part into one "<chapter>.txt" added as the only page; returns false when
	 * the joined text is empty.
	 */
	private boolean exportPlainText(ChapterItem item, int chapter, String output,String pre)  {
		try {
			String fname;
			sb.setLength(0);
			fname = sb.append(chapter).append(".txt").toString();
			sb.setLength(0);
			String file = sb.append(output).append(fname).toString();
			sb.setLength(0);
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				sb.append(r.label);
			}
			if (sb.length() == 0)
				return false;
			BookFileUtil.writeStringToFile(sb.toString(), file);
			item.addPage(fname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Like exportPlainText, with the file name built from a chapter string.
	 */
	private boolean exportPlainTextNamed(ChapterItem item, String chapter, String output)  {
		try {
			String fname;
			sb.setLength(0);
			fname = sb.append(chapter).append(".txt").toString();
			sb.setLength(0);
			String file = sb.append(output).append(fname).toString();
			sb.setLength(0);
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				sb.append(r.label);
			}
			if (sb.length() == 0)
				return false;
			BookFileUtil.writeStringToFile(sb.toString(), file);
			item.addPage(fname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes each non-blank text part to "<chapter>_<i>.txt" and adds each image path that exists
	 * under output, both as pages in part order, with no manifest; returns true even when nothing
	 * was added.
	 */
	private boolean exportMixedParts(ChapterItem item, String chapter, String output)  {
		try {
			String path;
			String fname;
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				if (r.offset == 0) {
					if (r.label != null && r.label.trim().length() > 0) {
						sb.setLength(0);
						path = sb.append(chapter).append("_").append(i).append(".txt").toString();
						sb.setLength(0);
						fname = sb.append(output).append(path).toString();
						BookFileUtil.writeStringToFile(r.label, fname);
						item.addPage(path);
					}
				} else {
					path = r.label;
					if (path != null && path.trim().length() > 0) {
						if (checkImageFile(output, path, null)) {
							item.addPage(path);
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Zip counterpart of exportChmChapterJson with the same manifest layout; each resource is
	 * looked up under base first, then at the archive root.
	 */
	private boolean exportZipChapter(ZipFile zip, ChapterItem item, int chapter,
			String output, String base)  {
		try {
			String path;
			String fname;
			String file;
			JsonObject jsonObject = new JsonObject();
			sb.setLength(0);
			fname = sb.append(chapter).append(".json").toString();
			int post = 0;
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				JsonObject obj = new JsonObject();
				obj.put("type", r.offset);
				if (r.offset == 0) {
					sb.setLength(0);
					path = sb.append(chapter).append("_").append(i).append(".txt")
							.toString();
					sb.setLength(0);
					file = sb.append(output).append(path).toString();
					obj.put("path", path);
					BookFileUtil.writeStringToFile(r.label, file);
					jsonObject.put("c" + post, obj);
				} else {
					path = saveZipResource(r.label, zip, base, chapter, output);
					if (path == null) {
						path = saveZipResource(r.label, zip, null, chapter,output);
					}
					if(path == null) continue;
					if(!checkImageFile(output, path, obj)) continue;
					obj.put("path", path);
					jsonObject.put("c" + post, obj);
				}
				post++;
				jsonObject.put("count", post);
			}
			if (sb.length() == 0)
				return false;
			sb.setLength(0);
			file = sb.append(output).append(fname).toString();
			BookFileUtil.writeStringToFile(jsonObject.toString(), file);
			item.addPage(fname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same manifest layout, but file parts are paths already relative to output, so nothing is
	 * copied; an image is listed only if it exists and its bounds decode without an exception.
	 */
	private boolean exportJsonParts(ChapterItem item, String chapter,
			String output)  {
		try {
			String path, fname, file;
			JsonObject jsonObject = new JsonObject();
			sb.setLength(0);
			fname = sb.append(chapter).append(".json").toString();
			int post = 0;
			for (int i = 0; i < ts.size(); i++) {
				TextRun r = (TextRun) ts.get(i);
				JsonObject obj = new JsonObject();
				obj.put("type", r.offset);
				if (r.offset == 0) {
					sb.setLength(0);
					path = sb.append(chapter).append("_").append(i).append(".txt")
							.toString();
					sb.setLength(0);
					file = sb.append(output).append(path).toString();
					obj.put("path", path);
					BookFileUtil.writeStringToFile(r.label, file);
					jsonObject.put("c" + post, obj);
				} else {
					path = r.label;
					if(path == null) continue;
					if(!checkImageFile(output, path, obj)) continue;
					obj.put("path", path);
					jsonObject.put("c" + post, obj);
				}
				post++;
				jsonObject.put("count", post);
			}
			if (sb.length() == 0)
				return false;
			sb.setLength(0);
			file = sb.append(output).append(fname).toString();
			BookFileUtil.writeStringToFile(jsonObject.toString(), file);
			item.addPage(fname);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Closes pending text into a text part; nothing pending makes no empty part.
	 */
	private void flushText() {
		if (sb.length() > 0) {
			TextRun r = new TextRun();
			r.label = sb.toString();
			sb.setLength(0);
			ts.add(r);
			textCount++;
		}
	}

	public int getTextCount() {
		return textCount;
	}

	public void appendText(String content) {
		if (content == null)
			return;
		sb.append(content);
	}
	
	/**
	 * False when no part was recorded; text alone gives one text file, otherwise a manifest with
	 * resources copied from the CHM.
	 */
	public boolean exportChm(ChapterItem book, ChmFile chm, int chapter, String output) {
		if(textCount + fileCount <= 0) return false;
		if (fileCount == 0) {
			return exportPlainText(book, chapter, output, "");
		} else
			return exportChmChapterJson(chm, book, chapter, output);
	}
	
	/**
	 * Picks one text file when there are no file parts, separate page files when isTxt, otherwise
	 * a JSON manifest.
	 */
	public boolean exportChapter(ChapterItem item, String output, String chapter, boolean isTxt) {
		if(textCount + fileCount <= 0) return false;
		if (fileCount == 0) {
			return exportPlainTextNamed(item,  chapter, output);
		} else if(isTxt){
			return exportMixedParts(item,  chapter, output);
		}
		else
			return exportJsonParts(item, chapter, output);
	}

	/**
	 * True only for an existing regular file under base; with obj null that suffices. Otherwise
	 * only the header is decoded (inJustDecodeBounds, no pixels allocated) and the unscaled width
	 * and height go into obj; failing to open or read returns false.
	 */
	protected boolean checkImageFile(String base, String path, JsonObject obj)  {
		File f = new File(base, path);
		if (f.exists() && !f.isDirectory()) {
			if(obj == null) return true;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			try {
				FileInputStream fis = new FileInputStream(f);
				Bitmap bmp = BitmapFactory.decodeStream(fis, null, o);
				fis.close();
				obj.put("width", o.outWidth);
				obj.put("height", o.outHeight);
				if (bmp != null)
					bmp.recycle();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	public boolean exportZip(ZipFile zip, ChapterItem item, int chapter, String output, String base) {
		if(textCount + fileCount <= 0) return false;
		if (fileCount == 0) {
			return exportPlainText(item, chapter, output, base);
		} else
			return exportZipChapter(zip, item, chapter, output, base);
	}
	
	public int getFileCount() {
		return fileCount;
	}

	/**
	 * Blank paths are ignored; flushing first keeps pending text ahead of the file.
	 */
	public void addFileRef(String path) {
		if(path == null || path.trim().length() == 0) return;
		flushText();
		TextRun r = new TextRun();
		r.label = path;
		r.offset = 1;
		ts.add(r);
		fileCount++;
	}
	
	/**
	 * Returns the live list, so changes through it affect later exports.
	 */
	public ArrayList getParts() {
		return ts;
	}
	
	public int getFileTotal() {
		return fileCount;
	}
	
	public void flushTextPart() {
		flushText();
	}
}
