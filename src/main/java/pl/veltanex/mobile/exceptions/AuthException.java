/*
 * A SyncException subtype with no extra state; it offers an empty constructor, one with a message
 * and one with a message and a cause.
 */
package pl.veltanex.mobile.exceptions;

public class AuthException extends SyncException {
    public AuthException() {
    }

    public AuthException(String detailMessage) {
        super(detailMessage);
    }

    public AuthException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
