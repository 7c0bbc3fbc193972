package pl.veltanex.mobile.exceptions;

/**
 * A SyncException subtype with no fields of its own; its constructors pass a message and optional
 * cause straight to SyncException.
 */
public class ServerUnavailableException extends SyncException {
    public ServerUnavailableException() {
    }

    public ServerUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    public ServerUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
