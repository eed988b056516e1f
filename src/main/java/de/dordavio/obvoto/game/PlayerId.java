/*
 * Identifies a player by a UUID, either random or parsed from a string, and compares ids by that
 * UUID.
 */
package de.dordavio.obvoto.game;

import java.util.UUID;

public class PlayerId {
    private final UUID uuid;
    /**
     * Cached text form, built on first use. Being transient, it is skipped by Java serialization
     * and Gson.
     */
    private transient String uuidString = null;

    public PlayerId() {
        uuid = UUID.randomUUID();
    }

    public PlayerId(String externalUUID) {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
        uuid = UUID.fromString(externalUUID);
    }

    public String getUUIDString() {
        if (uuidString == null) {
            uuidString = uuid.toString();
        }
        return uuidString;
    }

    @Override
    public String toString() {
        return "pid-" + getUUIDString();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        if ((obj != null) && obj instanceof PlayerId) {
            PlayerId other = (PlayerId) obj;
            equals = this.uuid.equals(other.uuid);
        }
        return equals;
    }
}
