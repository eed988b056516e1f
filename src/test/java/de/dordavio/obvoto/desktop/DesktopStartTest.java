/*
 * Runs the desktop game inside an Lwjgl3Application whose adapter forwards the lifecycle calls to
 * it, and drives it with a script of menu selections and keys. Every 20th frame, the adapter first
 * records the game control state and then performs the next step. The Lwjgl3Application
 * constructor runs the loop and returns only after the application exits, so the assertion sees
 * the whole list.
 */
package de.dordavio.obvoto.desktop;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import de.dordavio.obvoto.application.GameControl;
import de.dordavio.obvoto.application.TelegramMessages;
import de.dordavio.obvoto.game.ObvoTo;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the desktop game in a real window (a display is needed, e.g. Xvfb) and walks the free game
 * from the home menu into a match and back with Escape.
 */
public class DesktopStartTest {

    @Test
    public void freeGameFromHomeMenuToMatchAndBackWithEscape() {
        // createGame gives the same messenger and network wiring that main uses.
        final ObvoTo game = DesktopLauncher.createGame();
        final List<String> states = new ArrayList<>();
        // Each step runs in a frame once the game has settled; a menu handle is what a click sends.
        final Object[] steps = {TelegramMessages.MSG_MENU_FREEGAME, TelegramMessages.MSG_MENU_CREATE_WORLD,
                TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE, new int[] {TelegramMessages.MSG_MENU_PLAY_X, 1}, "wait", "wait",
                Input.Keys.ESCAPE, "wait", "exit"};
        new Lwjgl3Application(new ApplicationAdapter() {
            int frame;
            int step;

            @Override
            public void create() {
                game.create();
            }

            @Override
            public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override
            public void render() {
                game.render();
                // Steps run on frames 20, 40 and so on, leaving 19 rendered frames between two
                // steps.
                if (++frame % 20 != 0) {
                    return;
                }
                String state = game.getGameControl().toString();
                // Only the text after the last space of the control's toString is kept.
                states.add(state.substring(state.lastIndexOf(' ') + 1));
                // The state is recorded before the action, so each entry shows the effect of the
                // previous step; nine steps give nine entries.
                Object action = steps[step++];
                // ESCAPE is tested before the Integer branch because the boxed key code is an
                // Integer too and would otherwise be sent as a menu handle. Escape goes out as a
                // keyUp to the current input processor.
                if (action.equals(Input.Keys.ESCAPE)) {
                    Gdx.input.getInputProcessor().keyUp(Input.Keys.ESCAPE);
                } else if (action instanceof int[]) {
                    ((GameControl) game.getGameControl()).menuSelected(((int[]) action)[0], ((int[]) action)[1]);
                } else if (action instanceof Integer) {
                    ((GameControl) game.getGameControl()).menuSelected((Integer) action, null);
                } else if (action.equals("exit")) {
                    // The "wait" steps fall through every branch and only add a recorded state.
                    Gdx.app.exit();
                }
            }

            @Override
            public void dispose() {
                game.dispose();
            }
        }, DesktopLauncher.createConfiguration());

        // The first HOME is recorded before free game is chosen; the HOME after the three
        // MATCH_RUNNING entries is the effect of Escape, and the last HOME is recorded right
        // before exit.
        Assert.assertEquals("[HOME, FREEGAME, DEFINE_MISSION, TAKE_PARTY, MATCH_RUNNING, MATCH_RUNNING,"
                + " MATCH_RUNNING, HOME, HOME]", states.toString());
    }
}
