/*
 * Static creation points for models: random-terrain local maps, remote models, and same-size
 * LocalModel copies filled from a master, plus one lazily created ModelStatePool shared by all
 * callers.
 */
package de.dordavio.obvoto.model;

public class ModelFactory {
    private static final String MODEL_FILE_NAME = "de.dordavio.obvoto.game.model.txt.gz";
    private final static String TAG = ModelFactory.class.getSimpleName();
    private static ModelStatePool statePool;

    public static IUpdatingModel createLocal(int width, int height, int parties) {
        return new SimplexNoiseModel(width, height, parties);
    }

    public static IUpdatingModel createRemote(int width, int height) {
        return new RemoteModel(width, height);
    }

    public static ModelStatePool getModelStatePool() {
        if (statePool == null) {
            statePool = new ModelStatePool();
        }
        return statePool;
    }

    /**
     * The copy is built at the master's size first because copy() is then asked to transfer node
     * contents between equal-sized models.
     */
    public static IUpdatingModel createCopy(IUpdatingModel master) {
        IUpdatingModel model = new LocalModel(master.getWidth(), master.getHeight());

        model.copy(master);

        return model;
    }
}
