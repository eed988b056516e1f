/*
 * Hosts the libGDX game inside a support fragment: onCreateView builds the ObvoTo game, picks one
 * connection type from the stored preferences and gives the game a room messenger wired to that
 * network. The chosen Connection value then decides which networking object each later lifecycle
 * callback forwards to, so it must be set before onStart, onResume and the others run. Between
 * onStart and onStop a shared-preference listener relays each changed key to the game control,
 * which also receives the actions the activity passes in. Sub-application requests from the game
 * are handed to a FragmentLauncher.
 */
package de.dordavio.obvoto.game.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import de.dordavio.android.playservices.GamePlay;
import de.dordavio.android.playservices.NearbyCommunicationNetwork;
import de.dordavio.android.util.Trace;
import de.dordavio.obvoto.application.DefaultRoomMessenger;
import de.dordavio.obvoto.application.IApplicationLauncher;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.game.ObvoTo;
import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.IRoomMessenger;
import de.dordavio.obvoto.game.Settings;
import de.dordavio.network.DummyCommunicationNetwork;

public class GameFragment extends AndroidFragmentApplication implements IApplicationLauncher {

    public static final String FRAGMENT_TAG = "gamefragment_48b55b09-146b-4d87-b4db-766f2cd1e4f0";

    /**
     * The main game class representing the game logic and providing competent classes.
     */
    private ObvoTo obvoTo;
    /**
     * Set only in onCreateView; every later lifecycle callback switches on it to reach the
     * matching network object.
     */
    private Connection connection;
    /**
     * Created only for the PLAY connection and null otherwise, which is why every call on it sits
     * behind a PLAY case.
     */
    private GamePlay gamePlayServices;
    /**
     * Created only for the NEARBY connection and null otherwise, so its calls sit behind NEARBY
     * cases.
     */
    private NearbyCommunicationNetwork<Message> nearbyCommunicationNetwork;

    /**
     * Reference to the game control interface implementation. This way we can forward
     * events like user input from the activity to the game control (and possibly the games)
     */
    private IGameControl gameControl;

    /**
     * Created in onCreate, before onCreateView, so each network branch can attach its network to
     * this same instance.
     */
    private NetworkRoomMessenger<Message> networkRoomMessenger;

    /**
     * Kept from onStart to onStop so that onStop can unregister the exact instance that was
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    private enum Connection {NONE, BLUETOOTH, NEARBY, PLAY}

    @Override
    public void onAttach(Activity activity) {
        Trace.v();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace.v();
        super.onCreate(savedInstanceState);

        this.networkRoomMessenger = new NetworkRoomMessenger<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        Trace.v();
        obvoTo = new ObvoTo();
        // Sensors and wake lock are off, immersive mode is on, the status bar stays, and each
        // colour and alpha channel of the drawing surface gets 8 bits.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useImmersiveMode = true;
        cfg.useWakelock = false;
        cfg.hideStatusBar = false;
        cfg.r = cfg.g = cfg.b = cfg.a = 8;
        // initializeForView starts the game backend with this configuration and returns the view
        // that shows it.
        View view = initializeForView(obvoTo, cfg);


        connection = Connection.NONE;

        /*
         * Precedence: NONE < BLUETOOTH < NEARBY < PLAY
         */
        connection = Settings.getInstance().getStatePreference(Settings.PREF_USE_BLUETOOTH) ? Connection.BLUETOOTH : connection;
        // Each later check overwrites the earlier result, so with both the bluetooth and play
        // preferences set the result is PLAY.
        connection = Settings.getInstance().getStatePreference(Settings.PREF_USE_NEARBY) ? Connection.NEARBY : connection;
        connection = Settings.getInstance().getStatePreference(Settings.PREF_USE_PLAY) ? Connection.PLAY : connection;

