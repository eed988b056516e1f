/*
 * Contract for a message network: clients register for callbacks, obtain and recycle pooled
 * messages, and host or join before broadcasting to peers.
 */
package de.dordavio.network;

import de.dordavio.obvoto.application.IOriginable;

public interface ICommunicationNetwork<T extends IOriginable> {
    void broadcast(T message);

    void register(ICommunicationNetworkClient<T> communicationClient);

    T createMessage();

    void recycleMessage(T message);

    void startHosting(String myName);

    void connectToHost(String myName);

    void disconnect();
}
