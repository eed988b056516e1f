package de.dordavio.android.playservices;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Responsible for serialization of outgoing messages: each message is written as one line of
 * JSON in UTF-8 and handed on in chunks to the chunk sender. The reading twin is
 * InputMessageQueue.
 */
public class OutputMessageQueue<T> {
    private final Writer writer;
    private final Gson gson = new Gson();
    private boolean ended;

    public OutputMessageQueue(IDataChunkSender chunkSender) {
        // The chunk size comes from chunkSender; the chunker splits the UTF-8 bytes, not
        // characters.
        writer = new OutputStreamWriter(new ByteArrayChunkerOutputStream(chunkSender), StandardCharsets.UTF_8);
    }

    /**
     * Sends the message completely before returning; messages after end() are dropped.
     */
    public synchronized void deliver(T message) {
        if (ended) {
            return;
        }
        try {
            // Gson's default output is compact, and JSON strings escape line breaks, so the
            // newline written next separates messages.
            writer.write(gson.toJson(message));
            writer.write('\n');
            // Flush pushes the encoder's buffered bytes into chunks now rather than on a later
            // write.
            writer.flush();
        } catch (IOException e) {
            // A failed write is only logged; the caller is not told and the message is not
            // retried.
            e.printStackTrace();
        }
    }

    /**
     * No more messages follow; calling it again does nothing.
     */
    public synchronized void end() {
        if (!ended) {
            ended = true;
            try {
                // Closing the writer also closes the chunker stream beneath it.
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
