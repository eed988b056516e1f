package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothSocket;

/**
 * Ties one client socket to its ClientHandle so that incoming messages and disconnects reach the
 * delegate tagged with that handle.
 */
public class ServerCommunicationManager<Message> extends CommunicationManager<Message> {

	/**
	 * Listener (will be notified of problems and then take appropriate action, e.g. result in leaving the lobby)
	 */
	protected final IBluetoothHelperListenerDelegate<Message> bluetoothHelperListener;

	/**
	 * Information about the handle, that we need
	 */
	private ClientHandle clientHandle;

	/**
	 * Create a new server communication manager
	 * @param pBluetoothConnectionListener
	 * @param messageClazz
	 */
	public ServerCommunicationManager(final IBluetoothHelperListenerDelegate<Message> pBluetoothConnectionListener,
									  Class<?> messageClazz, final de.dordavio.obvoto.application.MessagePool<Message> messagePool) {
		super(pBluetoothConnectionListener, messageClazz, messagePool);
		bluetoothHelperListener = pBluetoothConnectionListener;
	}

	public void manageSocket(final ClientHandle pClientHandle, BluetoothSocket socket) {
		// The handle must be set before the socket is handed over, because callbacks from the
		// socket use it.
		this.clientHandle = pClientHandle;
		manageSocket(socket);
	}

	@Override
	protected void messageReceived(Message message) {
		bluetoothHelperListener.messageReceivedFromClient(clientHandle, message);
	}

	@Override
	protected void connectionClosed() {
		// Reports a disconnect for the stored handle; this is the server-side counterpart of
		// serverDisconnected.
		bluetoothHelperListener.clientDisconnected(clientHandle);
	}
}
