/*
 * Builds overlay buttons on the tile grid from a bitmask of flags: back, stop match and a settings
 * menu. Back and stop match send an action to the game control. The menu button shows or hides
 * four toggle controls. Each toggle stacks a background, a false icon and a true icon on one tile.
 * A shared ToggleStateListener flips its preference on click and redraws when Settings reports a
 * change. Toggle listeners are registered with the Settings singleton and removed again in
 * dispose.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.Settings;

import java.util.HashSet;

public class ControlScreen extends OverlayActorScreen {
    /**
     * Flags are powers of two and combine with OR; for example BACK | SETTINGS = 5. Back and stop
     * match use the same tile (0, vTiles - 1), so both flags stack their buttons.
     */
    public static final int BACK = 1;
    public static final int STOP_MATCH = 2;
    public static final int SETTINGS = 4;
    private HashSet<Settings.ISettingsChangeListener> settingsChangeListeners;

    public ControlScreen(IGameControl gameControl, int controls) {
        if ((controls & BACK) != 0) {
            addBackButton(gameControl);
        }
        if ((controls & STOP_MATCH) != 0) {
            addStopMatch(gameControl);
        }
        if ((controls & SETTINGS) != 0) {
            addSettingsMenu();
        }
    }

    private void addSettingsMenu() {
      // Must exist before the toggles are added, because addToggleControl puts each listener into
      // this set.
      settingsChangeListeners = new HashSet<>();

      // The four toggles fill the last row leftward from hTiles - 2; the last column is left free
      // for the menu button itself.
      ToggleStateListener t1 = addToggleControl(Settings.PREF_OPEN_MATCH,
              "icons/ic_visibility_black_50_48dp.png",
              "icons/ic_visibility_black_strike_50_48dp.png",
              hTiles - 2,vTiles - 1);
      ToggleStateListener t2 =  addToggleControl(Settings.PREF_SHOW_OVERLAY,
              "icons/ic_list_black_50_48dp.png",
              "icons/ic_list_black_strike_50_48dp.png",
              hTiles - 3,vTiles - 1);
      ToggleStateListener t3 =  addToggleControl(Settings.PREF_USE_ROBOTS,
              "icons/ic_android_black_50_48dp.png",
              "icons/ic_android_black_strike_50_48dp.png",
              hTiles - 4,vTiles - 1);
      ToggleStateListener t4 =  addToggleControl(Settings.PREF_MOVE_MAP,
              "icons/ic_open_with_black_50_48dp.png",
              "icons/ic_open_with_black_strike_50_48dp.png",
              hTiles - 5,vTiles - 1);

        addControl(hTiles - 1, vTiles - 1, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        addControl(hTiles - 1, vTiles - 1, 1, 1, 1, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        // The flag starts false to match the toggles, which start hidden; each click flips it, so
        // the first click shows all four.
        addControl(hTiles - 1, vTiles - 1, 1, 1, 10, false, "icons/Menu-96.png", new ClickListener() {
            public boolean visible = false;
            @Override
            public void clicked(InputEvent event, float x, float y) {
                visible = !visible;

                t1.setVisible(visible);
                t2.setVisible(visible);
                t3.setVisible(visible);
                t4.setVisible(visible);
            }
        });
    }

    private void addStopMatch(IGameControl gameControl) {
        addControl(0, vTiles - 1, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        addControl(0, vTiles - 1, 1, 1, 1, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        addControl(0, vTiles - 1, 1, 1, 10, false, "icons/Return-96.png", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameControl.triggerAction(IGameControl.GameControlAction.STOP_MATCH);
            }
        });
    }

    private void addBackButton(IGameControl gameControl) {
        addControl(0, vTiles - 1, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        addControl(0, vTiles - 1, 1, 1, 1, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        addControl(0, vTiles - 1, 1, 1, 10, false, "icons/Back-96.png", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gameControl.triggerAction(IGameControl.GameControlAction.BACK);
            }
        });
    }

    @Override
    public void dispose() {
        // The set is null unless the SETTINGS flag was given, and after the first dispose, so a
        // repeated dispose skips this block.
        if (this.settingsChangeListeners != null) {
            for (Settings.ISettingsChangeListener listener: settingsChangeListeners) {
                Settings.getInstance().unregisterListener(listener);
            }
            this.settingsChangeListeners.clear();
            this.settingsChangeListeners = null;
        }

        super.dispose();
    }

    private ToggleStateListener addToggleControl(String key, String trueIcon, String falseIcon, int x, int y) {
        // Adds the background first, then the false icon, then the true icon; both icons use the
        // same listener, so a click on whichever is shown toggles the setting.
        final Actor background = addControl(x, y, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
        final ToggleStateListener toggleStateListener = new ToggleStateListener(key);

        final Actor falseActor = addControl(x, y, falseIcon, toggleStateListener);
        final Actor trueActor = addControl(x, y, trueIcon, toggleStateListener);

        toggleStateListener.setTrueIconActor(trueActor);
        toggleStateListener.setFalseIconActor(falseActor);
        toggleStateListener.setBackgroundActor(background);

        // Toggles start hidden until the menu button is clicked.
        toggleStateListener.setVisible(false);

        // Registering for this key means the icons refresh when the preference changes; the set
        // entry lets dispose unregister the listener.
        Settings.getInstance().registerListenerForKey(toggleStateListener, key);
        settingsChangeListeners.add(toggleStateListener);

        return toggleStateListener;
    }

    private class ToggleStateListener extends ClickListener implements Settings.ISettingsChangeListener {
        private final String togglingPreference;
        private Actor trueIconActor;
        private Actor falseIconActor;
        private Actor backgroundActor;
        private boolean isVisible;

        public ToggleStateListener(String togglingPreference) {
            this.togglingPreference = togglingPreference;
        }

        public void setTrueIconActor(Actor trueIconActor) {
            this.trueIconActor = trueIconActor;
        }

        public void setFalseIconActor(Actor falseIconActor) {
            this.falseIconActor = falseIconActor;
        }

        public void setBackgroundActor(Actor backgroundActor) {
            this.backgroundActor = backgroundActor;
        }

        /**
         * Shows exactly one of the two icons, chosen by the stored preference, plus the
         * background.
         */
        private void initialize() {
            boolean state = Settings.getInstance().getStatePreference(this.togglingPreference);

            this.trueIconActor.setVisible(state);
            this.falseIconActor.setVisible(!state);
            this.backgroundActor.setVisible(true);
        }

        public void setVisible(boolean visible) {
            // The flag is remembered so settingsChanged can redraw in the same shown or hidden
            // state.
            this.isVisible = visible;

            if (visible) {
                initialize();
            } else {
                this.trueIconActor.setVisible(false);
                this.falseIconActor.setVisible(false);
                this.backgroundActor.setVisible(false);
            }
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Stopping the event keeps the click from also reaching other listeners or actors.
            event.stop();
            boolean state = Settings.getInstance().getStatePreference(this.togglingPreference);

            // Note: It's important to set the preference and not the state directly to ensure that the observers fire an update!
            Settings.getInstance().setStatePreference(this.togglingPreference, !state);

            // Feedback on toggle pref
            Gdx.input.vibrate(20);
        }

        @Override
        public void settingsChanged() {
            setVisible(this.isVisible);
        }
    }
}
