/*
 * Checks that bytes written to the chunking output stream reach the sender callback as byte arrays
 * of at most the sender's maximum of 5 bytes. setUp builds a fresh stream for each test, and its
 * callback records each chunk in arrival order and counts them. The tests then write bytes, flush
 * or close, and assert on the count, lengths and contents. Together they fix these rules: a chunk
 * goes out as soon as 5 bytes are buffered, flush or close sends a partial buffer, and close with
 * nothing buffered sends nothing.
 */
package de.dordavio.android.playservices.tests;

import de.dordavio.android.playservices.ByteArrayChunkerOutputStream;
import de.dordavio.android.playservices.IDataChunkSender;

import junit.framework.TestCase;

public class TestByteArrayChunkerOutputStream extends TestCase {

	private ByteArrayChunkerOutputStream stream;
	/**
	 * Chunks stored by arrival position; with ten slots, an eleventh chunk would throw
	 * ArrayIndexOutOfBoundsException inside the callback.
	 */
	protected byte[][] receivedChunks;
	/**
	 * Number of chunks received so far, which is also the index of the next free slot in
	 * receivedChunks.
	 */
	protected int chunkCount;

	@Override
	protected void setUp() throws Exception {
		this.receivedChunks = new byte[10][];
		for (int i=0; i<this.receivedChunks.length; i++) {
			this.receivedChunks[i] = null;
		}
		this.chunkCount = 0;
		// The callback keeps the array reference it is handed, so assertions see exactly the array
		// the stream passed out.
		this.stream = new ByteArrayChunkerOutputStream(new IDataChunkSender(){

			@Override
			public void sendChunk(byte[] chunk) {
				receivedChunks[chunkCount] = chunk;
				chunkCount++;
			}

			@Override
			public int getMaxChunkSize() {
				// A limit of 5 lets the tests cover a partial chunk (1 or 2 bytes), an exactly
				// full chunk (5) and an overflow into a second chunk (8).
				return 5;
			}
			
		});
	}

	@Override
	protected void tearDown() throws Exception {
		// Runs after every test, including those that already closed the stream, so close is
		// called a second time there.
		this.stream.close();
	}

	public void testImmediateClose() {
		this.stream.close();
		
		// Closing with an empty buffer must not emit an empty chunk.
		assertEquals(0, this.chunkCount);
	}

	public void testWriteOneByteAndClose() {
		this.stream.write(42);
		this.stream.close();
		
		assertEquals(1, this.chunkCount);
		assertNotNull(this.receivedChunks[0]);
		assertEquals(1, this.receivedChunks[0].length);
		assertEquals(42, this.receivedChunks[0][0]);
	}

	public void testWriteOneByteAndFlush() {
		this.stream.write(42);
		this.stream.flush();
		
		assertEquals(1, this.chunkCount);
		assertNotNull(this.receivedChunks[0]);
		assertEquals(1, this.receivedChunks[0].length);
		assertEquals(42, this.receivedChunks[0][0]);
	}

	/**
	 * A flush between writes must end the first chunk, so later bytes start a new chunk instead of
	 * being appended to it.
	 */
	public void testWriteFlushWrite() {
		this.stream.write(42);
		this.stream.flush();
		this.stream.write(43);
		this.stream.write(44);
		this.stream.flush();
		
		assertEquals(2, this.chunkCount);
		assertNotNull(this.receivedChunks[0]);
		assertNotNull(this.receivedChunks[1]);
		assertEquals(1, this.receivedChunks[0].length);
		assertEquals(2, this.receivedChunks[1].length);
		assertEquals(42, this.receivedChunks[0][0]);
		assertEquals(43, this.receivedChunks[1][0]);
		assertEquals(44, this.receivedChunks[1][1]);
	}

	public void testWriteExactlyOneChunkNoFlush() {
		this.stream.write(42);
		this.stream.write(43);
		this.stream.write(44);
		this.stream.write(45);
		this.stream.write(46);
		
		// Filling the buffer to the limit sends the chunk without any flush or close.
		assertEquals(1, this.chunkCount);
		assertNotNull(this.receivedChunks[0]);
		assertEquals(5, this.receivedChunks[0].length);
		assertEquals(42, this.receivedChunks[0][0]);
		assertEquals(43, this.receivedChunks[0][1]);
		assertEquals(44, this.receivedChunks[0][2]);
		assertEquals(45, this.receivedChunks[0][3]);
		assertEquals(46, this.receivedChunks[0][4]);
	}

	public void testWriteManyBytes() {
		this.stream.write(42);
		this.stream.write(43);
		this.stream.write(44);
		this.stream.write(45);
		this.stream.write(46);
		this.stream.write(47);
		this.stream.write(48);
		this.stream.write(49);
		this.stream.flush();
		
		// Eight bytes with limit 5 give two chunks: 42..46 is sent when the fifth byte fills the
		// buffer, and flush sends the remaining 47..49 as a 3-byte chunk.
		assertEquals(2, this.chunkCount);
		assertNotNull(this.receivedChunks[0]);
		assertNotNull(this.receivedChunks[1]);
		assertEquals(5, this.receivedChunks[0].length);
		assertEquals(3, this.receivedChunks[1].length);
		assertEquals(42, this.receivedChunks[0][0]);
		assertEquals(43, this.receivedChunks[0][1]);
		assertEquals(44, this.receivedChunks[0][2]);
		assertEquals(45, this.receivedChunks[0][3]);
		assertEquals(46, this.receivedChunks[0][4]);
		assertEquals(47, this.receivedChunks[1][0]);
		assertEquals(48, this.receivedChunks[1][1]);
		assertEquals(49, this.receivedChunks[1][2]);
	}
	

}
