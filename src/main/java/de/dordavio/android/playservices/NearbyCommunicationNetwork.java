/*
 * Adapts the Nearby host and client classes to ICommunicationNetwork, acting in one role at a
 * time. startHosting builds a NewNearbyCommunicationHost and advertises, while connectToHost
 * builds a NewNearbyCommunicationClient and discovers; each start method first tears down any
 * current role through disconnect. register must be called before either start method, because
 * both do nothing while no network client is set. One MessagePool backs createMessage,
 * recycleMessage and the active host or client. broadcast, onResume and onPause forward to
 * whichever role is active.
 */
package de.dordavio.android.playservices;

import android.app.Activity;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.network.ICommunicationNetwork;
import de.dordavio.network.ICommunicationNetworkClient;

public class NearbyCommunicationNetwork <T extends IOriginable> implements ICommunicationNetwork <T> {

    private static int[] NETWORK_TYPES = {1, 9};

    private ICommunicationNetworkClient <T> communicationNetworkClient;

    /**
     * At most one of these is true, because each start method calls disconnect, which clears both,
     * before setting its own flag.
     */
    private boolean isClient, isHost;
    private final Activity activity;

    private NewNearbyCommunicationClient<T> nearbyCommunicationClient;
    private NewNearbyCommunicationHost<T> nearbyCommunicationHost;

    private MessagePool<T> messagePool;

    public NearbyCommunicationNetwork(final Activity activity, Class<?> messageClazz) {
        this.activity = activity;
        messagePool = new MessagePool<>(messageClazz);
    }

    @Override
    public void broadcast(T message) {
        if (isHost){
            nearbyCommunicationHost.broadcast(message);
        }
        if (isClient){
            nearbyCommunicationClient.broadcast(message);
        }
    }

    @Override
    public void register(ICommunicationNetworkClient<T> communicationNetworkClient) {
        this.communicationNetworkClient = communicationNetworkClient;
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
        // Without a registered client there is nobody to hand received messages to, so the call is
        // ignored and no role is started.
        if (communicationNetworkClient != null) {
            if (isClient || isHost){
                disconnect();
            }
            nearbyCommunicationHost = new NewNearbyCommunicationHost<>(activity, messagePool, communicationNetworkClient);

            nearbyCommunicationHost.startAdvertising(myName);
            isHost = true;
        }
    }

    @Override
    public void connectToHost(String myName) {
        if (communicationNetworkClient != null) {
            if (isClient || isHost){
                disconnect();
            }
            nearbyCommunicationClient = new NewNearbyCommunicationClient<>(activity, messagePool, communicationNetworkClient);

            nearbyCommunicationClient.startDiscovery(myName);
            isClient = true;
        }
    }

    @Override
    public void disconnect() {
        // Each role object is nulled together with its flag, so later calls that check the flag
        // never reach a released host or client.
        if (isHost) {
            nearbyCommunicationHost.disconnect();
            nearbyCommunicationHost = null;
            isHost = false;
        }
        if (isClient) {
            nearbyCommunicationClient.disconnect();
            nearbyCommunicationClient = null;
            isClient = false;
        }
    }

    public void onResume() {
        if (isHost) {
            nearbyCommunicationHost.onResume();
        }
        if (isClient) {
        }
    }

    public void onPause() {
        if (isHost) {
            nearbyCommunicationHost.onPause();
        }
        if (isClient) {
        }
    }
}
