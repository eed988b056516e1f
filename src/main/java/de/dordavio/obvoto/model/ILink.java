package de.dordavio.obvoto.model;

/**
 * Read-only view of a directed link between neighbouring nodes.
 */
public interface ILink {

    // Axial offset from the link's source node to its target node
    int getDx();

    int getDz();

    float getWeight();

    INode getTarget();

    boolean isActive();

}
