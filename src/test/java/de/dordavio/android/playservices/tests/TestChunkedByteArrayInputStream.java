/*
 * Verifies the blocking input stream that a producer fills with byte-array chunks through append
 * and finishes with end. Each test feeds the stream from a separate thread while the test thread
 * reads. Reads must wait until data or end arrives, consecutive chunks must read as one continuous
 * byte sequence, and -1 must appear only after end once all buffered bytes are consumed.
 * One-second sleeps set the order of the two threads both ways: data arriving while the reader
 * waits, and data appended before reading starts.
 */
package de.dordavio.android.playservices.tests;

import de.dordavio.android.playservices.ChunkedByteArrayInputStream;

import java.io.IOException;

import junit.framework.TestCase;

public class TestChunkedByteArrayInputStream extends TestCase {

	public void testReadEmpty() throws IOException {
		final ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream();

		Thread feedingThread = new Thread() {
			@Override
			public void run() {
				try {
					// The delay means read below is already waiting when end is called, so the
					// test passes only if end wakes a blocked reader with -1.
					Thread.sleep(1000);
					stream.end();
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
		};
		feedingThread.start();

		int c = stream.read();

		stream.close();
		assertEquals(-1, c);
	}

	public void testReadOneByte() throws IOException {
		final ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream();

		Thread feedingThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					// The byte arrives while the reader waits; the second read then waits another
					// second for end.
					stream.append(new byte[]{ 42 });
					Thread.sleep(1000);
					stream.end();
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
		};
		feedingThread.start();

		int c1 = stream.read();
		int c2 = stream.read();

		stream.close();
		assertEquals(42, c1);
		assertEquals(-1, c2);
	}

	public void testReadOneByteDelayed() throws IOException {
		final ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream();

		Thread feedingThread = new Thread() {
			@Override
			public void run() {
				// No delay here; the test thread sleeps instead, so append and end most likely
				// happen before any read starts.
				stream.append(new byte[]{ 42 });
				stream.end();
			}
		};
		feedingThread.start();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			fail(e.getMessage());
		}

		int c1 = stream.read();
		int c2 = stream.read();

		stream.close();
		assertEquals(42, c1);
		assertEquals(-1, c2);
	}

	public void testReadBytesFromChunks() throws IOException {
		final ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream();

		Thread feedingThread = new Thread() {
			@Override
			public void run() {
				try {
					stream.append(new byte[]{ 42, 41 });
					Thread.sleep(1000);
					stream.append(new byte[]{ 40, 39, 38 });
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nothing to do
				}
				stream.end();
			}
		};
		feedingThread.start();

		assertEquals(42, stream.read());
		assertEquals(41, stream.read());
		// 40 is the first byte of the second chunk, appended a second later, so this read waits
		// across the chunk boundary.
		assertEquals(40, stream.read());
		assertEquals(39, stream.read());
		assertEquals(38, stream.read());
		assertEquals(-1, stream.read());

		stream.close();
	}

	public void testReadBytesAsArray() throws IOException {
		final ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream();

		Thread feedingThread = new Thread() {
			@Override
			public void run() {
				try {
					stream.append(new byte[]{ 42, 41 });
					Thread.sleep(1000);
					stream.append(new byte[]{ 40, 39, 38 });
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nothing to do
				}
				stream.end();
			}
		};
		feedingThread.start();

		// Ten slots are more than the five bytes fed, so the requested length never limits the
		// result.
		byte[] bytes = new byte[10];
		int offset = 0;
		boolean eof=false;
		do {
			try {
				// A read may return fewer bytes than requested, for example only the 2 bytes of
				// the first chunk, so offset advances by the count returned until -1 signals end.
				int received = stream.read(bytes, offset, bytes.length-offset);
				if (received == -1) {
					eof = true;
				} else {
					offset += received;
				}
			} catch (IOException e) {
				// ignore
			}
		}	while(eof == false);

		// 2 bytes from the first chunk plus 3 from the second give offset 5.
		assertEquals(5, offset);
		assertEquals(42, bytes[0]);
		assertEquals(41, bytes[1]);
		assertEquals(40, bytes[2]);
		assertEquals(39, bytes[3]);
		assertEquals(38, bytes[4]);

		stream.close();
	}

}
