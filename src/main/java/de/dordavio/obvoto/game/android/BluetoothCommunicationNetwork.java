package de.dordavio.obvoto.game.android;

import android.app.Activity;
import android.widget.Toast;

import de.dordavio.android.bluetooth.BluetoothFragment;
import de.dordavio.android.bluetooth.ClientHandle;
import de.dordavio.android.bluetooth.IBluetoothHelper;
import de.dordavio.android.bluetooth.IBluetoothHelperListener;
import de.dordavio.android.util.Trace;
import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.game.Settings;
import de.dordavio.network.ICommunicationNetwork;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Bridges the Bluetooth helper callbacks to a single registered communication network client. A
 * device acts as either server or client; the "will be" flags record the requested role until the
 * device is enabled, and the "is" flags hold the role actually reached.
 */
public class BluetoothCommunicationNetwork<T extends IOriginable> implements IBluetoothHelperListener<T>, ICommunicationNetwork<T> {

    /**
     * Set only through bluetoothHelperConnected; every method that uses it needs that callback to
     * have run first.
     */
    private IBluetoothHelper<T> bluetoothHelper;

    private ICommunicationNetworkClient<T> communicationNetworkClient;

    /**
     * Handles of the clients connected while acting as server. A set, so a second connect callback
     * for the same handle adds no entry. Changed on the UI thread while the helper thread relays
     * over it, so it is copied on write.
     */
    private CopyOnWriteArraySet<ClientHandle> clientSet;

    // Bluetooth
    private boolean bluetoothTheServerIsConnected;
    private boolean bluetoothAClientIsConnected;
    private Settings settings;
    private boolean bluetoothRoleWillBeServer;
    private boolean bluetoothRoleWillBeClient;
    private boolean bluetoothUseKnownServer;
    private boolean bluetoothRoleIsServer;
    private boolean bluetoothRoleIsClient;
    private BluetoothFragment<Message> fragment;
    private Activity activity;

