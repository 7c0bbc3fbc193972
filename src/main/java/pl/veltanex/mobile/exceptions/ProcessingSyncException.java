package pl.veltanex.mobile.exceptions;

/**
 * A SyncException subtype adding no fields; each of its three constructors forwards its arguments
 * to the matching SyncException constructor.
 */
public class ProcessingSyncException extends SyncException {
    public ProcessingSyncException() {
    }

    public ProcessingSyncException(String detailMessage) {
        super(detailMessage);
    }

    public ProcessingSyncException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
