package de.dordavio.obvoto.model;

/**
 * Model that is simulated on this device: troops move along active links and fight on each update.
 */
public class LocalModel extends Model implements IUpdatingModel {

    protected LocalModel() {
        super();
    }

    public LocalModel(int w, int h) {
        super(w, h);
    }

    @Override
    public void update(float delta) {
        // All nodes push before any node receives, so free capacities are read from pushed troops.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                offsetNodeGrid[x][y].pushTroops();
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                offsetNodeGrid[x][y].receiveTroops(delta);
        // Counts simulation steps; copy takes this count from the model it copies.
        iteration++;
        update();
    }

    @Override
    public void copy(IUpdatingModel model) {
        // The other model must be at least width by height, since its nodes are read by this
        // model's size.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                offsetNodeGrid[x][y].copy(model.getNode(x, y));
        iteration = model.getIteration();
        // Set by copy and merge but not by a simulation step.
        isFieldSetDirty = true;
        update();
    }

    @Override
    public void merge(IModel reference, int forParty, int fromParty, boolean[] isForSmallerFrom) {
        // Each node merges with the node at the same place in the reference, using the same
        // parties and flags.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                offsetNodeGrid[x][y].merge(reference.getNode(x, y), forParty, fromParty, isForSmallerFrom);
        isFieldSetDirty = true;
        update();
    }
}
