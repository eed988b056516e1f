/*
 * Holds a LocalModel with creator, version and a creation time in epoch milliseconds for
 * persistence, and forwards the serialization hooks to the model when one is set.
 */
package de.dordavio.obvoto.model;

import de.dordavio.obvoto.missions.ISerialize;

public class ModelContainer implements ISerialize {
    private String creator;
    private long date;
    private LocalModel model;
    private int version;

    public ModelContainer() {
        version = 1;
        date = System.currentTimeMillis();
    }

    public void setModel(LocalModel model) {
        this.model = model;
    }

    public LocalModel getModel() {
        return model;
    }

    @Override
    public void preSerialize() {
        if (model != null)
            model.preSerialize();
    }

    @Override
    public void postDeserialize() {
        if (model != null)
            model.postDeserialize();
    }

}
