/*
 * Reads a byte stream as bits. Two bytes at a time are combined little-endian into 16-bit words,
 * packed into a 32-bit buffer, and bits are taken from its most significant end, up to 16 per
 * call. fillBits tops up the buffer, peekBits returns the top bits and readBits also consumes
 * them. resetAndSkip drops buffered bits before skipping bytes.
 */
package com.torberix.chmlib;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class LittleEndianBitInputStream extends FilterInputStream {
    /**
     * Entry n has the low n bits set, for n from 0 to 16, which caps a single peek or read at 16
     * bits.
     */
    static final int[] BIT_MASKS = {0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
    int bitBuffer;
    int bitCount;

    public LittleEndianBitInputStream(InputStream inputstream) {
        super(inputstream);
    }

    public int readIntLe() throws IOException {
        return in.read() + (in.read() << 8) + (in.read() << 16) + (in.read() << 24);
    }

    public void resetAndSkip(int i) throws IOException {
        bitBuffer = 0;
        bitCount = 0;
        super.skip(i);
    }

    public void readFully(byte buffer[], int i, int j) throws IOException {
        int k;
        for (int l = 0; l < j; l += k) {
            k = read(buffer, i + l, j - l);
            if (k < 0) {
                throw new EOFException();
            }
        }
    }

    // 每次读入两个字节(小端)补充到位缓冲区的高位
    public int fillBits(int i) throws IOException {
        while (bitCount < i) {
            int temp1 = in.read();
            int temp2 = in.read();
            if ((temp1 | temp2) < 0) {
                break;
            }
            // Each new word lands just below the bits still held: with 0 bits held it fills the
            // top 16, and with 5 held it starts at bit 11.
            bitBuffer |= (temp1 | (temp2 << 8)) << (16 - bitCount);
            bitCount += 16;
        }
        return bitCount;
    }

    public int readBits(int i) throws IOException {
        int j = peekBits(i);
        bitBuffer = bitBuffer << i;
        bitCount = bitCount - i;
        return j;
    }

    public int peekBits(int i) throws IOException {
        if (fillBits(i) < i) {
            throw new EOFException();
        } else {
            // The shift can copy the sign bit downward, so the mask keeps only the i requested
            // bits.
            return BIT_MASKS[i] & bitBuffer >> 32 - i;
        }
    }

    public int peekBitsLenient(int i) throws IOException {
        // Unlike peekBits, a short stream is not an error here; missing bits read as zero.
        fillBits(i);
        return BIT_MASKS[i] & bitBuffer >> 32 - i;
    }

    @Override
    public String toString() {
        String s = ("00000000000000000000000000000000" + Long.toBinaryString(bitBuffer)).substring(("00000000000000000000000000000000" + Long.toBinaryString(bitBuffer)).length() - 32);
        return s.substring(0, 8) + " " + s.substring(8, 16) + " " + s.substring(16, 24) + " " + s.substring(24, 32) + " " + bitCount;
    }
}
