/*
 * Adds viewport handling to the base control. On desktop a scroll-zoom processor is added after
 * the keyboard adapter. On every platform a gesture detector feeding a viewport listener follows.
 * Because the multiplexer is ordered, processors added by subclasses come after these and only see
 * the events these decline.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.game.IGameControl;

public class DisplayControl extends ApplicationControl {
    private ViewportControllingGestureListener viewportControllingGestureListener;
    private GestureDetector gestureDetector;

    public DisplayControl(IGameControl game, final Viewport viewport) {
        super(game);

        //desktop zooming uses the scroll event
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            multiplexer.addProcessor(new DesktopSpecificViewportControllingInputProcessor(viewport));
        }

        viewportControllingGestureListener = new ViewportControllingGestureListener(viewport);
        gestureDetector = new GestureDetector(viewportControllingGestureListener);

        multiplexer.addProcessor(gestureDetector);
    }

    @Override
    public void dispose() {
        super.dispose();
        viewportControllingGestureListener = null;
        gestureDetector = null;
    }
}
