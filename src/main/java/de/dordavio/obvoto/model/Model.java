/*
 * Keeps a width-by-height hex map of ControllableNodes stored in offset coordinates, while each
 * node carries its axial coordinates for neighbour maths. Construction or postDeserialize runs
 * initialize, which builds an index-ordered node array and a libGDX DefaultIndexedGraph and adds a
 * Link towards each in-bounds neighbour. Derived views (field nodes, per-party lists, party
 * statistics) are computed lazily and cached behind dirty flags. update() marks statistics and
 * per-party lists stale, and applyState marks the field list stale. retrieveState and applyState
 * copy every node to or from a ModelState buffer together with the iteration counter.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.ai.pfa.indexed.DefaultIndexedGraph;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.utils.Array;

import de.dordavio.obvoto.missions.ISerialize;

import java.util.AbstractList;
import java.util.ArrayList;

public class Model implements IModel, ISerialize {
    private static final int DEFAULT_HEIGHT = 15;
    private static final int DEFAULT_WIDTH = 30;

    /**
     * Slot i holds the node whose getIndex() is i, so graph indices and node indices agree.
     */
    private transient Array<ControllableNode> allNodesArray;

    private transient ArrayList<IControllableNode> fieldNodes;

    private transient DefaultIndexedGraph<ControllableNode> graph;

    /**
     * Protected so subclasses that change heights after construction can force getFieldNodes to
     * rebuild.
     */
    protected transient boolean isFieldSetDirty;

    private transient boolean isNodeSetsDirty;

    private transient boolean isStatisticsDirty;

    protected transient long iteration;

    /**
     * Nine lists, one per party number 0 to 8, so a node's party must stay in that range.
     */
    private transient ArrayList<IControllableNode>[] nodeListPerParty;

    private transient int owningParty;

    private transient PartyInfo[] partyInfoArray;

    private transient ArrayList<IControllableNode> sourceNodeSet;

    protected final int width, height;
    /**
     * Indexed [x][y] in offset coordinates, not axial.
     */
    protected ControllableNode[][] offsetNodeGrid;

    /**
     * Leaves both dimensions zero and does not run initialize, so the transient caches, graph and
     * links stay unset until postDeserialize runs.
     */
    protected Model() {
        width = 0;
        height = 0;
    }

    public Model(int w, int h) {
        width = w;
        height = h;
        // Indices are handed out with x in the outer loop, so index = x * height + y; with height
        // 15, cell (2, 3) gets index 33.
        int index = 0;
        offsetNodeGrid = new ControllableNode[width][height];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) {
                final ControllableNode controllableNode = new ControllableNode(Coord.offsetToAxialX(x, y), Coord.offsetToAxialZ(x, y), index);
                index++;
                offsetNodeGrid[x][y] = controllableNode;
            }
        initialize();
    }

    @Override
    public void preSerialize() {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                offsetNodeGrid[x][y].preSerialize();
    }

    @Override
    public void postDeserialize() {
        // initialize runs first so the node array, graph and links exist before each node's own
        // postDeserialize is called.
        initialize();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                offsetNodeGrid[x][y].postDeserialize();
    }

    private void initialize() {
        iteration = 0;
        owningParty = 0;
        isStatisticsDirty = true;
        isNodeSetsDirty = true;
        isFieldSetDirty = true;
        partyInfoArray = new PartyInfo[9];

        for (int party = 0; party < 9; party++) {
            partyInfoArray[party] = new PartyInfo(party);
        }

        // setSize is needed because Array.set only writes within the current size; every slot 0 to
        // width*height-1 is filled exactly once, because each index was assigned once in the
        // constructor.
        allNodesArray = new Array<>(width * height);
        allNodesArray.setSize(width * height);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                allNodesArray.set(offsetNodeGrid[x][y].getIndex(), offsetNodeGrid[x][y]);

        graph = new DefaultIndexedGraph<>(allNodesArray);

        // Create the links
        createLinks(false);

        // Create empty node sets
        nodeListPerParty = null;
        sourceNodeSet = null;
        fieldNodes = null;
    }

    /**
     * For each node, the six axial direction offsets give neighbour cells that are converted back
     * to offset coordinates. Cells off the grid are skipped unless wrap is set, so edge and corner
     * nodes end up with fewer than six links. addLink only appends, so a second call would add
     * every link twice.
     */
    private void createLinks(boolean wrap) {
        // Iterate all nodes
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                ControllableNode node = offsetNodeGrid[x][y];
                // And create all possible neighbor links
                for (int direction = 0; direction < 6; direction++) {
                    int dx = Coord.directionIndexToAxialX(direction);
                    int dz = Coord.directionIndexToAxialZ(direction);

                    int lx = Coord.axialToOffsetX(node.getX() + dx, node.getZ() + dz);
                    int ly = Coord.axialToOffsetY(node.getX() + dx, node.getZ() + dz);

                    // The else binds to the inner if: an off-grid neighbour is either wrapped or
                    // skipped, and an in-grid neighbour falls straight through to link creation.
                    if (lx < 0 || lx >= width || ly < 0 || ly >= height)
                        if (wrap) {
                            lx = Coord.wrappingMod(lx, width);
                            ly = Coord.wrappingMod(ly, height);
                        } else
                            continue;

                    Link link = new Link(offsetNodeGrid[lx][ly], node);
                    node.addLink(link);
                }
            }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * No bounds check; coordinates outside the grid throw ArrayIndexOutOfBoundsException.
     */
    public ControllableNode getNode(int x, int y) {
        return offsetNodeGrid[x][y];
    }

    @Override
    public void retrieveState(ModelState state) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                state.retrieveStateFromNode(x, y, offsetNodeGrid[x][y]);
        state.setIteration(iteration);
    }

    @Override
    public void applyState(ModelState state) {
        // Only the field list is marked stale here; statistics and per-party lists are recomputed
        // only after update() flags them.
        iteration = state.getIteration();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                state.applyStateToNode(x, y, offsetNodeGrid[x][y]);
        isFieldSetDirty = true;
    }

    @Override
    public void dispose() {
        // Once the grid is dropped, any method that walks it throws NullPointerException.
        offsetNodeGrid = null;
    }

    @Override
    public long getIteration() {
        return iteration;
    }

    @Override
    public void setOwningParty(int party) {
        owningParty = party;
    }

    @Override
    public int getOwningParty() {
        return owningParty;
    }

    @Override
    public PartyInfo[] getStatistics() {
        prepareStatistics();
        return partyInfoArray;
    }

    /**
     * Recounts only when flagged: every PartyInfo is reset, then each node is added to the entry
     * of its party, so node.party must lie in 0 to 8.
     */
    private void prepareStatistics() {
        if (isStatisticsDirty) {
            // Reset
            for (int party = 0; party < 9; party++)
                partyInfoArray[party].reset();
            // Count cells for each party
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    ControllableNode node = offsetNodeGrid[x][y];
                    partyInfoArray[node.party].addCell(node.intFill, node.getFill(), node.battles > 0);
                }
            isStatisticsDirty = false;
        }
    }

    @Override
    public IndexedGraph<ControllableNode> getGraph() {
        return graph;
    }

    @Override
    public AbstractList<IControllableNode> getFieldNodes() {
        // Collects non-water nodes in x-major order into one reused list; callers get the same
        // list object back, and a rebuild refills it.
        if (isFieldSetDirty) {
            if (fieldNodes == null) {
                fieldNodes = new ArrayList<>();
            }
            fieldNodes.clear();
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++) {
                    ControllableNode node = offsetNodeGrid[x][y];
                    if (!node.isWater())
                        fieldNodes.add(node);
                }
            isFieldSetDirty = false;
        }

        return fieldNodes;
    }

    @Override
    public AbstractList<IControllableNode> getNodesForParty(int party) {
        // Sorts all nodes into their party's list in a single pass when stale; party 0 collects
        // unowned nodes. Out-of-range party numbers throw.
        if (isNodeSetsDirty) {
            if (nodeListPerParty == null) {
                nodeListPerParty = new ArrayList[9];
                for (int i = 0; i < nodeListPerParty.length; i++)
                    nodeListPerParty[i] = new ArrayList<>();
            } else
                for (ArrayList<IControllableNode> aNodeList : nodeListPerParty)
                    aNodeList.clear();
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++) {
                    ControllableNode node = offsetNodeGrid[x][y];
                    nodeListPerParty[node.getParty()].add(node);
                }
            isNodeSetsDirty = false;
        }

        return nodeListPerParty[party];
    }

    @Override
    public AbstractList<IControllableNode> getSourceNodesFromList(
            AbstractList<IControllableNode> list) {
        // The result list is shared between calls and cleared at the start of each, so a caller
        // that needs two results at once must copy the first.
        if (sourceNodeSet == null)
            sourceNodeSet = new ArrayList<>();
        else
            sourceNodeSet.clear();

        for (IControllableNode node : list)
            if (node.isSource())
                sourceNodeSet.add(node);

        return sourceNodeSet;
    }

    @Override
    public boolean fits(IUpdatingModel otherModel) {
        // Only dimensions are compared; the node contents may differ.
        return width == otherModel.getWidth() && height == otherModel.getHeight();
    }

    public void update() {
        isStatisticsDirty = true;
        isNodeSetsDirty = true;
    }
}
