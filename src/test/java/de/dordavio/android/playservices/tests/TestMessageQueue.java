/*
 * Tests the output and input message queues connected back to back. The output queue serializes
 * each delivered message into chunks of at most 5 bytes, and its sender callback passes every
 * chunk straight to the input queue's append. The input queue rebuilds messages with the shared
 * pool and reports them, and its closing, to a receiver callback. The assertions read counters and
 * arrays that these callbacks fill in. Tests that check the receiver wait a second first, because
 * they expect its callbacks to come after the triggering call returns.
 */
package de.dordavio.android.playservices.tests;

import de.dordavio.android.playservices.IDataChunkSender;
import de.dordavio.android.playservices.IMessageReceiver;
import de.dordavio.android.playservices.InputMessageQueue;
import de.dordavio.android.playservices.OutputMessageQueue;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.MessagePool;

import junit.framework.TestCase;

public class TestMessageQueue  extends TestCase {

	private OutputMessageQueue<Message> outputMessageQueue;
	private InputMessageQueue<Message> inputMessageQueue;
	private MessagePool<Message> messagePool;
	private Message[] receivedMessages;
	private int messageCount;
	private boolean wasClosedInputQueue;
	/**
	 * Counts each chunk passed from the output queue to the input queue.
	 */
	private int chunksTransported;

	@Override
	protected void setUp() throws Exception {
		this.messagePool= new MessagePool<Message>(Message.class);

		this.receivedMessages = new Message[10];
		for (int i=0; i<this.receivedMessages.length; i++) {
			this.receivedMessages[i] = null;
		}
		this.messageCount = 0;
		this.wasClosedInputQueue = false;

		this.chunksTransported=0;
		
		// The input queue must exist first, because chunks sent by the output queue are appended
		// to the inputMessageQueue field.
		this.inputMessageQueue = setupInputQueue();
		this.outputMessageQueue = setupOutputQueue();
	}

	@Override
	protected void tearDown() throws Exception {
		// Both queues are ended after every test, including tests that already ended one of them.
		this.outputMessageQueue.end();
		this.inputMessageQueue.end();
	}

	private OutputMessageQueue<Message> setupOutputQueue() {
		OutputMessageQueue<Message> outputMessageQueue = new OutputMessageQueue<Message>(new IDataChunkSender() {
			
			@Override
			public int getMaxChunkSize() {
				return 5;
			}
			
			@Override
			public void sendChunk(byte[] chunk) {
				transportChunk(chunk);
			}
		});
		return outputMessageQueue;
	}

	/**
	 * Runs on whichever thread the output queue sends from, once per chunk.
	 */
	protected void transportChunk(byte[] chunk) {
		inputMessageQueue.append(chunk);
		this.chunksTransported++;
	}

	private InputMessageQueue<Message> setupInputQueue() {
		InputMessageQueue<Message> inputMessageQueue = new InputMessageQueue<Message>(new IMessageReceiver<Message>(){

			@Override
			public void onMessage(Message message) {
				receivedMessages[messageCount] = message;
				messageCount++;
			}
			
			@Override
			public void onClose() {
				wasClosedInputQueue = true;
			}
			
		}, this.messagePool);
		return inputMessageQueue;
	}
	

	public void testInputMessageQueueEmptyFromBegin() throws InterruptedException {
		this.inputMessageQueue.end();
		
		Thread.sleep(1000);

		// Ending an input queue that never received data must still report onClose.
		assertEquals(true, this.wasClosedInputQueue);
		assertEquals(0, this.chunksTransported);
		assertEquals(0, this.messageCount);
	}

	public void testOutputMessageImmediateEnd() throws InterruptedException {
		this.outputMessageQueue.end();
		
		// Ending an output queue with nothing delivered must send no chunk.
		assertEquals(0, this.chunksTransported);
	}

	public void testOutputMessageOneMessage() throws InterruptedException {
		Message message = this.messagePool.newInstance();
		message.content = Message.Content.VOID;

		this.outputMessageQueue.deliver(message);
		
		// Only checks that at least one chunk was produced, not how many; the message size decides
		// the count at 5 bytes per chunk.
		assertTrue(this.chunksTransported > 0);
	}

	public void testInputMessageQueueOneMessage() throws InterruptedException {
		Message message = this.messagePool.newInstance();
		message.content = Message.Content.VOID;

		this.outputMessageQueue.deliver(message);
		
		Thread.sleep(1000);
		
		assertTrue(this.chunksTransported > 0);
		assertEquals(1, this.messageCount);
		assertNotNull(this.receivedMessages[0]);
		// The receiver must get a separately built instance that is equal to the sent message, not
		// the sent object itself.
		assertNotSame(message, this.receivedMessages[0]);
		assertEquals(message, this.receivedMessages[0]);
		// Delivering a message must not close the input side.
		assertEquals(false, this.wasClosedInputQueue);
	}
}
