/*
 * Unchecked exception for I/O failures. It has the usual four constructors and can be thrown from
 * methods that declare no exceptions.
 */
package hu.zenveria.commons.io;

public class RuntimeIOException extends RuntimeException {

    private static final long serialVersionUID = 623643776314085248L;

    public RuntimeIOException() {
    }

    public RuntimeIOException(String message) {
        super(message);
    }

    public RuntimeIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeIOException(Throwable cause) {
        super(cause);
    }

}
