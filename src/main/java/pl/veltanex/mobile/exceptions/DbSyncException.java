/*
 * Another SyncException subtype without fields; its three constructors hand the message and cause
 * unchanged to SyncException.
 */
package pl.veltanex.mobile.exceptions;

public class DbSyncException extends SyncException {
    public DbSyncException() {
    }

    public DbSyncException(String detailMessage) {
        super(detailMessage);
    }

    public DbSyncException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
