/*
 * Keeps the game's settings in one libGDX Preferences store, reached through a singleton that is
 * built lazily and needs Gdx.app to exist. On first construction, each known key that has no
 * stored value gets its default, and the store is flushed once. The typed setters write and flush
 * while holding a lock on the store, then call the listeners registered for that key. update(key)
 * calls those same per-key listeners and also the ones registered for all keys. The getters read
 * under the same lock and return fixed fallback values for absent keys.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Settings {

    public static final String PREFERENCES_NAME = "Preferences-bdabdc7f-fa2c-4167-a182-6db2f691a010";

    /**
     * These are the key names of the stored settings. Changing a key's text makes values stored
     * under the old text unreachable, so the default applies again.
     */
    public static final String PREF_LAST_VERSION = "key_pref_last_version";
    public static final String PREF_LAST_SERVER_PLAYER_NAME = "key_pref_last_server_player_name";
    public static final String PREF_LAST_SERVER_ADDRESS = "key_pref_last_server_address";
    public static final String PREF_SHOW_OVERLAY = "pref_switch_show_overlay";
    public static final String PREF_OPEN_MATCH = "pref_switch_open_match";
    public static final String PREF_WEIGHTED_LINKS = "pref_switch_link_strength";
    public static final String PREF_MOVE_MAP = "pref_switch_move_map";
    public static final String PREF_USE_ROBOTS = "pref_switch_robots";
    public static final String PREF_USE_BLUETOOTH = "pref_switch_bluetooth";
    public static final String PREF_USE_NEARBY = "pref_switch_nearby";
    public static final String PREF_USE_PLAY = "pref_switch_play";
    public static final String PREF_FIELD_WIDTH = "pref_value_field_width";
    public static final String PREF_FIELD_HEIGHT = "pref_value_field_height";

    /**
     * The callback carries no arguments, so a listener only learns that something changed and must
     * read the values it needs itself.
     */
    public interface ISettingsChangeListener {
        void settingsChanged();
    }

    /**
     * Built on the first getInstance call and never reset afterwards.
     */
    private static Settings instance;
    private final Preferences preferences;
    /**
     * These listeners hear about changes to any key, but only through update. The typed setters
     * never reach them.
     */
    private final HashSet<ISettingsChangeListener> listeners;
    /**
     * Per-key listener lists. registerListenerForKey keeps each list free of duplicates.
     */
    private final HashMap<String, ArrayList<ISettingsChangeListener>> listenerListsMap;

    /**
     * Private so that getInstance, which checks Gdx.app first, is the only way to create it.
     */
    private Settings() {
        this.preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
        listeners = new HashSet<ISettingsChangeListener>();
        listenerListsMap = new HashMap<String, ArrayList<ISettingsChangeListener>>();
        applyMyPreferences();
    }

    /**
     * Calls the key's own listeners first, then every global one. A listener registered both ways
     * is called twice.
     */
    public void update(String key) {
        informListeners(key);
        for (ISettingsChangeListener listener : listeners) {
            listener.settingsChanged();
        }
    }

    /**
     * A key that is unknown or has no listeners does nothing.
     */
    private void informListeners(String key) {
        ArrayList<ISettingsChangeListener> list = listenerListsMap.get(key);
        if (list != null) {
            for (ISettingsChangeListener listener : list) {
                listener.settingsChanged();
            }
        }
    }

    /**
     * Each default is written only where no value is stored, so user choices survive. For example,
     * a stored width of 40 stays 40, while a missing width becomes 30. The single flush at the end
     * persists all defaults together.
     */
    private void applyMyPreferences() {
        synchronized (preferences) {
            applyStringDefault(PREF_LAST_SERVER_ADDRESS, "");
            applyStringDefault(PREF_LAST_SERVER_PLAYER_NAME, "");
            applyStringDefault(PREF_LAST_VERSION, "0.0");
            applyBooleanDefault(PREF_SHOW_OVERLAY, false);
            applyBooleanDefault(PREF_OPEN_MATCH, false);
            applyBooleanDefault(PREF_WEIGHTED_LINKS, false);
            applyBooleanDefault(PREF_MOVE_MAP, false);
            applyBooleanDefault(PREF_USE_ROBOTS, true);
            applyBooleanDefault(PREF_USE_BLUETOOTH, false);
            applyBooleanDefault(PREF_USE_NEARBY, false);
            applyBooleanDefault(PREF_USE_PLAY, false);
            applyIntDefault(PREF_FIELD_WIDTH, 30);
            applyIntDefault(PREF_FIELD_HEIGHT, 17);
            preferences.flush();
        }
    }

    /**
     * Reads the stored value with the default as fallback and writes it back, so the default is
     * stored only when the key was absent.
     */
    private void applyStringDefault(String key, String value) {
        preferences.putString(key, preferences.getString(key, value));
    }

    private void applyIntDefault(String key, int value) {
        preferences.putInteger(key, preferences.getInteger(key, value));
    }

    private void applyBooleanDefault(String key, boolean value) {
        preferences.putBoolean(key, preferences.getBoolean(key, value));
    }

    /**
     * Throws before any Preferences access while libGDX has no application. The launcher catches
     * this and tries again on its next resume.
     */
    public static Settings getInstance() {
        if (Gdx.app == null) {
            throw new RuntimeException("trying to access Gdx preferences while Gdx.app is not alife");
        }
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getPrefLastVersion() {
        return getStringPreference(PREF_LAST_VERSION);
    }

    public void setPrefLastVersion(String prefLastVersion) {
        setStringPreference(PREF_LAST_VERSION, prefLastVersion);
    }

    public String getPrefLastServerPlayer() {
        return getStringPreference(PREF_LAST_SERVER_PLAYER_NAME);
    }

    public void setPrefLastServerPlayer(String prefLastServerPlayer) {
        setStringPreference(PREF_LAST_SERVER_PLAYER_NAME, prefLastServerPlayer);
    }

    public String getPrefLastServerAddress() {
        return getStringPreference(PREF_LAST_SERVER_ADDRESS);
    }

    public void setPrefLastServerAddress(String prefLastServerAddress) {
        setStringPreference(PREF_LAST_SERVER_ADDRESS, prefLastServerAddress);
    }

    /**
     * Writes and flushes inside the lock, then informs only this key's listeners, after the lock
     * is released.
     */
    public void setStatePreference(String stateKey, boolean isChecked) {
        synchronized (preferences) {
            preferences.putBoolean(stateKey, isChecked);
            preferences.flush();
        }
        informListeners(stateKey);
    }

    /**
     * Absent keys read as false. Keys given defaults by applyMyPreferences are present once the
     * constructor has run.
     */
    public boolean getStatePreference(String stateKey) {
        synchronized (preferences) {
            return preferences.getBoolean(stateKey, false);
        }
    }

    public void setIntegerPreference(String valueKey, int i) {
        synchronized (preferences) {
            preferences.putInteger(valueKey, i);
            preferences.flush();
        }
        informListeners(valueKey);
    }

    /**
     * Absent keys read as 42. Field width and height are not affected, because they get stored
     * defaults of 30 and 17.
     */
    public int getIntegerPreference(String valueKey) {
        synchronized (preferences) {
            return preferences.getInteger(valueKey, 42);
        }
    }

    public void setStringPreference(String valueKey, String string) {
        synchronized (preferences) {
            preferences.putString(valueKey, string);
            preferences.flush();
        }
        informListeners(valueKey);
    }

    /**
     * Absent keys read as the string "42".
     */
    public String getStringPreference(String valueKey) {
        synchronized (preferences) {
            return preferences.getString(valueKey, "42");
        }
    }

    /**
     * Backed by a HashSet, so registering the same listener twice keeps a single entry.
     */
    public void registerListener(ISettingsChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Creates the key's list on first use. Adding a listener that is already in that list is
     * ignored.
     */
    public void registerListenerForKey(ISettingsChangeListener listener, String key) {
        ArrayList<ISettingsChangeListener> list = listenerListsMap.get(key);
        if (list == null) {
            list = new ArrayList<ISettingsChangeListener>();
            listenerListsMap.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from the global set and from every key's list. Key lists left empty
     * stay in the map.
     */
    public void unregisterListener(ISettingsChangeListener listener) {
        listeners.remove(listener);
        for (ArrayList<ISettingsChangeListener> listenersForKey : listenerListsMap.values()) {
            listenersForKey.remove(listener);
        }
    }

    /**
     * Affects only this key's list. The global registration and the lists of other keys are left
     * in place.
     */
    public void unregisterListenerForKey(ISettingsChangeListener listener, String key) {
        ArrayList<ISettingsChangeListener> list = listenerListsMap.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }
}
