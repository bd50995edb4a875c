/*
 * Reads a CHM book from disk: load() opens the file, checks the ITSF header and walks every PMGL
 * chunk of the directory into a map from entry name to {section, offset, length}. getBytes reads a
 * section-0 entry straight from the content area, or hands any other entry to decompress, which on
 * first use reads the control data and reset table and then LZX-decodes from the nearest reset
 * point. The RandomAccessFile stays open between calls, so load must come first and close ends all
 * reading; release drops only the reset table, which is read again on the next compressed entry.
 */
package com.torberix.chmlib;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CHM book (Microsoft compiled HTML help): its directory of entries, read by load(), and each
 * entry's bytes, either stored as they are or LZX-compressed in the MSCompressed section.
 */
public class ChmFile {
	/**
	 * Names of the compressed section's data, its LZX settings and its reset table; they are
	 * looked up in the directory like any other entry.
	 */
	private static final String CONTENT = "::DataSpace/Storage/MSCompressed/Content";
	private static final String CONTROL = "::DataSpace/Storage/MSCompressed/ControlData";
	private static final String RESET_TABLE = "::DataSpace/Storage/MSCompressed/Transform/"
			+ "{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";
	/**
	 * Uncompressed size of one LZX frame, 32768 bytes; the decoder produces its output a frame at
	 * a time.
	 */
	private static final int FRAME = 0x8000;

	private final String path;
	private RandomAccessFile file;
	private long contentOffset;
	/**
	 * Directory in file order: name to {section number, offset within that section, length};
	 * section 0 is stored as it is, any other section is treated as the compressed one.
	 */
	private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<String, long[]>();
	/**
	 * Filled by decompress from the reset table; null until the first compressed read and again
	 * after release.
	 */
	private long[] frameOffsets;
	/**
	 * Frames from one decoder reset to the next, at least 1.
	 */
	private int resetFrames;
	/**
	 * log2 of the LZX window size, from the control data.
	 */
	private int windowBits;

