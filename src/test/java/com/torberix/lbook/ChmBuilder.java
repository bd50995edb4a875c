/*
 * Assembles a CHM in memory in file order: the ITSF header with its section offsets, the ITSP
 * header and one 0x1000-byte PMGL listing chunk. Section 0 follows, holding the LZX content, its
 * control data and its reset table. Pages are listed in section 1 at offsets into the stored LZX
 * data.
 */
package com.torberix.lbook;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a small CHM file for tests: one PMGL directory chunk, the pages in the LZX section as a
 * single stored (uncompressed) LZX block.
 */
class ChmBuilder {
	private static final String MS = "::DataSpace/Storage/MSCompressed/";
	private static final String RESET = MS + "Transform/{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";

	/** files: {name, text} pairs, names from the root ("/a.htm"). */
	static byte[] build(String[]... files) throws Exception {
		ByteArrayOutputStream pages = new ByteArrayOutputStream();
		ByteArrayOutputStream dir = new ByteArrayOutputStream();
		// The root entry comes first, with section, offset and length all zero.
		entry(dir, "/", 0, 0, 0);
		for (String[] f : files) {
			byte[] data = f[1].getBytes("UTF-8");
			// Offsets are running totals in the uncompressed page stream: with pages of 5 and 3
			// bytes, the second starts at 5.
			entry(dir, f[0], 1, pages.size(), data.length);
			pages.write(data);
		}
		int n = pages.size();
		// intel bit 0, block type 3 (stored), 24-bit size; then the rest of the word is padding
		int bits = (3 << 28) | (n << 4);
		// Two 16-bit header words, three 32-bit values, the page bytes, and a pad byte when n is
		// odd to keep the stream 16-bit aligned; n = 5 gives 4 + 12 + 5 + 1 = 22 bytes.
		ByteBuffer lzx = le(4 + 12 + n + (n & 1));
		// The high half of the 32-bit header goes first, each half stored little-endian.
		lzx.putShort((short) (bits >>> 16)).putShort((short) bits).putInt(1).putInt(1).putInt(1).put(pages.toByteArray());
		byte[] content = lzx.array();
		ByteBuffer control = le(28);
		control.putInt(6).put("LZXC".getBytes("ISO-8859-1")).putInt(2).putInt(2).putInt(2).putInt(1).putInt(0);
		ByteBuffer table = le(48);
		table.putInt(2).putInt(1).putInt(8).putInt(0x28).putLong(n).putLong(content.length).putLong(0x8000).putLong(0);
		entry(dir, MS + "Content", 0, 0, content.length);
		// Section 0 offsets follow the write order below: content at 0, control data after it, and
		// the reset table 28 bytes later.
		entry(dir, MS + "ControlData", 0, content.length, 28);
		entry(dir, RESET, 0, content.length + 28, 48);

		ByteBuffer chunk = le(0x1000);
		// The free-space field is the chunk size less its 20-byte header and the directory bytes;
		// both chunk links are -1, as this is the only chunk.
		chunk.put("PMGL".getBytes("ISO-8859-1")).putInt(0x1000 - 20 - dir.size()).putInt(0).putInt(-1).putInt(-1).put(dir.toByteArray());
		ByteBuffer itsp = le(0x54);
		itsp.put("ITSP".getBytes("ISO-8859-1")).putInt(1).putInt(0x54).putInt(10).putInt(0x1000).putInt(2).putInt(1)
				.putInt(-1).putInt(0).putInt(0).putInt(-1).putInt(1).putInt(0x409);
		// The directory starts after the 0x78-byte ITSF block and spans the ITSP header plus the
		// chunk; content follows directly after it.
		long dirOffset = 0x60 + 0x18, dirLength = 0x54 + 0x1000, contentOffset = dirOffset + dirLength;
		ByteBuffer itsf = le(0x60 + 0x18);
		itsf.put("ITSF".getBytes("ISO-8859-1")).putInt(3).putInt(0x60).putInt(1).putInt(0).putInt(0x804).put(new byte[32])
				.putLong(0x60).putLong(0x18).putLong(dirOffset).putLong(dirLength).putLong(contentOffset);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(itsf.array());
		out.write(itsp.array());
		out.write(chunk.array());
		out.write(content);
		out.write(control.array());
		out.write(table.array());
		return out.toByteArray();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void entry(ByteArrayOutputStream dir, String name, long section, long offset, long length) throws Exception {
		byte[] b = name.getBytes("UTF-8");
		encint(dir, b.length);
		dir.write(b);
		encint(dir, section);
		encint(dir, offset);
		encint(dir, length);
	}

	/**
	 * Writes v big-endian in 7-bit groups, with the top bit set on every byte but the last: 300
	 * gives 0x82 0x2C, and 0 gives a single 0x00.
	 */
	private static void encint(ByteArrayOutputStream out, long v) {
		int groups = 1;
		while ((v >> (7 * groups)) != 0)
			groups++;
		for (int g = groups - 1; g >= 0; g--)
			out.write((int) ((v >> (7 * g)) & 0x7f) | (g > 0 ? 0x80 : 0));
	}
}
