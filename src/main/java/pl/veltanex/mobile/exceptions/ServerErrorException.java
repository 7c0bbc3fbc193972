package pl.veltanex.mobile.exceptions;

/**
 * A SyncException subclass without extra state; it can be built empty, with a message, or with a
 * message and a cause.
 */
public class ServerErrorException extends SyncException {
    public ServerErrorException() {
    }

    public ServerErrorException(String detailMessage) {
        super(detailMessage);
    }

    public ServerErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
