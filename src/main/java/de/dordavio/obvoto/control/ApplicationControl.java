/*
 * Gathers input processors in a multiplexer that callers install through getInputProcessor; on
 * desktop it starts with a keyboard adapter bound to the game. Subclasses append their own
 * processors to the protected multiplexer. The multiplexer offers each event to its processors in
 * the order they were added, stopping at the first that returns true.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

import de.dordavio.obvoto.game.IGameControl;

public class ApplicationControl {
    protected InputMultiplexer multiplexer = new InputMultiplexer();
    private KeyboardInputAdapter keyboardInputAdapter;

    public ApplicationControl(IGameControl game) {

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.keyboardInputAdapter = new KeyboardInputAdapter(game);
            multiplexer.addProcessor(keyboardInputAdapter);
        }
    }

    /**
     * After this, getInputProcessor returns null.
     */
    public void dispose() {
        multiplexer.clear();
        multiplexer = null;
        keyboardInputAdapter = null;
    }

    public InputProcessor getInputProcessor() {
        return multiplexer;
    }
}
