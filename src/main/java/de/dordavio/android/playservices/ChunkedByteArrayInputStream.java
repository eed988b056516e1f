package de.dordavio.android.playservices;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * Create one single input stream from individual chunked byte arrays. This input stream ends only when end() was called.
 */
public class ChunkedByteArrayInputStream extends InputStream {
	/**
	 * Current stream for reading data from
	 */
	private ByteArrayInputStream current = null;

	/**
	 * When end() was called we set this to true; no more chunks are accepted and readers stop waiting once the remaining data is consumed
	 */
	private boolean isEnding = false;

	/**
	 * List of streams for further data
	 */
	private final LinkedList<ByteArrayInputStream> list = new LinkedList<ByteArrayInputStream>();

	/**
	 * Create a new stream instance
	 */
	public ChunkedByteArrayInputStream() {
	}

	/**
	 * Add one chunk of data to the list of incoming data bytes, can only be called if no end() operation is currently active.
	 *
	 * @param chunk
	 */
	public void append(byte[] chunk) {
		// Null or empty chunks, and chunks arriving after end, are dropped without notice.
		synchronized (list) {
			// store bytes to a sub stream in the list (some data must be provided)
			if (!isEnding && chunk != null && chunk.length > 0) {
				ByteArrayInputStream stream = new ByteArrayInputStream(chunk);
				list.addLast(stream);

				// wake up any waiting threads
				list.notifyAll();
			}
		}
	}

	/**
	 * End this stream, no more data data new chunks of data can be added using append() from the moment on when this function was called
	 */
	public void end() {
		synchronized (list) {
			// After end, readers return -1 once all the queued chunks have been read.
			isEnding = true;
			// wake up all threads currently waiting for more data
			list.notifyAll();
		}
	}

	/**
	 * Get the next stream from the list (that may be blocking when end() was not called and no new data was append()ed)
	 *
	 * @return
	 */
	private boolean nextStream() {
		synchronized (list) {
			// well, we have another stream OR this stream cannot be not changed any more
			if (list.isEmpty() && isEnding) {
				// Once ending and drained, the stream reports its end without waiting.
				return false;
			}

			while (list.isEmpty() && !isEnding) {
				// An interrupt before end does not stop the wait; the loop waits again.
				try {
					// wait for more input
					list.wait();
				} catch (InterruptedException e) {
					// this stream got canceled
					if (isEnding) {
						return false;
					}
				}
			}

			// append() may be called while we leave this method, make sure we know about that before returning (see method start)
			if (!list.isEmpty()) {
				// Chunks are consumed in the order they were appended.
				current = list.removeFirst();
				return true;
			}

			// the list is still empty, but we are ending now
			return false;
		}
	}

	/**
	 * Just call the current stream for information about how much data is available. Attention: when end() was not called yet, you could have less data than nextStream(); the value is correct, but append() may have been called in the mean time
	 *
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		// Counts only the bytes left in the current chunk, never those in queued chunks.
		return current == null ? 0 : current.available();
	}

	/**
	 * Basic read implementation that gets one byte at a time. Can be overwritten by subclasses if that's not the most efficient method of reading bytes
	 *
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() {
		// no current stream? try to get the next one
		if (current == null && !nextStream()) {
			// A read blocks until a chunk is appended or end is called.
			return -1;
		}

		// current is valid here, read one byte from it
		final int value = current.read();

		// current stream is out of bytes?
		if (value == -1) {
			// set current to "null" and try to read again (which will now ask for the next available stream, if one is still available)
			current = null;

			// end condition: some check and no further data will arrive
			return read();
		} else {
			// available data in this stream, read it
			return value;
		}
	}
	/**
	 * Blocks only for the first byte, then copies only what the current chunk has left, so a call
	 * can return fewer bytes than requested.
	 */
	@Override
	/**
	 * Read as many bytes as possible without blocking after the first byte was received
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (len < 0) || (len > b.length - off)) {
			throw new IndexOutOfBoundsException();
		}

		// nothing to do
		if (len == 0) {
			return 0;
		}

		// one first byte received, keep waiting for more if more stream needs to be skipped (while we still can return at least one byte)
		int c = read();
		// End of stream is reported only when nothing at all could be read.
		if (c == -1) {
			return -1;
		}

		b[off] = (byte) c;

		// one byte now received
		int count = 1;

		// how much data is available on the current stream?
		int availableBytes = available();

		// while we have not enough data or we are sure this will not block
		while ((count < len) && (availableBytes > 0)) {
			// get one more byte from this stream, we know that this is possible because our available count has allowed us to do this
			c = read();

			// no more data?
			if (c == -1) {
				// Not reached in practice, because availableBytes limits the loop to bytes already present
				// in the current chunk.
				break;
			}

			// next byte
			b[off + count] = (byte) c;

			count++;
			// Example: a 5-byte chunk and a request for 10 bytes return 5; the next chunk is read
			// on a later call.
			availableBytes--;
		}

		// return number of read bytes
		return count;
	}
}
