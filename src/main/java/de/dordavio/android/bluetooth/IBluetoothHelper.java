package de.dordavio.android.bluetooth;

/**
 * Helper for Bluetooth communication abstracting some complex
 * bluetooth work.
 * <p/>
 * Bluetooth is enabled/disabled upon calling the enableBluetoothDevice method.
 * If bluetooth was disabled upon enabling it, the helper tries to switch
 * it off again.
 */
public interface IBluetoothHelper<T> {

    /**
     * Enable/disable bluetooth.
     * @param state set bluetooth state
     */
    void enableBluetoothDevice(boolean state);

    /** starts as server for this device
     * @param allowMultipleClients whether more than one client may connect
     */
    boolean startServer(boolean allowMultipleClients);

    /** selects the server among the paired devices */
    boolean selectServer(String lastConnectedDeviceAddress);

    /** Connect to currently selected server */
    void connectToServer();

    /** sends a message to currently selected server session
     * @param message message to send
     */
    void sendMessageToServer(T message);

    /** @param address of recipient device
     * @param message message to send
     */
    void sendMessageToClient(ClientHandle address, T message);

    /**
     * recycles a message
     */
    void recycleMessage(T message);

    /** @return a new message */
    T createMessage();

    /** @return the device address */
    String getAddress();
}
