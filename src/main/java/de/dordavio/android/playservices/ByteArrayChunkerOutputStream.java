package de.dordavio.android.playservices;

import java.io.OutputStream;

/**
 * Receiver of all outgoing data. We create the final chunked array data
 * segments here and deliver them to the chunk sender.
 */
public class ByteArrayChunkerOutputStream extends OutputStream {
    /**
     * One chunk of data to be sent over the socket
     */
    private final byte[] chunk;

    /**
     * This is the sending function that we call with the chunks
     */
    private IDataChunkSender chunkSender;

    /**
     * So we don't get called for sending each individual byte, buffer parts of
     * the data stream. This is the max size per chunk.
     */
    private final int chunkSize;

    /**
     * How much data is already stored in the current chunk
     */
    private int index;

    /**
     * The chunk buffer is sized once from the sender; chunkSize must be at least 1, or the first
     * write goes past the end of the array.
     */
    public ByteArrayChunkerOutputStream(final IDataChunkSender chunkSender) {
        this.chunkSender = chunkSender;
        chunkSize = chunkSender.getMaxChunkSize();
        chunk = new byte[chunkSize];
        index = 0;
    }

    @Override
    public void write(final int b) {
        // append only the lowest 8 bit of data. This is enough for binary data,
        // UTF8 strings and ASCII strings
        chunk[index] = (byte) (b & 0xFF);
        // Example: with a chunk size of 4, writing 10 bytes sends two full chunks of 4, and the
        // last 2 bytes wait until flush.
        index++;

        // deliver the chunk if it's filled up
        if (index >= chunkSize) {
            deliverOneChunk();
        }
    }

    @Override
    public void flush() {
        // we have data left? send it
        if (index > 0) {
            // An empty buffer sends nothing, so flushing twice never produces an empty chunk.
            deliverOneChunk();
        }
    }

    /**
     * We have collected enough data to deliver a chunk of data
     */
    private void deliverOneChunk() {
        /**
         * Create a copy of the current chunk that is then delivered / fed to
         * the receiving end
         */
        final byte[] shortChunk = new byte[index];
        // A new array is sent each time because the buffer is reused for the next chunk.
        System.arraycopy(chunk, 0, shortChunk, 0, index);

        // deliver to receiving end
        chunkSender.sendChunk(shortChunk);

        // start from zero for the next chunk
        index = 0;
    }

    /**
     * close only flushes; the sender is not closed or told that the stream ended.
     */
    @Override
    public void close() {
        // make sure we deliver all chunks
        flush();
    }
}
