package pl.veltanex.mobile.exceptions;

/**
 * A SyncException subclass adding nothing; it offers the same three constructors, forwarding the
 * message and cause to the base.
 */
public class VersionException extends SyncException {
    public VersionException() {
    }

    public VersionException(String detailMessage) {
        super(detailMessage);
    }

    public VersionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
