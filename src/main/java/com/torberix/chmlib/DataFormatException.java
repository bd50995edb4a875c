/*
 * Checked IOException subtype for malformed input data, optionally with a message.
 */
package com.torberix.chmlib;

import java.io.IOException;

public class DataFormatException extends IOException {

    public DataFormatException() {
    }

    public DataFormatException(String detailMessage) {
        super(detailMessage);
    }
}
