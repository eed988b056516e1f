package de.dordavio.network;

import de.dordavio.obvoto.application.IOriginable;

/**
 * All of these callbacks may run on the thread that accepts connections on the host, not only the
 * render thread.
 */
public interface ICommunicationNetworkClient<T extends IOriginable> {
    /**
     * call this method upon receiving a message.
     *
     * Be sure to return as soon as possible. In multiplayer games, this method is called on the
     * rendering thread and needs to be fast!
     *
     * @param message message received.
     */
    void messageReceivedFromPeer(T message);

    /**
     * A peer joined. For a client, establishing the connection to the server, for a host, one
     * player client established his connection to the host.
     *
     * @param remoteUuid id of the peer device
     */
    void peerConnectionEstablished(String remoteUuid);

    /**
     * A peer quit. For a client, the host left, for a host, one player client has left.
     *
     * @param remoteUuid id of the peer device
     */
    void peerConnectionLost(String remoteUuid);

    /**
     * The connection was established to the remote server. In case of a host, this may be
     * called right away.
     */
    void networkConnectionEstablished();

    /**
     * Your connection was lost, maybe to the server, maybe you quit the network on purpose
     *
     * @param reason optional string explaining why the connection was lost
     */
    void networkConnectionLost(String reason);

    /**
     * The connection to the server could not be established
     *
     * @param reason reason as string
     */
    void networkConnectionFailed(String reason);
}
