/*
 * Stores a game and a viewport but overrides no gesture callback, so every gesture gets
 * GestureAdapter's default of not handling it.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.game.IGameControl;

@Deprecated
public class DesktopMenuGestureAdapter extends GestureDetector.GestureAdapter {


    private IGameControl game;
    private Viewport viewport;

    public DesktopMenuGestureAdapter(IGameControl game, Viewport viewport) {
        this.game = game;
        this.viewport = viewport;
    }
}
