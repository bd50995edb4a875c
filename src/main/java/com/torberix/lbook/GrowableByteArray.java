/*
 * Byte buffer that grows as bytes are appended, used to collect one line of raw bytes before
 * decoding it with a chosen charset.
 */
package com.torberix.lbook;

import java.io.UnsupportedEncodingException;

public class GrowableByteArray {
    protected int count;
    protected byte[] data;

    public GrowableByteArray() {
        // Starts with room for 32 bytes.
        this.data = new byte[32];
    }

    public GrowableByteArray(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size < 0");
        }
        this.data = new byte[size];
    }

    private void ensureCapacity(int extra) {
        if (this.count + extra <= this.data.length) {
            return;
        }

        // The new size is twice the size required. Example: a full 32-byte array plus one more
        // byte becomes 66 bytes. A zero-size start grows to 2 on the first append.
        byte[] newData = new byte[(this.count + extra) * 2];
        System.arraycopy(this.data, 0, newData, 0, this.count);
        this.data = newData;
    }

    public String toCharsetString(String charset) throws UnsupportedEncodingException {
        return new String(this.data, 0, this.count, charset);
    }

    public void clear() {
        // Drops the backing array once the caller has taken its string. The line readers call this
        // in a finally block.
        data = null;
    }

    public synchronized void append(byte oneByte) {
        if (this.count == this.data.length) {
            ensureCapacity(1);
        }
        this.data[(this.count++)] = oneByte;
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset. The line readers use this when the requested
        // charset name is not supported.
        return new String(data, 0, count);
    }
}
