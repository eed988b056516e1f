/*
 * Android activity that hosts the libGDX game fragment and a side drawer holding menu buttons and
 * settings controls. On each resume it wires up the drawer once Settings can be reached. It also
 * opens the news screen when the stored last version differs from the running one. Each switch is
 * bound to a boolean setting through a StateController, which reads and writes on the Gdx thread
 * and updates the switch on the UI thread. The controllers are unregistered and dropped on pause,
 * and the next resume builds them again. The field-size spinners write the chosen number straight
 * into the same preference store.
 */
package de.dordavio.obvoto.game.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import de.dordavio.obvoto.game.Settings;

import java.util.Arrays;
import java.util.HashSet;

public class AndroidFragmentBasedLauncher extends FragmentActivity implements
        AndroidFragmentApplication.Callbacks {

    /**
     * Kept so that activity results can be forwarded to it.
     */
    private GameFragment gameFragment;
    /**
     * Switch controllers created by the current connectControls call. onPause unregisters and
     * clears them.
     */
    private HashSet<Settings.ISettingsChangeListener> settingsListeners;
    /**
     * Set once the drawer has been wired for the current resume. onPause clears it, so the next
     * resume wires the drawer again.
     */
    private boolean isDrawerControlsConnected;
    private DrawerLayout.DrawerListener drawerListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(getString(R.string.app_name), "FindXBattleProcessIdHere");
        Log.i(getString(R.string.app_name), "version " + getString(R.string.app_version_name) + " created");
        // Passing null instead of the saved state keeps FragmentActivity from restoring saved
        // fragments; the game fragment is launched fresh on the next line instead.
        super.onCreate(null);
        setContentView(R.layout.layout);
        settingsListeners = new HashSet<>();
        gameFragment = new FragmentLauncher(this).launchGameFragment();
    }

    @Override
    protected void onResumeFragments() {
        Log.i(getString(R.string.app_name), "version " + getString(R.string.app_version_name) + " resumed");
        super.onResumeFragments();
        // getInstance throws while Gdx.app is null. The flag is set only after that call succeeds,
        // so a failed attempt is retried on the next resume.
        try {
            Settings.getInstance();
            if (!isDrawerControlsConnected) {
                isDrawerControlsConnected = true;
                connectControls();
            }
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "settings not ready to access");
        }
        // Opens the same named store that Settings opens through libGDX, but reads and writes it
        // directly through Android. Writing the version this way does not inform any Settings
        // listener.
        SharedPreferences preferences = getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        String lastUsedVersion = preferences.getString(Settings.PREF_LAST_VERSION, "0.0");
        // With no stored version, the default 0.0 is compared, so a first launch also shows the
        // news unless the version name is itself 0.0.
        if (!lastUsedVersion.equals(getString(R.string.app_version_name))) {
            // The new version is stored before the news opens, so the news shows once per version
            // change.
            preferences.edit().putString(Settings.PREF_LAST_VERSION, getString(R.string.app_version_name)).apply();
            new FragmentLauncher(this).launchNewsFragment();
        }
    }

    @Override
    protected void onPause() {
        Log.i(getString(R.string.app_name), "version " + getString(R.string.app_version_name) + " paused");
        super.onPause();
        for (final Settings.ISettingsChangeListener listener : settingsListeners) {
            // Controllers register on the Gdx thread, so each is unregistered there too, after a
            // registration that is still pending.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Settings.getInstance().unregisterListener(listener);
                }
            });
        }
        // Clearing right away is fine because each posted runnable already captured its own
        // listener. unregisterListener also removes a controller from every key list, not only
        // from its own key's list.
        settingsListeners.clear();
        isDrawerControlsConnected = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the game fragment alone, and super is not called.
        gameFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs once per resume, from onResumeFragments, after Settings has been reached. It wires up
     * the menu buttons, the switches and the spinners.
     */
    private void connectControls() {
        final FragmentLauncher fragmentLauncher = new FragmentLauncher(this);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Raises the drawer on every slide so it stays above the game view. The listener of an
        // earlier resume is removed first.
        drawerLayout.removeDrawerListener(drawerListener);
        drawerListener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawer, float slideOffset) {
                // we always want our drawer to be on top
                drawer.bringToFront();
            }
        };
        drawerLayout.addDrawerListener(drawerListener);
        // Each menu button closes the drawer before launching its screen.
        findViewById(R.id.buttonHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fragmentLauncher.launchHelpFragment();
            }
        });
        findViewById(R.id.buttonAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fragmentLauncher.launchAboutFragment();
            }
        });
        findViewById(R.id.buttonNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fragmentLauncher.launchNewsFragment();
            }
        });
        findViewById(R.id.buttonLogFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fragmentLauncher.launchLogFeedbackFragment();
            }
        });
        findViewById(R.id.buttonPlayerProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                fragmentLauncher.launchPlayerProfileFragment();
            }
        });

        // initialize the settings ui
        // overlay
        registerStateToggle(R.id.switch_show_overlay, Settings.PREF_SHOW_OVERLAY);
        // move map
        registerStateToggle(R.id.switch_move_map, Settings.PREF_MOVE_MAP);
        // link strength
        registerStateToggle(R.id.switch_link_strength, Settings.PREF_WEIGHTED_LINKS);
        // open match
        registerStateToggle(R.id.switch_open_match, Settings.PREF_OPEN_MATCH);
        // switch nearby
        registerStateToggle(R.id.switch_nearby, Settings.PREF_USE_NEARBY);
        // switch robot
        registerStateToggle(R.id.switch_robots, Settings.PREF_USE_ROBOTS);

        // change field size
        registerValueSpinner(R.id.spinnerWidth, Settings.PREF_FIELD_WIDTH, R.array.width_sizes_array, 3);
        // Without a stored value each spinner starts at a fixed array index: width at 3 and height at 2.
        registerValueSpinner(R.id.spinnerHeight, Settings.PREF_FIELD_HEIGHT, R.array.height_sizes_array, 2);
    }

    /**
     * Resolves the key from a string resource id and delegates to the overload that takes the key
     * as a string.
     */
    private void registerValueSpinner(int spinnerId, int prefStringId, int arrayId, int defaultIndex) {
        String valueKey = getString(prefStringId);
        registerValueSpinner(spinnerId, valueKey, arrayId, defaultIndex);
    }

    /**
     * Keeps the stored value, or writes the value at defaultIndex if none is stored, and selects
     * the item of that value (defaultIndex if no item has it). Items must be integer strings, or
     * parseInt throws.
     */
    private void registerValueSpinner(int spinnerId, final String valueKey, int arrayId, int defaultIndex) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String[] items = getResources().getStringArray(arrayId);
        String defaultString = items[defaultIndex];
        final SharedPreferences sharedPreferences = getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        int value = sharedPreferences.getInt(valueKey, Integer.parseInt(defaultString));
        // Example: with a stored 40 and an item "40", index points at that item. With a stored 35
        // that no item has, indexOf gives -1, so the spinner shows the item at defaultIndex while
        // 35 stays stored.
        int index = Arrays.asList(items).indexOf(Integer.toString(value));
        // Writing the value back means a missing key ends up with the default stored.
        sharedPreferences.edit().putInt(valueKey, value).apply();

        Spinner spinner = (Spinner) findViewById(spinnerId);
        spinner.setAdapter(adapter);
        spinner.setSelection(index >= 0 ? index : defaultIndex);
        // Each reported selection overwrites the stored value with the selected item's number. The
        // write bypasses Settings, so no Settings listener is informed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item, not the view: the view is null while the spinner has not laid out its items.
                CharSequence s = (CharSequence) parent.getItemAtPosition(position);
                int value = Integer.parseInt(s.toString());
                sharedPreferences.edit().putInt(valueKey, value).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Resolves the key from a string resource id and delegates to the overload that takes the key
     * as a string.
     */
    private void registerValueToggle(int valueId, int prefStringId, int minValue, int maxValue, int defaultValue) {
        String valueKey = getString(prefStringId);
        registerValueToggle(valueId, valueKey, minValue, maxValue, defaultValue);
    }

    /**
     * Binds a text view to an integer preference: it shows the stored value (or defaultValue) and
     * stores each edit clamped to the range minValue to maxValue.
     */
    private void registerValueToggle(int valueId, final String valueKey, final int minValue, final int maxValue, int defaultValue) {
        final TextView valueTextView = (TextView) findViewById(valueId);
        final SharedPreferences sharedPreferences = getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        int integerValue = sharedPreferences.getInt(valueKey, defaultValue);
        valueTextView.setText(Integer.toString(integerValue));
        valueTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int value = minValue;
                // Text that is not an integer, including the empty text seen while the user is
                // typing, is ignored and leaves the stored value unchanged.
                try {
                    value = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Example with the range 10 to 50: typing 5 stores 10, and typing 70 stores 50.
                // Each setText here re-enters this method with the clamped text, which passes both
                // checks and stores the same value again.
                if (value < minValue) {
                    value = minValue;
                    valueTextView.setText(Integer.toString(value));
                }
                if (value > maxValue) {
                    value = maxValue;
                    valueTextView.setText(Integer.toString(value));
                }
                sharedPreferences.edit().putInt(valueKey, value).apply();
            }
        });
    }

    private void registerStateToggle(int switchId, int prefStringId) {
        String stateKey = getString(prefStringId);
        registerStateToggle(switchId, stateKey);
    }

    /**
     * The controller wires itself to the switch and to Settings in its constructor. Keeping it in
     * settingsListeners lets onPause unregister it.
     */
    private void registerStateToggle(int switchId, String stateKey) {
        Switch switchButton = (Switch) findViewById(switchId);
        settingsListeners.add(new StateController(switchButton, stateKey));
    }

    @Override
    public void exit() {
        Log.i(getString(R.string.app_name), "version " + getString(R.string.app_version_name) + " finished");
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case GameFragment.MY_PERMISSIONS_REQUEST_FOR_COARSE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
        }
    }

    /**
     * Keeps one switch and one boolean setting in step. User toggles are written to Settings on
     * the Gdx thread, and setting changes are pushed back to the switch on the UI thread.
     */
    private class StateController implements CompoundButton.OnCheckedChangeListener, Settings.ISettingsChangeListener {

        private final Switch switchButton;
        private String stateKey;

        /**
         * The posted runnable first syncs the switch to the stored value and then registers for
         * the key, both on the Gdx thread, where this class accesses Settings.
         */
        public StateController(Switch switchButton, final String stateKey) {
            this.stateKey = stateKey;
            this.switchButton = switchButton;
            this.switchButton.setOnCheckedChangeListener(this);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    settingsChanged();
                    Settings.getInstance().registerListenerForKey(StateController.this, stateKey);
                }
            });
        }

        /**
         * A setChecked call from settingsChanged also lands here when it changes the switch. It
         * writes back the value just read, which calls settingsChanged once more; that call leaves
         * the switch unchanged, so the round ends there.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Settings.getInstance().setStatePreference(stateKey, isChecked);
                }
            });
        }

        /**
         * Called from Gdx-thread code in this class. It reads the value there and hands only the
         * result to the UI thread, where the Switch may be changed.
         */
        @Override
        public void settingsChanged() {
            final boolean stateValue = Settings.getInstance().getStatePreference(stateKey);
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  switchButton.setChecked(stateValue);
                              }
                          }
            );
        }
    }
}
