package hu.zenveria.pdb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads a Palm database file: the 78-byte header, the record list and each record's data, which
 * runs up to the next record's offset or, for the last one, to the end of the file.
 */
public class PdbReader {

    /**
     * Seconds from 1904-01-01, the Palm epoch, to 1970-01-01.
     */
    private static final long PALM_EPOCH_OFFSET = 2082844800L;

    public PdbDatabase read(File file) throws IOException {
        // The whole file is held in memory; record data is cut from it by offset.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        in = new DataInputStream(new ByteArrayInputStream(bytes));
        PdbDatabase db = new PdbDatabase();
        db.setName(readString(in, 32));
        db.setAttributes(in.readUnsignedShort());
        db.setVersion(in.readUnsignedShort());
        db.setCreationDate(readDate(in));
        db.setModificationDate(readDate(in));
        db.setLastBackupDate(readDate(in));
        // Masked to the unsigned value: 0xFFFFFFFF gives 4294967295, not -1.
        db.setModificationNumber(in.readInt() & 0xFFFFFFFFL);
        in.readInt(); // appInfo offset
        in.readInt(); // sortInfo offset
        db.setType(readString(in, 4));
        db.setCreator(readString(in, 4));
        db.setUniqueIdSeed(in.readInt() & 0xFFFFFFFFL);
        in.readInt(); // next record list
        int count = in.readUnsignedShort();
        // One slot more than records, for the file length that ends the last record.
        int[] offsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            offsets[i] = in.readInt();
            PdbRecord record = new PdbRecord();
            record.setAttributes(in.readUnsignedByte());
            // Three-byte id: bytes 01 02 03 give 0x010203.
            record.setUniqueId(((long) in.readUnsignedByte() << 16) | in.readUnsignedShort());
            db.getRecords().add(record);
        }
        offsets[count] = bytes.length;
        for (int i = 0; i < count; i++) {
            byte[] data = new byte[offsets[i + 1] - offsets[i]];
            System.arraycopy(bytes, offsets[i], data, 0, data.length);
            ((PdbRecord) db.getRecords().get(i)).setData(data);
        }
        return db;
    }

    /**
     * A fixed-size field, cut at its first zero byte.
     */
    private static String readString(DataInputStream in, int size) throws IOException {
        byte[] buf = new byte[size];
        in.readFully(buf);
        int len = 0;
        while (len < size && buf[len] != 0)
            len++;
        // ISO-8859-1 maps each byte to one char, so no byte is lost.
        return new String(buf, 0, len, "ISO-8859-1");
    }

    /**
     * With the top bit set, unsigned seconds from 1904; otherwise signed seconds from 1970, as
     * some tools write. Zero means no date.
     */
    private static Date readDate(DataInputStream in) throws IOException {
        int value = in.readInt();
        if (value == 0)
            return null;
        // 0xC0000000 is 3221225472 seconds from 1904, that is 3221225472 - 2082844800 = 1138380672
        // seconds from 1970.
        long seconds = value < 0 ? (value & 0xFFFFFFFFL) - PALM_EPOCH_OFFSET : value;
        // Multiplied as long, so milliseconds past 2^31 do not overflow.
        return new Date(seconds * 1000L);
    }
}
