/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * ProgressOutputStream, which reads the total through getTotalLength once and calls the listener
 * after each write.
 */
package com.torberix.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity{

    private final ProgressListener listener;

    public ProgressMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }
    final long  getTotalLength()
    {
    	return super.getContentLength() ;
    }
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(this, outstream, listener));
    }
	
}
