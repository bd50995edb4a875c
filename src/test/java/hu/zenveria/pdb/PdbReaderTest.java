/*
 * Builds a two-record PDB image byte by byte with DataOutputStream, writes it to a temporary file,
 * reads it back with PdbReader and checks every header field and both records' bytes. The header
 * mixes date conventions: creation is stored as seconds from 1904 with the top bit set,
 * modification as Unix seconds, and backup as zero. The test expects both nonzero dates to come
 * back as the same instant in milliseconds, and the zero date to come back as null.
 */
package hu.zenveria.pdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PdbReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final long PALM_2001 = 3061152000L; // 2001-01-01 in seconds from 1904

    @Test
    public void readsHeaderAndRecordsOfAFileItWrote() throws Exception {
        byte[] one = "first record".getBytes("ISO-8859-1");
        byte[] two = "second".getBytes("ISO-8859-1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] name = new byte[32];
        System.arraycopy("My Book".getBytes("ISO-8859-1"), 0, name, 0, 7);
        out.write(name);
        out.writeShort(8);                  // attributes
        out.writeShort(1);                  // version
        out.writeInt((int) PALM_2001);      // created, Palm epoch (top bit set)
        out.writeInt(978307200);            // modified, 2001-01-01 in Unix seconds
        out.writeInt(0);                    // never backed up
        out.writeInt(5);                    // modification number
        // App info and sort info offsets, both zero here.
        out.writeInt(0);
        out.writeInt(0);
        out.writeBytes("TEXtREAd");
        out.writeInt(40);                   // unique id seed
        out.writeInt(0);
        out.writeShort(2);
        // The header is 78 bytes, followed by one 8-byte entry per record (a 4-byte offset, an
        // attribute byte and a 3-byte unique id) and then the 2-byte gap, so the first record
        // starts at 78 + 16 + 2 = 96.
        int start = 78 + 2 * 8 + 2;
        out.writeInt(start);
        // First entry: attribute 0x40, followed by unique id 1 in three bytes.
        out.writeByte(0x40);
        out.write(new byte[]{0, 0, 1});
        // Second record begins right after the first record's bytes; it has attribute 0 and unique
        // id 0x010203.
        out.writeInt(start + one.length);
        out.writeByte(0);
        out.write(new byte[]{1, 2, 3});
        out.writeShort(0);                  // gap before the first record
        out.write(one);
        out.write(two);
        File file = folder.newFile("book.pdb");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes.toByteArray());
        fos.close();

        PdbDatabase db = new PdbReader().read(file);

        assertEquals("My Book", db.getName());
        assertEquals(8, db.getAttributes());
        assertEquals(1, db.getVersion());
        assertEquals(978307200000L, db.getCreationDate().getTime());
        assertEquals(978307200000L, db.getModificationDate().getTime());
        assertNull(db.getLastBackupDate());
        assertEquals(5, db.getModificationNumber());
        assertEquals("TEXt", db.getType());
        assertEquals("REAd", db.getCreator());
        assertEquals(40, db.getUniqueIdSeed());
        assertEquals(2, db.getRecords().size());
        assertArrayEquals(one, ((PdbRecord) db.getRecords().get(0)).getData());
        assertArrayEquals(two, ((PdbRecord) db.getRecords().get(1)).getData());
    }
}
