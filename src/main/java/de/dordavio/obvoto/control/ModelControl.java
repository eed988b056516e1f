/*
 * Input control for play. On top of the display handling, it adds a modifier-aware gesture
 * detector that drives a listener changing the model's links. The listener gets the detector as
 * its keyboard interface and receives the focus listener before the detector joins the
 * multiplexer. Taps and linking pans need both to be set. Because it is added last, the detector
 * only sees events the earlier processors decline.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.ui.Field;

public class ModelControl extends DisplayControl {
    private ModelControllingGestureListener modelControllingGestureListener;
    private ExtendedGestureDetector extendedGestureDetector;

    public ModelControl(IGameControl game, Viewport viewport, IModel model, Field field, IFocusChangeListener focusChangeListener) {
        super(game, viewport);

        modelControllingGestureListener = new ModelControllingGestureListener(field, model, viewport);
        extendedGestureDetector = new ExtendedGestureDetector(modelControllingGestureListener);

        modelControllingGestureListener.setKeyboardInterface(extendedGestureDetector);
        modelControllingGestureListener.setFocusChangeListener(focusChangeListener);
        multiplexer.addProcessor(extendedGestureDetector);
    }

    @Override
    public void dispose() {
        super.dispose();
        modelControllingGestureListener = null;
        extendedGestureDetector = null;
    }
}
