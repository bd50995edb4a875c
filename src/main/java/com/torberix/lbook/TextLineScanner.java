package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a text file line by line for the chapter scan and the text search, which stand in for
 * the JNI library chapter-jni that the first commit does not hold. Each line goes to the
 * listener with the byte offsets where it starts and ends; UTF-16 lines are cut at a whole
 * two-byte newline, in the byte order of the file's mark (big-endian when it has none).
 */
class TextLineScanner {
	interface Listener {
		/** False ends the scan before the next byte. */
		boolean running();

		void line(String text, long start, long end);
	}

	/** Returns the number of lines read; the last line is read only if it holds bytes. */
	static int scan(String path, String charset, Listener listener) throws IOException {
		int lines = 0;
		boolean utf16 = charset.equals("UTF-16");
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path), 64 * 1024);
		try {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			boolean bigEndian = true;
			long pos = 0, start = 0;
			int b;
			if (utf16) {
				int b0 = in.read(), b1 = in.read();
				// Only an FF FE mark selects little-endian; any other first pair, or none, reads
				// big-endian.
				bigEndian = !(b0 == 0xFF && b1 == 0xFE);
				pos = 2;
				// A mark is kept out of the first line's range; without one, the two bytes are
				// already text.
				if ((b0 == 0xFF && b1 == 0xFE) || (b0 == 0xFE && b1 == 0xFF)) {
					start = 2;
				} else if (b1 != -1) {
					line.write(b0);
					line.write(b1);
				}
			}
			String decode = utf16 ? (bigEndian ? "UTF-16BE" : "UTF-16LE") : charset;
			while (listener.running() && (b = in.read()) != -1) {
				pos++;
				boolean end;
				if (utf16) {
					int b2 = in.read();
					// An odd trailing byte is dropped and ends the scan.
					if (b2 == -1) {
						break;
					}
					pos++;
					end = (bigEndian ? b == 0 && b2 == '\n' : b == '\n' && b2 == 0);
					if (!end) {
						line.write(b);
						line.write(b2);
					}
				} else {
					end = b == '\n';
					if (!end) {
						line.write(b);
					}
				}
				if (end) {
					// The end offset includes the newline, so ranges meet; for "a\nb" in one-byte
					// text: "a" is 0 to 2, "b" is 2 to 3.
					listener.line(line.toString(decode), start, pos);
					line.reset();
					start = pos;
					lines++;
				}
			}
			if (listener.running() && line.size() > 0) {
				listener.line(line.toString(decode), start, pos);
				lines++;
			}
		} finally {
			in.close();
		}
		return lines;
	}
}
