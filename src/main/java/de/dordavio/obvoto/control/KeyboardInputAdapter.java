/*
 * Maps desktop key releases to game commands and stored settings. Escape stops the match, S
 * requests a manual synchronization, pairs of letters switch boolean preferences on and off, and
 * the digits 1 to 5 store a field width and height. Keys listed here are reported as handled.
 * Other keys fall through to InputAdapter, which declines them, so later processors in the
 * multiplexer still receive them.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.Settings;

public class KeyboardInputAdapter extends InputAdapter {

    private IGameControl game;

    public KeyboardInputAdapter(IGameControl game) {
        this.game = game;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = true;

        // Acting on key release means holding a key triggers its action only once, when it is let
        // go.
        if (keycode == Input.Keys.ESCAPE) {
            game.triggerAction(IGameControl.GameControlAction.STOP_MATCH);
        }
        else if(keycode == Input.Keys.S) {
            game.manualSynchronization();
        }
        else if (keycode == Input.Keys.L) {
            // Each setting has a separate on key and off key, so pressing the same key twice
            // leaves the value unchanged instead of toggling it.
            Settings.getInstance().setStatePreference(Settings.PREF_WEIGHTED_LINKS, true);
        }
        else if (keycode == Input.Keys.K) {
            Settings.getInstance().setStatePreference(Settings.PREF_WEIGHTED_LINKS, false);
        }
        else if (keycode == Input.Keys.M) {
            Settings.getInstance().setStatePreference(Settings.PREF_MOVE_MAP, true);
        }
        else if (keycode == Input.Keys.N) {
            Settings.getInstance().setStatePreference(Settings.PREF_MOVE_MAP, false);
        }
        else if (keycode == Input.Keys.V) {
            Settings.getInstance().setStatePreference(Settings.PREF_OPEN_MATCH, true);
        }
        else if (keycode == Input.Keys.C) {
            Settings.getInstance().setStatePreference(Settings.PREF_OPEN_MATCH, false);
        }
        else if (keycode == Input.Keys.O) {
            Settings.getInstance().setStatePreference(Settings.PREF_SHOW_OVERLAY, true);
        }
        else if (keycode == Input.Keys.I) {
            Settings.getInstance().setStatePreference(Settings.PREF_SHOW_OVERLAY, false);
        }
        else if (keycode == Input.Keys.R) {
            Settings.getInstance().setStatePreference(Settings.PREF_USE_ROBOTS, true);
        }
        else if (keycode == Input.Keys.E) {
            Settings.getInstance().setStatePreference(Settings.PREF_USE_ROBOTS, false);
        }
        else if (keycode == Input.Keys.NUM_1) {
            // The presets grow from 4 by 2 up to 144 by 81; the first three keep 2:1 and the last
            // two 16:9, for example 48/27 = 16/9.
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_WIDTH, 4);
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_HEIGHT, 2);
        }
        else if (keycode == Input.Keys.NUM_2) {
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_WIDTH, 6);
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_HEIGHT, 3);
        }
        else if (keycode == Input.Keys.NUM_3) {
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_WIDTH, 8);
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_HEIGHT, 4);
        }
        else if (keycode == Input.Keys.NUM_4) {
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_WIDTH, 48);
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_HEIGHT, 27);
        }
        else if (keycode == Input.Keys.NUM_5) {
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_WIDTH, 144);
            Settings.getInstance().setIntegerPreference(Settings.PREF_FIELD_HEIGHT, 81);
        }
        else handled = super.keyUp(keycode);

        return handled;
    }
}