    public BluetoothCommunicationNetwork(BluetoothFragment<Message> bluetoothFragment) {
        this.fragment = bluetoothFragment;
        this.settings = Settings.getInstance();
        this.clientSet = new CopyOnWriteArraySet<>();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Records the client role and enables the device; the server selection itself happens in
     * bluetoothDeviceEnabled once enabling is reported.
     */
    public void prepareAsClient(boolean keepPreviouslySelectedServer) {
        bluetoothRoleWillBeServer = false;
        bluetoothRoleWillBeClient = true;
        this.bluetoothUseKnownServer = keepPreviouslySelectedServer;
        this.bluetoothHelper.enableBluetoothDevice(true);
    }

    /**
     * The server never reuses a known server address, so that flag is cleared here.
     */
    public void prepareAsServer() {
        bluetoothRoleWillBeServer = true;
        bluetoothRoleWillBeClient = false;
        this.bluetoothUseKnownServer = false;
        this.bluetoothHelper.enableBluetoothDevice(true);
    }

    /**
     * Disabling is reported through bluetoothDeviceEnabled(false), which resets all role state.
     */
    public void stopBluetoothGame() {
        this.bluetoothHelper.enableBluetoothDevice(false);
    }


    /**
     * True only once a role has been reached, not while one is merely requested.
     */
    public boolean isActive (){
        return bluetoothRoleIsServer || bluetoothRoleIsClient;
    }

    /**
     * Called whenever a bluetooth helper has enabled or disabled the bluetooth device.
     */
    @Override
    public void bluetoothDeviceEnabled(final boolean isEnabled) {
        Trace.d(Boolean.toString(isEnabled));
        // Helper callbacks may arrive off the UI thread; state changes and icon updates are posted
        // to it, so the fields are only written on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any enable or disable event drops existing connections, so both connection flags
                // are reset before the role handling.
                bluetoothAClientIsConnected = false;
                bluetoothTheServerIsConnected = false;
                if (!isEnabled) {
                    // switch to single player mode
                    singlePlayerMode();
                    fragment.setIcon(R.drawable.ic_action_bluetooth);
                    communicationNetworkClient.networkConnectionLost("unknown reason");
                } else

                {
                    if (bluetoothRoleWillBeServer) {
                        // The pending flag is cleared before starting, so a later enable event
                        // does not start the server again. If startServer fails, neither role is
                        // set.
                        bluetoothRoleWillBeServer = false;
                        if (bluetoothHelper.startServer(true)) {
                            bluetoothRoleIsServer = true;
                            fragment.setIcon(R.drawable.ic_action_bluetooth_searching);
                            communicationNetworkClient.networkConnectionEstablished();
                        }
                    }
                    if (bluetoothRoleWillBeClient) {
                        // With the known-server option set, the last stored address is passed;
                        // null lets the helper ask for a selection.
                        bluetoothRoleWillBeClient = false;
                        bluetoothHelper.selectServer(bluetoothUseKnownServer ? settings.getPrefLastServerAddress() : null);
                    }
                }
            }
        });
    }

    /**
     * Returns every role and connection flag to false and forgets all clients.
     */
    private void singlePlayerMode() {
        clientSet.clear();
        bluetoothAClientIsConnected = false;
        bluetoothTheServerIsConnected = false;
        bluetoothRoleIsClient = false;
        bluetoothRoleIsServer = false;
        bluetoothRoleWillBeClient = false;
        bluetoothRoleWillBeServer = false;
    }

    /**
     * Called when a user selected a bluetooth server to connect to.
     */
    @Override
    public void serverSelected(String macAddress, String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setIcon(R.drawable.ic_action_bluetooth_searching);
                bluetoothHelper.connectToServer();
            }
        });
    }

    /**
     * Called, when the client has successfully connected to the server.
     */
    @Override
    public void serverConnected(final ClientHandle serverHandle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The client role is set only here, after the connection succeeded, not when the
                // server was selected.
                bluetoothTheServerIsConnected = true;
                bluetoothRoleIsClient = true;
                fragment.setIcon(R.drawable.ic_action_bluetooth_connected);

                communicationNetworkClient.networkConnectionEstablished();
                // The server address is reported as the peer, and the network is reported as up
                // before the peer.
                communicationNetworkClient.peerConnectionEstablished(serverHandle.getAddress());
            }
        });

    }


    /**
     * Called, when the client has disconnected from the server.
     */
    @Override
    public void serverDisconnected(final ClientHandle serverHandle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothTheServerIsConnected = false;
                bluetoothRoleIsClient = false;
                fragment.setIcon(R.drawable.ic_action_bluetooth);

                communicationNetworkClient.peerConnectionLost(serverHandle.getAddress());
                // Losing the server ends the client's network as well, since it has no other peer.
                communicationNetworkClient.networkConnectionLost("server has disconnected");
            }
        });

    }

    /**
     * Called, when a client has connected to the server.
     */
    @Override
    public void clientConnected(final ClientHandle handle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each connected client is tracked so broadcasts can reach it.
                clientSet.add(handle);
                bluetoothAClientIsConnected = true;
                fragment.setIcon(R.drawable.ic_action_bluetooth_connected);

                communicationNetworkClient.peerConnectionEstablished(handle.getAddress());
            }
        });

    }

    /**
     * Called, when a client has lost connection to the server.
     */
    @Override
    public void clientDisconnected(final ClientHandle handle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clientSet.remove(handle);

                // Each departure is reported; the connection flag and icon change only when the
                // last client leaves.
                if (clientSet.isEmpty()) {
                    bluetoothAClientIsConnected = false;
                    fragment.setIcon(R.drawable.ic_action_bluetooth);
                }
                communicationNetworkClient.peerConnectionLost(handle.getAddress());
            }
        });

    }

    /**
     * Called, when the server has received a message from a client.
     * The message is forwarded to all other clients and to the registered
     * communication network client.
     */
    @Override
    public void messageReceivedFromClient(final ClientHandle handle, final T message) {
        // The origin is set before forwarding, so other clients and the local client see which
        // peer sent it.
        message.setOrigin(handle.getAddress());

        // send the message to other clients
        broadcastExcept(message, handle);

        communicationNetworkClient.messageReceivedFromPeer(message);
        // The message goes back to the helper once forwarded, so receivers must not keep it after
        // messageReceivedFromPeer returns.
        bluetoothHelper.recycleMessage(message);
    }

    /**
     * Relays a client message to every client except its sender, so the sender never gets its own
     * message back.
     */
    private void broadcastExcept(T message, ClientHandle handle) {
        if(this.bluetoothRoleIsServer && this.bluetoothAClientIsConnected) {
            for (ClientHandle ch : this.clientSet) {
                // Identity comparison: only the same handle instance counts as the sender.
                if (ch != handle) {
                    this.bluetoothHelper.sendMessageToClient(ch, message);
                }
            }
        }
    }

    /**
     * Called, when the client has received a message from the server.
     * The message is forwarded to the registered communication network client.
     */
    @Override
    public void messageReceivedFromServer(ClientHandle serverHandle, T message) {
        // Same flow as from a client, but without relaying, since a client has only the server as
        // peer.
        message.setOrigin(serverHandle.getAddress());

        communicationNetworkClient.messageReceivedFromPeer(message);
        bluetoothHelper.recycleMessage(message);
    }

    /**
     * Called when a bluetooth helper has connected to this listener.
     *
     * @param bthelper The BT helper the listener has been registered to.
     */
    @Override
    public void bluetoothHelperConnected(IBluetoothHelper<T> bthelper) {
        bluetoothHelper = bthelper;
    }


    @Override
    public void bluetoothNotification(final Notification notification) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            switch (notification) {
                case BTA_CANNOT_ENABLE:
                case BTA_NOT_AVAILABLE:
                case BTA_NOT_PAIRED:
                case CONNECT_TO_SERVER_FAILED:
                case NO_SERVER_SELECTION:
                    // Falls through on purpose: these notifications show a toast and then take the
                    // same failure path as BTA_NOT_ENABLED.
                    Toast.makeText(activity, notification.toString(), Toast.LENGTH_LONG).show();
                case BTA_NOT_ENABLED:
                    singlePlayerMode();
                    fragment.setIcon(R.drawable.ic_action_bluetooth);
                    communicationNetworkClient.networkConnectionFailed(notification.toString());
                    break;
                // These end an existing connection, so the client is told the connection was lost
                // rather than that it failed.
                case NO_ACTIVE_CONNECTION:
                case NO_SERVER_CONNECTION:
                    singlePlayerMode();
                    fragment.setIcon(R.drawable.ic_action_bluetooth);
                    Toast.makeText(activity, notification.toString(), Toast.LENGTH_LONG).show();
                    communicationNetworkClient.networkConnectionLost(notification.toString());
                    break;
                // Only a toast; role and connection state stay as they are.
                case NO_CLIENT_CONNECTION:
                  Toast.makeText(activity, notification.toString(), Toast.LENGTH_LONG).show();

            }
            }
        });
    }

    @Override
    public void register(ICommunicationNetworkClient<T> communicationClient){
        this.communicationNetworkClient = communicationClient;
    }

    /**
     * The server broadcasts the message to all connected clients. The client sends the message to
     * the server.
     */
    @Override
    public void broadcast(T message) {
        // Server sends to each client; client sends only to the server. Without a role and a
        // connection the message is dropped without notice.
        if(this.bluetoothRoleIsServer && this.bluetoothAClientIsConnected) {
            for (ClientHandle ch : this.clientSet) {
                this.bluetoothHelper.sendMessageToClient(ch, message);
            }
        } else if(this.bluetoothRoleIsClient && this.bluetoothTheServerIsConnected) {
                this.bluetoothHelper.sendMessageToServer(message);
        }
    }

    /**
     * Create a new message via the bluetooth helper. To release the object, it must be passed to
     * {@link #recycleMessage}.
     *
     * @return The new message.
     */
    @Override
    public T createMessage() {
        return this.bluetoothHelper.createMessage();
    }

    /**
     * Hands the message back to the bluetooth helper for reuse.
     *
     * @param message The message which is no longer needed.
     */
    @Override
    public void recycleMessage(T message) {
        this.bluetoothHelper.recycleMessage(message);
    }

    /**
     * The name is not used by the Bluetooth transport.
     */
    @Override
    public void startHosting(String myName){
        prepareAsServer();
    }

    @Override
    public void connectToHost(String myName){
        // Always asks for a new server choice instead of reusing the last address.
        prepareAsClient(false);
    }

    @Override
    public void disconnect() {
        stopBluetoothGame();
    }
}
