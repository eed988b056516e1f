package de.dordavio.network;

/**
 * Both methods are called on the reading thread, not the render thread.
 */
public interface IReceiver {
    void handleLine(String line);

    /**
     * The connection was closed by the remote side or reading from it failed.
     */
    void handleConnectionClosed();
}
