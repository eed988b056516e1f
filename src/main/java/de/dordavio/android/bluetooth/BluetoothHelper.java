/*
 * Manages the Bluetooth adapter for a fragment-hosted app, and its connections in either the
 * server role or the client role. enableBluetoothDevice(true) asks the system to switch the
 * adapter on, and the answer comes back through handleActivityResult. enableBluetoothDevice(false)
 * drops every connection and switches the adapter off again, but only if this helper switched it
 * on. In the server role, startServer runs a ServerConnectThread, and
 * notifyAndManageClientConnection wraps each client socket in a ServerCommunicationManager stored
 * in clientMap. In the client role, selectServer picks a paired device, connectToServer starts a
 * ClientConnectThread, and that thread hands its socket to notifyAndManageServerConnection. Every
 * event ends at the listener given to setHelperListener.
 */
package de.dordavio.android.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import de.dordavio.android.util.Debug;
import de.dordavio.android.util.Trace;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.obvoto.game.android.R;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("MissingPermission")
public class BluetoothHelper<T> implements IBluetoothHelper<T> {

    /**
     * Request code that handleActivityResult matches to recognise the answer to the enable
     * request; it must differ from other request codes used by the same fragment.
     */
    private final static int REQUEST_ENABLE_BT = 1904;

    /**
     * Service record UUID used both when accepting and when connecting, so server and client must
     * be built with the same value to find each other.
     */
    private final UUID uuid;
    /**
     * Exact runtime class of all messages: the send methods compare with equals, so a subclass
     * instance is rejected, and Gson decodes incoming lines into this class.
     */
    private final Class<?> messageClazz;

    /**
     * Null when the device has no Bluetooth; enableBluetoothDevice, startServer, selectServer and
     * getAddress check for that before using it.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Handed to every communication manager; each forwarding call reads bluetoothHelperListener
     * when the event happens, so the current listener receives it.
     */
    private IBluetoothHelperListenerDelegate<T> iBluetoothHelperListenerDelegate;

    private IBluetoothHelperListener<T> bluetoothHelperListener;

    private ServerConnectThread<T> serverConnectThread;
    private ClientConnectThread<T> clientConnectThread;
    /**
     * Chosen server, set by selectServer (at once, or later from the dialog click) and read by
     * connectToServer; cleared when selection starts and when connections are discarded.
     */
    private BluetoothDevice serverDevice;
    /**
     * While true, incoming client sockets are closed instead of registered; pause sets it and
     * resume clears it.
     */
    private boolean isPaused;
    /**
     * Keyed by ClientHandle, which does not override equals or hashCode, so lookups only succeed
     * with the same handle instance given to clientConnected. Filled on the accept thread while
     * the UI thread reads it, hence a concurrent map.
     */
    private ConcurrentHashMap<ClientHandle, ClientInfo<T>> clientMap = null;

    /**
     * Non-null only while this device is connected to a server as a client; sendMessageToServer
     * depends on it to decide whether it can send.
     */
    private ServerInfo<T> serverInfo = null;
    /**
     * Set when this helper itself asked the system to enable Bluetooth; reset by tearDown.
     */
    private boolean bluetoothRequestedByBluetoothHelper = false;
    /**
     * Marks an adapter that this helper turned on, so tearDown disables only that one. Example:
     * adapter already on, so bringUp notifies true with the request flag false, this stays false,
     * and tearDown leaves the adapter on.
     */
    private boolean bluetoothEnabledByBluetoothHelper = false;

    private BroadcastReceiver bluetoothBroadcastReceiver;

    /**
     * One pool shared by every communication manager as Gson adapter for messageClazz, and by
     * createMessage and recycleMessage.
     */
    private MessagePool<T> messagePool;

    /**
     * Creates the adapter, pool, client map and receiver; the receiver only starts listening once
     * resume registers it.
     */
    protected BluetoothHelper(Fragment fragment, UUID uuid, Class<?> messageClazz) {
        this.fragment = fragment;
        this.uuid = uuid;
        this.messageClazz = messageClazz;

        /* forwards communication events to the listener */
        iBluetoothHelperListenerDelegate =  new IBluetoothHelperListenerDelegate<T>() {

            @Override
            public void serverDisconnected(ClientHandle serverHandle) {
                bluetoothHelperListener.serverDisconnected(serverHandle);
            }

            @Override
            public void clientDisconnected(ClientHandle handle) {
                bluetoothHelperListener.clientDisconnected(handle);
            }

            @Override
            public void messageReceivedFromClient(ClientHandle handle, T pMessage) {
                bluetoothHelperListener.messageReceivedFromClient(handle, pMessage);
            }

            @Override
            public void messageReceivedFromServer(ClientHandle serverHandle, T pMessage) {
                bluetoothHelperListener.messageReceivedFromServer(serverHandle, pMessage);
            }

            @Override
            public void bluetoothNotification(IBluetoothHelperListener.Notification notification) {
                bluetoothHelperListener.bluetoothNotification(notification);
            }
        };

        messagePool = new MessagePool<T>(messageClazz);

        clientMap = new ConcurrentHashMap<ClientHandle, ClientInfo<T>>();

        // Returns null on hardware without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();

    }

