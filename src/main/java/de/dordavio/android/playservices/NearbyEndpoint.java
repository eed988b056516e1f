/*
 * Links one remote endpoint to a communication adapter. Received byte chunks go into an
 * InputMessageQueue, which rebuilds messages and reports back through onMessage and onClose.
 * Outgoing messages go to an OutputMessageQueue, which uses getMaxChunkSize and sendChunk. Both
 * queues call back into this object, and each callback is forwarded to the adapter with this
 * endpoint as the source.
 */
package de.dordavio.android.playservices;

import de.dordavio.obvoto.application.MessagePool;

public class NearbyEndpoint <T> implements IMessageReceiver <T>, IDataChunkSender {
    private static final String TAG = NearbyEndpoint.class.getSimpleName();

    private boolean isDisconnected;

    private ICommunicationAdapter <T> communicationAdapter;
    private final String endpointId;

    private final InputMessageQueue <T> inputQueue;
    private final OutputMessageQueue <T> outputQueue;

    public NearbyEndpoint(ICommunicationAdapter <T> communicationAdapter, MessagePool<T> messagePool, String endpointId) {
        this.communicationAdapter = communicationAdapter;
        this.endpointId = endpointId;
        this.inputQueue = new InputMessageQueue<T>(this, messagePool);
        this.outputQueue = new OutputMessageQueue<T>(this);
    }

    public void handleReceivedMessageChunk(byte[] payload) {
        // Once flagDisconnected has run, late chunks are dropped instead of reaching an input
        // queue that has already been ended.
        if (!isDisconnected){
            inputQueue.append(payload);
        }
    }

    public void flagDisconnected() {
        isDisconnected = true;
        inputQueue.end();
    }

    @Override
    public void onMessage(T message) {
        communicationAdapter.onMessageReconstructed(message, this);
    }

    @Override
    public void onClose() {
        communicationAdapter.onMessageInputQueueClosed(this);
    }

    public void sendMessage(T message) {
        if (!isDisconnected){
            outputQueue.deliver(message);
        }
    }

    @Override
    public int getMaxChunkSize() {
        return communicationAdapter.getMaxChunkSize();
    }

    @Override
    public void sendChunk(byte[] chunk) {
        communicationAdapter.sendMessageChunk(chunk, this);
    }

    public String getEndpointId() {
        return endpointId;
    }

    @Override
    public String toString() {
        // hashCode is not overridden here, so the name differs per instance rather than per
        // endpoint id.
        return TAG +"_"+ hashCode();
    }
}
