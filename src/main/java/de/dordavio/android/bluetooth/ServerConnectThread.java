package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import de.dordavio.android.util.Debug;

import java.io.IOException;
import java.util.UUID;

/**
 * Server algorithm, listen on a server socket, fire notifications for each established connection
 */
public class ServerConnectThread<T> extends Thread {

	/**
	 * Bluetooth service to bind to
	 */
	private final BluetoothServerSocket mmServerSocket;

	/**
	 * Is server allowed to accept connections from multiple clients at the same time?
	 */
	private boolean allowMultipleClients;

	/**
	 * Adapter to use
	 */
	private final BluetoothAdapter bluetoothAdapter;

	/**
	 * Flag that indicates that this thread went cancelled and the ServerSocket is closed and should not report any problems in the logs
	 */
	private volatile boolean canceled;

	/**
	 * Reference to the helper we belong to
	 */
	private final BluetoothHelper<T> bluetoothHelper;

	/**
	 * Create an object to use for one running accept thread
	 * @param pBluetoothAdapter
	 * @param uuid
	 * @param pAllowMultipleClients
	 */
	public ServerConnectThread(final BluetoothAdapter pBluetoothAdapter, final UUID uuid, final boolean pAllowMultipleClients, final BluetoothHelper<T> pBluetoothHelper){
		// remember settings
		this.bluetoothAdapter = pBluetoothAdapter;
		this.bluetoothHelper = pBluetoothHelper;
		this.allowMultipleClients = pAllowMultipleClients;

		// also establish the bluetooth socket
		BluetoothServerSocket tmp = null;
		try {
			// If the socket cannot be created it stays null; run then ends at once and cancel has
			// nothing to close.
			tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord(
					"de.dordavio.android.bluetooth",
					uuid);
		} catch (IOException e) {
			Debug.e("de.dordavio.android.bluetooth", "cannot create server socket: " + e.toString());
		}
		mmServerSocket = tmp;
	}

	/**
	 * See if some client connects, accept client connects and fires callback when a client has connected
	 */
	@Override
	public void run() {

		// abort if the server socket could not be created
		if (mmServerSocket == null) {
			return;
		}

		// since multiple devices may connect to the same device, we do not necessarily stop after one connection
		while (true) {
			// accept client connect
			BluetoothSocket socket;
			// cancel closes the server socket from another thread; accept then throws and the
			// thread ends without a log entry.
			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				socket = mmServerSocket.accept();
			} catch (IOException e) {
				// report problem, if this was not something we intended to do
				if (!canceled) {
					Debug.e("de.dordavio.android.bluetooth", "cannot accept client connection on server socket: " + e.toString());
				}
				return;
			}

			// client connected
			if (socket == null) {
				// client dosn't want to talk to us (or some other controlled error..)
				continue;
			}

			// report back to the user
			bluetoothHelper.notifyAndManageClientConnection(socket);

			// only allow one client? then we are done here
			if (!allowMultipleClients) {
				// With a single client allowed, the server socket is closed right after the first
				// connection, so no further client can connect.
				break;
			}
		}

		try {
			// Closes the listening socket only; the accepted client sockets stay open.
			mmServerSocket.close();
		} catch (IOException e) {
			Debug.e("de.dordavio.android.bluetooth", "cannot close accepting server socket: " + e.toString());
		}
	}

	/**
	 * Stop accepting client connections by closing the server socket
	 */
	public void cancel() {
		// setting this prevents an error message from showing in the logcat, we cancel the thread on purpose in this method
		this.canceled = true;

		// close server socket
		Debug.d("de.dordavio.android.bluetooth", "canceling thread (stop waiting for connecting clients)");
		if (mmServerSocket != null) {
			try {
				mmServerSocket.close();
			} catch (IOException e) {
				Debug.e("de.dordavio.android.bluetooth", "cannot close accepting server socket: " + e.toString());
			}
		}
	}
}
