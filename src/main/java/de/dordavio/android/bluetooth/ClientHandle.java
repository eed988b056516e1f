/*
 * Names a connected peer by its Bluetooth address; two handles with the same address are still
 * different keys.
 */
package de.dordavio.android.bluetooth;

public class ClientHandle {
    private final String address;

    public ClientHandle(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "ClientHandle(" + address + ")";
    }

    public String getAddress() {
        return address;
    }
}
