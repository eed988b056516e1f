package de.dordavio.android.playservices;

/**
 * Interface similar to the functionality that the Bluetooth library provides
 */
public interface ICommunicationAdapter<T> {

    /**
     * Send a message chunk to the other side
     *
     * @param data
     * @param endpoint
     */
    public abstract void sendMessageChunk(byte[] data,
                                          NearbyEndpoint<T> endpoint);

    /**
     * How much data we can send into one chunk
     *
     * @return
     */
    public abstract int getMaxChunkSize();

    /**
     * We have received one message
     *
     * @param message
     * @param endpoint
     */
    public abstract void onMessageReconstructed(T message,
                                                NearbyEndpoint<T> endpoint);

    /**
     * The message queue for this endpoint was just closed
     *
     * @param endpoint
     */
    public abstract void onMessageInputQueueClosed(
            NearbyEndpoint<T> endpoint);
}
