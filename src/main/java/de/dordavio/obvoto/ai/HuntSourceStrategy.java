/*
 * Finds every source node that is not owned by the given node's party and picks the one nearest by
 * axial hex distance. It runs A* over the model's graph to that node and then rewrites links so
 * that each node on the path points to the next one. Path finders are cached per model, and the
 * working lists are created on first use and reused. A static field on Link is set to this party
 * before the search so that link costs are computed for it.
 */
package de.dordavio.obvoto.ai;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.Heuristic;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;

import de.dordavio.obvoto.model.ControllableNode;
import de.dordavio.obvoto.model.Coord;
import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.model.INode;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.model.Link;
import de.dordavio.obvoto.ui.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This strategy makes the robot player hunt down the closest source node that does not belong to him
 * by linking the nodes along the shortest path between the player and the target.
 */
public class HuntSourceStrategy implements IAiStrategy {

    private static final String TAG = HuntSourceStrategy.class.getSimpleName();

    private transient HashMap<IModel, IndexedAStarPathFinder<ControllableNode>> modelFinderMap;
    private transient ArrayList<ControllableNode> targetNodePool;
    private transient DefaultGraphPath<ControllableNode> path;
    /**
     * The transient fields start empty, so initialize must run before the first use in modify.
     */
    private transient boolean isInitialized;

    private void initialize() {
        modelFinderMap = new HashMap<>();
        path = new DefaultGraphPath<>();
        targetNodePool = new ArrayList<>();
    }

    @Override
    public boolean modify(IUpdatingModel model, final IControllableNode node, AiConditions aiCondition) {
        if (!isInitialized) {
            initialize();
            isInitialized = true;
        }

        IndexedAStarPathFinder<ControllableNode> finder = modelFinderMap.get(model);
        // Each model gets one path finder, built on its graph the first time it is seen.
        if (finder == null) {
            finder = new IndexedAStarPathFinder<>(model.getGraph());
            modelFinderMap.put(model, finder);
        }

        int myParty = node.getParty();
        // This is a static field shared by every caller, so it must be set right before the search
        // to make link costs reflect this party.
        Link.partyForCostCalculation = myParty;
        targetNodePool.clear();
        for(int x=0; x<model.getWidth(); x++) {
            for(int y=0; y<model.getHeight(); y++) {
                INode otherNode = model.getNode(x, y);
                if(otherNode.isSource() && otherNode.getParty() != myParty) {
                    // The cast requires the model's nodes to be ControllableNode instances.
                    targetNodePool.add((ControllableNode) otherNode);
                }
            }
        }
        if(!targetNodePool.isEmpty()) {
            // The sort is ascending by distance from the node. Collections.sort is stable, so ties
            // keep the scan order: by x, then by y.
            Collections.sort(targetNodePool, new Comparator<ControllableNode>() {
                @Override
                public int compare(ControllableNode o1, ControllableNode o2) {
                    int d1 = Coord.axialDistance(node.getX(), node.getZ(), o1.getX(), o1.getZ());
                    int d2 = Coord.axialDistance(node.getX(), node.getZ(), o2.getX(), o2.getZ());
                    return d1 - d2;
                }
            });

            ControllableNode closestTarget = targetNodePool.get(0);

            // The heuristic is the same axial distance that was used to choose the target.
            finder.searchNodePath((ControllableNode) node, closestTarget, new Heuristic<ControllableNode>() {
                @Override
                public float estimate(ControllableNode node, ControllableNode endNode) {
                    return Coord.axialDistance(node.getX(), node.getZ(), endNode.getX(), endNode.getZ());
                }
            }, path);

            {
                IControllableNode pathNode = node;
                for (ControllableNode nextNode : path) {

                    // Clearing first leaves each visited node with only its link to the next node
                    // on the path.
                    pathNode.clearAllLinks();

                    pathNode.activateLink(nextNode);
                    // If the next node is ours and already links back, that reverse link is
                    // switched off so the two nodes do not feed each other.
                    if (nextNode.hasActiveLink(pathNode) && nextNode.getParty() == myParty)
                        nextNode.deactivateLink(pathNode);

                    pathNode = nextNode;
                    // Walking stops at the first node we do not own. For example, on path A, B, C,
                    // D where only A and B are ours, A links to B, B links to C, and C is left
                    // untouched.
                    if (pathNode.getParty() != myParty)
                        break;
                }
            }
            // The path object is reused, so it is emptied for the next search.
            path.clear();

            // This returns true whenever a target exists, whatever the search produced.
            return true;
        }

        return false;
    }

    @Override
    public String getStrategyName() {
        return Messages.getInstance().getString("strategy.source.hunter");
    }

    /**
     * A path of c nodes has c−1 links, and their costs are added in order.
     */
    private float getPathCost(DefaultGraphPath<ControllableNode> path) {
        float cost = 0f;
        int c = path.getCount();
        for (int i = 0; i < c - 1; i++) {
            Link link = path.get(i).getNodeLink(path.get(i + 1));
            cost += link.getCost();
        }
        return cost;
    }
}
