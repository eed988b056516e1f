/*
 * Input control for editing. After the display processors, it adds a modifier-aware gesture
 * detector whose listener edits the model through the given edit control. The detector doubles as
 * the listener's keyboard interface, so shift and control presses it consumes are visible to that
 * listener. Unlike the play control, no focus listener is set here.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.ui.Field;
import de.dordavio.obvoto.ui.IEditControl;

public class ModelEdit extends DisplayControl {
    private ModelEditingGestureListener modelEditingGestureListener;
    private ExtendedGestureDetector extendedGestureDetector;

    public ModelEdit(IGameControl game, IEditControl editControl, Viewport viewport, IModel model, Field field) {
        super(game, viewport);
        modelEditingGestureListener = new ModelEditingGestureListener(editControl, field, model, viewport);
        extendedGestureDetector = new ExtendedGestureDetector(modelEditingGestureListener);

        //override default interval for double tap detection...
        extendedGestureDetector.setTapCountInterval(0);

        modelEditingGestureListener.setKeyboardInterface(extendedGestureDetector);
        multiplexer.addProcessor(extendedGestureDetector);
    }

    @Override
    public void dispose() {
        super.dispose();
        modelEditingGestureListener = null;
        extendedGestureDetector = null;
    }
}
