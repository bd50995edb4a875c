package com.torberix.bookfile;

import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.readbook.ChapterItem;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

/**
 * A UMD book: the header of '#' sections (type, title, author, date...), then '$' blocks holding
 * the chapter offsets and titles, the cover and the content: zlib-compressed UTF-16LE text of a
 * text book (type 1) or the page pictures of a comic (type 2).
 */
public class BookChapter {
	public static class Header {
		/** 1 a text book, 2 a comic. */
		public int type;
		public String title = "";
		public String author = "";
		public String year = "", month = "", day = "";
		public byte[] cover;

		/** The date the book gives, as year-month-day. */
		public String getDate() {
			return year + "-" + month + "-" + day;
		}
	}

	public Header header = new Header();
	private int[] offsets = new int[0];
	private List<String> titles = new ArrayList<String>();
	/** Compressed text blocks, or the pictures of a comic. */
	private List<byte[]> blocks = new ArrayList<byte[]>();

	public void load(String path) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(new File(path)));
		try {
			// The file stores the magic number little-endian; readInt reads big-endian, hence the
			// reverse.
			if (Integer.reverseBytes(in.readInt()) != 0xde9a9b89)
				throw new IOException("not a UMD file");
			int lastId = -1;
			boolean lastUsed = true;
			while (true) {
				int tag = in.read();
				if (tag < 0)
					break;
				if (tag == '#') {
					// '#' section head: 2-byte little-endian id, a byte skipped, a length byte
					// counting these 5 head bytes.
					lastId = Short.reverseBytes(in.readShort()) & 0xffff;
					in.readUnsignedByte();
					int length = in.readUnsignedByte();
					// Length 20 leaves 15 data bytes; a length under 5 gives none.
					byte[] data = new byte[Math.max(0, length - 5)];
					in.readFully(data);
					// The next '$' block may belong to this section.
					lastUsed = false;
					readSection(lastId, data);
					// Section 0x0c is the last one read; the rest of the file is left unread.
					if (lastId == 0x0c)
						break;
				} else if (tag == '$') {
					// '$' block head: 4 bytes skipped, then a 4-byte little-endian length counting
					// the 9 head bytes.
					in.readInt();
					int length = Integer.reverseBytes(in.readInt());
					byte[] data = new byte[Math.max(0, length - 9)];
					in.readFully(data);
					// A block that readBlock takes is not content; once one is taken, later blocks
					// of the same section are content.
					if (!lastUsed && readBlock(lastId, data))
						lastUsed = true;
					else
						blocks.add(data);
				} else {
					throw new IOException("bad UMD tag " + tag);
				}
			}
		} catch (EOFException e) {
			// a book cut short keeps what was read
		} finally {
			in.close();
		}
		if (header.type != 1 && header.type != 2)
			throw new IOException("unknown UMD type " + header.type);
	}

	private void readSection(int id, byte[] data) throws IOException {
		switch (id) {
		case 1:
			// A missing type byte gives 0, which load rejects.
			header.type = data.length > 0 ? data[0] : 0;
			break;
		case 2:
			header.title = text(data, 0, data.length);
			break;
		case 3:
			header.author = text(data, 0, data.length);
			break;
		case 4:
			header.year = text(data, 0, data.length);
			break;
		case 5:
			header.month = text(data, 0, data.length);
			break;
		case 6:
			header.day = text(data, 0, data.length);
			break;
		}
	}

	/** A block that belongs to the section before it; false for content. */
	private boolean readBlock(int id, byte[] data) throws IOException {
		switch (id) {
		case 0x83:
			// Byte offsets into the unpacked UTF-16LE text, 4 bytes each, little-endian; a
			// trailing partial group is dropped.
			offsets = new int[data.length / 4];
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = (data[i * 4] & 0xff) | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff) << 16 | (data[i * 4 + 3] & 0xff) << 24;
			return true;
		case 0x84:
			for (int i = 0; i < data.length;) {
				// Each title is a length byte followed by that many bytes; the min keeps a long
				// length inside the block.
				int n = data[i] & 0xff;
				titles.add(text(data, i + 1, Math.min(n, data.length - i - 1)));
				i += n + 1;
			}
			return true;
		case 0x82:
			header.cover = data;
			return true;
		// Known blocks that are kept nowhere.
		case 0x81:
		case 0x87:
			return true;
		}
		return false;
	}

	private static String text(byte[] data, int off, int len) throws IOException {
		// An odd length loses its last byte, so only whole UTF-16 units are decoded.
		return new String(data, off, len & ~1, "UTF-16LE");
	}

	/** The whole text of a text book, its paragraph marks turned into line ends. */
	private String getText() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[0x8000];
		for (byte[] block : blocks) {
			// Each block is its own zlib stream, so it gets a new Inflater.
			Inflater inflater = new Inflater();
			inflater.setInput(block);
			try {
				while (!inflater.finished()) {
					int n = inflater.inflate(buf);
					// No output while wanting input or a dictionary means the block is done or
					// cut; without this the loop would not end.
					if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
						break;
					bos.write(buf, 0, n);
				}
			} catch (java.util.zip.DataFormatException e) {
				throw new IOException("bad UMD content", e);
			} finally {
				inflater.end();
			}
		}
		return new String(bos.toByteArray(), "UTF-16LE").replace('\u2029', '\n');
	}

	/**
	 * Writes each chapter of a text book to "<n>.txt" under totalPath, n from 1, and adds it to
	 * chapters; progress goes to the callback.
	 */
	public void extractChapters(HandleCallback callback, ArrayList chapters, String totalPath) {
		try {
			String text = getText();
			// With no offsets the whole text is one chapter, named after the book.
			int count = Math.max(1, offsets.length);
			for (int i = 0; i < count; i++) {
				// Offsets count bytes and text counts chars, so they are halved: offset 200 starts
				// at char 100.
				int start = offsets.length == 0 ? 0 : Math.min(offsets[i] / 2, text.length());
				int end = i + 1 < offsets.length ? Math.min(offsets[i + 1] / 2, text.length()) : text.length();
				ChapterItem chapter = new ChapterItem();
				chapter.title = i < titles.size() ? titles.get(i) : header.title;
				String name = (i + 1) + ".txt";
				// max keeps substring from failing when offsets are out of order.
				BookFileUtil.writeStringToFile(text.substring(start, Math.max(start, end)), totalPath + name);
				chapter.addPage(name);
				chapters.add(chapter);
				if (callback != null)
					callback.sendAction(chapter.title + "[" + (i + 1) + "/" + count + "]");
			}
		} catch (IOException e) {
			// Chapters already written stay in chapters.
			e.printStackTrace();
		}
	}

	/** The number of pages of a comic. */
	public int getPageCount() {
		return blocks.size();
	}

	public byte[] getPageData(int index) {
		// Throws for an index outside 0 to getPageCount() - 1.
		return blocks.get(index);
	}

	public String getPageTitle(int index) {
		return index < titles.size() ? titles.get(index) : null;
	}
}