    /**
     * Must be called before any method that reports an event, as no listener call checks it for
     * null.
     */
    public void setHelperListener(IBluetoothHelperListener<T> bluetoothHelperListener) {
        this.bluetoothHelperListener = bluetoothHelperListener;
    }

    @Override
    public void enableBluetoothDevice(boolean turnOn) {
        Trace.v(Boolean.toString(turnOn));

        // Switching off goes through tearDown even without an adapter.
        if (turnOn) {
            if (bluetoothAdapter == null) {
                bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_AVAILABLE);
            } else {
                bringUp();
            }
        } else {
            tearDown();
        }
    }

    private void bringUp() {
        // When Bluetooth is off, the system enable dialog is shown and its answer reaches
        // handleActivityResult, which the host fragment has to forward.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothRequestedByBluetoothHelper = true;

            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            fragment.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        } else {
            notifyBluetoothState(true);
        }
    }

    private void tearDown() {

        // Connections are closed first so their sockets are gone before the adapter is disabled.
        this.discardClientServerConnections();

        if (bluetoothEnabledByBluetoothHelper) {
            // Without BLUETOOTH_ADMIN the adapter stays on and the ownership flag stays set, so a
            // later tearDown tries again.
            int permission = fragment.getActivity().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                bluetoothAdapter.disable();
                bluetoothEnabledByBluetoothHelper = false;
            }
        }

        bluetoothRequestedByBluetoothHelper = false;
        notifyBluetoothState(false);
    }

    /**
     * Returns true only for REQUEST_ENABLE_BT, so the caller can route other request codes
     * elsewhere. A refusal sends BTA_CANNOT_ENABLE, then BTA_NOT_ENABLED and
     * bluetoothDeviceEnabled(false).
     */
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        boolean handled = true;
        switch (requestCode) {
            case BluetoothHelper.REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    this.notifyBluetoothState(true);
                } else {
                    bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_CANNOT_ENABLE);
                    this.notifyBluetoothState(false);
                }
                break;

            default:
                handled = false;
        }
        return handled;
    }


    /**
     * Sends the matching notification, records ownership when the enable came from this helper's
     * request, then reports the state. Also called from the broadcast receiver, so an adapter
     * switched on from outside after a request still counts as owned.
     */
    private void notifyBluetoothState(boolean enabled) {
        if (enabled) {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_ENABLED);
        } else {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_ENABLED);
        }

        if (enabled && bluetoothRequestedByBluetoothHelper) {
            bluetoothEnabledByBluetoothHelper = true;
        }

        bluetoothHelperListener.bluetoothDeviceEnabled(enabled);

    }

    /**
     * Order matters: the accept thread stops first so no client is added while the map is cleared,
     * then client sessions, the connect attempt and the server session are shut down. Each step
     * checks its own state, so it runs with nothing active.
     */
    private void discardClientServerConnections() {
        if (serverConnectThread != null) {

            if (serverConnectThread.isAlive()) {
                serverConnectThread.cancel();
            }
            serverConnectThread = null;
        }

        for (ClientInfo<T> clientInfo : clientMap.values()) {
            clientInfo.serverCommunicationManager.shutDown();
            clientInfo.serverCommunicationManager = null;
            clientInfo.socket = null;
        }
        clientMap.clear();

        if (clientConnectThread != null) {
            if (clientConnectThread.isAlive()) {
                clientConnectThread.cancel();
            }
            clientConnectThread = null;
        }

        if (serverInfo != null) {
            serverInfo.clientCommunicationManager.shutDown();
            serverInfo.clientCommunicationManager = null;
            serverInfo.socket = null;
            serverInfo.device = null;
            serverInfo = null;
        }

        serverDevice = null;
    }

    @Override
    public boolean startServer(boolean allowMultipleClients) {
        boolean result = false;

        Trace.v(Boolean.toString(allowMultipleClients));

        if (this.bluetoothAdapter == null) {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_AVAILABLE);

        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_ENABLED);

        } else {

            this.serverConnectThread = new ServerConnectThread<T>(bluetoothAdapter, uuid, allowMultipleClients, this);
            this.serverConnectThread.start();

            result = true;
        }

        return result;
    }

    @Override
    public void connectToServer() {
        // Reads the field once, so the thread is built for the device checked here even if the
        // dialog callback changes serverDevice meanwhile.
        final BluetoothDevice serverDeviceFinal = serverDevice;

        if (serverDeviceFinal != null) {
            Trace.v(serverDeviceFinal.getName());
            this.clientConnectThread = new ClientConnectThread<T>(serverDeviceFinal, uuid, this);
            this.clientConnectThread.start();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean selectServer(String lastHostAddress) {
        boolean mResult = false;

        Trace.v();
        serverDevice = null;

        if (this.bluetoothAdapter == null) {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_AVAILABLE);

        } else if (!bluetoothAdapter.isEnabled()) {
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_ENABLED);

        } else {

            final Set<BluetoothDevice> mPairedDevices = bluetoothAdapter
                    .getBondedDevices();

            // An array fixes the order, so a dialog row index maps back to the same device.
            final BluetoothDevice[] pairedDevicesArray = mPairedDevices.toArray(new BluetoothDevice[0]);

            final int numDeviceCount = pairedDevicesArray.length;

            if (numDeviceCount > 0) {
                if (lastHostAddress != null) {
                    for (BluetoothDevice pairedDevice : pairedDevicesArray) {
                        if (lastHostAddress.equals(pairedDevice
                                .getAddress())) {
                            serverDevice = pairedDevice;
                            break;
                        }
                    }
                }

                /* no known server among the paired devices... display UI for selection */
                if (serverDevice == null) {
                    // Row i shows the name of pairedDevicesArray[i], which the click handler
                    // relies on.
                    CharSequence[] charSequenceArray = new CharSequence[numDeviceCount];

                    for (int i = 0; i < numDeviceCount; i++) {
                        charSequenceArray[i] = pairedDevicesArray[i].getName();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            fragment.getActivity());
                    builder.setTitle(fragment.getText(R.string.ui_partner));
                    builder.setItems(charSequenceArray,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    // item is the row index, so it selects the device listed in
                                    // that row.
                                    serverDevice = pairedDevicesArray[item];
                                    Debug.d("de.dordavio.android.bluetooth", "server is selected: " + serverDevice.getName());
                                    bluetoothHelperListener.serverSelected(serverDevice.getAddress(), serverDevice.getName());
                                }
                            });

                    AlertDialog dialog = builder.create();

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.NO_SERVER_SELECTION);
                        }
                    });

                    dialog.show();

                } else { /* we have a server */
                    Debug.d("de.dordavio.android.bluetooth", "server is selected: " + serverDevice.getName());
                    bluetoothHelperListener.serverSelected(serverDevice.getAddress(), serverDevice.getName());
                }
            } else {
                Debug.w("de.dordavio.android.bluetooth", "no paired bluetooth devices found");
                bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.BTA_NOT_PAIRED);
            }

            if (this.serverDevice != null) {
                mResult = true;
            }
        }

        return mResult;
    }

    @Override
    public void sendMessageToServer(T message) {
        // A message of the wrong class is dropped with only a log entry; the listener is not told.
        if (!message.getClass().equals(messageClazz)) {
            Debug.e("de.dordavio.android.bluetooth", "Trying to send message of class " + message.getClass() + ", which is different from " + messageClazz);
            return;
        }

        if (serverInfo != null) {
            Debug.d("de.dordavio.android.bluetooth", message.toString());
            serverInfo.clientCommunicationManager.send(message);
        } else {
            Debug.w("de.dordavio.android.bluetooth", "server is not connected (" + message.toString() + ")");
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.NO_SERVER_CONNECTION);
        }

    }

    @Override
    public void sendMessageToClient(ClientHandle clientHandle, T message) {
        if (!message.getClass().equals(messageClazz)) {
            Debug.e("de.dordavio.android.bluetooth", "Trying to send message of class " + message.getClass() + ", which is different from " + messageClazz);
            return;
        }

        // Finds an entry only with the handle instance created in notifyAndManageClientConnection.
        final ClientInfo<T> clientInfo = clientMap.get(clientHandle);

        if (clientInfo != null) {
            Debug.d("de.dordavio.android.bluetooth", "to client: " + message.toString());
            clientInfo.serverCommunicationManager.send(message);

        } else {
            Debug.w("de.dordavio.android.bluetooth", "client is not connected (" + message.toString() + ")");
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.NO_CLIENT_CONNECTION);
        }
    }

    /**
     * Registers one connected client socket unless paused. The map entry exists before the reader
     * starts and before clientConnected, so the handle given to the listener already works in
     * sendMessageToClient.
     */
    protected void notifyAndManageClientConnection(BluetoothSocket socket) {

        if (isPaused) {
            Debug.w("de.dordavio.android.bluetooth", "received client connection while being in pause, discarding...");
            try {
                socket.close();
            } catch (IOException e) {
                Debug.w("de.dordavio.android.bluetooth", "cannot discard client connection: " + e.toString());
            }
        } else {
            final ClientInfo<T> clientInfo = new ClientInfo<T>();

            clientInfo.socket = socket;

            clientInfo.serverCommunicationManager = new ServerCommunicationManager<T>(iBluetoothHelperListenerDelegate, messageClazz, messagePool);

            // Each connection gets a new handle object, and only that instance reaches this entry.
            final ClientHandle clientHandle = new ClientHandle(socket.getRemoteDevice().getAddress());

            this.clientMap.put(clientHandle, clientInfo);

            Debug.d("de.dordavio.android.bluetooth", "client is connected");

            clientInfo.serverCommunicationManager.manageSocket(clientHandle, socket);

            bluetoothHelperListener.clientConnected(clientHandle);
        }
    }

    /**
     * Called from ClientConnectThread after connect succeeds; replaces any previous serverInfo
     * after shutting it down.
     */
    protected void notifyAndManageServerConnection(BluetoothSocket socket) {
        // A previous server session is shut down before it is replaced, so only one reader serves
        // the server role.
        if (this.serverInfo != null) {
            this.serverInfo.clientCommunicationManager.shutDown();
        }
        this.serverInfo = new ServerInfo<T>();

        // Records whichever device serverDevice holds when the connection completes.
        this.serverInfo.device = serverDevice;
        this.serverInfo.socket = socket;

        this.serverInfo.clientCommunicationManager = new ClientCommunicationManager<T>(iBluetoothHelperListenerDelegate, messageClazz, messagePool);

        Debug.d("de.dordavio.android.bluetooth", "server is connected");

        final ClientHandle serverHandle = new ClientHandle(socket.getRemoteDevice().getAddress());

        this.serverInfo.clientCommunicationManager.manageSocket(serverHandle, socket);

        // The listener receives a new handle per connection; later server events carry this same
        // instance.
        bluetoothHelperListener.serverConnected(serverHandle);
    }

    protected void notifyClientConnectFailed() {
        Debug.w("de.dordavio.android.bluetooth", "connection to server failed");
        bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.CONNECT_TO_SERVER_FAILED);
    }

    /**
     * unregisterReceiver fails for a receiver that is not registered, so every pause must follow a
     * resume.
     */
    public void pause() {
        Trace.v();
        /* release broadcast receiver */
        if (bluetoothBroadcastReceiver != null) {
            fragment.getActivity().unregisterReceiver(bluetoothBroadcastReceiver);
        }

        isPaused = true;
    }

    public void resume() {
        Trace.v();

        // Listens for adapter state changes, including ones not caused by this helper, and accepts
        // clients again.
        fragment.getActivity().registerReceiver(bluetoothBroadcastReceiver,
                new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED));

        isPaused = false;
    }

    public void dispose() {

    }

    @Override
    public void recycleMessage(T message) {
        messagePool.recycle(message);
    }

    @Override
    public T createMessage() {
        return messagePool.newInstance();
    }

    @Override
    public String getAddress() {
        // Empty string when the device has no Bluetooth.
        return bluetoothAdapter == null ? "" : bluetoothAdapter.getAddress();
    }

    /**
     * Keeps connections and reported state in line with the adapter as the system changes it.
     */
    private final class BluetoothBroadcastReceiver extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to -1, so an intent carrying neither state counts as a
            // duplicate and is ignored.
            final int state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1);

            final int previousState = intent
                    .getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

            if (state == previousState) {
                Debug.d("de.dordavio.android.bluetooth", "BT broadcast (duplicate)");

            } else {
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Debug.d("de.dordavio.android.bluetooth", "BT broadcast: STATE_OFF");
                        break;
                    // Connections are dropped on TURNING_OFF, while the adapter still works;
                    // STATE_OFF only logs.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Debug.d("de.dordavio.android.bluetooth", "BT broadcast: TURNING_OFF");

                        discardClientServerConnections();

                        notifyBluetoothState(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Debug.d("de.dordavio.android.bluetooth", "BT broadcast: TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Debug.d("de.dordavio.android.bluetooth", "BT broadcast: STATE_ON");
                        // Reports enabled, which also marks ownership if this helper had requested
                        // the enable.
                        notifyBluetoothState(true);
                        break;
                }
            }
        }
    }

    /**
     * Host for activity results, dialogs, text resources and receiver registration; assigned in
     * the constructor.
     */
    private final Fragment fragment;

}
