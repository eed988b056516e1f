package de.dordavio.obvoto.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.Settings;

/**
 * Desktop shortcuts: Escape stops the match and S synchronizes manually.
 */
public class KeyboardInputAdapter extends InputAdapter {

    private IGameControl game;

    public KeyboardInputAdapter(IGameControl game) {
        this.game = game;
    }

    /**
     * Acts on key release; keys without a mapping go to InputAdapter, which reports them
     * unhandled.
     */
    @Override
    public boolean keyUp(int keycode) {
        boolean handled = true;

        if (keycode == Input.Keys.ESCAPE) {
            game.triggerAction(IGameControl.GameControlAction.STOP_MATCH);
        }
        else if(keycode == Input.Keys.S) {
            game.manualSynchronization();
        }
        else if (keycode == Input.Keys.L) {
            // Letter pairs set one switch preference on and off: L/K, M/N, V/C, O/I, R/E.
            Settings.getInstance().setStatePreference("pref_switch_link_strength", true);
        }
        else if (keycode == Input.Keys.K) {
            Settings.getInstance().setStatePreference("pref_switch_link_strength", false);
        }
        else if (keycode == Input.Keys.M) {
            Settings.getInstance().setStatePreference("pref_switch_move_map", true);
        }
        else if (keycode == Input.Keys.N) {
            Settings.getInstance().setStatePreference("pref_switch_move_map", false);
        }
        else if (keycode == Input.Keys.V) {
            Settings.getInstance().setStatePreference("pref_switch_open_match", true);
        }
        else if (keycode == Input.Keys.C) {
            Settings.getInstance().setStatePreference("pref_switch_open_match", false);
        }
        else if (keycode == Input.Keys.O) {
            Settings.getInstance().setStatePreference("pref_switch_show_overlay", true);
        }
        else if (keycode == Input.Keys.I) {
            Settings.getInstance().setStatePreference("pref_switch_show_overlay", false);
        }
        else if (keycode == Input.Keys.R) {
            Settings.getInstance().setStatePreference("pref_switch_robots", true);
        }
        else if (keycode == Input.Keys.E) {
            Settings.getInstance().setStatePreference("pref_switch_robots", false);
        }
        else if (keycode == Input.Keys.NUM_1) {
            // Number keys 1 to 5 set field width and height presets; 4 and 5 use a 16:9 shape of
            // 48x27 and 144x81.
            Settings.getInstance().setIntegerPreference("pref_value_field_width", 4);
            Settings.getInstance().setIntegerPreference("pref_value_field_height", 2);
        }
        else if (keycode == Input.Keys.NUM_2) {
            Settings.getInstance().setIntegerPreference("pref_value_field_width", 6);
            Settings.getInstance().setIntegerPreference("pref_value_field_height", 3);
        }
        else if (keycode == Input.Keys.NUM_3) {
            Settings.getInstance().setIntegerPreference("pref_value_field_width", 8);
            Settings.getInstance().setIntegerPreference("pref_value_field_height", 4);
        }
        else if (keycode == Input.Keys.NUM_4) {
            Settings.getInstance().setIntegerPreference("pref_value_field_width", 48);
            Settings.getInstance().setIntegerPreference("pref_value_field_height", 27);
        }
        else if (keycode == Input.Keys.NUM_5) {
            Settings.getInstance().setIntegerPreference("pref_value_field_width", 144);
            Settings.getInstance().setIntegerPreference("pref_value_field_height", 81);
        }
        else handled = super.keyUp(keycode);

        return handled;
    }
}
