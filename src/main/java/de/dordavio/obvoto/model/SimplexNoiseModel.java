/*
 * Builds a random island map on the inherited node grid, then places the starting parties and
 * neutral sources on land. Noise sets the heights and falls off toward the borders.
 * connectAllIslands then repeatedly labels the land regions through the shared island field and
 * turns a chain of water nodes into land, until a single region is left. The shared `random` then
 * chooses nodes that are above sea level and unowned, first for the parties and then for the
 * sources.
 */
package de.dordavio.obvoto.model;

import java.util.AbstractList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Model whose terrain heights are generated from simplex noise. All islands get connected, then
 * parties and sources are placed at random on land nodes.
 */
public class SimplexNoiseModel extends LocalModel {

    /**
     * Static, so every instance draws from one generator for placing parties and sources.
     */
    protected static Random random = new Random();
    /**
     * Scratch set for markIslandBorder, so that one search pass visits each node at most once;
     * growIsland clears it between passes.
     */
    private transient HashSet<IControllableNode> visited = new HashSet<>();

    /**
     * Constructor which creates a simplex noise model with the given dimensions and number
     * of parties.
     *
     * @param width   The number of nodes in width.
     * @param height  The number of nodes in height.
     * @param parties Initial number of parties.
     */
    public SimplexNoiseModel(int width, int height, int parties) {
        super(width, height);
        createInitialTerrain();
        connectAllIslands();
        AbstractList<IControllableNode> allNodes = getFieldNodes();
        placeParties(allNodes, parties);
        placeSources(allNodes, 2 * parties);
        isFieldSetDirty = true;
    }

