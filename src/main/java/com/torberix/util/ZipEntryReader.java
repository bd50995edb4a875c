package com.torberix.util;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a zip stream one after another, decoding entry names with the given charset.
 */
public class ZipEntryReader extends ZipInputStream
{
    public ZipEntryReader(InputStream in, Charset charset)
    {
        // The charset decodes entry names and comments not flagged as UTF-8, as in archives from
        // older tools.
        super(in, charset);
    }
}
