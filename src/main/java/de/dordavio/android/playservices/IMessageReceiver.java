package de.dordavio.android.playservices;

/**
 * Any object that requests one object per incoming message json, most likely a NearbyEndpoint
 */
public interface IMessageReceiver<T> {
    /**
     * Called on the queue's reading thread, once for each decoded line.
     */
    public void onMessage(final T message);
    /**
     * Called exactly once, after the last message or after a read or parse error.
     */
    public void onClose();
}
