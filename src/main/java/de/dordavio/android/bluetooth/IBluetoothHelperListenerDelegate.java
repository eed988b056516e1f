package de.dordavio.android.bluetooth;

/**
 * Messages delegated by the BluetoothHelper, used by the ClientCommunicationManager and ServerCommunicationManager for example to avoid overloading all the methods and still not making them visible for other classes
 */
public interface IBluetoothHelperListenerDelegate<Message> {

	/**
	 * Called with the handle of the server connection the message arrived on.
	 */
	void messageReceivedFromServer(ClientHandle clientHandle, Message message);

	/**
	 * Called with the handle of the client that sent the message, on the server side.
	 */
	void messageReceivedFromClient(ClientHandle clientHandle, Message message);

	/**
	 * Notifications are forwarded with the same enum the public listener uses, so no mapping is
	 * needed.
	 */
	void bluetoothNotification(IBluetoothHelperListener.Notification notification);

	/**
	 * Signals that the connection to the server ended, identified by its handle.
	 */
	void serverDisconnected(ClientHandle clientHandle);

	/**
	 * Signals that a client connection ended on the server side.
	 */
	void clientDisconnected(ClientHandle clientHandle);
}
