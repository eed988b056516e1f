/*
 * Shows the preference screen from R.xml.preferences, backed by the private preferences file named
 * in Settings. Each preference's summary shows its stored string value. Defaults are written to
 * that file before the screen loads, and all summaries are set once. A change listener then
 * updates single summaries until onDestroy unregisters it.
 */
package de.dordavio.obvoto.game.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import de.dordavio.obvoto.game.Settings;

import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String FRAGMENT_TAG = "settingsfragment_b7eb8533-c261-4c11-8714-f09f9d6cd6b2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setAllSummaries(SharedPreferences sharedPrefs) {
        Set<String> keys = sharedPrefs.getAll().keySet();
        for (String key : keys) {
            updateSummary(sharedPrefs, key);
        }
    }

    /**
     * Keys with no matching preference on screen are ignored. A value that is not a string, such
     * as a checkbox's boolean, makes getString throw ClassCastException, and that preference's
     * summary becomes empty.
     */
    private void updateSummary(SharedPreferences sharedPrefs, String key) {
        Preference prefContent = findPreference(key);
        if (prefContent != null) {
            String value;
            try {
                value = sharedPrefs.getString(key, "");
            } catch (ClassCastException e) {
                value = "";
            }
            prefContent.setSummary(value);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        updateSummary(sharedPrefs,key);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Writes the XML defaults into the named file before it is read, so setAllSummaries finds
        // a value for each key that has a default. With false as the last argument, the defaults
        // are applied only once, not on every launch.
        PreferenceManager.setDefaultValues(getActivity(), Settings.PREFERENCES_NAME, Context.MODE_PRIVATE, R.xml.preferences, false);
        PreferenceManager preferenceManager = getPreferenceManager();
        // The name and mode must be set before addPreferencesFromResource, so the preferences bind
        // to the Settings file rather than to the default preferences file.
        preferenceManager.setSharedPreferencesName(Settings.PREFERENCES_NAME);
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.preferences);
        setAllSummaries(preferenceManager.getSharedPreferences());
        preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreatePreferences, so summaries are no longer
        // updated on a destroyed fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
