/*
 * Client-role session with the server: it keeps the server's handle and passes every decoded
 * message and the closing of the connection to the listener under that handle.
 */
package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothSocket;

import de.dordavio.obvoto.application.MessagePool;

public class ClientCommunicationManager<T> extends CommunicationManager<T> {

    final protected IBluetoothHelperListenerDelegate<T> bluetoothHelperListener;
    private ClientHandle serverHandle;

    public ClientCommunicationManager(IBluetoothHelperListenerDelegate<T> pBluetoothConnectionListener, Class<?> messageClazz, MessagePool<T> messagePool) {
        super(pBluetoothConnectionListener, messageClazz, messagePool);
        bluetoothHelperListener = pBluetoothConnectionListener;
    }

    /**
     * The handle is stored before the base class starts reading, because messageReceived and
     * connectionClosed use it.
     */
    public void manageSocket(ClientHandle serverHandle, BluetoothSocket socket) {
        this.serverHandle = serverHandle;
        super.manageSocket(socket);
    }

    @Override
    protected void messageReceived(T message) {
        bluetoothHelperListener.messageReceivedFromServer(serverHandle, message);
    }

    @Override
    protected void connectionClosed() {
        bluetoothHelperListener.serverDisconnected(serverHandle);
    }

}
