/*
 * A network that does nothing, for running without peers. Broadcasts, registration, hosting,
 * connecting and disconnecting are ignored, so no client callback is made. Message creation and
 * recycling still go through a real message pool, so callers keep the same message lifecycle.
 */
package de.dordavio.network;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;

public class DummyCommunicationNetwork<T extends IOriginable> implements ICommunicationNetwork<T> {
    private final MessagePool<T> messagePool;

    public DummyCommunicationNetwork(Class<?> messageClazz) {
        messagePool = new MessagePool<T>(messageClazz);
    }

    @Override
    public void broadcast(T message) {

    }

    @Override
    public void register(ICommunicationNetworkClient<T> communicationClient) {

    }

    @Override
    public T createMessage() {
        return messagePool.newInstance();
    }

    @Override
    public void recycleMessage(T message) {
        messagePool.recycle(message);
    }

    @Override
    public void startHosting(String myName) {

    }

    @Override
    public void connectToHost(String myName) {

    }

    @Override
    public void disconnect() {

    }
}
