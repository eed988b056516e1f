package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothSocket;

import de.dordavio.android.util.Debug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Very very basic communication thread on top of a BluetoothSocket. Provides simple line by line communication between hosts
 */
public class RawCommunicationThread extends Thread {

	// ----------------------------------------------------------------------------------------------------
	// Application logic / link to the app
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Outgoing stream of the socket
	 */
	private final BufferedWriter writer;
	/**
	 * The socket we are communicating over
	 */
	private final BluetoothSocket socket;

	/**
	 * Receiver of incoming lines and connection events
	 */
	private final IReceiver receiver;

	/**
	 * Incoming stream of the socket
	 */
	private final BufferedReader reader;

	/**
	 * Communication was shut down
	 */
	private volatile boolean isShutDown = false;

	/**
	 * Create a (shared for outgoing messages) socket on which a connection was created
	 *
	 * @param socket
	 */
	public RawCommunicationThread(final BluetoothSocket socket, final IReceiver receiver) {

		// remember helpers
		this.socket = socket;
		// The receiver gets every line and the close event on this thread, not on the thread that
		// created the object.
		this.receiver = receiver;

		// needed temporary variables for getting the streams
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// get input and output stream
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Debug.e("de.dordavio.android.bluetooth", "cannot get streams from socket: " + e.toString());
			// Both streams stay null after a failure; run then returns at once and writeLine does
			// nothing.
			reader = null;
			writer = null;
			return;
		}

		// remember streams
		reader = new BufferedReader(new InputStreamReader(tmpIn));
		// The default charset is used on both sides, so both peers must agree on it.
		writer = new BufferedWriter(new OutputStreamWriter(tmpOut));
	}

	/**
	 * Runs until shutDown is called or a read fails.
	 */
	@Override
	/**
	 * Handle all incoming information from the other end
	 */
	public void run() {

		// abort if a problem occured
		if (reader == null) {
			return;
		}

		// listen for incoming data
		while (!isShutDown) {
			try {
				// read one line
				final String line = reader.readLine();

				// remote device disconnected
				if (line == null) {
					// readLine returns null at end of stream, and keeps doing so; the closure is
					// reported once and the thread ends.
					receiver.handleConnectionClosed();
					break;
				}

				receiver.handleLine(line);
			} catch (IOException e) {
				// Closing the socket in shutDown makes the blocked readLine throw; the flag keeps
				// that expected case out of the log and stops a second close event.
				if (!isShutDown) {
					Debug.e("de.dordavio.android.bluetooth", "cannot read line from socket, ending thread: " + e.toString());
					receiver.handleConnectionClosed();
				}
				break;
			}
		}
	}

	/**
	 * No line terminator is appended, so the caller must include one for the remote readLine to
	 * return.
	 */
	public void writeLine(final String line) {
		// quick security check, none write operations on shutdown connection threads
		if (writer != null && !isShutDown) {
			try {
				writer.write(line);
				writer.flush();
			} catch (IOException e) {
				Debug.e("de.dordavio.android.bluetooth", "cannot write bytes to stream: " + e.toString());
			}
		}
	}

	/**
	 * Don't run not required threads (close server sockets etc.)
	 */
	public void shutDown() {
		// shut down
		isShutDown = true;

		// close outgoing connections
		Debug.d("de.dordavio.android.bluetooth",
				"shutting down communication thread (stop listening on active communication socket, no longer send messages)");
		try {
			// Closing the socket unblocks a readLine waiting in run.
			this.socket.close();
		} catch (IOException e) {
			Debug.e("de.dordavio.android.bluetooth", "cannot close socket: " + e.toString());
		}
	}
}
