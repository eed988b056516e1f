/*
 * Connects to a server device on a background thread and hands the connected socket to
 * BluetoothHelper, or reports a failure. cancel from another thread closes the socket, and that
 * makes a blocking connect fail without a failure report.
 */
package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import de.dordavio.android.util.Debug;

import java.io.IOException;
import java.util.UUID;

@SuppressWarnings("MissingPermission")
public class ClientConnectThread<T> extends Thread {
    /**
     * Null if socket creation failed; run() then reports a failed connect and cancel() has
     * nothing to close.
     */
    private final BluetoothSocket mmSocket;
    private final BluetoothHelper<T> bluetoothHelper;
    /**
     * Volatile so run sees a cancel made on another thread; it marks a connect failure as caused
     * by cancel.
     */
    private volatile boolean canceled;

    public ClientConnectThread(BluetoothDevice device, UUID uuid, BluetoothHelper<T> pBluetoothHelper) {
        BluetoothSocket tmp = null;
        bluetoothHelper = pBluetoothHelper;

        try {
            tmp = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Debug.e("de.dordavio.android.bluetooth", "cannot create socket to server: " + e.toString());
        }
        mmSocket = tmp;
    }

    public void run() {
        if (mmSocket == null) {
            bluetoothHelper.notifyClientConnectFailed();
            return;
        }
        try {
            // Blocks until the link is up or fails; a close from cancel makes it throw.
            mmSocket.connect();
        } catch (IOException connectException) {
            if (!canceled) {
                Debug.e("de.dordavio.android.bluetooth", "cannot connect to server: " + connectException.toString());
                bluetoothHelper.notifyClientConnectFailed();
            }
            try {
                mmSocket.close();
            } catch (IOException closeException) {
                if (!canceled) {
                    Debug.e("de.dordavio.android.bluetooth", "cannot close socket to server: " + closeException.toString());
                }
            }
            return;
        }

        // On success the socket belongs to the helper from here on and is not closed by this
        // thread.
        bluetoothHelper.notifyAndManageServerConnection(mmSocket);
    }

    public void cancel() {
        canceled = true;

        Debug.d("de.dordavio.android.bluetooth", "canceling thread (stop waiting for server connection)");
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Debug.e("de.dordavio.android.bluetooth", "cannot close socket to server: " + e.toString());
            }
        }
    }
}