        // Stays the DefaultRoomMessenger only when no network preference is set.
        IRoomMessenger messenger = new DefaultRoomMessenger();
        switch (connection) {
            case NONE:
                break;
            case BLUETOOTH:
                // Bluetooth setup goes through the shared singleton, which receives the activity
                // and connects the messenger itself, instead of this fragment setting a network on
                // the messenger.
                SharedBluetoothGame sbtg = SharedBluetoothGame.getInstance();
                sbtg.onCreate(this.getActivity());
                sbtg.onStart(this.getActivity());
                sbtg.connectRoomMessenger(networkRoomMessenger);
                messenger = networkRoomMessenger;
                break;

            case NEARBY:
                // Permission is requested only when it is missing and no rationale should be
                // shown; the nearby network is created right after either way, without waiting for
                // the answer.
                if (ContextCompat.checkSelfPermission(this.getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_FOR_COARSE_LOCATION);
                }
                nearbyCommunicationNetwork = new NearbyCommunicationNetwork<>(this.getActivity(), Message.class);
                nearbyCommunicationNetwork.register(networkRoomMessenger);
                networkRoomMessenger.setCommunicationNetwork(nearbyCommunicationNetwork);
                messenger = networkRoomMessenger;
                break;

            case PLAY:
                gamePlayServices = new GamePlay();
                // Added as an Android event listener of the backend before its own onCreate runs.
                addAndroidEventListener(gamePlayServices);
                gamePlayServices.onCreate(this.getActivity());
                // The messenger gets a DummyCommunicationNetwork here rather than the play
                // services object.
                networkRoomMessenger.setCommunicationNetwork(new DummyCommunicationNetwork<>(Message.class));
                messenger = networkRoomMessenger;
                break;
        }

        // Initialized last, once the messenger has its network, with this fragment as the launcher
        // for sub-application requests.
        obvoTo.initialize(messenger, this);
        return view;
    }

    @Override
    public void onStart() {
        Trace.v("(super class call)");
        super.onStart();

        Trace.v();
        // Fetched after super.onStart and read by the listener below; onStop clears it, so actions
        // arriving while stopped are ignored.
        gameControl = obvoTo.getGameControl();
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                gameControl.preferencesUpdate(key);
            }
        };

        // Same preferences name and mode as in onStop, so the unregister there reaches the
        // listener registered here.
        SharedPreferences settings = getActivity().getSharedPreferences(Settings.PREFERENCES_NAME, Context.
                MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        switch (connection) {
            case PLAY:
                gamePlayServices.onStart();
                break;
        }
    }

    @Override
    public void onResume() {
        Trace.v();
        super.onResume();
        switch (connection) {
            case NEARBY:
                nearbyCommunicationNetwork.onResume();
                break;
        }

        // Re-apply the immersive mode whenever the fragment resumes
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                useImmersiveMode(true);
            }
        });
    }

    @Override
    public void onPause() {
        Trace.v();
        // The nearby network pauses before the backend pauses, the reverse of the order in
        // onResume.
        switch (connection) {
            case NEARBY:
                nearbyCommunicationNetwork.onPause();
                break;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Trace.v();
        SharedPreferences settings = getActivity().getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        // Both are cleared before super.onStop; the next onStart makes a new listener and fetches
        // the control again.
        preferenceChangeListener = null;
        gameControl = null;

        super.onStop();
        switch (connection) {

            case PLAY:
                gamePlayServices.onStop();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the play services have state to save here; other connections save nothing.
        switch (connection) {
            case PLAY:
                gamePlayServices.onSaveInstanceState();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Trace.v();
        switch (connection) {

            default:
                super.onDestroyView();
                break;
        }
    }


    @Override
    public void onDestroy() {
        Trace.v();
        switch (connection) {
            case PLAY:
                gamePlayServices.onDestroy();
                break;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
    }

    @Override
    public void request(final SubApplication code) {
        // A new launcher per request is enough since it keeps no state; it posts the work to the
        // UI thread, so this may be called from the game thread.
        new FragmentLauncher(getActivity()).request(code);
    }

    /**
     * Method to trigger actions from the activity on the game.
     *
     * @param gameControlAction An action from the activity for the game
     */
    public void gameControlTriggerAction(IGameControl.GameControlAction gameControlAction) {
        // Null before onStart and after onStop, so actions arriving then are dropped.
        if (gameControl != null) gameControl.triggerAction(gameControlAction);
    }

    /**
     * Request code for the coarse location permission request. See {@link
     * ActivityCompat.OnRequestPermissionsResultCallback}.
     */
    public static final int MY_PERMISSIONS_REQUEST_FOR_COARSE_LOCATION = 15446;

}
