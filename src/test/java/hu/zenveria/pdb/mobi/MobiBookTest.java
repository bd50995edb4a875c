package hu.zenveria.pdb.mobi;

import static org.junit.Assert.assertEquals;

import hu.zenveria.pdb.PdbDatabase;
import hu.zenveria.pdb.PdbRecord;

import java.nio.ByteBuffer;

import org.junit.Test;

public class MobiBookTest {

	private static PdbRecord record(byte[] data) {
		PdbRecord r = new PdbRecord();
		r.setData(data);
		return r;
	}

	@Test
	public void readsPalmDocCompressedMobiTextWithoutTrailingEntries() throws Exception {
		byte[] name = "故事".getBytes("UTF-8");
		ByteBuffer r0 = ByteBuffer.allocate(0xf4 + name.length);
		r0.putShort((short) 2).putShort((short) 0).putInt(0).putShort((short) 1).putShort((short) 4096);
		r0.putInt(0).put("MOBI".getBytes("ISO-8859-1")).putInt(0xe8).putInt(2).putInt(65001);
		// The title's offset and byte length go at 84 and 88. The 2 at 0xf2 tells the reader that
		// each text record ends in one trailing entry.
		r0.putInt(84, 0xf4).putInt(88, name.length).putShort(0xf2, (short) 2);
		r0.position(0xf4);
		r0.put(name);
		// "abcabcab" as literal "abc" and a back reference of 5 bytes at distance 3, then " x" as
		// the space pair 0xf8, then one trailing entry of 3 bytes (size byte last, top bit set)
		int ref = (3 << 3) | (5 - 3);
		byte[] text = {'a', 'b', 'c', (byte) (0x80 | (ref >> 8)), (byte) ref, (byte) 0xf8, 9, 9, (byte) 0x83};
		PdbDatabase pdb = new PdbDatabase();
		pdb.setName("story");
		pdb.getRecords().add(record(r0.array()));
		pdb.getRecords().add(record(text));

		MobiBook book = new MobiBook(pdb);

		assertEquals("故事", book.getTitle());
		assertEquals("abcabcab x", book.getText());
	}
}
