/* Stand-in for Google Play services (not available from a package registry): progress of a
 * payload transfer. Byte payloads travel in one piece, so the only update is SUCCESS. */
package com.google.android.gms.nearby.connection;

/**
 * State of the transfer of one payload.
 */
public final class PayloadTransferUpdate {

    /**
     * Values of {@link #getStatus()}.
     */
    public interface Status {

        /**
         * Only SUCCESS exists here. Play services also defines FAILURE, IN_PROGRESS and CANCELED.
         */
        int SUCCESS = 1;
    }

    private final long payloadId;
    private final int status;
    private final long bytesTransferred;
    private final long totalBytes;

    PayloadTransferUpdate(long payloadId, int status, long bytesTransferred, long totalBytes) {
        this.payloadId = payloadId;
        this.status = status;
        this.bytesTransferred = bytesTransferred;
        this.totalBytes = totalBytes;
    }

    public long getPayloadId() {
        return payloadId;
    }

    public int getStatus() {
        return status;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
