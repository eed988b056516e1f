/* Stand-in for Google Play services (not available from a package registry): callbacks about
 * payloads of a connection. */
package com.google.android.gms.nearby.connection;

/**
 * Told, on the main looper, about payloads received over a connection and about the progress of
 * payload transfers in either direction.
 */
public abstract class PayloadCallback {

    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
