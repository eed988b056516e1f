package de.dordavio.android.bluetooth;

/**
 * Interface for objects that want to receive information from a bluetooth helper
 *
 * @param <Message>
 */
public interface IBluetoothHelperListener<Message> {
	/**
	 * Connected to a bluetooth helper object
	 *
	 * @param helper
	 */
	void bluetoothHelperConnected(IBluetoothHelper<Message> helper);

	// ---------------------------------------

	/**
	 * Bluetooth device enabled (true) or disabled (false)
	 *
	 * @param active
	 */
	void bluetoothDeviceEnabled(boolean active);

	/**
	 * Server was selected
	 *
	 * @param address
	 * @param name
	 */
	void serverSelected(String address, String name);

	/**
	 * Connected to server
	 */
	void serverConnected(ClientHandle clientHandle);

	/**
	 * Connection to server disconnected
	 */
	void serverDisconnected(ClientHandle clientHandle);

	/**
	 * Client connected (server)
	 */
	void clientConnected(ClientHandle clientHandle);

	/**
	 * Client disconnected (server)
	 */
	void clientDisconnected(ClientHandle clientHandle);

	/**
	 * Received message from server
	 *
	 * @param clientHandle
	 * @param message
	 */
	void messageReceivedFromServer(ClientHandle clientHandle, Message message);

	/**
	 * Received message from client
	 *
	 * @param clientHandle
	 * @param message
	 */
	void messageReceivedFromClient(ClientHandle clientHandle, Message message);

	// ---------------------------------------

	/**
	 * Notifications that can happen
	 */
	enum Notification {
		/**
		 * No bluetooth device available
		 */
		BTA_NOT_AVAILABLE {
			// Each constant overrides toString, so the text shown to the user comes from the
			// constant itself and not from its name.
			@Override
			public String toString() {
				return "No bluetooth device available";
			}
		},
		/**
		 * Could not enable bluetooth
		 */
		BTA_CANNOT_ENABLE {
			@Override
			public String toString() {
				return "Bluetooth cannot be enabled";
			}
		},
		/**
		 * Bluetooth enabled for use
		 */
		BTA_ENABLED {
			@Override
			public String toString() {
				return "Bluetooth enabled for use";
			}
		},
		/**
		 * Bluetooth not (no longer) enabled for use
		 */
		BTA_NOT_ENABLED {
			@Override
			public String toString() {
				return "Bluetooth not (no longer) enabled for use";
			}
		},
		/**
		 * No paired devices (the user has to pair devices first)
		 */
		BTA_NOT_PAIRED {
			@Override
			public String toString() {
				return "No paired devices. Pair bluetooth with partner first";
			}
		},
		/**
		 * Tried to interact with the server, but the server was not selected first
		 */
		NO_SERVER_SELECTION {
			@Override
			public String toString() {
				return "Server is not selected";
			}
		},
		/**
		 * Tried to interact with the server, but the server is not connected (thus can not receive the message)
		 */
		NO_SERVER_CONNECTION {
			@Override
			public String toString() {
				return "Server is not connected, cannot send a message";
			}
		},
		/**
		 * Tried to interact with the client, but the client is not connected (yet, thus cannot send the message)
		 */
		NO_CLIENT_CONNECTION {
			@Override
			public String toString() {
				return "Client is not (yet) connected, cannot send a message";
			}
		},
		/**
		 * Connection to server failed
		 */
		CONNECT_TO_SERVER_FAILED {
			@Override
			public String toString() {
				return "Bluetooth connection to server failed";
			}
		},
		/**
		 * No active connection
		 */
		NO_ACTIVE_CONNECTION {
			@Override
			public String toString() {
				return "No active bluetooth connection";
			}
		}
	}

	/**
	 * Notifications from the bluetooth helper
	 *
	 * @param notification
	 */
	void bluetoothNotification(Notification notification);
}
