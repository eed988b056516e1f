/*
 * Read access to a game field model: state snapshots through ModelState, compatibility checks,
 * size and iteration, nodes by position or party, statistics, the pathfinding graph, the owning
 * party, and disposal.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;

import java.util.AbstractList;

public interface IModel {

    void retrieveState(ModelState state);

    void applyState(ModelState state);

    boolean fits(IUpdatingModel otherModel);

    long getIteration();

    int getWidth();

    int getHeight();

    // general / debugging access to the graph
    AbstractList<IControllableNode> getFieldNodes();

    IndexedGraph<ControllableNode> getGraph();

    PartyInfo[] getStatistics();

    AbstractList<IControllableNode> getNodesForParty(int party);

    AbstractList<IControllableNode> getSourceNodesFromList(AbstractList<IControllableNode> nodes);

    INode getNode(int x, int y);

    /**
     * Informs the model which party is its owner
     */
    void setOwningParty(int party);
    int getOwningParty();

    void dispose();

}
