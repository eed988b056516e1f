package de.dordavio.android.bluetooth;

/**
 * Callback target for a RawCommunicationThread; both methods run on that reading thread.
 */
public interface IReceiver {
	/**
	 * Called if the connection was closed
	 */
	void handleConnectionClosed();

	/**
	 * Handle one line of data sent to the device
	 *
	 * @param line
	 */
	void handleLine(String line);
}
