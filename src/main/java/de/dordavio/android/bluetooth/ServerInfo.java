package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Plain holder with public fields for one server connection on the client side.
 */
public class ServerInfo<T> {
	/**
	 * Communication manager for the connection to this server
	 */
	public ClientCommunicationManager<T> clientCommunicationManager;

	/**
	 * Information about the device
	 */
	public BluetoothDevice device;

	/**
	 * Socket connected to the server
	 */
	public BluetoothSocket socket;
}
