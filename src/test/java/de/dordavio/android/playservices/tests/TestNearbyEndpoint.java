/*
 * Tests NearbyEndpoint by wiring two fake communication adapters together in memory. Each adapter
 * owns an endpoint. The sending endpoint splits a message into chunks, and its adapter hands each
 * chunk to the peer adapter, whose endpoint reassembles them. Reassembled messages and
 * input-closed notices go through the adapters to one fake network client, which records the last
 * message and whether a connection was lost. The fake client's setup must run before transmit or
 * disconnect. Tests sleep a second before checking results, expecting reassembly and close reports
 * to arrive after the sending call returns.
 */
package de.dordavio.android.playservices.tests;

import de.dordavio.android.playservices.ICommunicationAdapter;
import de.dordavio.android.playservices.NearbyEndpoint;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.network.ICommunicationNetworkClient;

import junit.framework.TestCase;

public class TestNearbyEndpoint extends TestCase {

	private MessagePool<Message> messagePool;

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		this.messagePool = new MessagePool<Message>(Message.class);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Clears the last received message, sends through the sender adapter and waits a second. With
	 * shallPass it requires an equal but distinct copy; otherwise it accepts nothing received, the
	 * very same instance, or an unequal message, that is, anything except a faithful copy.
	 */
	private void transmitAndTestOneMessage(DefaultICommunicationNetworkClient cnc, Message messageToSend, boolean shallPass) throws InterruptedException {
		cnc.transmit(messageToSend);
		Thread.sleep(1000);
		Message receivedMessage = cnc.receivedMessage;
		if (shallPass) {
			assertNotNull(receivedMessage);
			assertNotSame(messageToSend, receivedMessage);
			assertEquals(messageToSend, receivedMessage);
		} else {
			assertEquals(true, (receivedMessage==null) || (receivedMessage==messageToSend) || (!receivedMessage.equals(messageToSend)));
		}
	}

	private void transmitAndTestOneMessage(DefaultICommunicationNetworkClient cnc, Message messageToSend) throws InterruptedException {
		this.transmitAndTestOneMessage(cnc, messageToSend, true);
	}

	public void testNearbyEndpointDisconnectImmediately() throws InterruptedException {
		DefaultICommunicationNetworkClient cnc = new DefaultICommunicationNetworkClient();
		cnc.setup();
		// Disconnecting without sending must still lead to a connection-lost report, here through
		// the adapter's input-closed callback calling peerConnectionLost.
		cnc.disconnect();
		Thread.sleep(1000);
		assertEquals(true, cnc.isConnectionLost);
	}

	public void testNearbyEndpointTransmitOneMessage() throws InterruptedException {
		DefaultICommunicationNetworkClient cnc = new DefaultICommunicationNetworkClient();
		cnc.setup();
		Message messageToSend = this.messagePool.newInstance();
		
		this.transmitAndTestOneMessage(cnc, messageToSend);
	}

	public void testNearbyEndpointTransmitTwoMessagesDisconnectInbetween() throws InterruptedException {
		DefaultICommunicationNetworkClient cnc = new DefaultICommunicationNetworkClient();
		cnc.setup();
		Message messageToSend1 = this.messagePool.newInstance();
		Message messageToSend2 = this.messagePool.newInstance();
		
		this.transmitAndTestOneMessage(cnc, messageToSend1);
		cnc.disconnect();
		Thread.sleep(1000);
		assertEquals(true, cnc.isConnectionLost);
		// After the disconnect, the second message must not arrive as a faithful copy.
		this.transmitAndTestOneMessage(cnc, messageToSend2, false);
	}

	public void testNearbyEndpointTransmitMoreMessages() throws InterruptedException {
		DefaultICommunicationNetworkClient cnc = new DefaultICommunicationNetworkClient();
		cnc.setup();
		Message messageToSend1 = this.messagePool.newInstance();
		Message messageToSend2 = this.messagePool.newInstance();
		Message messageToSend3 = this.messagePool.newInstance();
		Message messageToSend4 = this.messagePool.newInstance();
		
		this.transmitAndTestOneMessage(cnc, messageToSend1);
		// Each send clears receivedMessage first, so every check sees only the message just sent.
		this.transmitAndTestOneMessage(cnc, messageToSend2);
		this.transmitAndTestOneMessage(cnc, messageToSend3);
		this.transmitAndTestOneMessage(cnc, messageToSend4);
	}

