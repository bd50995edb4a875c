package hu.zenveria.pdb.mobi;

import hu.zenveria.pdb.PdbDatabase;
import hu.zenveria.pdb.PdbRecord;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The text of a MOBI or PalmDOC book: record 0 holds the PalmDOC header (compression, text
 * length, record count) and, in a MOBI book, the MOBI header (encoding, full name, trailing entry
 * flags); the records after it hold the text, stored as it is or PalmDOC-compressed.
 */
public class MobiBook {
	private PdbDatabase pdb;
	private int compression, textRecords, extraFlags;
	private String encoding = "windows-1252";
	private String title;

	public MobiBook(PdbDatabase pdb) throws IOException {
		this.pdb = pdb;
		// Record 0 carries the headers, so a file without records is refused.
		if (pdb.getRecords().isEmpty())
			throw new IOException("empty pdb");
		byte[] r0 = record(0);
		compression = u16(r0, 0);
		textRecords = u16(r0, 8);
		title = pdb.getName();
		if (r0.length >= 24 && "MOBI".equals(new String(r0, 16, 4, "ISO-8859-1"))) {
			int headerLength = u32(r0, 20);
			// 65001 is the UTF-8 code page; any other value keeps windows-1252.
			if (u32(r0, 28) == 65001)
				encoding = "UTF-8";
			int nameOffset = u32(r0, 84), nameLength = u32(r0, 88);
			if (nameOffset > 0 && nameOffset + nameLength <= r0.length)
				title = new String(r0, nameOffset, nameLength, encoding);
			// Without a long enough header the flags stay zero and nothing is cut.
			if (headerLength >= 0xe4 && r0.length >= 0xf4)
				extraFlags = u16(r0, 0xf2);
		}
		if (compression != 1 && compression != 2)
			throw new IOException("unsupported compression " + compression);
	}

	public String getTitle() {
		return title;
	}

	/** The book's text, all text records joined. */
	public String getText() throws UnsupportedEncodingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 1; i <= textRecords && i < pdb.getRecords().size(); i++) {
			byte[] data = record(i);
			int length = data.length - trailingSize(data);
			if (compression == 2)
				decompress(data, length, bos);
			else
				bos.write(data, 0, length);
		}
		return new String(bos.toByteArray(), encoding);
	}

	/** The bytes at the end of a text record that the trailing entry flags say are no text. */
	private int trailingSize(byte[] data) {
		int size = 0;
		// Each higher set bit adds an entry whose size is read backwards in 7-bit groups up to a
		// byte with the top bit set: ending 0x81 0x02 gives 130.
		for (int flags = extraFlags >> 1; flags != 0; flags >>= 1) {
			if ((flags & 1) != 0) {
				int value = 0;
				for (int i = data.length - size - 1, shift = 0; i >= data.length - size - 4 && i >= 0; i--, shift += 7) {
					value |= (data[i] & 0x7f) << shift;
					if ((data[i] & 0x80) != 0)
						break;
				}
				size += value;
			}
		}
		// Bit 0 cuts the low two bits of the byte before, plus one.
		if ((extraFlags & 1) != 0 && data.length - size - 1 >= 0)
			size += (data[data.length - size - 1] & 3) + 1;
		return Math.min(size, data.length);
	}

	/** PalmDOC LZ77: literals, runs of literals, back references, and space-plus-character pairs. */
	static void decompress(byte[] in, int length, ByteArrayOutputStream out) {
		// A step writes at most 10 bytes, so the buffer doubles before fewer remain.
		byte[] buf = new byte[Math.max(4096, length * 8)];
		int o = 0;
		for (int i = 0; i < length;) {
			if (o + 10 >= buf.length)
				buf = java.util.Arrays.copyOf(buf, buf.length * 2);
			int c = in[i++] & 0xff;
			if (c >= 1 && c <= 8) {
				for (int k = 0; k < c && i < length; k++)
					buf[o++] = in[i++];
			} else if (c < 0x80) {
				buf[o++] = (byte) c;
			} else if (c >= 0xc0) {
				buf[o++] = ' ';
				buf[o++] = (byte) (c ^ 0x80);
			} else if (i < length) {
				int pair = (c << 8) | (in[i++] & 0xff);
				// 0x80 0x19 gives distance 3, length 4; copying byte by byte allows overlap.
				int distance = (pair >> 3) & 0x7ff, n = (pair & 7) + 3;
				if (distance == 0 || distance > o)
					continue;
				for (int k = 0; k < n; k++, o++)
					buf[o] = buf[o - distance];
			}
		}
		out.write(buf, 0, o);
	}

	private byte[] record(int i) {
		return ((PdbRecord) pdb.getRecords().get(i)).getData();
	}

	private static int u16(byte[] b, int off) {
		return (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
	}

	private static int u32(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}
}
