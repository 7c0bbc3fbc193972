/*
 * A SyncException subclass with no state of its own; it supports construction with nothing, a
 * message, or a message and a cause.
 */
package pl.veltanex.mobile.exceptions;

public class IOSyncException extends SyncException {
    public IOSyncException() {
    }

    public IOSyncException(String detailMessage) {
        super(detailMessage);
    }

    public IOSyncException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
