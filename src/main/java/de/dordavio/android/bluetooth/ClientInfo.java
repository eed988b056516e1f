/*
 * Holds a client's socket together with the manager serving it.
 */
package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothSocket;

public class ClientInfo<T> {
    public BluetoothSocket socket;
    public ServerCommunicationManager<T> serverCommunicationManager;
}
