/*
 * Shares a lock-protected free list of ModelState objects. Recycled states are reused
 * most-recent-first and either resized and cleared to a requested size or loaded from a byte
 * buffer; new states are created only when the list is empty.
 */
package de.dordavio.obvoto.model;

import java.util.LinkedList;

public class ModelStatePool {

    private final LinkedList<ModelState> list;

    public ModelStatePool() {
        list = new LinkedList<>();
    }

    public ModelState newInstance(int width, int height) {
        ModelState modelState;
        synchronized (list) {
            if (list.isEmpty()) {
                modelState = new ModelState(width, height);
            } else {
                modelState = list.removeFirst();
                modelState.reset(width, height);
            }
        }
        return modelState;
    }

    public void recycle(ModelState state) {
        synchronized (list) {
            list.addFirst(state);
        }
    }

    /**
     * The loaded buffer is not checked here; a rejected buffer shows up as getDimX() returning -1
     * on the returned state.
     */
    public ModelState newInstance(byte[] data) {
        ModelState modelState;
        synchronized (list) {
            if (list.isEmpty()) {
                // A 0 x 0 state holds only a header-sized array, which setBinaryState then
                // replaces with the given one.
                modelState = new ModelState(0, 0);
            } else {
                modelState = list.removeFirst();
            }
            modelState.setBinaryState(data);
        }
        return modelState;
    }
}
