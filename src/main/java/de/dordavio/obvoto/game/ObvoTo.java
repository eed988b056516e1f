/*
 * Entry point of the libGDX application. Initialize builds one GameControl that serves as both the
 * per-frame application listener and the command interface, and the lifecycle methods forward to
 * it around the screen handling of Game. Initialize must run before create, because create, render
 * and dispose dereference the listener field.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import de.dordavio.obvoto.application.GameControl;
import de.dordavio.obvoto.application.IApplicationLauncher;
import de.dordavio.obvoto.ui.FontFactory;
import de.dordavio.obvoto.ui.SkinFactory;

public class ObvoTo extends Game {
    private final static String TAG = ObvoTo.class.getSimpleName();
    private ApplicationListener gameControlApplicationListener;
    private IGameControl gameControlInterface;

    public void initialize(IRoomMessenger roomMessenger, IApplicationLauncher applicationLauncher) {
        // The same object is kept under two types, so lifecycle calls and game commands reach one
        // shared state.
        GameControl _gameControl = new GameControl(this, roomMessenger, applicationLauncher);
        gameControlApplicationListener = _gameControl;
        gameControlInterface = _gameControl;
    }

    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_INFO);
        Gdx.app.debug(TAG, "create()");

        // Font and skin factories are reset on each create, before the game control's own create
        // runs.
        FontFactory.getInstance().reset();
        SkinFactory.getInstance().reset();
        gameControlApplicationListener.create();
    }

    @Override
    public void resume() {
        Gdx.app.debug(TAG, "resume()");
        super.resume();
    }

    @Override
    public void render() {
        // Game control runs before super.render draws the active screen, so each frame applies its
        // work first.
        gameControlApplicationListener.render();
        // is it antipattern? we call by hand :-/
        // this is the base for the game control screen changes
        super.render(); // important!
        // On desktop only, the window title shows the current screen, the frame rate and the game
        // control's text, refreshed every frame.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            StringBuilder info = new StringBuilder();
            if (getScreen() != null) {
                info.append(getScreen().toString());
                info.append(", ");
            }
            info.append(Gdx.graphics.getFramesPerSecond());
            info.append(" fps, ");
            info.append(gameControlApplicationListener.toString());
            Gdx.graphics.setTitle(info.toString());
        }
    }

    @Override
    public void pause() {
        Gdx.app.debug(TAG, "pause()");
        super.pause();
    }

    @Override
    public void dispose() {
        Gdx.app.debug(TAG, "dispose()");
        // game control will dispose all screens
        super.dispose();
        // no more updates, will dispose the local model via game control
        gameControlApplicationListener.dispose();
        // Cleared after disposal, so getGameControl returns null from then on.
        gameControlApplicationListener = null;
        gameControlInterface = null;
    }

    public IGameControl getGameControl() {
        return gameControlInterface;
    }
}