	public ChmFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return new File(path).getName();
	}

	/** Reads the headers and the directory; throws DataFormatException for a file that is no CHM. */
	public void load() throws IOException {
		file = new RandomAccessFile(path, "r");
		// The first 0x60 bytes hold the header version, the directory's position and length, and
		// the content offset; a shorter file ends in an EOFException.
		byte[] head = read(0, 0x60);
		if (head[0] != 'I' || head[1] != 'T' || head[2] != 'S' || head[3] != 'F') {
			throw new DataFormatException("not a CHM file");
		}
		long dirOffset = le(head, 0x48, 8);
		long dirLength = le(head, 0x50, 8);
		// From header version 3 on, the content offset is stored at 0x58; older headers have the
		// content right after the directory, e.g. a directory at 0x78 of length 0x2000 puts the
		// content at 0x2078.
		contentOffset = le(head, 0x04, 4) >= 3 ? le(head, 0x58, 8) : dirOffset + dirLength;
		// The ITSP header gives its own length, the chunk size and the chunk count; the chunks
		// follow right after it.
		byte[] itsp = read(dirOffset, 0x54);
		int headerLength = (int) le(itsp, 0x08, 4);
		int chunkSize = (int) le(itsp, 0x10, 4);
		int chunks = (int) le(itsp, 0x2C, 4);
		for (int c = 0; c < chunks; c++) {
			// Chunk c starts at dirOffset + headerLength + c * chunkSize; the long cast keeps the
			// product from overflowing int.
			byte[] chunk = read(dirOffset + headerLength + (long) c * chunkSize, chunkSize);
			// Only PMGL listing chunks hold entries; any other chunk is skipped.
			if (chunk[0] != 'P' || chunk[1] != 'M' || chunk[2] != 'G' || chunk[3] != 'L') {
				continue;
			}
			// The value at 4 is the free space at the chunk's end, so entries stop before it; they
			// begin after the 0x14-byte chunk header.
			int end = chunkSize - (int) le(chunk, 4, 4);
			// A one-element array lets encint move the shared read position forward.
			int[] pos = { 0x14 };
			while (pos[0] < end) {
				// Each entry is a name length, the UTF-8 name, then section, offset and length,
				// all as encoded numbers.
				int nameLength = (int) encint(chunk, pos);
				String name = new String(chunk, pos[0], nameLength, "UTF-8");
				pos[0] += nameLength;
				long section = encint(chunk, pos);
				long offset = encint(chunk, pos);
				long length = encint(chunk, pos);
				// A repeated name replaces the earlier value but keeps the place the name first
				// had in the map.
				entries.put(name, new long[] { section, offset, length });
			}
		}
	}

	/** The names of all entries, in directory order. */
	public java.util.Set<String> getEntries() {
		// The map's own key view, not a copy: removing a name here removes the entry.
		return entries.keySet();
	}

	/** The entry's bytes as a stream, or null when the book has no such entry. */
	public InputStream getInputStream(String name) throws IOException {
		// The whole entry is read into memory first; a missing entry gives null rather than an
		// exception.
		byte[] data = getBytes(name);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * The entry's text, in the charset its page names, or else the one that it looks to be in;
	 * null when the book has no such entry.
	 */
	public String getContent(String name) throws IOException {
		byte[] data = getBytes(name);
		if (data == null) {
			return null;
		}
		// Only the first 2048 bytes, read as ISO-8859-1 so that each byte maps to one char, are
		// searched for a charset declaration: content="text/html; charset=gb2312" gives gb2312.
		Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([-\\w]+)", Pattern.CASE_INSENSITIVE)
				.matcher(new String(data, 0, Math.min(data.length, 2048), "ISO-8859-1"));
		String charset = null;
		if (m.find()) {
			charset = m.group(1);
		} else {
			// Without a declaration the detector guesses from all the bytes, and may return null.
			UniversalDetector detector = new UniversalDetector(null);
			detector.handleData(data, 0, data.length);
			detector.dataEnd();
			charset = detector.getDetectedCharset();
		}
		try {
			// GBK is used when no charset was found, and also when the named or detected one is
			// unknown to Java.
			return new String(data, charset == null ? "GBK" : charset);
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(data, "GBK");
		}
	}

	/** Lets go of the decompression tables; the directory stays. */
	public void release() {
		// The next compressed read rebuilds the table from the file, which must still be open.
		frameOffsets = null;
	}

	public void close() throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	private byte[] getBytes(String name) throws IOException {
		// A name without a leading / or : gets a / put in front, so "index.htm" and "/index.htm"
		// find the same entry.
		long[] e = entries.get(name.startsWith("/") || name.startsWith(":") ? name : "/" + name);
		if (e == null) {
			return null;
		}
		// Section 0 lies uncompressed at contentOffset plus the entry's offset; every other
		// section goes through the LZX path.
		if (e[0] == 0) {
			return read(contentOffset + e[1], (int) e[2]);
		}
		return decompress(e[1], (int) e[2]);
	}

	/**
	 * The internal tables must be stored in section 0; a missing or compressed one is a format
	 * error, not null.
	 */
	private byte[] entryBytes(String name) throws IOException {
		long[] e = entries.get(name);
		if (e == null || e[0] != 0) {
			throw new DataFormatException("no " + name);
		}
		return read(contentOffset + e[1], (int) e[2]);
	}

	/** Decodes from the last reset point before offset up to the end of the wanted bytes. */
	private byte[] decompress(long offset, int length) throws IOException {
		// The control data and the reset table are read once and kept until release.
		if (frameOffsets == null) {
			byte[] control = entryBytes(CONTROL);
			long version = le(control, 8, 4);
			long reset = le(control, 12, 4);
			long window = le(control, 16, 4);
			// Version 2 counts the reset interval and the window in 32K frames rather than bytes:
			// reset 2 and window 2 become 65536 bytes each, giving 2 reset frames and windowBits
			// 16.
			if (version == 2) {
				reset *= FRAME;
				window *= FRAME;
			}
			// An interval under one frame still counts as one, so the divisions by resetFrames
			// never divide by zero.
			resetFrames = (int) Math.max(1, reset / FRAME);
			// The trailing zero count is log2 only when the window is a power of two.
			windowBits = Long.numberOfTrailingZeros(window);
			byte[] table = entryBytes(RESET_TABLE);
			// Table layout: entry count at 4, offset of the first entry at 12, then one 8-byte
			// compressed offset for each frame.
			int count = (int) le(table, 4, 4);
			int tableOffset = (int) le(table, 12, 4);
			frameOffsets = new long[count];
			for (int i = 0; i < count; i++) {
				frameOffsets[i] = le(table, tableOffset + i * 8, 8);
			}
		}
		long[] content = entries.get(CONTENT);
		if (content == null) {
			throw new DataFormatException("no compressed section");
		}
		// Decoding has to start at a reset frame, so the entry's frame is rounded down to a
		// multiple of resetFrames; offset 100000 with resetFrames 2 lies in frame 3, so decoding
		// starts at frame 2, byte 65536, and total is 100000 + length - 65536.
		int firstFrame = (int) (offset / FRAME) / resetFrames * resetFrames;
		long start = (long) firstFrame * FRAME;
		int total = (int) (offset + length - start);
		// Reads from that frame's compressed start to the end of the section, even for a small
		// entry; the decoder stops once total bytes are out.
		byte[] compressed = read(contentOffset + content[1] + frameOffsets[firstFrame],
				(int) (content[2] - frameOffsets[firstFrame]));
		byte[] out = new LzxDecoder(windowBits, resetFrames).decode(new ByteArrayInputStream(compressed), total);
		byte[] result = new byte[length];
		// Only the wanted bytes are kept: the entry starts offset - start bytes into the output,
		// 34464 in the example above.
		System.arraycopy(out, (int) (offset - start), result, 0, length);
		return result;
	}

	/**
	 * Reads exactly length bytes at the position given; reading past the file's end throws an
	 * EOFException.
	 */
	private byte[] read(long at, int length) throws IOException {
		byte[] b = new byte[length];
		file.seek(at);
		file.readFully(b);
		return b;
	}

	/**
	 * Unsigned little-endian value of size bytes, built from the last byte down: bytes 34 12 give
	 * 0x1234.
	 */
	private static long le(byte[] b, int at, int size) {
		long v = 0;
		for (int i = size - 1; i >= 0; i--) {
			v = (v << 8) | (b[at + i] & 0xFF);
		}
		return v;
	}

	/** A directory number: seven bits a byte, high bits first, the top bit set on all but the last. */
	private static long encint(byte[] b, int[] pos) {
		// Bytes 0x81 0x00 give (1 << 7) | 0 = 128.
		long v = 0;
		int x;
		do {
			x = b[pos[0]++] & 0xFF;
			v = (v << 7) | (x & 0x7F);
		} while ((x & 0x80) != 0);
		return v;
	}

	/** The LZX decoder of the compressed section, over the project's little-endian bit stream. */
	static class LzxDecoder {
		private static final int[] EXTRA_BITS = new int[51];
		private static final int[] POSITION_BASE = new int[51];
		static {
			// Extra offset bits per position slot: 0,0,0,0,1,1,2,2,... rising by one every two
			// slots and held at 17 from slot 36 on.
			for (int i = 0, j = 0; i < 51; i += 2) {
				EXTRA_BITS[i] = j;
				if (i + 1 < 51) {
					EXTRA_BITS[i + 1] = j;
				}
				if (i != 0 && j < 17) {
					j++;
				}
			}
			// A slot's base is the sum of 1 << extra over all earlier slots:
			// 0,1,2,3,4,6,8,12,16,...
			for (int i = 0, j = 0; i < 51; i++) {
				POSITION_BASE[i] = j;
				j += 1 << EXTRA_BITS[i];
			}
		}

		/**
		 * Sliding window of decoded output; its size is a power of two, so positions wrap with a
		 * mask.
		 */
		private final byte[] window;
		private final int positionSlots;
		private final int resetFrames;
		private final int[] mainLengths;
		private final int[] lengthLengths = new int[249];
		private Huffman mainTree, lengthTree, alignedTree;
		/**
		 * The three most recent match offsets, reused by position slots 0 to 2.
		 */
		private int r0, r1, r2;
		private int blockType, blockRemaining, blockLength;
		/**
		 * State for undoing the E8 call translation: the file size sent in the stream, the output
		 * position so far, and whether translation has begun.
		 */
		private int intelFileSize, intelPos;
		private boolean intelStarted;
		private int windowPos;

		LzxDecoder(int windowBits, int resetFrames) {
			window = new byte[1 << windowBits];
			// Windows of 2^20 and 2^21 bytes have 42 and 50 slots; smaller ones have two slots per
			// bit, so 16 bits gives 32.
			positionSlots = windowBits == 20 ? 42 : windowBits == 21 ? 50 : windowBits * 2;
			// 256 literal symbols plus eight length headers for each position slot.
			mainLengths = new int[256 + positionSlots * 8];
			this.resetFrames = resetFrames;
		}

		private void reset(LittleEndianBitInputStream in) throws IOException {
			// At each reset the repeat offsets go back to 1, any open block is dropped and the
			// tree lengths start again from zero, since lengths are sent as changes from the
			// previous ones.
			r0 = r1 = r2 = 1;
			blockRemaining = 0;
			blockType = 0;
			intelStarted = false;
			intelPos = 0;
			java.util.Arrays.fill(mainLengths, 0);
			java.util.Arrays.fill(lengthLengths, 0);
			// One flag bit; when it is set, the translation file size follows as two 16-bit
			// halves, high half first.
			intelFileSize = in.readBits(1) == 1 ? (in.readBits(16) << 16) | in.readBits(16) : 0;
		}

		/** Decodes frame after frame (32K of output each) until total bytes are out. */
		byte[] decode(InputStream source, int total) throws IOException {
			// Frame numbers count from the start of this stream, which begins at a reset frame, so
			// frame % resetFrames finds each reset.
			LittleEndianBitInputStream in = new LittleEndianBitInputStream(source);
			ByteArrayOutputStream out = new ByteArrayOutputStream(total);
			long produced = 0;
			for (int frame = 0; out.size() < total; frame++) {
				if (frame % resetFrames == 0) {
					reset(in);
				}
				// The last frame is shorter when total is not a multiple of 32K.
				int frameSize = Math.min(FRAME, total - out.size());
				long frameEnd = out.size() + (long) frameSize;
				// a match may reach past the end of a frame, into the next one
				while (produced < frameEnd) {
					// A new block header is read each time the current block is used up; a block
					// can span frames.
					if (blockRemaining == 0) {
						readBlockHeader(in);
					}
					// Asks for no more than the block has left or the frame still needs.
					int run = (int) Math.min(blockRemaining, frameEnd - produced);
					// A type 3 block holds stored bytes that go straight into the window.
					if (blockType == 3) {
						for (int i = 0; i < run; i++) {
							put((byte) in.read());
						}
					} else {
						// decodeRun can return more than run when a match crosses the frame's end;
						// produced then runs ahead of the frame.
						run = decodeRun(in, run);
					}
					blockRemaining -= run;
					produced += run;
				}
				byte[] frameBytes = new byte[frameSize];
				// The window's last produced - out.size() bytes hold this frame and any overrun;
				// with a 32768-byte frame and 5 bytes of overrun, the frame starts 32773 bytes
				// back, and the mask wraps the index.
				int from = (int) (windowPos - (produced - out.size()));
				for (int i = 0; i < frameSize; i++) {
					frameBytes[i] = window[(from + i) & (window.length - 1)];
				}
				// The call translation is undone frame by frame, before the bytes are written out.
				undoIntel(frameBytes);
				out.write(frameBytes, 0, frameSize);
				// each frame ends on a 16-bit boundary
				in.readBits(in.bitCount & 15);
			}
			return out.toByteArray();
		}

		/** Turns the absolute call addresses (bytes after 0xE8) that the compressor made back into relative ones. */
		private void undoIntel(byte[] data) {
			// Only once the stream has started translation and given a nonzero file size; the last
			// 10 bytes of a frame are never scanned.
			if (intelStarted && intelFileSize != 0 && data.length > 10) {
				int pos = intelPos;
				for (int i = 0; i < data.length - 10;) {
					if ((data[i++] & 0xFF) != 0xE8) {
						pos++;
						continue;
					}
					// Signed 32-bit little-endian value after the E8; the top byte keeps its sign.
					int abs = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8 | (data[i + 2] & 0xFF) << 16 | data[i + 3] << 24;
					// Values in [-pos, intelFileSize) were translated: a non-negative one becomes
					// abs - pos, a negative one abs + intelFileSize; at pos 100, 150 becomes 50
					// and -20 becomes intelFileSize - 20.
					if (abs >= -pos && abs < intelFileSize) {
						int rel = abs >= 0 ? abs - pos : abs + intelFileSize;
						data[i] = (byte) rel;
						data[i + 1] = (byte) (rel >> 8);
						data[i + 2] = (byte) (rel >> 16);
						data[i + 3] = (byte) (rel >> 24);
					}
					i += 4;
					// pos counts the E8 together with its four bytes.
					pos += 5;
				}
			}
			// intelPos moves by the whole frame, scanned or not, so the positions of the next
			// frame stay right.
			intelPos += data.length;
		}

		private void put(byte b) {
			// The window's length is a power of two, so the mask wraps the position.
			window[windowPos] = b;
			windowPos = (windowPos + 1) & (window.length - 1);
		}

		private void readBlockHeader(LittleEndianBitInputStream in) throws IOException {
			if (blockType == 3 && (blockLength & 1) != 0) {
				// a stored block of odd length is padded to an even one
				in.read();
			}
			// Block header: a 3-bit type, then a 24-bit uncompressed size read as 16 high bits and
			// 8 low bits.
			blockType = in.readBits(3);
			blockLength = blockRemaining = (in.readBits(16) << 8) | in.readBits(8);
			// Aligned-offset blocks, type 2, first send an 8-symbol tree with 3-bit lengths.
			if (blockType == 2) {
				int[] aligned = new int[8];
				for (int i = 0; i < 8; i++) {
					aligned[i] = in.readBits(3);
				}
				alignedTree = new Huffman(aligned);
			}
			if (blockType == 1 || blockType == 2) {
				// The main tree's lengths come in two passes, literals then match headers, each
				// pass with its own pretree.
				readLengths(in, mainLengths, 0, 256);
				readLengths(in, mainLengths, 256, mainLengths.length);
				mainTree = new Huffman(mainLengths);
				// Once the main tree gives 0xE8 a code, the call translation counts as started.
				intelStarted |= mainLengths[0xE8] != 0;
				readLengths(in, lengthLengths, 0, lengthLengths.length);
				lengthTree = new Huffman(lengthLengths);
			} else if (blockType == 3) {
				// the stored block starts at the next 16-bit word, with the three repeat offsets
				intelStarted = true;
				if (in.bitCount == 0) {
					in.fillBits(16);
				}
				in.resetAndSkip(0);
				// The three repeat offsets are 32-bit little-endian words at the start of the
				// stored block.
				r0 = in.readIntLe();
				r1 = in.readIntLe();
				r2 = in.readIntLe();
			} else {
				// Types 0 and 4 to 7 are rejected.
				throw new DataFormatException("bad LZX block type " + blockType);
			}
		}

		/** Tree lengths are sent as changes to the last ones, through a small tree of their own. */
		private void readLengths(LittleEndianBitInputStream in, int[] lengths, int first, int last) throws IOException {
			// The pretree has 20 symbols with 4-bit lengths.
			int[] pre = new int[20];
			for (int i = 0; i < 20; i++) {
				pre[i] = in.readBits(4);
			}
			Huffman preTree = new Huffman(pre);
			for (int x = first; x < last;) {
				int z = preTree.read(in);
				// 17 writes 4 plus a 4-bit count of zeros, 18 writes 20 plus a 5-bit count of
				// zeros, 19 writes 4 or 5 copies of one changed length, and any smaller z changes
				// one length as (old - z + 17) % 17, so old 3 with z 5 gives 15.
				if (z == 17) {
					for (int y = in.readBits(4) + 4; y > 0 && x < last; y--) {
						lengths[x++] = 0;
					}
				} else if (z == 18) {
					for (int y = in.readBits(5) + 20; y > 0 && x < last; y--) {
						lengths[x++] = 0;
					}
				} else if (z == 19) {
					int y = in.readBits(1) + 4;
					// The change for symbol 19 is worked out from the first length of the run and
					// written to all of them.
					z = (lengths[x] - preTree.read(in) + 17) % 17;
					for (; y > 0 && x < last; y--) {
						lengths[x++] = z;
					}
				} else {
					lengths[x] = (lengths[x] - z + 17) % 17;
					x++;
				}
			}
		}

		/** Decodes at least run bytes and returns how many it wrote (a match may end past run). */
		private int decodeRun(LittleEndianBitInputStream in, int run) throws IOException {
			int done = 0;
			while (done < run) {
				int symbol = mainTree.read(in);
				// Symbols below 256 are literal bytes.
				if (symbol < 256) {
					put((byte) symbol);
					done++;
					continue;
				}
				symbol -= 256;
				// The low three bits are the length header, and 7 means more length from the
				// length tree; lengths start at 2, so header 3 gives 5 and header 7 plus 10 from
				// the tree gives 19.
				int matchLength = symbol & 7;
				if (matchLength == 7) {
					matchLength += lengthTree.read(in);
				}
				matchLength += 2;
				int slot = symbol >> 3;
				int matchOffset;
				// Slots above 2 carry a new offset: the slot's base minus 2 plus its extra bits,
				// aligned blocks taking the low three bits from the aligned tree; slot 4 has base
				// 4 and one extra bit, giving offset 2 or 3.
				if (slot > 2) {
					int extra = EXTRA_BITS[slot];
					matchOffset = POSITION_BASE[slot] - 2;
					if (blockType == 2 && extra >= 3) {
						if (extra > 3) {
							matchOffset += in.readBits(extra - 3) << 3;
						}
						matchOffset += alignedTree.read(in);
					} else if (extra > 0) {
						matchOffset += readLong(in, extra);
					}
					// A new offset pushes the older ones down.
					r2 = r1;
					r1 = r0;
					r0 = matchOffset;
				} else if (slot == 0) {
					matchOffset = r0;
				} else if (slot == 1) {
					matchOffset = r1;
					r1 = r0;
					r0 = matchOffset;
				} else {
					matchOffset = r2;
					r2 = r0;
					r0 = matchOffset;
				}
				// The copy goes through the window byte by byte, so a match may overlap the bytes
				// it is writing.
				int from = windowPos - matchOffset;
				for (int i = 0; i < matchLength; i++) {
					put(window[(from + i) & (window.length - 1)]);
				}
				done += matchLength;
			}
			return done;
		}

		private static int readLong(LittleEndianBitInputStream in, int bits) throws IOException {
			// At most 16 bits are read at a time; a wider count is split, high part first.
			if (bits <= 16) {
				return in.readBits(bits);
			}
			int high = in.readBits(bits - 16);
			return (high << 16) | in.readBits(16);
		}
	}

	/** A canonical Huffman code from its code lengths, read a bit at a time from the top. */
	static class Huffman {
		/**
		 * Indexed by code length, 1 to 17; length 0 means the symbol has no code.
		 */
		private final int[] firstCode = new int[18];
		private final int[] firstIndex = new int[18];
		private final int[] counts = new int[18];
		private final int[] symbols;

		Huffman(int[] lengths) {
			for (int length : lengths) {
				// Counts the symbols of each length; symbols of length 0 are then dropped.
				counts[length]++;
			}
			counts[0] = 0;
			int code = 0, index = 0;
			for (int len = 1; len <= 17; len++) {
				// Canonical codes: the first code of a length is the previous length's first code
				// plus its count, shifted left; lengths {2,1,3,3} for a,b,c,d give b=0, a=10,
				// c=110, d=111.
				code = (code + counts[len - 1]) << 1;
				firstCode[len] = code;
				firstIndex[len] = index;
				index += counts[len];
			}
			symbols = new int[index];
			int[] next = firstIndex.clone();
			for (int s = 0; s < lengths.length; s++) {
				if (lengths[s] > 0) {
					// Within one length the symbols keep ascending order, which canonical codes
					// rely on.
					symbols[next[lengths[s]]++] = s;
				}
			}
		}

		int read(LittleEndianBitInputStream in) throws IOException {
			int code = 0;
			// Reads one bit at a time, most significant first, until the code falls among the
			// counts[len] codes of the length reached.
			for (int len = 1; len <= 16; len++) {
				code = (code << 1) | in.readBits(1);
				int i = code - firstCode[len];
				if (i >= 0 && i < counts[len]) {
					return symbols[firstIndex[len] + i];
				}
			}
			// A code that matches no length within 16 bits is a format error.
			throw new DataFormatException("bad Huffman code");
		}
	}
}
