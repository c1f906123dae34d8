/*
 * Contract for a cancellable transfer tied to a Session that reports progress to a listener.
 */
package unnamed;

public interface TransferTask {
    void cancel();

    Session getSession();

    void notifyProgress(long value, TransferEvents.TransferListener transferListener, String text);
}
