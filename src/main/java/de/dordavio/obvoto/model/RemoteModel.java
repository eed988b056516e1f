package de.dordavio.obvoto.model;

/**
 * Model whose update, merge and copy operations do nothing.
 */
public class RemoteModel extends Model implements IUpdatingModel {

    /**
     * Each operation is a no-op, so this model's state changes only through the Model base class
     * and its callers.
     */
    public RemoteModel(int width, int height) {
        super(width, height);
    }

    @Override
    public void update(float dt) {
        // Do nothing
    }

    @Override
    public void merge(IModel m, int forParty, int fromParty, boolean[] isForSmallerFrom) {
        // Do nothing
    }

    @Override
    public void copy(IUpdatingModel m) {
        // Do nothing
    }
}
