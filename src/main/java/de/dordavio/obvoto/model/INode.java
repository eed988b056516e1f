/*
 * Read-only view of a map node: position, normalized height and fill, owner, flags, outgoing
 * links, visibility and battle count.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.utils.Array;

public interface INode {

    int PARTIES_MAX_NUMBER = 8;

    /**
     * Byte length of getCompactState; applyCompactState reads these bytes as one big-endian int.
     */
    int COMPACT_STATE_SIZE = 4;

    int getX();

    // returns number between -1 and 1
    float getHeight();

    // returns number between 0 and 1
    float getFill();

    int getParty();

    boolean isSource();

    boolean isWater();

    boolean isSelected();

    Array<ILink> getLinks();

    byte[] getCompactState();

    int getZ();

    float visibility(int myParty);

    void resetVisibility();

    int getBattles();

}
