/*
 * Mutating side of a map node: ownership, height, fill, source flag and island, plus per-neighbour
 * link control, where an IHandle stands for the link to one neighbour.
 */
package de.dordavio.obvoto.model;

import java.util.Set;

public interface IControllableNode extends INode {

    void setSource(boolean isSource);

    Set<IControllableNode> getLinkedNodes();

    void setSelected(boolean selected);

    void clearAllLinks();

    void applyCompactState(byte[] compactState);

    void setParty(int party);

    void setHeight(float h);

    boolean raise(int n);

    boolean lower(int n);

    void setFill(float fill);

    void setIsland(int island);

    int getIsland();

    void deactivateLink(IControllableNode toNode);

    boolean hasActiveLink(IControllableNode toNode);

    IHandle getLinkHandle(IControllableNode toNode);

    IHandle activateLink(IControllableNode toNode);

}
