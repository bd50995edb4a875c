/*
 * Output filter that counts the bytes passed through it and reports the running count, together
 * with the entity's total length, to the listener. The total is read once, when the stream is
 * built.
 */
package com.torberix.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	
    final ProgressMultipartEntity entity ;

    private final ProgressListener listener;
    private long transferred;
    long totalLength ;
    public ProgressOutputStream(ProgressMultipartEntity entity, final OutputStream out, final ProgressListener listener) {
        super(out);
    	this.entity = entity ;
        this.listener = listener;
        transferred = 0;
        totalLength = entity.getTotalLength() ;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        this.transferred++;
        if(this.listener != null)
        {
        	this.listener.onProgress(this.transferred, this.totalLength);
        }
    }

    /**
     * Writes the whole range at once, bypassing FilterOutputStream's default byte-by-byte loop.
     * Each call therefore reaches the listener once and adds len to the count, with no extra calls
     * through write(int).
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        this.transferred += len;
        if(this.listener != null)
        {
        	this.listener.onProgress(this.transferred, this.totalLength);
        }
    }

}