    private void createInitialTerrain() {
        final OpenSimplexNoise openSimplexNoise = new OpenSimplexNoise(System.nanoTime());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                IControllableNode n = offsetNodeGrid[x][y];
                // The factor 7 spreads about seven noise units across each axis, whatever the grid
                // size.
                float h = (float) openSimplexNoise.eval((double) x * 7 / width, (double) y * 7 / height);
                // Edge distance factor: with width 100 and x 0, min(1, 100) / 50 gives fx 0.98,
                // and at x 49 it gives 50 / 50, so fx is 0; width / 2 is integer division.
                float fx = 1f - (float) Math.min(x + 1, width - 1 - (x - 1)) / (width / 2);
                float fy = 1f - (float) Math.min(y + 1, height - 1 - (y - 1)) / (height / 2);
                float m = Math.max(fx, fy);
                // This raises m to the fourth power, so the falloff stays small in the middle and
                // is steep near the border: fx 0.98 turns into about 0.92, and the node drops
                // about 1.29 after the +0.4 lift.
                m *= m * m * m;
                h += 0.4f;
                h -= 1.4f * m;
                n.setHeight(h);
                n.setIsland(0);
            }
        }
        isFieldSetDirty = true;
    }

    private void connectAllIslands() {
        boolean found = true;
        // Islands are numbered from 1, and at most one per node, so width * height + 1 slots are
        // enough.
        int[] islandSize = new int[width * height + 1];
        while (found) {
            int island = 0;
            while (true) {
                // Label 0 with a height of at least zero marks land that has no island yet, so the
                // loop ends once every land node has been flooded.
                IControllableNode n = findIslandNode(0);
                if (n != null) {
                    island++;
                    islandSize[island] = floodIsland(n, island);
                } else {
                    break;
                }
            }
            if (island > 1) {
                int currentSize = islandSize[island];
                int smallestIsland = island;
                // The search starts from the highest label and replaces it only on a strictly
                // smaller size, so a tie keeps the higher number.
                while (--island > 0) {
                    if (islandSize[island] < currentSize) {
                        smallestIsland = island;
                        currentSize = islandSize[island];
                    }
                }
                growIsland(smallestIsland);
                // The negative ring marks and the old labels have to be cleared, because the next
                // round looks for unlabelled land by label 0.
                resetIslands();
            } else {
                found = false;
            }
        }
        isFieldSetDirty = true;
    }

    protected void placeParties(AbstractList<IControllableNode> allNodes, int numParties) {
        // With zero parties, isSet is empty, missing stays false and nothing gets placed.
        if (allNodes.size() < numParties * 2) {
            // Too few nodes for all the parties
            return;
        }
        boolean[] isSet = new boolean[numParties];
        boolean missing;
        do {
            missing = false;
            // The result is true as soon as any party is still unplaced, and then it stays true.
            for (boolean set : isSet) {
                if (!missing && set) {
                    missing = false;
                } else {
                    missing = true;
                }
            }
            if (missing) {
                int i = random.nextInt(allNodes.size());
                ControllableNode n = (ControllableNode) allNodes.get(i);
                int party = random.nextInt(numParties) + 1;
                // Accepts only a party that is not yet placed, on an unowned node with a height
                // above 0; otherwise it draws again.
                if (!isSet[party - 1] && n.getParty() == 0 && !(n.getHeight() <= 0f)) {
                    n.setParty(party);
                    n.setFill(1f);
                    n.setSource(true);
                    isSet[party - 1] = true;
                }
            }
        } while (missing);
        isFieldSetDirty = true;
    }

    protected void placeSources(AbstractList<IControllableNode> allNodes, int sources) {
        if (allNodes.size() < sources * 4) {
            // Too few nodes for all the sources
            return;
        }
        int i = sources;
        while (i > 0) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            IControllableNode n = offsetNodeGrid[x][y];
            // Party nodes are already sources, so this test also leaves them out.
            if (n.getHeight() > 0f && n.getParty() == 0 && !n.isSource()) {
                n.setSource(true);
                i--;
            }
        }
        isFieldSetDirty = true;
    }

    private void resetIslands() {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                offsetNodeGrid[x][y].setIsland(0);
            }
        }
    }

    /**
     * Grows rings of water outward from the smallest island, marking them -1, -2 and so on, until
     * a pass reaches another island. It then walks back through the ring numbers and sets one node
     * per ring to height 0. With a gap of two water nodes, passes -1 and -2 mark the rings, pass
     * -3 returns the far node, and the walk raises the nodes marked -2 and -1.
     */
    private void growIsland(int smallestIsland) {
        IControllableNode startNode = findIslandNode(smallestIsland);
        IControllableNode endNode = null;
        int island = 0;
        while (endNode == null) {
            island--;
            endNode = markIslandBorder(startNode, smallestIsland, island);
            visited.clear();
        }
        visited.clear();
        while (island < -1) {
            island++;
            Set<IControllableNode> ncList = endNode.getLinkedNodes();
            for (IControllableNode n : ncList) {
                if (n.getIsland() == island) {
                    n.setHeight(0);
                    endNode = n;
                    break;
                }
            }
        }
    }

    /**
     * Returns a node of another island that the search reached, or null. It passes through the
     * smallest island and through rings that are already marked, and it marks and stops at water
     * with label 0, so each pass adds one ring.
     */
    private IControllableNode markIslandBorder(IControllableNode currentNode, int smallestIsland, int markAs) {
        int nodeIsland = currentNode.getIsland();
        if (visited.contains(currentNode)) {
            return null;
        } else if (nodeIsland <= 0 || nodeIsland == smallestIsland) {
            visited.add(currentNode);
        } else {
            // Reached a node of another island
            return currentNode;
        }
        if (nodeIsland == 0) {
            currentNode.setIsland(markAs);
            return null;
        } else {
            Set<IControllableNode> ncList = currentNode.getLinkedNodes();
            IControllableNode retNode = null;
            for (IControllableNode n : ncList) {
                IControllableNode result = markIslandBorder(n, smallestIsland, markAs);
                if (result != null) {
                    retNode = result;
                }
            }
            return retNode;
        }
    }

    /**
     * Depth-first labelling of the connected nodes that are not below zero; the label test stops
     * revisits, and the return value is the number of nodes newly labelled.
     */
    private int floodIsland(IControllableNode n, int island) {
        int count = 0;
        if (n.getIsland() != island && !(n.getHeight() < 0f)) {
            n.setIsland(island);
            count = 1;
            Set<IControllableNode> ncList = n.getLinkedNodes();
            for (IControllableNode nc : ncList) {
                count += floodIsland(nc, island);
            }
        }
        return count;
    }

    /**
     * Scans row by row and returns the first node with the given label and a height of at least
     * zero, or null.
     */
    private IControllableNode findIslandNode(int island) {
        IControllableNode n = null;
        for (int y = 0; n == null && y < height; y++) {
            for (int x = 0; n == null && x < width; x++) {
                IControllableNode nt = offsetNodeGrid[x][y];
                if (nt.getIsland() == island && nt.getHeight() >= 0) {
                    n = nt;
                }
            }
        }
        return n;
    }
}
