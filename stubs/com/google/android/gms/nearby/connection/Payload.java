/* Stand-in for Google Play services (not available from a package registry): a unit of data sent
 * over a connection; only byte payloads. */
package com.google.android.gms.nearby.connection;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A byte array sent as one piece, with an id that the sender and the receiver share.
 */
public final class Payload {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long id;
    private final byte[] bytes;

    Payload(long id, byte[] bytes) {
        this.id = id;
        this.bytes = bytes;
    }

    /**
     * A payload holding the given array (not a copy).
     */
    public static Payload fromBytes(byte[] bytes) {
        return new Payload(NEXT_ID.getAndIncrement(), bytes);
    }

    public long getId() {
        return id;
    }

    public byte[] asBytes() {
        return bytes;
    }
}
