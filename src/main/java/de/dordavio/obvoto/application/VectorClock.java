/*
 * Keeps one logical counter per player, keyed by the player's UUID string, in two parallel arrays
 * sorted by id. tickFor raises one player's counter, and adjustTo merges another clock by keeping
 * the larger counter for each shared id and adding the ids it lacks. The two smallerThan methods
 * compare clocks, either for a single player or across all ids. An id missing from a clock counts
 * as 0, so clocks that know different players can still be compared.
 */
package de.dordavio.obvoto.application;

import de.dordavio.obvoto.game.PlayerId;

import java.util.Arrays;

public class VectorClock implements Cloneable {
    /**
     * Sorted ascending by String.compareTo; the id at index i owns the counter at stamps[i].
     */
    private String[] idStrings = null;
    private long[] stamps = null;


    public VectorClock() {
        idStrings = new String[0];
        stamps = new long[0];
    }

    /**
     * An unknown id is inserted with 0 first, so a player's first tick yields 1.
     */
    public void tickFor(PlayerId id) {
        int index = findIndex(id.getUUIDString());
        if (index < 0) {
            index = extend(id.getUUIDString());
        }
        stamps[index]++;
    }

    /**
     * Inserts id at its sorted position with counter 0 and returns that index; callers check
     * findIndex first, so ids stay unique. Example: ids [b, d] plus c: pos starts at 2, d moves up
     * to 2, b stops the loop, and c lands at index 1.
     */
    private int extend(String id) {
        int len = idStrings.length;
        String[] newIdStrings = Arrays.copyOf(idStrings, len + 1);
        long[] newStamps = Arrays.copyOf(stamps, len + 1);

        // keep ids sorted: shift larger ids one place up
        int pos = len;
        while (pos > 0 && newIdStrings[pos - 1].compareTo(id) > 0) {
            newIdStrings[pos] = newIdStrings[pos - 1];
            newStamps[pos] = newStamps[pos - 1];
            pos--;
        }
        newIdStrings[pos] = id;
        newStamps[pos] = 0;

        idStrings = newIdStrings;
        stamps = newStamps;

        return pos;
    }

    /**
     * Linear scan over the ids; returns -1 when the id is absent.
     */
    private int findIndex(String id) {
        int index = -1;

        for (int i = 0; i < idStrings.length; i++) {
            if (idStrings[i].equals(id)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public void adjustTo(VectorClock other) {
        for (int i = 0; i < idStrings.length; i++) { //increase all stamps of this to those of other if available
            int j = other.findIndex(idStrings[i]);
            if (j >= 0 && other.stamps[j] > stamps[i]) {
                stamps[i] = other.stamps[j];
            }
        }
        // This runs after the first loop because extend shifts indices; a newly added id takes the
        // other clock's counter directly.
        for (int j = 0; j < other.idStrings.length; j++) { //add ids that are missing in this
            if (findIndex(other.idStrings[j]) < 0) {
                int i = extend(other.idStrings[j]);
                stamps[i] = other.stamps[j];
            }
        }
    }

    /**
     * Merging into fresh empty arrays leaves this clock with the other's ids and counters without
     * sharing its arrays.
     */
    public void setTo(VectorClock other) {
        idStrings = new String[0]; //yes, create the empty arrays anew
        stamps = new long[0];
        adjustTo(other);
    }

    public boolean smallerThan(VectorClock other, PlayerId id) {
        long myTime = timeForId(id.getUUIDString());
        long otherTime = other.timeForId(id.getUUIDString());

        return myTime < otherTime;
    }


    /**
     * True only if no id has a larger counter here and at least one id has a smaller one, checking
     * the ids of both clocks. Example: {a:1, b:2} against {a:1, b:3} is true, and equal clocks
     * give false. {a:2, b:1} against {a:1, b:2} gives false in both directions.
     */
    public boolean smallerThan(VectorClock other) {
        boolean atLeastOneOwnStampIsSmaller = false;

        for (String id : idStrings) {
            long myTime = timeForId(id);
            long otherTime = other.timeForId(id);

            if (myTime > otherTime) {
                return false;
            }
            if (myTime < otherTime) {
                atLeastOneOwnStampIsSmaller = true;
            }
        }
        for (String id : other.idStrings) {
            long myTime = timeForId(id);
            long otherTime = other.timeForId(id);

            if (myTime > otherTime) {
                return false;
            }
            if (myTime < otherTime) {
                atLeastOneOwnStampIsSmaller = true;
            }
        }

        return atLeastOneOwnStampIsSmaller;
    }

    private long timeForId(String id) {
        int index = findIndex(id);
        // Absent ids read as 0, which makes a missing player compare like one that never ticked.
        return index < 0 ? 0 : stamps[index];
    }

    @Override
    public VectorClock clone() throws CloneNotSupportedException {
        VectorClock myClone = new VectorClock();
        myClone.adjustTo(this);
        return myClone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');

        for (int i = 0; i < idStrings.length; i++) {
            // Shows only the first five characters of each id, as in "[abcde...: 3]".
            sb.append(idStrings[i].subSequence(0, 5) + "...: ");
            sb.append(stamps[i]);
            if (i + 1 < idStrings.length) sb.append(", ");
        }
        sb.append(']');
        return sb.toString();
    }

}