	public void testGetEndpointId() {
		DefaultCommunicationAdapter ca = new DefaultCommunicationAdapter();
		// The endpoint reports back the id it was constructed with.
		assertEquals("testEndpoint", new NearbyEndpoint<Message>(ca, this.messagePool, "testEndpoint").getEndpointId());
	}

	public void testGetMaxChunkSize() {
		DefaultCommunicationAdapter ca = new DefaultCommunicationAdapter();
		// The endpoint takes its chunk limit from the adapter, which returns 7.
		assertEquals(7, new NearbyEndpoint<Message>(ca, this.messagePool, "testEndpoint").getMaxChunkSize());
	}
	
	/**
	 * Fake network client that owns both adapters and records what the receiving side reports.
	 */
	class DefaultICommunicationNetworkClient implements ICommunicationNetworkClient<Message>{

		private DefaultCommunicationAdapter senderCa;
		private DefaultCommunicationAdapter receiverCa;
		public Message receivedMessage;
		public boolean isConnectionLost;

		public void setup() {
			this.senderCa = new DefaultCommunicationAdapter();
			this.receiverCa = new DefaultCommunicationAdapter();
			this.senderCa.setup(this.receiverCa, this);
			// The receiver gets no peer because it never sends. Both adapters report to this same
			// client, so messages and loss notices from either side land in the same fields.
			this.receiverCa.setup(null, this);
			this.receivedMessage = null;
		}

		@Override
		public void networkConnectionEstablished() {
			
		}

		@Override
		public void networkConnectionLost(String reason) {
			this.isConnectionLost = true;
		}

		@Override
		public void networkConnectionFailed(String reason) {
		}

		public void transmit(Message message) {
			// Cleared first so a message from an earlier transmit cannot pass for this one.
			this.receivedMessage = null;
			this.senderCa.broadcast(message);
		}

		@Override
		public void messageReceivedFromPeer(Message message) {
			this.receivedMessage = message;
		}

		@Override
		public void peerConnectionEstablished(String networkPeerId) {
		}

		@Override
		public void peerConnectionLost(String networkPeerId) {
			this.isConnectionLost = true;
		}

		public void disconnect() {
			// Disconnecting goes through the sender adapter, which also flags the receiver's
			// endpoint.
			this.senderCa.disconnect();
		}
		
	}
	
	/**
	 * Fake adapter that moves chunks to a peer adapter and forwards endpoint callbacks to the
	 * network client fake.
	 */
	class DefaultCommunicationAdapter implements ICommunicationAdapter<Message> {

		protected DefaultCommunicationAdapter otherCa;
		protected ICommunicationNetworkClient<Message> cnc;
		/**
		 * Each adapter builds its own endpoint in setup, and both use the same id "oneEndpoint".
		 */
		private NearbyEndpoint<Message> ep;

		@Override
		public int getMaxChunkSize() {
			return 7;
		}

		@Override
		public void sendMessageChunk(byte[] chunk, NearbyEndpoint<Message> targetEndpoint) {
			this.otherCa.receiveMessageChunk(chunk);
		}

		public void setup(DefaultCommunicationAdapter otherCa, ICommunicationNetworkClient<Message> cnc) {
			this.otherCa = otherCa;
			this.cnc = cnc;
			// Uses the enclosing test's messagePool, so the test's setUp must have run before
			// adapters are set up.
			this.ep = new NearbyEndpoint<Message>(this, messagePool, "oneEndpoint");
		}

		public void broadcast(Message message) {
			this.ep.sendMessage(message);
		}

		public void receiveMessageChunk(byte[] chunk) {
			this.ep.handleReceivedMessageChunk(chunk);
		}

		@Override
		public void onMessageReconstructed(Message message, NearbyEndpoint<Message> sendingEndpoint) {
			this.cnc.messageReceivedFromPeer(message);
		}

		@Override
		public void onMessageInputQueueClosed(NearbyEndpoint<Message> lostEndpoint) {
			// An empty reason string is passed, since the fake client ignores it.
			this.cnc.peerConnectionLost("");
		}

		public void disconnect() {
			// Flags this side's endpoint, then the peer's, so both ends see the disconnect.
			this.ep.flagDisconnected();
			this.otherCa.onDisconnected();
		}

		public void onDisconnected() {
			this.ep.flagDisconnected();
		}
		
	}

}
