/*
 * SAX handler that rebuilds a BookInfo and its chapter list from a saved book XML document.
 * startElement creates the BookInfo on bookinfo and a new ChapterItem on chapterinfo, and clears
 * the text buffer. characters gathers text, and endElement trims it and stores it in the field
 * named by the closing tag. When chapterinfo closes, the chapter is appended to the caller's list.
 * The caller supplies the list and reads getBookInfo after parsing.
 */
package com.torberix.download;

import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.StringEncoder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookInfoXmlParser extends DefaultHandler {
	/**
	 * Caller-owned list; if it is null, chapters are still parsed but dropped.
	 */
	private final ArrayList chapters;

	private BookInfo bookInfo = null;
	private ChapterItem chapter = null;

	private String currentTag = null;
	private String text = null;

	// 比较标签
	private boolean sameTag(String s1, String s2) {
		// Tags match case-sensitively on the local name; a null local name throws a
		// NullPointerException here.
		return s1.compareTo(s2) == 0;
	}
	
	public BookInfoXmlParser(ArrayList list) {
		chapters = list;
	}
	
	public BookInfo getBookInfo() {
		return bookInfo;
	}

	/**
	 * Text can arrive in several chunks, so pieces are appended until the next start tag resets
	 * the buffer.
	 */
	public void characters(char[] ac, int i, int j) {
		if (text == null)
			text = new String(ac, i, j);
		else
			text += new String(ac, i, j);
	}

	public void endElement(String uri, String localName, String qName) {
		Logger.debug("yywview", "currentEndTag  " + localName);
		// The chapter is appended and then set to null, so chapter fields must close inside
		// chapterinfo or they hit a null chapter.
		if (sameTag("chapterinfo", localName)) {
			if (chapters != null) {
				chapters.add(chapter);
			}
			chapter = null;
		}

		// Only startElement clears text, so each field receives exactly the text gathered since
		// the last opening tag.
		currentTag = localName;

		if (currentTag != null) {

			// Book fields need bookinfo to have opened first; otherwise bookInfo is null.
			if (sameTag("bookname", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.bookName = text;
			}
			
			// 是否被转为2.0版本
			if (sameTag("version", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.version = text;
			}
			

			if (sameTag("bookpath", currentTag)) {
				if (text != null)
					text = text.trim();
				// Path and URL fields pass through StringEncoder.decode; plain text fields are
				// stored trimmed.
				bookInfo.bookPath = StringEncoder.decode(text);
			}
			
			if (sameTag("author", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.author = text;
			}
			
			// 最后更新时间
			if (sameTag("lastdate", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.lastdate = text;
			}

			if (sameTag("lastupdate", currentTag))	{
				if (text != null)
					text = text.trim();
				bookInfo.lastupdate = text;
			}
			
			// 当前章节
			if (sameTag("currentchapter", currentTag))	{
				if (text != null)
					text = text.trim();
				// Integer.parseInt throws on missing or non-numeric text, and the exception
				// propagates out of the parse.
				bookInfo.currentchapter = Integer.parseInt(text);
			}
			
			// 总章节
			if (sameTag("totalchapter", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.totalchapter = Integer.parseInt(text);
			}

			if (sameTag("lastPageUrl", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.lastPageUrl = StringEncoder.decode(text);
			}
			
			if (sameTag("lastPageSize", currentTag)) {
				if (text != null)
					text = text.trim();
				bookInfo.lastPageSize = Integer.parseInt(text);
			}

			if (sameTag("chaptername", currentTag)) {
				if (text != null)
					text = text.trim();
				chapter.title = text;
			}
			if (sameTag("chapterpath", currentTag)) {
				if (text != null)
					text = text.trim();
				// Each chapterpath element adds one page, so one chapter can hold several.
				chapter.addPage(text);
			}
			if (sameTag("chapterurl", currentTag)) {
				if (text != null)
					text = text.trim();
				// The chapterurl text is decoded and stored in the chapter's author field.
				chapter.author = StringEncoder.decode(text);
			}
			if (sameTag("chapterFont", currentTag)) {
				if (text != null)
					text = text.trim();
				chapter.setCoverPath(text);
			}
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (sameTag("bookinfo", localName)) {
			bookInfo = new BookInfo();
		} else if (sameTag("chapterinfo", localName)) {
			chapter = new ChapterItem();
		}
		text = null;
	}
}
