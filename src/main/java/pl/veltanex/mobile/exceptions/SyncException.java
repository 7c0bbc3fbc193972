package pl.veltanex.mobile.exceptions;

/**
 * An abstract checked base; each sync exception subclass here delegates its three constructors to
 * it, so one catch clause handles them all.
 */
public abstract class SyncException extends Exception {
    public SyncException() {
    }

    public SyncException(String detailMessage) {
        super(detailMessage);
    }

    public SyncException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
