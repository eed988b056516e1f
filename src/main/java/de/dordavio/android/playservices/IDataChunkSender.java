package de.dordavio.android.playservices;

/**
 * Sends individual pieces / chunks of data to a remote machine
 */
public interface IDataChunkSender {
    /**
     * Deliver one chunk of data to the receiving end
     *
     * @param bs
     */
    void sendChunk(final byte[] bs);

    /**
     * Return the maximum chunk size when sending data, outside of that class
     * the receiving endpoint will receive invalid packets. Make sure to include
     * some safety margin.
     *
     * @return
     */
    int getMaxChunkSize();
}
